package com.bea.sync.plugin.aldsp25.naming;

public class DataServiceNameParser {

    public static final String PROTOCOL = "ld:";
    public static final String EXTENSION = ".ds";
    public static final char PATH_SEPARATOR = '/';
    
    private String path;
    private String svc;
    
    /**
     * Strips an optional "ld:" prefix and ".ds" suffix, then splits at the last '/'.
     * "ld:a/b/Cust.ds" gives path "a/b" and short name "Cust". With no '/', the whole remainder
     * becomes the short name and the path is empty.
     */
    public DataServiceNameParser(String str) {
        if (str.startsWith(PROTOCOL)) {
            str = str.substring(PROTOCOL.length());
        }

        if (str.endsWith(EXTENSION)) {
            str = str.substring(0, str.length() - EXTENSION.length());
        }

        int idx = str.lastIndexOf(PATH_SEPARATOR);
        if (idx >= 0) {
            this.path = str.substring(0, idx);
            this.svc = str.substring(idx + 1);
        } else {
            this.path = "";
            this.svc = str;
        }
    }
    
    public String getShortName() {
        return svc;
    }
    
    public String getPath() {
        return path;
    }
    
    public String getFullName() {
        return getFullNameWithoutExtension() + EXTENSION;
    }
    
    public String getFullNameWithoutExtension() {
        return PROTOCOL + (path.length() > 0 ? path + PATH_SEPARATOR : "") + svc;
    }
}
