package com.bea.sync.common.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host framework's FileUtils.
 */
public class FileUtils {

    /**
     * Reads the reader to its end and closes it.
     */
    public static String slurp(Reader reader) throws IOException {
        try {
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                content.append(buffer, 0, read);
            }
            return content.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * The part of the file name after its last '.', null when it has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot + 1);
    }

    /**
     * The files below dir whose extension matches, ignoring case; the extension may be given with
     * or without its leading dot. Each folder's entries are taken in name order.
     */
    public static File[] getFilesWithExtension(File dir, String extension, boolean recurse) {
        String wanted = extension.startsWith(".") ? extension.substring(1) : extension;
        List<File> found = new ArrayList<File>();
        collectFiles(dir, wanted, recurse, found);
        return found.toArray(new File[found.size()]);
    }

    private static void collectFiles(File dir, String extension, boolean recurse, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (recurse) {
                    collectFiles(file, extension, recurse, found);
                }
            } else if (extension.equalsIgnoreCase(getExtension(file.getName()))) {
                found.add(file);
            }
        }
    }

    /**
     * The path of file relative to root, '/'-separated.
     */
    public static String getRelativePathFromRoot(File root, File file) {
        Path rootPath = root.getAbsoluteFile().toPath().normalize();
        Path filePath = file.getAbsoluteFile().toPath().normalize();
        return rootPath.relativize(filePath).toString().replace(File.separatorChar, '/');
    }
}
