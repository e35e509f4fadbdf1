/*
 * Drives the endpoint the way its descriptor and configuration expose it: descriptor contents,
 * configuration validation, discovery of model identifiers from .work files, and reading the
 * bundled sample application and a small generated one into an SCA composite. Every read goes
 * through the metadata jar named in the endpoint helper, so these tests need that jar built first.
 * The read tests check the components, their implementations and interfaces, the wires between
 * them, the control packaging, promoted services and the read report.
 */
package com.bea.sync.plugin.aldsp25;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.sync.api.Endpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.plugin.aldsp25.types.ext.DataServiceImplementationDefinition;
import com.bea.sync.plugin.aldsp25.types.ext.DataServiceInterfaceDefinition;
import com.bea.sync.read.ModelIdentifier;
import com.bea.xmlns.sync.aldsp.x30.DataServiceImplementation;
import com.bea.xmlns.sync.aldsp.x30.DataServiceInterface;
import com.bea.xmlns.sync.aldsp.x30.DataServiceKind;
import com.bea.xmlns.sync.aldsp.x30.DataSourceKind;
import com.bea.xmlns.sync.aldsp.x30.FunctionKind;
import com.bea.xmlns.sync.aldsp.x30.Function;
import com.bea.xmlns.sync.aldsp.x30.ParamKind;
import com.bea.xmlns.sync.aldsp.x30.XqueryTypeRef;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.JavaImplementation;
import org.osoa.xmlns.sca.x10.Service;
import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.osoa.xmlns.sca.x10.WebServiceBinding;
import org.osoa.xmlns.sca.x10.Wire;

/**
 * Jobs 1 to 6: the descriptor, the configuration, the model identifiers and the read, each as the
 * host calls them, reading with target/dspmetadata.jar.
 */
public class ALDSP25EndpointTest {

