package com.bea.sync.api;

import com.bea.sync.common.report.StatusReport;

/**
 * Stand-in for the host framework's EndpointConfiguration: the settings the host fills in and
 * checks before it configures an endpoint.
 */
public interface EndpointConfiguration {

    /**
     * Checks the settings; the report holds one item per problem found.
     */
    StatusReport validate();
}
