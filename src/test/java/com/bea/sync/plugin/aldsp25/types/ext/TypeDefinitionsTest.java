/*
 * Carries both data service type definitions through an asset entity and back, then checks their
 * printed form, validation and field-by-field comparison. The roundTrip and print helpers call the
 * definitions with null context arguments.
 */
package com.bea.sync.plugin.aldsp25.types.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.proc.validation.ValidationState;
import com.bea.sync.repmodel.entity.AssetEntity;
import com.bea.xmlns.sync.aldsp.x30.DataServiceImplementation;
import com.bea.xmlns.sync.aldsp.x30.DataServiceInterface;
import com.bea.xmlns.sync.aldsp.x30.DataServiceKind;
import com.bea.xmlns.sync.aldsp.x30.DataSourceKind;
import com.bea.xmlns.sync.aldsp.x30.Function;
import com.bea.xmlns.sync.aldsp.x30.FunctionKind;
import com.bea.xmlns.sync.aldsp.x30.ParamKind;
import com.bea.xmlns.sync.aldsp.x30.TypeOccurrence;
import com.bea.xmlns.sync.aldsp.x30.Visibility;
import com.bea.xmlns.sync.aldsp.x30.XqueryTypeRef;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

/**
 * Jobs 7 and 8: both type definitions to an asset entity and back, printed, validated and
 * compared as the host does.
 */
public class TypeDefinitionsTest {

    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    @Test
    public void implementationRoundTripsPrintsAndComparesField() {
        DataServiceImplementationDefinition definition = new DataServiceImplementationDefinition();
        DataServiceImplementation impl = DataServiceImplementation.Factory.newInstance();
        impl.setId("ld:DS/Customer.ds");
        impl.setKind(DataServiceKind.ENTITY_DATA_SERVICE);
        impl.setPhysical(true);
        impl.setTargetType(new QName("urn:c", "CUSTOMER"));
        impl.setSource(DataSourceKind.RELATIONAL);

        DataServiceImplementation copy = (DataServiceImplementation) roundTrip(definition, impl);
        StatusReport report = new StatusReport();
        // The copy must compare equal to the original and add no report item.
        assertTrue(definition.compareSyncEntities(impl, copy, report));
        assertTrue(report.getItems().isEmpty());
        String printed = print(definition, copy);
        assertTrue(printed.contains("Target Type = {urn:c}CUSTOMER"));
        // Printing shows a QName as {uri}local and the source in lowercase.
        assertTrue(printed.contains("Source      = relational"));

        copy.setSource(DataSourceKind.XML_FILE);
        // Only the source differs, so the still-empty report gains exactly one item.
        assertFalse(definition.compareSyncEntities(impl, copy, report));
        assertEquals(1, report.getItems().size());
        assertTrue(report.getItems().get(0).getMessage().contains("physical source"));

        // Unset fields stay unset through the asset entity
        impl.unsetTargetType();
        impl.unsetSource();
        // Unset fields come back as null and are not given defaults.
        copy = (DataServiceImplementation) roundTrip(definition, impl);
        assertNull(copy.getTargetType());
        assertNull(copy.getSource());
        assertTrue(copy.getPhysical());
    }

    @Test
    public void implementationValidationReportsMissingIdAndKind() {
        DataServiceImplementationDefinition definition = new DataServiceImplementationDefinition();
        StatusReport report = new StatusReport();
        // An empty implementation must report the missing ID first and then the missing kind.
        assertFalse(definition.validateSyncEntity(null, DataServiceImplementation.Factory.newInstance(),
            new ValidationState(), report));
        assertEquals(2, report.getItems().size());
        assertTrue(report.getItems().get(0).getMessage().contains("ID"));
        assertTrue(report.getItems().get(1).getMessage().contains("Kind"));
    }

    @Test
    public void interfaceRoundTripsPrintsAndComparesFunctionByFunction() {
        DataServiceInterfaceDefinition definition = new DataServiceInterfaceDefinition();
        DataServiceInterface dsi = DataServiceInterface.Factory.newInstance();
        Function function = dsi.addNewFunction();
        function.setName(new QName("urn:c", "getByName"));
        function.setKind(FunctionKind.READ);
        function.setVisibility(Visibility.PUBLIC);
        setType(function.addNewParameter(), "name", ParamKind.ATOMIC, new QName(XS, "string"), "1");
        setType(function.addNewReturn(), null, ParamKind.ELEMENT, new QName("urn:c", "CUSTOMER"), "*");

        DataServiceInterface copy = (DataServiceInterface) roundTrip(definition, dsi);
        StatusReport report = new StatusReport();
        assertTrue(definition.compareSyncEntities(dsi, copy, report));
        // The return type prints as its kind and occurrence only, without the element's QName.
        assertTrue(print(definition, copy).contains("{urn:c}getByName($name as {" + XS + "}string) element()*"));

        // A changed return type and an added parameter are each reported
        copy.getFunctionArray(0).getReturn().setOccurrence(TypeOccurrence.Enum.forString("?"));
        setType(copy.getFunctionArray(0).addNewParameter(), "max", ParamKind.ATOMIC, new QName(XS, "int"), "1");
        // The report is reused and was empty, so both differences are counted: the return type
        // first, then the parameter count.
        assertFalse(definition.compareSyncEntities(dsi, copy, report));
        assertEquals(2, report.getItems().size());
        assertEquals("Mismatch in DataServiceInterface Return Type: 'element()*' <> 'element()?'",
            report.getItems().get(0).getMessage());
        assertTrue(report.getItems().get(1).getMessage().contains("Param Count"));

        // Other function names fail with no report item
        copy.getFunctionArray(0).setName(new QName("urn:c", "getById"));
        // A fresh report shows that a renamed function fails the comparison without adding any
        // item.
        report = new StatusReport();
        assertFalse(definition.compareSyncEntities(dsi, copy, report));
        assertTrue(report.getItems().isEmpty());
    }

    private static XmlObject roundTrip(com.bea.sync.model.types.ModelTypeDefinition definition, XmlObject entity) {
        AssetEntity asset = new AssetEntity();
        // The entity is written into a fresh asset entity, and a new entity is then built from it
        // with null context arguments.
        definition.updateAssetEntity(entity, asset);
        return definition.newSyncEntity(null, null, asset);
    }

    private static String print(com.bea.sync.model.types.ModelTypeDefinition definition, XmlObject entity) {
        StringWriter out = new StringWriter();
        // Autoflush makes the printed lines reach the StringWriter.
        definition.printSyncEntity(null, entity, new PrintWriter(out, true), "");
        return out.toString();
    }

    private static void setType(XqueryTypeRef ref, String name, ParamKind.Enum kind, QName type, String occurrence) {
        // A name is set only when given, because return types carry none.
        if (name != null) {
            ref.setName(name);
        }
        ref.setKind(kind);
        ref.setTypeRef(type);
        ref.setOccurrence(TypeOccurrence.Enum.forString(occurrence));
    }
}