    /**
     * The parent folder of this path is used as the configured root path in
     * readBuildsTheApplicationModel.
     */
    private static final File SAMPLE_APP = new File("src/test/resources/SampleApp").getAbsoluteFile();
    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    /**
     * A fresh folder is created for each test and removed afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void descriptorNamesTheEndpointItsConfigurationAndTwoDefinitions() throws Exception {
        ALDSP25EndpointDescriptor descriptor = new ALDSP25EndpointDescriptor();
        assertEquals("ALDSP 2.5", descriptor.getDisplayName());
        // The class name must resolve to an Endpoint with a public no-argument constructor.
        assertTrue(Class.forName(descriptor.getClassName()).getDeclaredConstructor().newInstance() instanceof Endpoint);
        assertEquals(ALDSPConfiguration.class, descriptor.getConfigurationClass());
        // Order matters: the interface definition comes first, then the implementation definition.
        assertEquals(2, descriptor.getTypeDefinitions().size());
        assertTrue(descriptor.getTypeDefinitions().get(0) instanceof DataServiceInterfaceDefinition);
        assertTrue(descriptor.getTypeDefinitions().get(1) instanceof DataServiceImplementationDefinition);
    }

    @Test
    public void validateReportsEveryUnsetField() {
        ALDSPConfiguration config = new ALDSPConfiguration();
        StatusReport report = config.validate();
        // A fresh configuration reports the root path first and the metadata classpath second.
        assertEquals(2, report.getItems().size());
        assertTrue(report.getItems().get(0).getMessage().contains("root path"));
        assertTrue(report.getItems().get(1).getMessage().contains("metadata classpath"));
        config.setRootPath("apps");
        // An empty classpath still counts as unset, so one item remains.
        config.setMetadataClasspath("");
        assertEquals(1, config.validate().getItems().size());
        config.setMetadataClasspath("dspmetadata.jar");
        assertFalse(config.validate().hasErrors());
    }

    @Test
    public void modelIdentifiersNameTheRootAndTheApplicationsBelowIt() throws Exception {
        File root = temp.newFolder("Root");
        new File(root, "Root.work").createNewFile();
        File nested = new File(root, "apps/Second");
        nested.mkdirs();
        new File(nested, "Second.work").createNewFile();

        List<String> names = new ArrayList<String>();
        for (ModelIdentifier id : endpoint(root).getModelIdentifiers()) {
            names.add(id.getName());
        }
        assertEquals(Arrays.asList("Root", "apps/Second"), names);
    }

    @Test
    public void readBuildsTheApplicationModel() throws Exception {
        ALDSP25Endpoint endpoint = endpoint(SAMPLE_APP.getParentFile());
        // The identifier carries the application folder and its name, which becomes the
        // composite's name.
        SyncModel model = endpoint.read(new ALDSPModelIdentifier(SAMPLE_APP, "SampleApp"));
        assertEquals(1, model.getComposites().size());
        Composite composite = model.getComposites().get(0);
        assertEquals("SampleApp", composite.getName());
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component component : composite.getComponentArray()) {
            components.put(component.getName(), component);
        }
        // Each data service becomes a component named after its short name, and the control
        // becomes one more.
        assertEquals(new HashSet<String>(Arrays.asList("CUSTOMER", "ORDER", "CustomerProfile", "CustomerControl")),
            components.keySet());

        // A data service: its implementation and its interface
        DataServiceImplementation customer = (DataServiceImplementation) components.get("CUSTOMER").getImplementation();
        assertEquals("ld:DataServices/CUSTOMER.ds", customer.getId());
        assertEquals(DataServiceKind.ENTITY_DATA_SERVICE, customer.getKind());
        assertTrue(customer.getPhysical());
        assertEquals(new QName("ld:DataServices/CUSTOMER", "CUSTOMER"), customer.getTargetType());
        assertEquals(DataSourceKind.RELATIONAL, customer.getSource());
        assertEquals(DataSourceKind.XML_FILE, ((DataServiceImplementation) components.get("ORDER").getImplementation()).getSource());
        DataServiceImplementation profile = (DataServiceImplementation) components.get("CustomerProfile").getImplementation();
        // A logical data service is not physical and has no source, yet it still has a target
        // type.
        assertFalse(profile.getPhysical());
        assertNull(profile.getSource());
        assertEquals(new QName("ld:DataServices/CUSTOMER", "CUSTOMER"), profile.getTargetType());

        // Service 0 of a data service component carries its data service interface.
        DataServiceInterface dsi = (DataServiceInterface) components.get("CUSTOMER").getServiceArray(0).getInterface();
        assertEquals(2, dsi.sizeOfFunctionArray());
        Function getOrders = dsi.getFunctionArray(1);
        assertEquals(new QName("ld:DataServices/CUSTOMER", "getOrders"), getOrders.getName());
        assertEquals(FunctionKind.NAVIGATE, getOrders.getKind());
        // No occurrence indicator on the parameter type gives the occurrence 1.
        assertTypeRef(getOrders.getParameterArray(0), "c", ParamKind.ELEMENT, new QName("ld:DataServices/CUSTOMER", "CUSTOMER"), "1");
        assertTypeRef(getOrders.getParameterArray(1), "max", ParamKind.ATOMIC, new QName(XS, "int"), "?");
        // A return type has no name, so null is expected.
        assertTypeRef(getOrders.getReturn(), null, ParamKind.ELEMENT, new QName("ld:DataServices/ORDER", "ORDER"), "*");
        Function key = ((DataServiceInterface) components.get("CustomerProfile").getServiceArray(0).getInterface()).getFunctionArray(1);
        assertEquals(FunctionKind.LIBRARY, key.getKind());

        // Wires from the data services' dependencies and from the control's
        Set<String> wires = new HashSet<String>();
        for (Wire wire : composite.getWireArray()) {
            wires.add(wire.getSource() + " -> " + wire.getTarget());
        }
        // Each dependency becomes a wire from a reference named after the target's short name plus
        // _Reference to the target component's service of the same name. The comparison uses a
        // set, so wire order is not checked.
        assertEquals(new HashSet<String>(Arrays.asList(
            "CUSTOMER/ORDER_Reference -> ORDER/ORDER",
            "CustomerProfile/CUSTOMER_Reference -> CUSTOMER/CUSTOMER",
            "CustomerProfile/ORDER_Reference -> ORDER/ORDER",
            "CustomerControl/CustomerProfile_Reference -> CustomerProfile/CustomerProfile")), wires);

        // The control package
        Component control = components.get("CustomerControl");
        assertTrue(control.getImplementation() instanceof JavaImplementation);
        // The control is implemented as Java, and its implementation points at the control's jws
        // file.
        assertTrue(control.getImplementation().xmlText().contains("relativeURI=\"ControlProject/controls/CustomerService.jws\""));
        ComponentService controlService = control.getServiceArray(0);
        assertEquals("CustomerServiceSoap", controlService.getName());
        // The interface uses the SCA WSDL form namespace#wsdl.portType(name).
        assertEquals("urn:sample:controlsCustomerService#wsdl.portType(CustomerServicePort)",
            ((WSDLPortType) controlService.getInterface()).getInterface());
        // XMLBeans 5.2.1 generates getBindingArray with the interface's names, so select it here
        assertEquals("urn:sample:controls#wsdl.port(CustomerService/CustomerServiceSoapPort)", ((WebServiceBinding)
            controlService.selectChildren(WebServiceBinding.type.getName().getNamespaceURI(), "binding.ws")[0]).getWsdlElement());
        String serviceText = controlService.xmlText();
        // The control's service text carries the schema path and a WSDL summary.
        assertTrue(serviceText.contains("relativeURI=\"DataServices/schemas/CUSTOMER.xsd\""));
        assertTrue(serviceText.contains("WSDL_SUMMARY"));
        Service promoted = composite.getServiceArray(0);
        // The composite promotes the control's service as component/service.
        assertEquals("CustomerControl/CustomerServiceSoap", promoted.getPromote());

        // The WSDL that names a data service gives that data service a service
        ComponentService dspService = components.get("CustomerProfile").getServiceArray(1);
        // Service 1 of CustomerProfile comes from a WSDL naming that data service, after its data
        // service interface at index 0.
        assertEquals("CustomerProfileSoap", dspService.getName());
        assertEquals("urn:sample:profile#wsdl.portType(CustomerProfilePort)",
            ((WSDLPortType) dspService.getInterface()).getInterface());

        // WSDLs without a complete control behind them are warned of
        List<ReportItem> items = endpoint.getReadReport().getItems();
        // Only the count of the second item is checked.
        assertEquals(2, items.size());
        assertEquals(ReportItem.Type.WARNING, items.get(0).getType());
        assertTrue(items.get(0).getMessage().contains("Orphan.wsdl"));
    }

    /**
     * A data service with no target type is a library one; a dependency on no data service of the
     * application gives no wire and no report item; an earlier read leaves nothing behind.
     */
    @Test
    public void readRules() throws Exception {
        File app = temp.newFolder("Lib");
        new File(app, "Lib.work").createNewFile();
        new File(app, "Lib").mkdir();
        Files.write(new File(app, "Lib/Util.ds").toPath(), (
            "(::pragma xds <x:xds xmlns:x=\"urn:annotations\"><javaFunction class=\"a.B\"/></x:xds>::)\n"
            + "declare namespace f1 = \"ld:Lib/Util\";\n"
            + "declare namespace m = \"ld:Lib/Missing\";\n"
            + "declare function f1:trim($s as xs:string) as xs:string external;\n").getBytes("UTF-8"));

        ALDSP25Endpoint endpoint = endpoint(app);
        // A prior read of the sample, which leaves two report items, checks that the next read
        // starts with an empty report.
        endpoint.read(new ALDSPModelIdentifier(SAMPLE_APP, "SampleApp"));
        Composite composite = endpoint.read(new ALDSPModelIdentifier(app, "Lib")).getComposites().get(0);
        assertEquals(1, composite.sizeOfComponentArray());
        // The dependency on the missing data service must give neither a wire nor a warning.
        assertEquals(0, composite.sizeOfWireArray());
        assertTrue(endpoint.getReadReport().getItems().isEmpty());
        DataServiceImplementation util = (DataServiceImplementation) composite.getComponentArray(0).getImplementation();
        assertEquals(DataServiceKind.LIBRARY_DATA_SERVICE, util.getKind());
        assertNull(util.getTargetType());
        // A javaFunction source makes the data service physical even without a target type.
        assertTrue(util.getPhysical());
        assertEquals(DataSourceKind.JAVA_FUNCTION, util.getSource());
    }

    private static ALDSP25Endpoint endpoint(File root) {
        ALDSPConfiguration config = new ALDSPConfiguration();
        config.setRootPath(root.getPath());
        // A relative path, resolved against the working directory, so the tests must run from the
        // module folder.
        config.setMetadataClasspath("target/dspmetadata.jar");
        ALDSP25Endpoint endpoint = new ALDSP25Endpoint();
        endpoint.configure(config);
        return endpoint;
    }

    /**
     * Compares the name, the kind, the type QName and the occurrence's string form, such as 1, ?
     * or *.
     */
    private static void assertTypeRef(XqueryTypeRef ref, String name, ParamKind.Enum kind, QName type, String occurrence) {
        assertEquals(name, ref.getName());
        assertEquals(kind, ref.getKind());
        assertEquals(type, ref.getTypeRef());
        assertEquals(occurrence, ref.getOccurrence().toString());
    }
}
