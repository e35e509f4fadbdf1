package com.bea.sync.plugin.aldsp25.metadata;

import static com.bea.sync.plugin.aldsp25.naming.DataServiceNameParser.EXTENSION;
import static com.bea.sync.plugin.aldsp25.naming.DataServiceNameParser.PROTOCOL;

import com.bea.sync.common.node.Node;
import com.bea.sync.plugin.aldsp25.node.FunctionKind;
import com.bea.sync.plugin.aldsp25.node.MetadataLoader;
import com.bea.sync.plugin.aldsp25.node.NodeType;
import com.bea.sync.plugin.aldsp25.node.PropType;
import com.bea.sync.plugin.aldsp25.node.ServiceKind;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the data service files (*.ds) below an application folder into the node tree that
 * ALDSP25Endpoint turns into a model: a ROOT node with one DATA_SVC node per file. Loaded by the
 * endpoint through a child-first class loader over the metadata classpath.
 */
public class DSPMetadataLoader implements MetadataLoader {

    /**
     * Bound to the prefix xs in every module before the module's own declarations are read, so a
     * module that declares xs itself overrides it.
     */
    private static final String XS_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /** A pragma: its name and its XML content */
    private static final Pattern PRAGMA =
        Pattern.compile("\\(::pragma\\s+(\\w+)\\s+((?:(?!::\\)).)*)::\\)", Pattern.DOTALL);
    /**
     * Group 1 is the prefix and group 2 the URI; only double-quoted URIs are recognised.
     */
    private static final Pattern NAMESPACE_DECL =
        Pattern.compile("declare\\s+namespace\\s+([\\w.-]+)\\s*=\\s*\"([^\"]*)\"");
    /**
     * Group 3 holds the whole trailing list of locations, which QUOTED then splits: import schema
     * namespace c = "urn:c" at "a.xsd", "b.xsd" gives group 3 as at "a.xsd", "b.xsd" and the refs
     * a.xsd and b.xsd.
     */
    private static final Pattern SCHEMA_IMPORT = Pattern.compile(
        "import\\s+schema\\s+namespace\\s+([\\w.-]+)\\s*=\\s*\"([^\"]*)\"((?:\\s*(?:at|,)\\s*\"[^\"]*\")*)");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    /** A function declaration with the pragma just before it, if any, up to its '(' */
    private static final Pattern FUNCTION = Pattern.compile(
        "(?:\\(::pragma\\s+function\\s+((?:(?!::\\)).)*)::\\)\\s*)?"
        + "declare\\s+(private\\s+)?function\\s+([\\w.:-]+)\\s*\\(", Pattern.DOTALL);
    /** What follows a function's parameter list: its return type, then its body */
    private static final Pattern RETURN_TYPE =
        Pattern.compile("\\s*(?:as\\s+(.*?))?\\s*(?:\\{|external\\b)", Pattern.DOTALL);
    /**
     * Used with matches() on one trimmed parameter: group 1 is the name without the dollar sign,
     * group 2 the declared type, or null when there is no as clause. For example, $max as xs:int?
     * gives max and xs:int?.
     */
    private static final Pattern PARAMETER =
        Pattern.compile("\\$([\\w.:-]+)(?:\\s+as\\s+(.+))?", Pattern.DOTALL);

    private static final Map<String, ServiceKind> SOURCES = new HashMap<String, ServiceKind>();
    private static final Map<String, FunctionKind> FUNCTION_KINDS = new HashMap<String, FunctionKind>();
    static {
        SOURCES.put("relationalDB", ServiceKind.RELATIONAL_DB);
        SOURCES.put("javaFunction", ServiceKind.JAVA_FUNCTION);
        SOURCES.put("webService", ServiceKind.WEBSERVICE);
        SOURCES.put("xmlFile", ServiceKind.XML_FILE);
        SOURCES.put("delimitedFile", ServiceKind.DELIMITED_FILE);
        FUNCTION_KINDS.put("read", FunctionKind.READ);
        FUNCTION_KINDS.put("navigate", FunctionKind.NAVIGATE);
        FUNCTION_KINDS.put("hasSideEffects", FunctionKind.HAS_SIDE_EFFECTS);
        FUNCTION_KINDS.put("private", FunctionKind.PRIVATE);
    }

