package com.bea.sync.model.types;

import com.bea.sync.model.SyncModel;

import org.apache.xmlbeans.XmlObject;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.Service;

/**
 * Stand-in for the host framework's BaseInterfaceDefinition: the base of type definitions for SCA
 * interfaces.
 */
public abstract class BaseInterfaceDefinition extends BaseTypeDefinition {

    /**
     * Puts the interface into the parent when that is a service and returns the interface as it
     * stands there; otherwise returns it unchanged.
     */
    protected XmlObject setParentReference(Object parentSyncEntity, XmlObject syncEntity) {
        if (parentSyncEntity instanceof Service) {
            return SyncModel.setInterface((Service) parentSyncEntity, (Interface) syncEntity);
        }
        return syncEntity;
    }
}
