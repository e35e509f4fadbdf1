package com.bea.sync.model.wsdl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework's DependencyGraph: a root file and the files each file refers
 * to, all as paths relative to one root folder.
 */
public class DependencyGraph {

    private final String root;
    private final Map<String, List<String>> references = new LinkedHashMap<String, List<String>>();

    public DependencyGraph(String root) {
        this.root = root;
        references.put(root, new ArrayList<String>());
    }

    public String getRoot() {
        return root;
    }

    /**
     * Records that one file refers to another; returns false when the other file was already in
     * the graph.
     */
    public boolean addReference(String from, String to) {
        references.get(from).add(to);
        if (references.containsKey(to)) {
            return false;
        }
        references.put(to, new ArrayList<String>());
        return true;
    }

    /**
     * The root, then every file it refers to directly or not, in the order found.
     */
    public List<String> getFiles() {
        return new ArrayList<String>(references.keySet());
    }
}
