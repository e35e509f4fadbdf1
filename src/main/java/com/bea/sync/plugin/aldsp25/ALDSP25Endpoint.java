package com.bea.sync.plugin.aldsp25;

import com.bea.sync.api.EndpointConfiguration;
import com.bea.sync.api.base.BaseProductEndpoint;
import com.bea.sync.common.classloader.PostDelegationClassloader;
import com.bea.sync.common.classloader.URLUtil;
import com.bea.sync.common.node.Node;
import com.bea.sync.common.report.ReportItem;
import com.bea.sync.common.report.StatusReport;
import com.bea.sync.common.util.FileUtils;
import com.bea.sync.common.util.ResourceUtil;
import com.bea.sync.common.util.StringUtil;
import com.bea.sync.exception.InternalFailureException;
import com.bea.sync.model.SyncModel;
import com.bea.sync.model.util.ArtifactHelper;
import com.bea.sync.model.wsdl.DependencyGraph;
import com.bea.sync.model.wsdl.WSDLSummaryGenerator;
import com.bea.sync.model.wsdl.WSDLUtil;
import com.bea.sync.model.wsdl.WSUtil;
import com.bea.sync.plugin.aldsp25.naming.DataServiceNameParser;
import com.bea.sync.plugin.aldsp25.node.FunctionKind;
import com.bea.sync.plugin.aldsp25.node.MetadataLoader;
import com.bea.sync.plugin.aldsp25.node.NodeType;
import com.bea.sync.plugin.aldsp25.node.PropType;
import com.bea.sync.plugin.aldsp25.node.ServiceKind;
import com.bea.sync.plugin.aldsp25.workshop.JCXParser;
import com.bea.sync.plugin.aldsp25.workshop.JWSParser;
import com.bea.sync.plugin.aldsp25.workshop.WorkshopHelper;
import com.bea.sync.read.ModelIdentifier;
import com.bea.xmlns.sync.aldsp.x30.DataServiceImplementation;
import com.bea.xmlns.sync.aldsp.x30.DataServiceInterface;
import com.bea.xmlns.sync.aldsp.x30.DataServiceKind;
import com.bea.xmlns.sync.aldsp.x30.DataSourceKind;
import com.bea.xmlns.sync.aldsp.x30.Function;
import com.bea.xmlns.sync.aldsp.x30.ParamKind;
import com.bea.xmlns.sync.aldsp.x30.TypeOccurrence;
import com.bea.xmlns.sync.aldsp.x30.Visibility;
import com.bea.xmlns.sync.aldsp.x30.XqueryTypeRef;
import com.bea.xmlns.sync.x30.ArtifactFileInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import noNamespace.WsdlSummaryDocument;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.osoa.xmlns.sca.x10.Binding;
import org.osoa.xmlns.sca.x10.Component;
import org.osoa.xmlns.sca.x10.ComponentReference;
import org.osoa.xmlns.sca.x10.ComponentService;
import org.osoa.xmlns.sca.x10.Composite;
import org.osoa.xmlns.sca.x10.Interface;
import org.osoa.xmlns.sca.x10.JavaImplementation;
import org.osoa.xmlns.sca.x10.JavaInterface;
import org.osoa.xmlns.sca.x10.Service;
import org.osoa.xmlns.sca.x10.WSDLPortType;
import org.osoa.xmlns.sca.x10.WebServiceBinding;

/**
 * Reads one ALDSP project into a SyncModel. It builds one application composite, a component per
 * data service, wires from data service dependencies, components for WSDL/JWS/JCX controls, and
 * WSDL services for data service interface files. The fields hold state shared by the steps of
 * read.
 */
public class ALDSP25Endpoint extends BaseProductEndpoint {
    /** For logging */
    private Logger log = Logger.getLogger(ALDSP25Endpoint.class);
    
    /** i18n messages */
    private static final ResourceUtil MSGS = new ResourceUtil(ALDSP25Endpoint.class);
    
    /** Configuration information specific to the ALDSP 2.5 plugin */
    private ALDSPConfiguration config;

    /** Model produced from DSP metadata */
    private Node<NodeType,PropType> rootNode;

    /** The resulting system model */
    private SyncModel system;
    
    /** The read StatusReport */
    private StatusReport readReport;

    /** Map of datasevice lookup keys to their corresponding Bundle */
    private Map<String, DataServiceBundle> serviceMap = new HashMap<String, DataServiceBundle>();
    
    private static final String REFERENCE_SUFFIX = "_Reference";
    
    
    
    /**
     * Set the config
     */
    public void configure(EndpointConfiguration config) {
        this.config = (ALDSPConfiguration) config;
    }

