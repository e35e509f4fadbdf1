package com.bea.sync.model.types;

import com.bea.sync.model.SyncModel;
import com.bea.sync.repmodel.entity.AssetEntity;

import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.Implementation;

/**
 * Stand-in for the host framework's BaseImplementationDefinition: the base of type definitions
 * for SCA implementations.
 */
public abstract class BaseImplementationDefinition extends BaseTypeDefinition {

    /**
     * Builds the implementation from the asset entity's custom properties.
     */
    protected abstract Implementation createImplementation(AssetEntity assetEntity);

    /**
     * The implementation the subclass builds; put into the parent when that is a component.
     */
    public XmlObject newSyncEntity(SyncModel syncModel, Object parentSyncEntity, AssetEntity assetEntity) {
        Implementation implementation = createImplementation(assetEntity);
        if (parentSyncEntity instanceof Component) {
            return SyncModel.setImplementation((Component) parentSyncEntity, implementation);
        }
        return implementation;
    }

    /**
     * Stores the entity's XML text on the asset entity; subclasses add their custom properties.
     */
    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        assetEntity.getSyncEntity().setXmlText(syncEntity.xmlText());
    }
}
