package com.bea.sync.plugin.aldsp25.workshop;

import com.bea.sync.common.util.FileUtils;
import com.bea.sync.common.util.RegexUtil;
import com.bea.sync.common.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Parses JCX files
 */
public class JCXParser {

  private static final Pattern SERVICE_DEPENDENCY_PATTERN =
    Pattern.compile("(@jc:XDS.*)");
  private static final Pattern URL_KEY_PATTERN =
    Pattern.compile("(@jc:LiquidData.*)");

  private static final Pattern PACKAGE_PATTERN =
    Pattern.compile("(package.*;)");

  private String content;

  public JCXParser(File jcxFile) throws IOException {
    this(new FileReader(jcxFile));
  }

  public JCXParser(String jcxData) throws IOException {
    this(new StringReader(jcxData));
  }

  public JCXParser(Reader reader) throws IOException {
    content = FileUtils.slurp(reader);
  }

  /**
   * Get the url key the jcx file defines (if any)
   * @return the url key, <code>null</code> if not found.
   */
  public String getKey() {
    // Only the first @jc:LiquidData line is used; null also comes back when that line has no
    // urlKey property.
    List matches = RegexUtil.getMatches(URL_KEY_PATTERN, content);
    if (matches.size() > 0) {
      String str = (String) matches.get(0);
      Properties props = StringUtil.convertStringToProperties(str);
      return props.getProperty("urlKey");
    } else {
      return null;
    }
  }

  /**
   * @return the package name for the service. If empty, then there is no package.
   */
  public String getPackage() {
    List matches = RegexUtil.getMatches(PACKAGE_PATTERN, content);
    if (matches.size() > 0) {
      // the content looks like this:  package package name;
      String str = (String) matches.get(0);
      str = str.trim();
      // Strips the leading "package " and the trailing semicolon, e.g. "package a.b;" gives "a.b".
      str = str.substring("package ".length(), str.length() - 1);
      return str;
    } else {
      return "";
    }
  }

  public List getDependencies() {
    List list = RegexUtil.getMatches(SERVICE_DEPENDENCY_PATTERN, content);
    // A set, so a name listed twice, or as both functionURI and locator, appears once; the
    // returned order is not defined.
    Set<String> dependencies = new HashSet<String>();

    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      String str = (String) iter.next();
      Properties props = StringUtil.convertStringToProperties(str);

      // try to get a valid function key
      String dsName = props.getProperty("functionURI");
      // Empty values are skipped as well as missing ones.
      if (dsName != null && dsName.length() > 0) {
        dependencies.add(dsName);
      }

      // try to get a valid locator
      dsName = props.getProperty("locator");
      if (dsName != null && dsName.length() > 0) {
        dependencies.add(dsName);
      }
    }
    return new ArrayList<String>(dependencies);
  }
}