    /**
     * Reads every data service file below the application folder, in path order.
     * @param id the application folder
     */
    public Node<NodeType, PropType> read(String id) throws Exception {
        Path appDir = Paths.get(id);
        List<Path> files;
        // Files.walk descends into every subfolder; try-with-resources closes the directory stream
        // it holds open.
        try (Stream<Path> paths = Files.walk(appDir)) {
            // The isRegularFile check skips a folder whose name happens to end with the extension,
            // and sorting by Path gives the children a stable order.
            files = paths.filter(p -> p.toString().endsWith(EXTENSION) && Files.isRegularFile(p))
                .sorted().collect(Collectors.toList());
        }
        Node<NodeType, PropType> root = new Node<NodeType, PropType>(NodeType.ROOT);
        for (Path file : files) {
            // Backslashes become '/', so a Windows path such as DataServices\CUSTOMER.ds yields
            // the same ID as on other platforms.
            String path = appDir.relativize(file).toString().replace('\\', '/');
            String content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            try {
                root.addChild(readDataService(path, content));
            } catch (Exception e) {
                // Wrapping adds the failing file's name; one bad file aborts the whole read and no
                // partial root is returned.
                throw new IOException(file + ": " + e.getMessage(), e);
            }
        }
        return root;
    }

    /**
     * Builds the DATA_SVC node of one data service file.
     * @param path the file's path relative to the application folder, '/'-separated
     */
    Node<NodeType, PropType> readDataService(String path, String content) throws Exception {
        Node<NodeType, PropType> dsNode = new Node<NodeType, PropType>(NodeType.DATA_SVC);
        // DataServices/CUSTOMER.ds gives the ID ld:DataServices/CUSTOMER.ds, which is what the
        // endpoint test expects.
        dsNode.setProperty(PropType.ID, PROTOCOL + path);
        // The path must end with EXTENSION, which read's filter guarantees; a shorter path would
        // make substring throw. The example above gives ld:DataServices/CUSTOMER.
        String ownNamespace = PROTOCOL + path.substring(0, path.length() - EXTENSION.length());

        // The module's prefixes, and the other data services it names
        Map<String, String> namespaces = new HashMap<String, String>();
        // Seeded first so that unprefixed xs:int types resolve even when the module never declares
        // xs.
        namespaces.put("xs", XS_NAMESPACE);
        List<String> dependencies = new ArrayList<String>();
        Matcher decl = NAMESPACE_DECL.matcher(content);
        // A later declaration of the same prefix overwrites the earlier one in the map.
        while (decl.find()) {
            namespaces.put(decl.group(1), decl.group(2));
            String uri = decl.group(2);
            // Any protocol URI other than the module's own names another data service, so declare
            // namespace o = "ld:DataServices/ORDER" adds the dependency ld:DataServices/ORDER.ds.
            // Duplicates are skipped and first-seen order is kept.
            if (uri.startsWith(PROTOCOL) && !uri.equals(ownNamespace)
                && !dependencies.contains(uri + EXTENSION)) {
                dependencies.add(uri + EXTENSION);
            }
        }
        List<String> schemaRefs = new ArrayList<String>();
        Matcher schemaImport = SCHEMA_IMPORT.matcher(content);
        while (schemaImport.find()) {
            // A schema import adds its prefix to the map and its locations to the XSD refs, but it
            // never adds a data service dependency.
            namespaces.put(schemaImport.group(1), schemaImport.group(2));
            Matcher location = QUOTED.matcher(schemaImport.group(3));
            while (location.find()) {
                schemaRefs.add(location.group(1));
            }
        }
        dsNode.setProperty(PropType.DEPENDENCY_REFS, dependencies);
        dsNode.setProperty(PropType.DEPENDENCY_XSD_REFS, schemaRefs);

        // The xds pragma gives the target type and the physical source
        ServiceKind kind = ServiceKind.USER_DEFINED_VIEW;
        Matcher pragma = PRAGMA.matcher(content);
        while (pragma.find()) {
            if (!pragma.group(1).equals("xds")) {
                continue;
            }
            Element xds = parsePragma(pragma.group(2));
            String targetType = xds.getAttribute("targetType");
            // getAttribute returns an empty string when the attribute is absent, so a library data
            // service gets no TYPE child.
            if (targetType.length() > 0) {
                Node<NodeType, PropType> typeNode = dsNode.addChild(new Node<NodeType, PropType>(NodeType.TYPE));
                // With no colon, max(-1, 0) makes the prefix the empty string.
                String prefix = targetType.substring(0, Math.max(targetType.indexOf(':'), 0));
                String uri = xds.lookupNamespaceURI(prefix);
                setQName(typeNode, targetType, uri != null ? uri : namespaces.get(prefix));
            }
            NodeList elements = xds.getElementsByTagNameNS("*", "*");
            // The loop stops at the first element whose local name is a SOURCES key.
            for (int i = 0; i < elements.getLength() && kind == ServiceKind.USER_DEFINED_VIEW; i++) {
                ServiceKind source = SOURCES.get(elements.item(i).getLocalName());
                if (source != null) {
                    kind = source;
                }
            }
            break;
        }
        dsNode.setProperty(PropType.KIND, kind);
        // A data service is physical exactly when a source element was found.
        dsNode.setProperty(PropType.PHYSICAL, Boolean.valueOf(kind != ServiceKind.USER_DEFINED_VIEW));

        Matcher function = FUNCTION.matcher(content);
        // Functions are added in declaration order, private ones included.
        while (function.find()) {
            dsNode.addChild(readFunction(function, content, namespaces));
        }
        return dsNode;
    }

