package org.fenvara.module;

import java.util.List;

/**
 * Gives the modules it has loaded, by the class they are registered under.
 */
public interface ModuleLoader {

    /**
     * The modules registered under the class, in the order they were added.
     */
    <T> List<T> getModules(Class<T> moduleClass);

    /**
     * Returns true if the module was removed.
     */
    boolean remove(Object moduleObject);

    /**
     * The state of the loader as XML text.
     */
    String getInfo();
}
