/*
 * Reads a Node tree typed by NodeType and PropType for a string id.
 */
package com.bea.sync.plugin.aldsp25.node;

import com.bea.sync.common.node.Node;

public interface MetadataLoader {
    public Node<NodeType, PropType> read(String id) throws Exception;
}
