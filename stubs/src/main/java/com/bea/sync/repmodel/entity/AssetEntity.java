package com.bea.sync.repmodel.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host framework's AssetEntity: a repository asset with named custom properties
 * and the XML text of the sync entity it was made from.
 */
public class AssetEntity {

    private final Map<String, Object> customProperties = new LinkedHashMap<String, Object>();
    private final SyncEntity syncEntity = new SyncEntity();

    /**
     * The property's value, null when it is not set.
     */
    public Object getCustomProperty(String name) {
        return customProperties.get(name);
    }

    /**
     * Sets the property, replacing an earlier value of the same name.
     */
    public void addCustomProperty(String name, Object value) {
        customProperties.put(name, value);
    }

    public SyncEntity getSyncEntity() {
        return syncEntity;
    }

    /**
     * The XML text of the sync entity stored with the asset.
     */
    public static class SyncEntity {

        private String xmlText;

        public String getXmlText() {
            return xmlText;
        }

        public void setXmlText(String xmlText) {
            this.xmlText = xmlText;
        }
    }
}
