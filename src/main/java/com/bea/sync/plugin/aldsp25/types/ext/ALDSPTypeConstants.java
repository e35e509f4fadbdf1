/*
 * Holds the XML namespace that both data service type definitions use for their QNames.
 */
package com.bea.sync.plugin.aldsp25.types.ext;

public final class ALDSPTypeConstants {

    private ALDSPTypeConstants() {
    }

    public static final String ALDSP_NAMESPACE = "http://www.bea.com/xmlns/sync/aldsp/3.0";
}
