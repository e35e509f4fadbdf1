package com.bea.sync.model.types;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.proc.validation.ValidationState;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

/**
 * Stand-in for the host framework's ModelTypeDefinition: maps one type of sync model entity to
 * repository asset entities and back, and prints, validates and compares such entities.
 */
public interface ModelTypeDefinition {

    QName getQName();

    String getAssetTypeName();

    /**
     * The XMLBeans type of the entities this definition covers.
     */
    Class getSyncType();

    XmlObject newSyncEntity(SyncModel syncModel, Object parentSyncEntity, AssetEntity assetEntity);

    void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity);

    void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend);

    boolean validateSyncEntity(Object parent, XmlObject syncEntity, ValidationState validationState,
                               StatusReport report);

    boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report);
}