    /**
     * Builds the FUNCTION node of the declaration the matcher has found: its name, kind,
     * parameters and return type.
     */
    private Node<NodeType, PropType> readFunction(Matcher function, String content,
                                                  Map<String, String> namespaces) throws Exception {
        Node<NodeType, PropType> fnNode = new Node<NodeType, PropType>(NodeType.FUNCTION);
        String name = function.group(3);
        // An undeclared prefix gives null, and setQName then leaves the name without QName
        // properties.
        setQName(fnNode, name, namespaces.get(name.substring(0, Math.max(name.indexOf(':'), 0))));

        FunctionKind kind = FunctionKind.READ;
        if (function.group(2) != null) {
            kind = FunctionKind.PRIVATE;
        } else if (function.group(1) != null) {
            FunctionKind given = FUNCTION_KINDS.get(parsePragma(function.group(1)).getAttribute("kind"));
            kind = given != null ? given : kind;
        }
        fnNode.setProperty(PropType.KIND, kind);

        // The parameter list runs to the ')' that closes the '(' the match ends with
        int depth = 1;
        int end = function.end();
        List<String> params = new ArrayList<String>();
        int start = end;
        // Depth counting keeps parentheses inside types from ending or splitting the list. For
        // example, in $c as element(p:C), $max as xs:int?) the '(' raises depth to 2 and its ')'
        // lowers it back to 1. The comma at depth 1 closes $c as element(p:C), and the last ')'
        // reaches depth 0 and closes $max as xs:int?. When the loop ends, end is one past that
        // ')'.
        for (; end < content.length() && depth > 0; end++) {
            char c = content.charAt(end);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if ((c == ',' && depth == 1) || depth == 0) {
                String param = content.substring(start, end).trim();
                // An empty list such as () yields an empty segment, which is skipped.
                if (param.length() > 0) {
                    params.add(param);
                }
                start = end + 1;
            }
        }
        for (String param : params) {
            Matcher paramMatcher = PARAMETER.matcher(param);
            // Anything that is not $name or $name as type aborts the whole file.
            if (!paramMatcher.matches()) {
                throw new IllegalArgumentException("Bad parameter '" + param + "' of " + name);
            }
            Node<NodeType, PropType> paramNode = fnNode.addChild(new Node<NodeType, PropType>(NodeType.PARAM));
            paramNode.setProperty(PropType.NAME, paramMatcher.group(1));
            paramNode.addChild(readType(paramMatcher.group(2), namespaces));
        }

        // lookingAt anchors the match right after the ')'. The lazy group stops at '{' or
        // external, so as xs:string external gives xs:string. When neither follows, the type is
        // null and becomes item()*.
        Matcher returnType = RETURN_TYPE.matcher(content).region(end, content.length());
        fnNode.addChild(readType(returnType.lookingAt() ? returnType.group(1) : null, namespaces));
        return fnNode;
    }

