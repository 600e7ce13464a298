/*
 * Joins several ModuleLoaders behind one: getModules concatenates their results in the order the
 * loaders were added, remove stops at the first loader that reports a removal, and getInfo wraps
 * the XML of every loader in one node element.
 */
package org.fenvara.module.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.fenvara.module.ModuleLoader;

/**
 * Помошник, для удобного подцепления к одному загрузчику нескольких.
 */
public class ChainModuleLoader implements ModuleLoader {
    protected static Logger logger = Logger.getLogger(ChainModuleLoader.class.getName());

    private final List<ModuleLoader> loaders = new ArrayList<ModuleLoader>();

    public void addModuleLoader(ModuleLoader loader) {
        loaders.add(loader);
    }

    public <T> List<T> getModules(Class<T> moduleClass) {
        List<T> modules = new ArrayList<T>();
        for (ModuleLoader loader : loaders) {
            // A loader returning null is skipped instead of failing the whole call.
            List m = loader.getModules(moduleClass);
            if (m != null) {
                for (Object o : m) {
                    modules.add(moduleClass.cast(o));
                }
            }
        }
        return modules;
    }

    public boolean remove(Object moduleObject) {
        for (ModuleLoader loader : loaders) {
            // Stops at the first success, so a later loader holding the same object keeps it.
            if (loader.remove(moduleObject)) {
                return true;
            }
        }
        return false;
    }

    public String getInfo() {
        StringBuilder sb = new StringBuilder();
        // The XML is assembled as text and each loader's getInfo is inserted unchanged, so the
        // result is well-formed only if every part is.
        sb.append("<node title=\"Загрузчики\">");
        for (ModuleLoader loader : loaders) {
            sb.append(loader.getInfo());
        }
        sb.append("</node>");
        return sb.toString();
    }
}
