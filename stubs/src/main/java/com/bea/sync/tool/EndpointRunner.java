package com.bea.sync.tool;

import com.bea.sync.api.Endpoint;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.proc.validation.ValidationState;
import com.bea.sync.model.types.ModelTypeDefinition;
import com.bea.sync.plugin.aldsp25.ALDSP25EndpointDescriptor;
import com.bea.sync.plugin.aldsp25.ALDSPConfiguration;
import com.bea.sync.read.ModelIdentifier;
import com.bea.sync.repmodel.entity.AssetEntity;

import java.io.PrintWriter;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;

/**
 * Part of the stand-in for the host framework: does the host's part for trying the plug-in. It
 * describes the endpoint, configures and validates it, reads every application under the root
 * with one endpoint, and hands each entity that a registered type definition covers to that
 * definition.
 * Arguments: the application root, then the metadata classpath (default target/dspmetadata.jar).
 */
public class EndpointRunner {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Arguments: <application root> [metadata classpath]");
            System.exit(2);
        }
        // XMLBeans logs through the Log4j 2 API, which has no implementation here
        System.setProperty("log4j2.loggerContextFactory",
            "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        PrintWriter out = new PrintWriter(System.out, true);

        ALDSP25EndpointDescriptor descriptor = new ALDSP25EndpointDescriptor();
        out.println(descriptor.getDisplayName() + ": " + descriptor.getDescription());

        ALDSPConfiguration config = (ALDSPConfiguration) descriptor.getConfigurationClass()
            .getDeclaredConstructor().newInstance();
        config.setRootPath(args[0]);
        config.setMetadataClasspath(args.length > 1 ? args[1] : "target/dspmetadata.jar");
        StatusReport validation = config.validate();
        printReport("Configuration", validation, out);
        if (validation.hasErrors()) {
            System.exit(1);
        }

        Endpoint endpoint = (Endpoint) Class.forName(descriptor.getClassName())
            .getDeclaredConstructor().newInstance();
        endpoint.configure(config);
        List<ModelIdentifier> ids = endpoint.getModelIdentifiers();
        for (ModelIdentifier id : ids) {
            out.println("Model: " + id.getName());
        }
        for (ModelIdentifier id : ids) {
            SyncModel model = endpoint.read(id);
            out.println();
            out.println("== Model " + id.getName() + " (" + model.getProductInfo().getNameVersion() + ")");
            for (Composite composite : model.getComposites()) {
                out.println(composite.xmlText(new XmlOptions().setSaveOuter().setSavePrettyPrint()
                    .setSaveAggressiveNamespaces()));
            }
            printReport("Read report", endpoint.getReadReport(), out);
            for (Composite composite : model.getComposites()) {
                for (Component component : composite.getComponentArray()) {
                    mapEntity(descriptor, model, component.getImplementation(), out);
                    for (ComponentService service : component.getServiceArray()) {
                        mapEntity(descriptor, model, service.getInterface(), out);
                    }
                }
            }
        }
    }

    /**
     * Does with the entity what the host does when a registered definition covers its type:
     * to an asset entity and back, then print, validate and compare the copy.
     */
    private static void mapEntity(ALDSP25EndpointDescriptor descriptor, SyncModel model,
                                  XmlObject entity, PrintWriter out) {
        for (ModelTypeDefinition definition : descriptor.getTypeDefinitions()) {
            if (entity == null || !definition.getSyncType().isInstance(entity)) {
                continue;
            }
            AssetEntity asset = new AssetEntity();
            definition.updateAssetEntity(entity, asset);
            XmlObject copy = definition.newSyncEntity(model, null, asset);
            out.println();
            definition.printSyncEntity(null, copy, out, "");
            StatusReport report = new StatusReport();
            out.println("  valid: " + definition.validateSyncEntity(null, copy, new ValidationState(), report));
            out.println("  same as the model's: " + definition.compareSyncEntities(entity, copy, report));
            printReport("  Report", report, out);
        }
    }

    private static void printReport(String title, StatusReport report, PrintWriter out) {
        out.println(title + ": " + report.getItems().size() + " item(s)");
        for (ReportItem item : report.getItems()) {
            out.println("  " + item);
        }
    }
}
