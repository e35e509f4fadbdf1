/*
 * Walks a directory tree depth-first and collects files by extension: one recursive method gathers
 * jcx, jws and wsdl files, another gathers xsd files. Each public find method creates a fresh list
 * and passes it down the recursion, which appends matches in the order listFiles returns entries.
 */
package com.bea.sync.plugin.aldsp25.workshop;

import com.bea.sync.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkshopHelper {

  public static final String JCX_EXTENSION = "jcx";
  public static final String JWS_EXTENSION = "jws";
  public static final String WSDL_EXTENSION = "wsdl";

  public static List findControlFiles(File rootDir) {
    // Recurse through the root directory; looking for JWS, JCX and WSDL files
    List<File> files = new ArrayList<File>();
    recurseForControlFiles(rootDir, files);
    return files;
  }

  /**
   * Recurse through the directory files for jcx/jws/wsdl files.
   */
  static void recurseForControlFiles(File dir, List<File> filesFound) {
    // A null, missing or plain-file argument adds nothing rather than failing, so calling
    // findControlFiles on a single file returns an empty list.
    if (dir == null || !dir.exists() || dir.isFile()) {
      return;
    }
    File[] files = dir.listFiles();
    // listFiles returns null when the directory cannot be read or an I/O error occurs; that
    // subtree is then silently skipped.
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        recurseForControlFiles(files[i], filesFound);
      } else {
        String fileName = files[i].getName();
        String extension = FileUtils.getExtension(fileName);

        // if there is no extension then this is probably not a control file.
        if (extension != null) {
          // The comparison ignores case, so an extension of "JCX" is collected just like "jcx".
          if (extension.equalsIgnoreCase(JCX_EXTENSION)) {
            filesFound.add(files[i]);
          } else if (extension.equalsIgnoreCase(JWS_EXTENSION)) {
            filesFound.add(files[i]);
          } else if (extension.equalsIgnoreCase(WSDL_EXTENSION)) {
            filesFound.add(files[i]);
          }
        }
      }
    }
  }

  public static final String XSD_EXTENSION = "xsd";

  public static List findSchemaFiles(File rootDir) {
    List<File> files = new ArrayList<File>();
    recurseForSchemaFiles(rootDir, files);
    return files;
  }

  /**
   * Recurse through the directory files for xsd files.
   */
  static void recurseForSchemaFiles(File dir, List<File> filesFound) {
    if (dir == null || !dir.exists() || dir.isFile()) {
      return;
    }
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        recurseForSchemaFiles(files[i], filesFound);
      } else {
        String fileName = files[i].getName();
        String extension = FileUtils.getExtension(fileName);

        // The null check runs first, so files without an extension are skipped before
        // equalsIgnoreCase is called.
        if (extension != null && extension.equalsIgnoreCase(XSD_EXTENSION)) {
          filesFound.add(files[i]);
        }
      }
    }
  }
}
