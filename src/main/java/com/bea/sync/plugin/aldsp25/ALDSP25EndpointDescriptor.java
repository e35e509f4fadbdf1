/*
 * Describes the ALDSP 2.5 endpoint to the sync framework. The constructor registers the interface
 * and implementation type definitions through addTypeDefinition. The getters report the endpoint
 * class as a name string, ALDSPConfiguration as the configuration class, and product name and
 * version information.
 */
package com.bea.sync.plugin.aldsp25;

import com.bea.sync.api.base.BaseEndpointDescriptor;
import com.bea.sync.model.ProductInfo;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.aldsp25.types.ext.DataServiceImplementationDefinition;
import com.bea.sync.plugin.aldsp25.types.ext.DataServiceInterfaceDefinition;

/**
 * Descriptor of the ALDSP 2.5 endpoint
 *
 */
public class ALDSP25EndpointDescriptor extends BaseEndpointDescriptor {

    private static final String ENDPOINT_CLASS = "com.bea.sync.plugin.aldsp25.ALDSP25Endpoint";
    private static final String DESCRIPTION = "AquaLogic Data Services Platform 2.5";

    private static final String PRODUCT_NAME = "ALDSP";
    private static final String PRODUCT_VERSION = "2.5";
    /**
     * Package-private, so other classes in this package can read it; getDisplayName builds its
     * text from it.
     */
    static final ProductInfo PRODUCT_INFO = new ProductInfo(PRODUCT_NAME, PRODUCT_VERSION);

    /**
     * Static instances, so every descriptor registers the same two definition objects.
     */
    private static final ModelTypeDefinition INTERFACE_DEFINITION = new DataServiceInterfaceDefinition();
    private static final ModelTypeDefinition IMPLEMENTATION_DEFINITION = new DataServiceImplementationDefinition();

    public ALDSP25EndpointDescriptor() {
        addTypeDefinition(INTERFACE_DEFINITION);
        addTypeDefinition(IMPLEMENTATION_DEFINITION);
    }

    public String getClassName() {
        return ENDPOINT_CLASS;
    }

    public Class getConfigurationClass() {
        return ALDSPConfiguration.class;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getDisplayName() {
        return PRODUCT_INFO.getNameVersion();
    }

    public ProductInfo getProductInfo() {
        return PRODUCT_INFO;
    }
}