    /**
     * @see com.bea.sync.api.Endpoint#getModelIdentifiers()
     */
    public List<ModelIdentifier> getModelIdentifiers() throws InternalFailureException {
        // look for files with .work extension
        try {
            // File.equals compares path strings, not the files they denote. The root is
            // canonicalized before it is used both for the search and for the parent comparison
            // below.
            File rootFile = new File(config.getRootPath()).getCanonicalFile();
            File[] roots = FileUtils.getFilesWithExtension(rootFile, ".work", true);
            List<ModelIdentifier> ids = new ArrayList<ModelIdentifier>(roots.length);
            for (int i = 0; i < roots.length; i++) {
                File parentFile = roots[i].getParentFile();
                if (parentFile.equals(rootFile)) {
                    // If the project root is an ALDSP project, then the model identifier is the parent
                    // directory name.
                    ids.add(new ALDSPModelIdentifier(parentFile,parentFile.getName()));
                } else {
                    // If the application is not an ALDSP project, then return the identifier
                    // as the relative name of the ALDSP project directory from the project root
                    String relativeName = FileUtils.getRelativePathFromRoot(rootFile, parentFile);
                    ids.add(new ALDSPModelIdentifier(parentFile,relativeName));
                }
            }
            return ids;
        } catch (IOException e) {
            throw new InternalFailureException(e);
        }
    }

    /**
     * @see com.bea.sync.api.Endpoint#read(com.bea.sync.read.ModelIdentifier)
     */
    public SyncModel read(ModelIdentifier node) throws InternalFailureException {
        // A fresh report for each read, so getReadReport reflects only the most recent read.
        readReport = new StatusReport();
        // Likewise a fresh service map, so one read's data services do not wire into the next.
        serviceMap.clear();
        try {
            // Load up all of the URLs for the dspmetadata library
            final URL[] urls = URLUtil.getURLClasspath(config.getMetadataClasspath());
            log.debug("DSP metadata loader using classpath = " + Arrays.asList(urls));
            // Creating a class loader needs the createClassLoader permission when a security
            // manager is present. The privileged block lets this class's own permissions decide.
            // Inside the anonymous class, getClass().getClassLoader() is the loader of this
            // plugin, which becomes the parent.
            PostDelegationClassloader metadataClassloader = AccessController.doPrivileged(new PrivilegedAction<PostDelegationClassloader>() {
                public PostDelegationClassloader run() {
                    return new PostDelegationClassloader(urls, getClass().getClassLoader());
                }
            });
            Class metadataClass = metadataClassloader.loadClass("com.bea.sync.plugin.aldsp25.metadata.DSPMetadataLoader");

            // Load ALDSP model from dspmetadata.jar
            MetadataLoader loader = (MetadataLoader)metadataClass.newInstance();            
            // Use the root directory of the read model, if present. Otherwise use self
            File dspDir = null;
            if (node==null) {
                dspDir = new File(config.getRootPath());
            } else {
                // Any other ModelIdentifier type fails this cast. The ClassCastException is
                // wrapped as InternalFailureException below.
                dspDir = ((ALDSPModelIdentifier)node).getAbsoluteDirectory();
            }
            rootNode = loader.read(dspDir.getAbsolutePath());
            
            // Visit nodes, create SyncModel below Application
            system = SyncModel.Factory.newInstance(ALDSP25EndpointDescriptor.PRODUCT_INFO);
            
            // Create an application composite
            String simpleName = dspDir.getName();
            // Order matters. Data service components must exist and fill serviceMap before wires,
            // control components and the service bus WSDLs look names up in it. Otherwise every
            // lookup misses and those wires are silently skipped.
            Composite composite = createApplicationComposite(simpleName);
            
            // Create component/component relationships
            createDataServiceComponents(composite);
            createComponentWires(composite);
            
            // Process control components
            createControlComponents(dspDir, composite);
            
            // Hook up the WSDL interface for the entire app to all components in the DS
            hookUpServiceBusWSDL(dspDir, composite);
        } catch (InternalFailureException e) {
            // Rethrown as-is so it is not wrapped a second time by the generic handler.
            throw e;
        } catch (Exception e) {
            throw new InternalFailureException(e);
        }
        return system;
    }

    /**
     * @see com.bea.sync.api.Endpoint#getReadReport()
     */
    public StatusReport getReadReport() {
        return readReport;
    }
    
    /**
     * Create an application composite corresponding to the ALDSP Application and return it.
     * @param simpleName the name of the application.
     */
    Composite createApplicationComposite(String simpleName) {
        Composite composite = system.addNewComposite(simpleName);
        log.debug("\nCreating Composite: " + simpleName);
        return composite;
    }
    

