/*
 * Maps DataServiceImplementation XML beans to and from the string custom properties of an
 * AssetEntity, and also prints, validates and compares them. updateAssetEntity writes the values
 * as strings, and createImplementation reads the same keys back and parses them into typed values.
 * Both methods must therefore agree on the key constants and on the string forms. Validation
 * builds on the base checks and adds errors when the id or the kind is missing.
 */
package com.bea.sync.plugin.aldsp25.types.ext;

import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.proc.validation.ValidationState;
import com.bea.sync.model.types.BaseImplementationDefinition;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.aldsp.x30.DataServiceImplementation;
import com.bea.xmlns.sync.aldsp.x30.DataServiceKind;
import com.bea.xmlns.sync.aldsp.x30.DataSourceKind;

import java.io.PrintWriter;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

public class DataServiceImplementationDefinition extends BaseImplementationDefinition {

    /**
     * Custom property keys that both createImplementation and updateAssetEntity use; renaming one
     * breaks reading back properties stored under the old key.
     */
    private static final String SOURCE = "Source";
    private static final String TARGET_TYPE = "TargetType";
    private static final String PHYSICAL = "Physical";
    private static final String KIND = "Kind";
    private static final String ID = "Id";


    public DataServiceImplementationDefinition() {
    }

    public QName getQName() {
        return new QName(ALDSPTypeConstants.ALDSP_NAMESPACE, "implementation.dataservice");
    }

    public String getAssetTypeName() {
        return "Component: Data Service";
    }

    public Class getSyncType() {
        return DataServiceImplementation.class;
    }

    protected DataServiceImplementation createImplementation(AssetEntity assetEntity) {
        DataServiceImplementation impl =
            DataServiceImplementation.Factory.newInstance();
        impl.setId((String) assetEntity.getCustomProperty(ID));
        impl.setKind(DataServiceKind.Enum.forString((String)
            assetEntity.getCustomProperty(KIND)));
        // Boolean.valueOf returns false for a null property or any text other than "true" in any
        // case, so an absent Physical entry reads back as not physical.
        impl.setPhysical(Boolean.valueOf((String)
            assetEntity.getCustomProperty(PHYSICAL)));

        String targetType = (String) assetEntity.getCustomProperty(TARGET_TYPE);
        if (targetType != null) {
            // QName.valueOf parses the {namespace}local form that QName.toString writes in
            // updateAssetEntity; for example "{urn:x}Cust" gives namespace urn:x and local part
            // Cust.
            QName qname = QName.valueOf(targetType);
            impl.setTargetType(qname);
        }
        String source = (String) assetEntity.getCustomProperty(SOURCE);
        // Source and TargetType stay unset when the property is absent, matching
        // updateAssetEntity, which skips them when null.
        if (source != null) {
            impl.setSource(DataSourceKind.Enum.forString(source));
        }
        return impl;
    }

    public void updateAssetEntity(XmlObject syncEntity, AssetEntity assetEntity) {
        super.updateAssetEntity(syncEntity, assetEntity);
        DataServiceImplementation dsImpl = (DataServiceImplementation) syncEntity;
        // Id is written without a null check, and Physical is always written as "true" or "false".
        // Kind, TargetType and Source are written only when present.
        assetEntity.addCustomProperty(ID, dsImpl.getId());
        if (dsImpl.getKind() != null) {
            assetEntity.addCustomProperty(KIND, dsImpl.getKind().toString());
        }
        assetEntity.addCustomProperty(PHYSICAL, Boolean.toString(dsImpl.getPhysical()));
        if (dsImpl.getTargetType() != null) {
            assetEntity.addCustomProperty(TARGET_TYPE, dsImpl.getTargetType().toString());
        }
        if (dsImpl.getSource() != null) {
            assetEntity.addCustomProperty(SOURCE, dsImpl.getSource().toString());
        }
    }

    public void printSyncEntity(Object parent, XmlObject entity, PrintWriter stream, String prepend) {
        super.printSyncEntity(parent, entity, stream, prepend);
        DataServiceImplementation dsi = (DataServiceImplementation) entity;
        // Indents these fields two spaces deeper than the base output.
        prepend += "  ";
        stream.println(prepend + "ID          = " + dsi.getId());
        stream.println(prepend + "Kind        = " + dsi.getKind());
        stream.println(prepend + "Physical    = " + dsi.getPhysical());
        if (dsi.getTargetType() != null) {
            stream.println(prepend + "Target Type = " + dsi.getTargetType());
        }
        if (dsi.getSource() != null) {
            stream.println(prepend + "Source      = " + dsi.getSource());
        }
    }

    public boolean validateSyncEntity(Object parent, XmlObject syncEntity,
                                      ValidationState validationState, StatusReport report) {
        // Starts from the base result and only ever sets it to false, so both missing attributes
        // are reported instead of stopping at the first.
        boolean valid = super.validateSyncEntity(parent, syncEntity, validationState, report);
        DataServiceImplementation impl = (DataServiceImplementation) syncEntity;
        if (impl.getId() == null) {
            report.addItem(ReportItem.Factory.newInstance(
                "DataServiceImplementation ID attribute is null", ReportItem.Type.ERROR));
            valid = false;
        }
        if (impl.getKind() == null) {
            report.addItem(ReportItem.Factory.newInstance(
                "DataServiceImplementation Kind attribute is null", ReportItem.Type.ERROR));
            valid = false;
        }
        return valid;
    }

    public boolean compareSyncEntities(XmlObject entity1, XmlObject entity2, StatusReport report) {
        DataServiceImplementation impl1 = (DataServiceImplementation) entity1;
        DataServiceImplementation impl2 = (DataServiceImplementation) entity2;
        // Two nulls count as equal. If only one is null, an error is added and the method returns
        // at once, so the field comparisons below never see a null bean.
        if (impl1 == null) {
            if (impl2 == null) {
                return true;
            } else {
                report.addItem(ReportItem.Factory.newInstance(
                    "DataServiceImplementation1 is null, but DataServiceImplementation2 is not",
                    ReportItem.Type.ERROR));
                return false;
            }
        }

        if (impl2 == null) {
            report.addItem(ReportItem.Factory.newInstance(
                "DataServiceImplementation2 is null, but DataServiceImplementation1 is not",
                ReportItem.Type.ERROR));
            return false;
        }

        // All five compareFields calls run no matter what earlier ones return, with success passed
        // into each and taken back from it.
        boolean success = true;
        success = compareFields(impl1.getId(), impl2.getId(), "ID", report, success);
        success = compareFields(impl1.getKind(), impl2.getKind(), "kind", report, success);
        success = compareFields(impl1.getPhysical(), impl2.getPhysical(), "physical flag", report, success);
        success = compareFields(impl1.getTargetType(), impl2.getTargetType(), "target type", report, success);
        success = compareFields(impl1.getSource(), impl2.getSource(), "physical source", report, success);
        return success;
    }

}
