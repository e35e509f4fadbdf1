/*
 * Reads a whole JWS source into memory at construction and later pulls the "source" property from
 * the first @editor-info:link annotation it finds. The File and String constructors both delegate
 * to the Reader constructor, so the content string is fixed once an instance exists.
 */
package com.bea.sync.plugin.aldsp25.workshop;

import com.bea.sync.common.util.FileUtils;
import com.bea.sync.common.util.RegexUtil;
import com.bea.sync.common.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Parses JWS files
 */
public class JWSParser {

  /**
   * Without DOTALL the .* stops at a line end, so each match is the annotation plus the rest of
   * its line.
   */
  private static final Pattern LINK_PATTERN = Pattern.compile("(@editor-info:link.*)");

  private String content;

  public JWSParser(File file) throws IOException {
    this(new FileReader(file));
  }

  public JWSParser(String data) throws IOException {
    this(new StringReader(data));
  }

  public JWSParser(Reader reader) throws IOException {
    content = FileUtils.slurp(reader);
  }

  /**
   * Retrieves the source named in the editor-info link, <code>null</code> if not found.
   */
  public String getSource() {
    List matches = RegexUtil.getMatches(LINK_PATTERN, content);
    // Only the first match is used; if it lacks a source key, getProperty yields null just as when
    // no link line exists, and later link lines are not consulted.
    if (matches.size() > 0) {
      String str = (String) matches.get(0);
      Properties props = StringUtil.convertStringToProperties(str);
      return props.getProperty("source");
    } else {
      return null;
    }
  }
}
