package com.bea.sync.common.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host framework's URLUtil.
 */
public class URLUtil {

    /**
     * Turns a list of paths separated by the platform's path separator into file URLs; empty
     * entries are skipped.
     */
    public static URL[] getURLClasspath(String classpath) throws MalformedURLException {
        List<URL> urls = new ArrayList<URL>();
        for (String path : classpath.split(File.pathSeparator)) {
            if (path.length() > 0) {
                urls.add(new File(path).toURI().toURL());
            }
        }
        return urls.toArray(new URL[urls.size()]);
    }
}
