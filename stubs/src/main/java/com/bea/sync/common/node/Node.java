package com.bea.sync.common.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework's Node: a tree node with a type, properties keyed by P and
 * ordered children.
 */
public class Node<T, P> {

    private final T type;
    private final Map<P, Object> properties = new HashMap<P, Object>();
    private final List<Node<T, P>> children = new ArrayList<Node<T, P>>();

    public Node(T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }

    public List<Node<T, P>> getChildren() {
        return children;
    }

    /**
     * The property's value, null when it is not set.
     */
    public Object getProperty(P key) {
        return properties.get(key);
    }

    public void setProperty(P key, Object value) {
        properties.put(key, value);
    }

    /**
     * Appends the child and returns it.
     */
    public Node<T, P> addChild(Node<T, P> child) {
        children.add(child);
        return child;
    }
}
