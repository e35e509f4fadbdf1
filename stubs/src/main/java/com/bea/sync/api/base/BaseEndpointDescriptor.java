package com.bea.sync.api.base;

import com.bea.sync.model.ProductInfo;
import com.bea.sync.model.types.ModelTypeDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework's BaseEndpointDescriptor: describes an endpoint to the host and
 * keeps the type definitions it registers.
 */
public abstract class BaseEndpointDescriptor {

    private final List<ModelTypeDefinition> typeDefinitions = new ArrayList<ModelTypeDefinition>();

    /**
     * Registers a type definition, in the order given.
     */
    protected void addTypeDefinition(ModelTypeDefinition definition) {
        typeDefinitions.add(definition);
    }

    public List<ModelTypeDefinition> getTypeDefinitions() {
        return typeDefinitions;
    }

    public abstract String getClassName();

    public abstract Class getConfigurationClass();

    public abstract String getDescription();

    public abstract String getDisplayName();

    public abstract ProductInfo getProductInfo();
}
