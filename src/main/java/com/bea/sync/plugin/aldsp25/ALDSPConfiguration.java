package com.bea.sync.plugin.aldsp25;

import com.bea.sync.api.EndpointConfiguration;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.validation.PropertyValidator;

/**
 * Configuration class for ALDSP 2.5 endpoint
 *
 */
public class ALDSPConfiguration implements EndpointConfiguration {

    /**
     * Both fields stay null until set.
     */
    private String rootPath;
    private String metadataClasspath;

    /**
     * Indicates the path to the root directory of the ALDSP Project.
     */
    public String getRootPath() {
        return rootPath;
    }
    
    /**
     * Indicates the path to the root directory of the ALDSP Project.
     */    
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Indicates the metadata classpath.
     */
    public String getMetadataClasspath() {
        return metadataClasspath;
    }

    /**
     * Indicates the metadata classpath.
     */    
    public void setMetadataClasspath(String metadataClasspath) {
        this.metadataClasspath = metadataClasspath;
    }

    /**
     * Checks both fields into one report instead of stopping at the first problem, so an unset
     * root path and an unset classpath are reported together.
     */
    public StatusReport validate() {
        StatusReport report = new StatusReport();
        PropertyValidator.validateStringProperty(rootPath, "root path", report);
        PropertyValidator.validateStringProperty(metadataClasspath, "metadata classpath", report);
        return report;
    }
}