    /**
     * Create components for each data service. Also, create services on those components.
     * @param composite the parent composite to hold the component
     */
    void createDataServiceComponents(Composite composite) {
        // create the data services ...
        List<Node<NodeType,PropType>> dsNodes = rootNode.getChildren();
        // Every direct child of the metadata root is treated as a data service.
        Iterator<Node<NodeType,PropType>> dsIter = dsNodes.iterator();
        while (dsIter.hasNext()) {
            // Create component
            Node<NodeType,PropType> dsNode = dsIter.next();            
            DataServiceBundle bundle = new DataServiceBundle();
            
            String dsFullName = (String) dsNode.getProperty(PropType.ID);
            log.debug("\nHandling data service: " + dsFullName);
            DataServiceNameParser parser = new DataServiceNameParser(dsFullName);
            String dsShortName = parser.getShortName();
            DataServiceImplementation impl = createDataServiceImplementation(dsNode);
            Component component = system.addNewComponent(composite, dsShortName, impl);
            
            // Create component service for the data service interface
            DataServiceInterface dsi = createDataServiceInterface(dsNode);
            // This interface service must be the first service added to the component.
            // createComponentWires and createControlComponents read getServiceArray()[0] as the
            // data service interface. hookUpServiceBusWSDL adds its WSDL services later, so index
            // 0 keeps this one.
            system.addNewComponentService(component, component.getName(), dsi, null);
            
            // Add resource dependency information
            List depRefs = (List) dsNode.getProperty(PropType.DEPENDENCY_REFS);
            // DEPENDENCY_REFS must be a non-null list, even when empty.
            Iterator depIter = depRefs.iterator();
            while (depIter.hasNext()) {
                String ref = (String) depIter.next();
                // The ref is cut at its last '.' so it can match serviceMap keys, which are data
                // service full names without extension (see the put below).
                ref = StringUtil.getAllButLastPart(ref, '.');
                bundle.wires.add(ref);
            }
            
            // Save off the component information
            bundle.component = component;
            // A second data service with the same name-without-extension replaces the earlier
            // bundle here. Its component still stays in the model, but nothing can wire to it any
            // more.
            serviceMap.put(parser.getFullNameWithoutExtension(), bundle);
        }
    }
    
    
    /**
     * Create component to component wires. 
     * @param composite the parent composite that will contain the wires
     */
    void createComponentWires(Composite composite) {
        log.debug("\nCreating component-component wires");
        // create wires based on PropType.DEPENDENCY_REFS property...
        Iterator compIter = serviceMap.values().iterator();
        while (compIter.hasNext()) {
            // For each depencdent, create a reference/component pair
            DataServiceBundle bundle = (DataServiceBundle) compIter.next();
            Component component = bundle.component;
            
            Iterator wireIter = bundle.wires.iterator();
            while (wireIter.hasNext()) {
                String depLookupName = (String) wireIter.next();
                DataServiceBundle depBundle = serviceMap.get(depLookupName);
                // Dependencies that name no data service in this project are skipped without a
                // report item.
                if (depBundle == null) continue;
                
                Component depComponent = depBundle.component;
                // Get a reference to the Interface of the service
                Service svc = depComponent.getServiceArray()[0];
                // XmlBeans copy() returns a detached deep copy. The reference gets its own
                // interface element, and the service's interface is left in place.
                Interface refInterface = (Interface)svc.getInterface().copy();
                
                // Create the reference 
                ComponentReference ref = system.addNewComponentReference(component, depComponent.getName() + REFERENCE_SUFFIX, refInterface, null);
                
                // Wire the reference to the component
                system.addNewWire(composite, component, ref, depComponent);
            }
        }
    }

    
    /**
     * Create components for each control node found in the given directory tree.
     * @param composite 
     * @throws WSDLException if there is a problem processing the WSDL
     * @throws IOException if there is a problem reading a file
     * @throws InternalFailureException if there is an unknown error
     */
    void createControlComponents(File projectRootFile, Composite composite) throws InternalFailureException, IOException, WSDLException {
        // For each .wsdl file, parse the WSDL definition and build the corresponding interface
        List controlFiles = WorkshopHelper.findControlFiles(projectRootFile);
        Iterator controlFileIter = controlFiles.iterator();
        while (controlFileIter.hasNext()) {
            File wsdlFile = (File) controlFileIter.next();
            if (FileUtils.getExtension(wsdlFile.getName()).equalsIgnoreCase("wsdl")) {
                log.debug("\nHandling wsdl file: " + wsdlFile.getAbsolutePath());
                
                // Process control
                boolean isControlValid = false;
                File jcxFile = null;
                File jwsFile = null;
                // The chain is WSDL comment, then JWS file name, then JWS source, then JCX file
                // name. Each name is resolved against the same control file list, and a break
                // anywhere marks the control invalid.
                String jwsSource = getJWSSource(wsdlFile);
                if (jwsSource != null) {
                    jwsFile = getFileFromList(jwsSource, controlFiles);
                    if (jwsFile != null) {
                        String jcxSource = getJCXSource(jwsFile);
                        if (jcxSource != null) {
                            jcxFile = getFileFromList(jcxSource, controlFiles);
                            if (jcxFile != null)
                                isControlValid = true;
                        }
                    }
                }
                
                // Check for invalid control packages!
                // For example, we may have a WSDL file in a DSP project, but not associated with a valid
                // control, so there is nothing for it to wire to
                if (!isControlValid) {
                    readReport.addItem(ReportItem.Factory.newInstance(
                            MSGS.getString("invalid_control", new Object[] {wsdlFile.getCanonicalPath()}),
                            ReportItem.Type.WARNING));                    
                    // An incomplete control is only a warning. The read goes on with the next
                    // control file.
                    continue;
                }
                
                // A well formed wsdl + jcx + jws control package
                JCXParser jcxParser = new JCXParser(jcxFile);
                String controlName = jcxParser.getKey();

                // The control name we use for the component is the last part of the key (jpf.control(key))
                int lastDot = controlName.lastIndexOf('.');
                // When the key has no '.', lastIndexOf gives -1 and the whole key is kept.
                // Example: "a.b.CustomerCtrl" gives "CustomerCtrl".
                controlName = controlName.substring(lastDot+1);
                
                log.debug("\tUsing controlName: " + controlName);
                
                // Component setup
                JavaImplementation impl = JavaImplementation.Factory.newInstance();
                String jcxFileRelativeURI = FileUtils.getRelativePathFromRoot(projectRootFile, jcxFile);
                // The JCX is recorded as a secondary file and the JWS below as the primary one.
                addFileURI(impl, jcxFileRelativeURI, false);
                String jwsFileRelativeURI = FileUtils.getRelativePathFromRoot(projectRootFile, jwsFile);
                addFileURI(impl, jwsFileRelativeURI, true);
                Component component = system.addNewComponent(composite, controlName, impl);
                Definition wsdlDef = WSUtil.getWSDLDefinition(wsdlFile.getAbsolutePath());
                
                // Create resource interface (e.g. app composite + WSDL instead of EJB Session Bean)
                JavaInterface javaInterface = JavaInterface.Factory.newInstance();
                
                String jcxURI = jcxParser.getPackage() + "." + controlName;
                javaInterface.setInterface(jcxURI);
                
                // Create resource services for each wsdl portType
                processWSDL(projectRootFile, wsdlFile, wsdlDef, composite, component);

                // Create dependencies: E.g. control key ld:DemoDS/CustomerProfile should wire to Composite that represents 
                // the ld:DemoDS/CustomerProfile data service. NOTE: this assumes the name of the JCX parameter
                // is set correctly and only contains "ld:X/Y" without a function name.
                List controlDependencies = jcxParser.getDependencies();
                Iterator depIter = controlDependencies.iterator();
                while (depIter.hasNext()) {
                    String dsName = (String) depIter.next();
                    DataServiceBundle ds = serviceMap.get(dsName);
                    if (ds == null) continue;
                    
                    // Get a reference to the Interface of the service
                    Service svc = ds.component.getServiceArray()[0];
                    Interface refInterface = (Interface)svc.getInterface().copy();
                    
                    // Create the reference 
                    ComponentReference ref = system.addNewComponentReference(component, ds.component.getName() + REFERENCE_SUFFIX, refInterface, null);
                    
                    // Wire the reference to the component
                    system.addNewWire(composite, component, ref, ds.component);
                }
            }
        }
    }
    
