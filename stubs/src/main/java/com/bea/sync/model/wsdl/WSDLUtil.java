package com.bea.sync.model.wsdl;

import com.bea.sync.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URI;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host framework's WSDLUtil.
 */
public class WSDLUtil {

    private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * The WSDL and every local file it imports or includes, directly or through another one, as
     * paths relative to the root folder. A file that is missing throws.
     */
    public static DependencyGraph getDependencyGraph(String relativeURI, String rootPath) throws Exception {
        File root = new File(rootPath);
        DependencyGraph graph = new DependencyGraph(relativeURI);
        addReferences(root, relativeURI, graph);
        return graph;
    }

    private static void addReferences(File root, String relativeURI, DependencyGraph graph) throws Exception {
        File file = new File(root, relativeURI);
        if (!file.isFile()) {
            throw new FileNotFoundException(relativeURI);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element document = factory.newDocumentBuilder().parse(file).getDocumentElement();
        NodeList elements = document.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < elements.getLength(); i++) {
            String location = getLocation((Element) elements.item(i));
            // Remote locations are not files of the project.
            if (location.length() == 0 || URI.create(location).getScheme() != null) {
                continue;
            }
            File referenced = new File(file.getParentFile(), location);
            String referencedURI = FileUtils.getRelativePathFromRoot(root, referenced);
            if (graph.addReference(relativeURI, referencedURI)) {
                addReferences(root, referencedURI, graph);
            }
        }
    }

    /**
     * The location of a WSDL import or of a schema import, include or redefine, else "".
     */
    private static String getLocation(Element element) {
        String name = element.getLocalName();
        if (WSDL_NAMESPACE.equals(element.getNamespaceURI()) && name.equals("import")) {
            return element.getAttribute("location");
        }
        if (XSD_NAMESPACE.equals(element.getNamespaceURI())
            && (name.equals("import") || name.equals("include") || name.equals("redefine"))) {
            return element.getAttribute("schemaLocation");
        }
        return "";
    }
}
