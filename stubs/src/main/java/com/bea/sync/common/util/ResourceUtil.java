package com.bea.sync.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host framework's ResourceUtil: the messages of the bundle named after a class.
 */
public class ResourceUtil {

    private final ResourceBundle bundle;

    public ResourceUtil(Class owner) {
        bundle = ResourceBundle.getBundle(owner.getName(), Locale.getDefault(), owner.getClassLoader());
    }

    /**
     * The message for the key with its {n} placeholders filled from args.
     */
    public String getString(String key, Object[] args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}