    /**
     * Gets WSDL operations from each binding. Assumes all operations in the binding.
     * @param projectRootFile
     * @param wsdlFile
     * @param wsdlDef
     * @param composite
     * @param component
     * @throws InternalFailureException 
     * @throws IOException 
     */
    private void processWSDL(File projectRootFile, File wsdlFile, Definition wsdlDef, 
                             Composite composite, Component component) throws InternalFailureException, IOException {
        Map services = wsdlDef.getServices();
        javax.wsdl.Service wsdlService = null;
        if (services.size()>0) {
            // Only the first wsdl:service in the map is used for every binding. With several
            // services, which one comes first depends on the map's iteration order.
            wsdlService = (javax.wsdl.Service)services.values().toArray()[0];
        }
        
        Map wsdlBindings = wsdlDef.getBindings();
        // One component service and one composite service are created per wsdl:binding. Two
        // bindings of the same portType therefore give two services with the same interface URI.
        Iterator bindingIter = wsdlBindings.keySet().iterator();
        while (bindingIter.hasNext()) {
            // Create resource service corresponding to the portType for each wsdl:binding
            QName bindingName = (QName) bindingIter.next();
            javax.wsdl.Binding binding = (javax.wsdl.Binding) wsdlBindings.get(bindingName);
            String portTypeName = binding.getPortType().getQName().getLocalPart();
            
            // Set the interface URI
            String uri = null;
            if (wsdlService != null) {
                // Using the service and bindingName set in the WSDL
                String serviceURI = wsdlDef.getTargetNamespace() + wsdlService.getQName().getLocalPart();
                uri = serviceURI + '#' + "wsdl.portType(" + portTypeName + ')';
            } else {
                // If the file has no service, create the default service name using
                // the target namespace + portType name.
                uri = wsdlDef.getTargetNamespace() + '#' + "wsdl.portType(" + portTypeName + ')';
            }
            
            WSDLPortType portType = WSDLPortType.Factory.newInstance();
            portType.setInterface(uri);

            // Add some portType interface information
            addWSDLPortTypeMetadata(portType, binding);
            
            // Add URI of the wsdl location to the saved metadata
            String wsdlFileRelativeURI = FileUtils.getRelativePathFromRoot(projectRootFile, wsdlFile);
            addFileURI(portType, wsdlFileRelativeURI, true);
            
            // Create the web service binding, from the WSDL service if there is one,
            // otherwise from the wsdl:binding itself
            WebServiceBinding wsBinding = null;
            if (wsdlService != null) {
                wsBinding = WSUtil.createWSBinding(wsdlService, portTypeName);
            } else {
                wsBinding = WSUtil.createWSBinding(binding, binding.getQName());
            }
            
            // Finally, add components/services/binding to the model
            ComponentService componentService = system.addNewComponentService(component, bindingName.getLocalPart(), portType, wsBinding);
            // Also create a matching composite service
            system.addNewCompositeService(composite, bindingName.getLocalPart(), null, null, component, componentService);            
            
            // Add artifact dependency information
            try {
                // Get the dependency graph for the current WSDL Service
                DependencyGraph graph = WSDLUtil.getDependencyGraph(wsdlFileRelativeURI, 
                                                                    projectRootFile.getAbsolutePath());
                ArtifactHelper.createArtifactStoreInfoGraph(graph,componentService,null);
            } catch (Exception e) {
                // A failure building the dependency graph is reported as an ERROR item but does
                // not stop this binding. The WSDL summary is still added.
                readReport.addItem(ReportItem.Factory.newInstance(
                        MSGS.getString("err_dependency_graph", new Object[] {wsdlFile.getCanonicalPath(), e.getMessage()}),
                        ReportItem.Type.ERROR));                    
            }
            
            // Add WSDL summary
            WSDLSummaryGenerator generator = new WSDLSummaryGenerator(wsdlFileRelativeURI, wsdlDef);
            // The summary covers the whole definition, so every binding of the same file gets the
            // same summary document.
            WsdlSummaryDocument doc = generator.generateWSDLSummary();
            String wsdlSummaryDocument = doc.xmlText();
            SyncModel.Extension.addArtifactStoreContentToExtension(
                                    componentService, 
                                    "WSDL Summary", 
                                    "WSDL_SUMMARY", 
                                    wsdlSummaryDocument);
        } // binding
    }
    
