package com.bea.sync.plugin.aldsp25;

import com.bea.sync.read.BaseModelIdentifier;

import java.io.File;

/**
 * Custom model identifier for ALDSP 2.5. Needs to track absolute directory with relative name.
 *
 */
public class ALDSPModelIdentifier extends BaseModelIdentifier {

    private File absoluteDirectory;

    /**
     * The relative name goes to the base class. The absolute directory is kept here alongside it.
     */
    public ALDSPModelIdentifier(File absoluteDirectory, String relativeName) {
        super(relativeName);
        this.absoluteDirectory = absoluteDirectory;
    }

    public File getAbsoluteDirectory() {
        return absoluteDirectory;
    }
}
