package com.bea.sync.model;

/**
 * Stand-in for the host framework's ProductInfo: a product name and version.
 */
public class ProductInfo {

    private final String name;
    private final String version;

    public ProductInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * The name and the version joined by a space, e.g. "Product 1.0".
     */
    public String getNameVersion() {
        return name + " " + version;
    }
}
