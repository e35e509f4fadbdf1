package com.bea.sync.common.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Stand-in for the host framework's PostDelegationClassloader: a child-first class loader that
 * looks in its own URLs before it asks its parent.
 */
public class PostDelegationClassloader extends URLClassLoader {

    public PostDelegationClassloader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
