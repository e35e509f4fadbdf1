/*
 * Enumerates four function categories: read, navigate, side-effecting and private.
 */
package com.bea.sync.plugin.aldsp25.node;

public enum FunctionKind {
    READ,
    NAVIGATE,
    HAS_SIDE_EFFECTS,
    PRIVATE
}
