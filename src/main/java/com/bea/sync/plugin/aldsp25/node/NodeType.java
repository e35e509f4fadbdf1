/*
 * Node kinds, the first type argument of the trees MetadataLoader returns.
 */
package com.bea.sync.plugin.aldsp25.node;

public enum NodeType {
    ROOT,
    DATA_SVC,
    FUNCTION,
    TYPE,
    PARAM,
    SOURCE
}
