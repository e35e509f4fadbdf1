/*
 * Tests the control-file parsers, the workshop file finders and the data service name parser on
 * short inline texts and a small temporary folder tree.
 */
package com.bea.sync.plugin.aldsp25;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bea.sync.plugin.aldsp25.naming.DataServiceNameParser;
import com.bea.sync.plugin.aldsp25.workshop.JCXParser;
import com.bea.sync.plugin.aldsp25.workshop.JWSParser;
import com.bea.sync.plugin.aldsp25.workshop.WorkshopHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 9: the public helpers on small inputs.
 */
public class HelpersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void jcxParserReadsKeyPackageAndDependencies() throws Exception {
        JCXParser parser = new JCXParser("package a.b;\n"
            + "/** @jc:LiquidData urlKey=\"a.b.Ctrl\" */\n"
            + "/** @jc:XDS functionURI=\"ld:X/A\" locator=\"ld:X/B\" */\n"
            + "/** @jc:XDS functionURI=\"ld:X/A\" locator=\"\" */\n");
        // The key comes from urlKey and the package from the package statement.
        assertEquals("a.b.Ctrl", parser.getKey());
        assertEquals("a.b", parser.getPackage());
        // Dependencies are compared as a set, so duplicates and order go unchecked; the empty
        // locator must add nothing.
        assertEquals(new HashSet<Object>(Arrays.asList("ld:X/A", "ld:X/B")), new HashSet<Object>(parser.getDependencies()));

        JCXParser bare = new JCXParser("interface Ctrl {}");
        assertNull(bare.getKey());
        // Without a package statement the package is the empty string, while a missing key is
        // null.
        assertEquals("", bare.getPackage());
        assertTrue(bare.getDependencies().isEmpty());
    }

    @Test
    public void jwsParserReadsTheFirstLinkedSource() throws Exception {
        // Only the first link with a source counts.
        assertEquals("A.jcx", new JWSParser("/** @editor-info:link source=\"A.jcx\" autogen=\"true\" */\n"
            + "/** @editor-info:link source=\"B.jcx\" */").getSource());
        // A link without a source attribute gives null.
        assertNull(new JWSParser("/** @editor-info:link autogen=\"true\" */").getSource());
        assertNull(new JWSParser("class A {}").getSource());
    }

    @Test
    public void workshopHelperFindsControlAndSchemaFilesBelowADirectory() throws Exception {
        File root = temp.newFolder("root");
        new File(root, "a/b").mkdirs();
        // X.JWS checks that extension matching ignores case; notes.txt and README must match
        // neither finder.
        for (String name : new String[] {"a/X.JWS", "a/b/Y.jcx", "Z.wsdl", "a/S.xsd", "notes.txt", "README"}) {
            new File(root, name).createNewFile();
        }
        assertEquals(new HashSet<String>(Arrays.asList("X.JWS", "Y.jcx", "Z.wsdl")), names(WorkshopHelper.findControlFiles(root)));
        assertEquals(new HashSet<String>(Arrays.asList("S.xsd")), names(WorkshopHelper.findSchemaFiles(root)));
        // A plain file or a null folder yields an empty list, not an error.
        assertTrue(WorkshopHelper.findControlFiles(new File(root, "Z.wsdl")).isEmpty());
        assertTrue(WorkshopHelper.findSchemaFiles(null).isEmpty());
    }

    @Test
    public void dataServiceNameParserSplitsPathAndShortName() {
        DataServiceNameParser parser = new DataServiceNameParser("ld:a/b/Cust.ds");
        assertEquals("a/b", parser.getPath());
        assertEquals("Cust", parser.getShortName());
        assertEquals("ld:a/b/Cust.ds", parser.getFullName());
        assertEquals("ld:a/b/Cust", parser.getFullNameWithoutExtension());
        // A name without the protocol and extension still gets the protocol added.
        assertEquals("ld:a/Cust", new DataServiceNameParser("a/Cust").getFullNameWithoutExtension());

        DataServiceNameParser bare = new DataServiceNameParser("ld:Cust.ds");
        assertEquals("Cust", bare.getShortName());
        assertEquals("ld:Cust.ds", bare.getFullName());
    }

    private static Set<String> names(List files) {
        Set<String> names = new HashSet<String>();
        for (Object file : files) {
            names.add(((File) file).getName());
        }
        return names;
    }
}
