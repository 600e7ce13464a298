/*
 * Keeps one list of module objects for each module class given to the constructor. Subclasses fill
 * the lists through addModule; callers read typed copies with getModules, drop an object from
 * every list with remove, and get an XML description with getInfo. The set of keys is fixed in the
 * constructor, so only those classes are known. getInfo walks moduleClasses in array order and
 * nests a node for each class and for each module, plus optional extra text from getAddModuleInfo.
 */
package org.fenvara.module.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.fenvara.module.ModuleLoader;

/**
 * Базовый класс заряжальщиков модулей.
 */
public abstract class AbstractModuleLoader implements ModuleLoader {

    /**
     * Module classes in constructor order; getInfo lists them in this order.
     */
    final Class[] moduleClasses;

    /**
     * Keys are set only in the constructor; a class repeated in the array gets one key whose list
     * is replaced by a new empty one.
     */
    private final Map<Class, List<Object>> modules = new HashMap<Class, List<Object>>();

    /**
     * Создание заряжальщика с заданными классами модулей.
     */
    AbstractModuleLoader(Class[] moduleClasses) {
        this.moduleClasses = moduleClasses;
        for (Class moduleClass : moduleClasses) {
            modules.put(moduleClass, new ArrayList<Object>());
        }
    }

    /**
     * Precondition: cl must be one of moduleClasses, otherwise get returns null and add throws
     * NullPointerException. The same object may be added twice or under several classes.
     */
    void addModule(Class cl, Object module) {
        List<Object> list = modules.get(cl);
        list.add(module);
    }

    /**
     * Builds a new list on each call, so changes to it do not touch the stored modules; an object
     * stored under a class it is not an instance of throws ClassCastException here.
     */
    public <T> List<T> getModules(Class<T> moduleClass) {
        List<?> m = modules.get(moduleClass);
        if (m == null) {
            throw new RuntimeException("Unknown module class " + moduleClass);
        }
        List<T> ret = new ArrayList<T>();
        for (Object o : m) {
            ret.add(moduleClass.cast(o));
        }
        return ret;
    }

    /**
     * Checks every class list rather than stopping at the first hit, so an object registered under
     * several classes leaves all of them; within one list only the first occurrence is removed.
     */
    public boolean remove(Object moduleObject) {
        boolean ret = false;
        for (List<Object> objects : modules.values()) {
            if (objects.remove(moduleObject)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * данные о модуле для загрузки(прорисовки)
     * 
     * @param mod
     *            модуль
     * @return данные (дополнительное описание) для модуля
     */
    String getAddModuleInfo(Object mod) {
        // Returning null makes getInfo add no extra child node; subclasses override this to attach
        // text.
        return null;
    }

    private static Element createNode(String title) {
        Element node = new Element("node");
        node.setAttribute("title", title);
        return node;
    }

    /**
     * Формирование данных о состояние/настройке загрузчика.
     * 
     * @return структурированные данные в виде XML
     */
    @SuppressWarnings("unchecked")
    public String getInfo() {
        Element root = createNode("Загрузчик " + getClass().getName());
        for (Class moduleClass : moduleClasses) {
            final List<Object> m = this.modules.get(moduleClass);

            final Element modules = createNode("Модули класса "
                    + moduleClass.getName());
            root.addContent(modules);
            // A class with no modules still gets its node, just without children.
            if (!m.isEmpty()) {
                for (Object mod : m) {
                    Element mEl = createNode(mod.getClass().getName());

                    // Extra text, when present, becomes a child node of the module's node.
                    String addInfo = getAddModuleInfo(mod);

                    modules.addContent(mEl);
                    if (addInfo != null) {
                        mEl.addContent(createNode(addInfo));
                    }
                }
            }
        }
        return new XMLOutputter().outputString(root);
    }
}