    /**
     * Add a file URI
     * @param entity the item the URI relates to
     * @param uri the URI
     * @param isPrimary whether or not this URI is primary
     */
    private void addFileURI(XmlObject entity, String uri, boolean isPrimary) {
        // Example: "src/ctrl/Cust.jcx" gives the name "Cust.jcx". The same string is stored as
        // both the relative URI and the URI.
        String name = StringUtil.getLastPart(uri, '/');
        ArtifactFileInfo fileInfo = SyncModel.Extension.addNewArtifactFileInfo(entity);
        fileInfo.setPrimary(isPrimary);
        fileInfo.setName(name);
        fileInfo.setRelativeURI(uri);
        fileInfo.setURI(uri);
        SyncModel.Extension.updateArtifactFileInfo(entity, fileInfo);
    }
    
    /**
     * From a list of files, find and return a file with name fileName.
     * @param fileName name of file
     * @param fileList list of files to search within
     * @return file with name equal to fileName, if any
     */
    private File getFileFromList(String fileName, List fileList) {
        // Matches on the file name only, ignoring case and directory. The first match in list
        // order wins, so equally named files in different folders are not told apart.
        Iterator iter = fileList.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();
            if (file.getName().equalsIgnoreCase(fileName))
                return file;
        }
        return null;
    }
    
    /**
     * Parse JWS file to find corresponding JCX file
     * @param jwsFile
     * @return name of JCX file
     * @throws IOException 
     */
    private String getJCXSource(File jwsFile) throws IOException {
        JWSParser parser = new JWSParser(jwsFile);
        return parser.getSource();
    }
    
    /**
     * Parse WSDL file to find corresponding JWS file
     * @param wsdlFile
     * @return name of JWS file
     */
    private String getJWSSource(File wsdlFile) {
        try {
            // Use JDOM so we get access to the comment
            SAXBuilder builder = new SAXBuilder();
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document d = builder.build(wsdlFile);
            // Only the document's top-level content is scanned. The "@editor-info:link" comment
            // must sit outside the root element, and the first matching comment wins.
            List list = d.getContent();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Content element = (Content) iter.next();
                if (element instanceof Comment) {
                    // this is a comment
                    String comment = ((Comment) element).getValue();
                    if (comment.contains("@editor-info:link")) {
                        // this is the magic comment
                        Properties props = StringUtil.convertStringToProperties(comment);
                        return props.getProperty("source");
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure only prints the trace and yields null. The caller then treats the
            // WSDL as an invalid control and reports a warning.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds properties to the syncmodel on the portType based on the operations declared on the
     * corresponding wsdl portType.
     * @param portType the portType to add the info to
     * @param binding binding that the portType's operations come from.
     */
    private void addWSDLPortTypeMetadata(WSDLPortType portType, javax.wsdl.Binding binding) {
        if ((portType == null) || (binding == null)) {
            return;
        }
        
        // Write the list of WSDL operations to the syncmodel
        List<String> operations = getWSDLOperations(binding.getPortType());
        // Operations are joined with ';'. Example:
        // "getCust(id:string):result:Customer;listCust():result:CustomerList".
        SyncModel.Extension.addPropertyToExtension(portType, 
            "operations", StringUtil.join(operations, ";"));
    }
    
    /**
     * Gets the operations from a portType, which are used to generate the list that
     * identifies unique wsdl operations for a given wsdl portType.
     * @param wsdlPortType
     * @return list of operations contained in the wsdl portType
     */
    private List<String> getWSDLOperations(PortType wsdlPortType) {
        List<String> operations = new ArrayList<String>();
        if ((wsdlPortType != null) && (wsdlPortType.getOperations() != null)) {
            for (Iterator i = wsdlPortType.getOperations().iterator(); i.hasNext(); ) {
                operations.add(getOperationSignature((Operation)i.next()));
            }
        }
        return operations;
    }
    
    /**
     * Get a string that represents the WSDL operation signature
     * (operation-name '(' argument-part-1 ':' argument-type-1 ',' ... ')'
     * ':' return-part-1 ':' return-type-1 ... )
     * @param op operation to get info on.
     * @return signature as string
     */
    private static String getOperationSignature(Operation op) {
        StringBuffer sb = new StringBuffer(500);
        if (op != null) {
            sb.append(op.getName());
            sb.append('(');
    
            List paramOrder = op.getParameterOrdering();
            List parts = null;
            Input input = op.getInput();
            if (input != null) {
                Message message = input.getMessage();
                if (message != null) {
                    // Both input and output parts are ordered by the operation's parameterOrder.
                    // Only the local part of each type name is kept, so namespaces are dropped.
                    parts = message.getOrderedParts(paramOrder);
                    if (parts != null) {
                        for (int i = 0; i < parts.size(); ++i) {
                            if (i > 0)
                                sb.append(',');
                            // Input parts are comma separated. Output parts below are each
                            // prefixed by ':' instead.
                            sb.append(getMessagePartSignature((Part) parts.get(i)));
                        }
                    }
                }
            }
    
            sb.append(')');
    
            Output output = op.getOutput();
            if (output != null) {
                Message message = output.getMessage();
                if (message != null) {
                    parts = message.getOrderedParts(paramOrder);
                    if (parts != null) {
                        for (int i = 0; i < parts.size(); ++i) {
                            sb.append(':');
                            sb.append(getMessagePartSignature((Part) parts.get(i)));
                        }
                    }
                }
            }
        }
        // A null operation yields an empty string.
        return sb.toString();
    }

    /**
     * Get a message part signature (partName:typeName if the typeName exists)
     * @param part part to get info on.
     * @return signature as string
     */
    private static String getMessagePartSignature(Part part) {
        StringBuffer sb = new StringBuffer(500);
        if (part != null) {
            sb.append(part.getName());
            QName type = part.getTypeName();
            // Parts declared by element rather than type contribute only their name.
            if (type != null) {
                sb.append(':');
                sb.append(type.getLocalPart());
            }
        }
        return sb.toString();
    }
    
    
    /**
     * Create a DataServiceImplementation for the given data service node and return it.
     * @param dsNode data service node to get info from.
     * @return a new DataServiceImplementation, never null.
     */
    private DataServiceImplementation createDataServiceImplementation(Node<NodeType,PropType> dsNode) {
        DataServiceImplementation impl = DataServiceImplementation.Factory.newInstance();        
        
        String dsFullName = (String) dsNode.getProperty(PropType.ID);
        impl.setId(dsFullName);
        
        // Get type information from the schema:element node
        Node<NodeType,PropType> typeNode = getNodeOfType(dsNode, NodeType.TYPE); 
        if (typeNode!=null) {
            String qnameUri = (String) typeNode.getProperty(PropType.QNAME_URI);
            String qnameLocal = (String) typeNode.getProperty(PropType.QNAME_LOCAL);
            if ((qnameLocal!=null) && (qnameLocal.length()>0)) {
                QName targetType = new QName(qnameUri, qnameLocal);
                impl.setTargetType(targetType);
            }
        }
        
        // Is physical
        Boolean physical = (Boolean) dsNode.getProperty(PropType.PHYSICAL);
        // PHYSICAL is unboxed into the implementation, so it must be present on every data service
        // node.
        impl.setPhysical(physical);
        
        // Source kind
        setSourceKind(dsNode, impl);
        
        // Add relative URI
        String dsNodeRelativeURI = dsFullName;
        if (dsNodeRelativeURI.startsWith("ld:")) {
            // Removes every occurrence of "ld:", not only the leading one. Example:
            // "ld:DemoDS/Customer.ds" becomes "DemoDS/Customer.ds".
            dsNodeRelativeURI = dsNodeRelativeURI.replace("ld:","");
        }
        addFileURI(impl,dsNodeRelativeURI, true);
        
        // Data Service Kind, set last so that the target type is known
        if (impl.getTargetType()==null) {
            impl.setKind(DataServiceKind.LIBRARY_DATA_SERVICE);
        } else {
            impl.setKind(DataServiceKind.ENTITY_DATA_SERVICE);
        }
        
        return impl;
    }
    
    /**
     * Create the DataServiceInterface for the given data service node and return it.
     * @param dsNode
     */
    private DataServiceInterface createDataServiceInterface(Node<NodeType,PropType> dsNode) {
        DataServiceInterface dsi = DataServiceInterface.Factory.newInstance();
        
        // Add data service operations (e.g. getAll, getByName) to interface
        processServiceFunctions(dsNode, dsi);
        
        // Schemas referenced by this data service should be copied to the dependencies list.
        List xsdRefs = (List) dsNode.getProperty(PropType.DEPENDENCY_XSD_REFS);
        Iterator i = xsdRefs.iterator();
        while (i.hasNext()) {
            String xsdRef = (String) i.next();
            // Example: "ld:schemas/Cust.xsd" is kept as "schemas/Cust.xsd". Refs with any other
            // ':' are skipped, and refs with no ':' are kept unchanged.
            if (xsdRef.startsWith("ld:")) {
                xsdRef = xsdRef.replace("ld:","");
            } else if (xsdRef.contains(":")){
                // ignore schemas for imported resources
                continue;
            }

            addFileURI(dsi, xsdRef, false);
        }
        
        return dsi;
    }
    
    /**
     * Process the functions of a data service
     * @param dsNode the parent
     * @param dsi the interface to write functions to
     */
    private void processServiceFunctions(Node<NodeType,PropType> dsNode, DataServiceInterface dsi) {
        List<Node<NodeType,PropType>> children = dsNode.getChildren();
        for (Node<NodeType,PropType> child : children) {
            if (!(child.getType().equals(NodeType.FUNCTION)))
                continue;
            
            // Create operation
            Function syncFunc = dsi.addNewFunction();
            // Every function is marked public whatever its kind, including PRIVATE ones.
            syncFunc.setVisibility(Visibility.PUBLIC);

            setFunctionKind(child, syncFunc);
            
            // Add parameters
            List<Node<NodeType,PropType>> parameters = child.getChildren();
            for (Node<NodeType,PropType> param : parameters) {
                if (!(param.getType().equals(NodeType.PARAM)))
                    continue;
                
                XqueryTypeRef syncParam = syncFunc.addNewParameter();
                syncParam.setName( (String) param.getProperty(PropType.NAME) );
                Node<NodeType,PropType> typeNode = getNodeOfType(param, NodeType.TYPE);

                convertTypes(typeNode, syncParam);
            }

            // Add function name
            QName name = new QName(
                    (String) child.getProperty(PropType.QNAME_URI),
                    (String) child.getProperty(PropType.QNAME_LOCAL) );
            syncFunc.setName(name);
            
            // Add return value
            Node<NodeType,PropType> typeNode = getNodeOfType(child, NodeType.TYPE); 
            if (typeNode != null) {
                // A return is added only when both parts of the type QName are set. Otherwise the
                // function has no return element.
                if (typeNode.getProperty(PropType.QNAME_URI)!=null && typeNode.getProperty(PropType.QNAME_LOCAL)!=null) {
                    convertTypes(typeNode, syncFunc.addNewReturn());
                }
            }
        }
    }
    
    /**
     * Get the first node of type nodeType
     * @param node parent node
     * @param nodeType type of node
     * @return node of nodeType, or null.
     */
    private Node<NodeType,PropType> getNodeOfType(Node<NodeType,PropType> node, NodeType nodeType) {
        Iterator<Node<NodeType,PropType>> iter = node.getChildren().iterator();
        while (iter.hasNext()) {
            Node<NodeType,PropType> child = iter.next();
            if (child.getType().equals(nodeType)) return child;
        }
        return null;
    }
    
    /**
     * Convert the classic DSP kind to a synchronizable version.
     * @param fnNode function node
     * @param syncFunc syncmodel function
     */
    private void setFunctionKind(Node<NodeType,PropType> fnNode, Function syncFunc) {
        // Switching on a null KIND throws NullPointerException. HAS_SIDE_EFFECTS and PRIVATE both
        // map to LIBRARY, and any other kind maps to UNKNOWN.
        switch ((FunctionKind)fnNode.getProperty(PropType.KIND)) {
        case READ:
            syncFunc.setKind(com.bea.xmlns.sync.aldsp.x30.FunctionKind.READ);
            break;
        case NAVIGATE:
            syncFunc.setKind(com.bea.xmlns.sync.aldsp.x30.FunctionKind.NAVIGATE);
            break;
        case HAS_SIDE_EFFECTS:
            syncFunc.setKind(com.bea.xmlns.sync.aldsp.x30.FunctionKind.LIBRARY);
            break;
        case PRIVATE:
            syncFunc.setKind(com.bea.xmlns.sync.aldsp.x30.FunctionKind.LIBRARY);
            break;
        default:
            syncFunc.setKind(com.bea.xmlns.sync.aldsp.x30.FunctionKind.UNKNOWN);
            break;
        }        
    }
    
    /**
     * Convert the classic DSP source kind to a synchronizable version.
     * @param dsNode data service node
     * @param dsi syncmodel implementation
     */
    private void setSourceKind(Node<NodeType,PropType> dsNode, DataServiceImplementation dsi) {
        // KIND must be non-null here too. Kinds not listed leave the source unset.
        switch ((ServiceKind)dsNode.getProperty(PropType.KIND)) {
        case JAVA_FUNCTION:
            dsi.setSource(DataSourceKind.JAVA_FUNCTION);
            break;
        case XML_FILE:
            dsi.setSource(DataSourceKind.XML_FILE);
            break;
        case DELIMITED_FILE:
            dsi.setSource(DataSourceKind.DELIMITED_FILE);
            break;
        case RELATIONAL_DB:
            dsi.setSource(DataSourceKind.RELATIONAL);
            break;
        case WEBSERVICE:
            dsi.setSource(DataSourceKind.WEB_SERVICE);
            break;
        default:
            break;
        }        
    }
    
    /**
     * Convert type-node to sync-type
     * @param typeNode convert FROM
     * @param syncType convert TO
     */
    private void convertTypes(Node<NodeType,PropType> typeNode, XqueryTypeRef syncType) {
        // Without both QName parts the target is left with no type ref and no occurrence.
        if (typeNode.getProperty(PropType.QNAME_URI)==null) return;
        if (typeNode.getProperty(PropType.QNAME_LOCAL)==null) return;
        
        QName name = new QName(
                (String) typeNode.getProperty(PropType.QNAME_URI),
                (String) typeNode.getProperty(PropType.QNAME_LOCAL) );        
        syncType.setTypeRef(name);        
        syncType.setKind(ParamKind.Enum.forString(
                (String) typeNode.getProperty(PropType.KIND)));
        syncType.setOccurrence( TypeOccurrence.Enum.forString(
                (String) typeNode.getProperty(PropType.QUANTIFIER)));
    }
    
    /**
     * Hook up the WSDL interface for the entire app to all components in the DS
     * @param projectRootFile
     * @param composite
     * @throws InternalFailureException 
     * @throws IOException 
     * @throws WSDLException 
     */
    void hookUpServiceBusWSDL(File projectRootFile, Composite composite) throws InternalFailureException, IOException, WSDLException {
        // The extension is given without a leading dot here, while getModelIdentifiers passes
        // ".work".
        File[] wsdlFiles = FileUtils.getFilesWithExtension(projectRootFile, "wsdl", true);
        for (File wsdlFile: wsdlFiles) {
            // Is it an aggregated WSDL?
            Definition wsdlDef = WSUtil.getWSDLDefinition(wsdlFile.getAbsolutePath());
            
            // This files namespaces
            Map namespaces = wsdlDef.getNamespaces();
            Iterator namespaceValues = namespaces.values().iterator();
            while (namespaceValues.hasNext()) {
                String dspUri = (String) namespaceValues.next();
                // Only the first "dsp:" namespace value found ends the scan (break), even when it
                // maps to no data service. Which one is first follows the namespace map's
                // iteration order. Example: "dsp:DemoDS/Customer.ds" becomes the lookup key
                // "ld:DemoDS/Customer".
                if (dspUri.startsWith("dsp:")) {
                    // This is a ALDSP "data service interface" file that we should try to look up
                    // Get the corresponding id from the data service map, then use is as 
                    // the target of a synchronizable wire
                    String dsName = "ld:" + dspUri.substring("dsp:".length());
                    
                    if (dsName.endsWith(DataServiceNameParser.EXTENSION)) {
                        dsName = dsName.substring(0, dsName.length()-DataServiceNameParser.EXTENSION.length());
                    }
                    DataServiceBundle ds = serviceMap.get(dsName);
                    // Wire up as a simple WSDL binding
                    if (ds != null) {
                        // Runs over every WSDL file under the project, including control WSDLs
                        // already handled. Only files declaring a "dsp:" namespace that resolves
                        // to a known data service get services added, and those go on the data
                        // service component.
                        processWSDL(projectRootFile, wsdlFile, wsdlDef, composite, ds.component);
                    }
                    break;
                }
            }
        }
    }

}