    /**
     * Builds the TYPE node of a sequence type such as element(p:L)*, attribute(p:L) or xs:L?;
     * no type given stands for item()*. Only a named type gets its kind and QName properties.
     */
    private Node<NodeType, PropType> readType(String type, Map<String, String> namespaces) {
        Node<NodeType, PropType> typeNode = new Node<NodeType, PropType>(NodeType.TYPE);
        // A missing type means anything at all, any number of times.
        type = type == null ? "item()*" : type.trim();
        String quantifier = "1";
        // A trailing occurrence indicator is stored as the quantifier and stripped: element(p:L)*
        // gives * and element(p:L). Without an indicator, the quantifier is 1.
        if (type.length() > 0 && "?*+".indexOf(type.charAt(type.length() - 1)) >= 0) {
            quantifier = type.substring(type.length() - 1);
            type = type.substring(0, type.length() - 1).trim();
        }
        typeNode.setProperty(PropType.QUANTIFIER, quantifier);

        // The kind, as the interface's parameter kinds name it: atomic, element or attribute
        String name = type;
        String kind = "atomic";
        int paren = type.indexOf('(');
        if (paren >= 0) {
            // The text before '(' is the kind, with schema-element read as element. Other kinds,
            // such as item, keep their text but get a null name.
            kind = type.substring(0, paren).trim().replace("schema-element", "element");
            name = null;
            if (kind.equals("element") || kind.equals("attribute")) {
                // The name is the first comma-separated argument inside the outermost parentheses,
                // so element(o:ORDER, t) gives o:ORDER.
                name = type.substring(paren + 1, type.lastIndexOf(')')).split(",")[0].trim();
            }
        }
        // A wildcard such as attribute(*) or an empty name leaves both KIND and the QName unset,
        // so only the quantifier remains.
        if (name != null && name.length() > 0 && !name.equals("*")) {
            typeNode.setProperty(PropType.KIND, kind);
            setQName(typeNode, name, namespaces.get(name.substring(0, Math.max(name.indexOf(':'), 0))));
        }
        return typeNode;
    }

    /**
     * Sets QNAME_URI and QNAME_LOCAL from a prefixed name; a name without a prefix is in no
     * namespace, and one whose prefix is not declared gets no QName.
     */
    private void setQName(Node<NodeType, PropType> node, String name, String uri) {
        int colon = name.indexOf(':');
        // An unprefixed name is put in no namespace whatever URI was passed in.
        if (colon < 0) {
            uri = "";
        }
        // A null URI means the prefix was undeclared, and no QName properties are set.
        if (uri != null) {
            node.setProperty(PropType.QNAME_URI, uri);
            node.setProperty(PropType.QNAME_LOCAL, name.substring(colon + 1));
        }
    }

    /**
     * The root element of a pragma's XML content.
     */
    private Element parsePragma(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getLocalName and lookupNamespaceURI to work; without
        // it, the local names of parsed elements are null and no source kind would match.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
