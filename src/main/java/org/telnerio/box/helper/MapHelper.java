package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;

/**
 * Класс для работы с MAP-структурами БД
 */
public class MapHelper
    {
    /**
     * Every key lives in this ontology: a key "x" becomes the local names "tprop-x" and "tcl-x"
     * for a t-key, or "oprop-x" and "ocl-x" for an o-key.
     */
    public static final String MAP_URI = "http://telnerio.org/map";
    public static final String MAP_CLASS = "http://telnerio.org/map#Map";

    public static final String TPROP_PREFIX = "tprop-";
    public static final String OPROP_PREFIX = "oprop-";
    public static final String TCL_PREFIX = "tcl-";
    public static final String OCL_PREFIX = "ocl-";

    /**
     * Создает соответствующую онтологию и класс для ключей
     */
    public static void initIfNeed(BoxWorker worker)
        {
        // Создание базового класса для всех ключей
        if (worker.entity(MAP_CLASS)!= Entity.ONTCLASS)
            {
            // This is reached only when the base class is missing. The ontology is created first
            // because the class name belongs to it.
            BoxWriter writer = worker.write();
            // Наша онтология
            if (worker.entity(MAP_URI)!=Entity.ONTOLOGY)
                {
                writer.newOntology(MAP_URI);
                }
            // Наш базовый класс
            writer.newClass(MAP_CLASS);
            }
        }

    /**
     * Создать новый объект-Map
     */
    public static int create(BoxWorker worker)
        {
        initIfNeed( worker );

        BoxWriter writer = worker.write();
        // No class is assigned here. tkey and okey attach the key classes later, and those classes
        // are subclasses of MAP_CLASS.
        return writer.newObject(writer.newName(worker.id(MAP_URI)));
        }

    /**
     * Создать новый объект в указанной онтологии
     */
    public static int create(BoxWorker worker, int ontology)
        {
        // Unlike create(worker), this does not call initIfNeed, so the map ontology and base class
        // may still be absent.
        BoxWriter writer = worker.write();
        return writer.newObject(writer.newName(ontology));
        }

    /**
     * Конвертация некого объекта в Map
     */
    public static int makeMap(BoxWorker worker, int object)
        {
        return object;
        }

    /**
     * Удаляет ключ/свойство и все его значения
     */
    public static void removeKey(BoxWorker worker, int map, String key)
        {
        BoxWriter writer = worker.write();

        String propPrefix;
        String classPrefix;
        // The t-key check comes first. tkey and okey refuse a key that the map already holds as
        // the other kind, so at most one branch applies.
        if (isTkey(worker, map, key))
            {
            propPrefix = TPROP_PREFIX;
            classPrefix = TCL_PREFIX;
            }
        else if (isOkey(worker, map, key) )
            {
            propPrefix = OPROP_PREFIX;
            classPrefix = OCL_PREFIX;
            }
        else
            {
            throw new IllegalArgumentException(key+" is not key for the "+ worker.name(map)+ " object");
            }

        // Определяем свойство и класс ключа
        int prop = worker.resolve(worker.name(worker.id(MAP_URI), propPrefix + key) );
        int cl = worker.resolve(worker.name(worker.id(MAP_URI), classPrefix + key));
        // Удаляем значения
        writer.removeValues(map, prop);
        // Values are removed first, then the map's class link. The emptiness check below must see
        // this map already detached.
        writer.removeObjectClass(map, cl);
        // Удаляем свойство и класс, если у класса не осталось объектов
        if (worker.objects(cl).length==0)
            {
            // The property and class are shared by every map that uses the same key, so they are
            // deleted only when no object keeps the class.
            writer.delete(prop);
            writer.delete(cl);
            }
        }

    /**
     * Возвращает true, если переданный объект - это Map
     */
    public static boolean isMap(BoxWorker worker, int object)
        {
        Integer cl = worker.id(MAP_CLASS);
        // MAP_CLASS has no id until initIfNeed has run. Until then no object counts as a map.
        return cl!=null && RHelper.contains(worker.classes(object),  cl);
        }

    /**
     * Получить имя ключа для TPROP или OPROP из онтологии MAP с соответствующим префиксом.
     * Иначе вернуть null. Т.е генерирует имена только для "своих" TPROP, OPROP
     */
    public static String name(BoxWorker worker, int prop)
        {
        String name = worker.name(prop);
        String localName = worker.local(prop);
        Entity entity = worker.entity(name);
        // Only entities of the map ontology count. A t-property named "tprop-color" yields
        // "color", but the same local name in another ontology yields null.
        if (worker.name(worker.ontology(prop)).equals(MAP_URI))
            {
            if (entity==Entity.TPROPERTY && localName.startsWith(TPROP_PREFIX))
                return localName.substring(TPROP_PREFIX.length());

            if (entity==Entity.OPROPERTY && localName.startsWith(OPROP_PREFIX))
                return localName.substring(OPROP_PREFIX.length());
            }
        return null;
        }
        

    // Ключи

    /**
     * Проверяет, назначен ли ключ key карте как t-ключ
     */
    public static boolean isTkey(BoxWorker worker, int map, String key)
        {
        int[] classes = worker.classes(map);
        // The full name is MAP_URI#tcl-key. A null id means the key was never defined for any map,
        // so the result is false.
        Integer tcl = worker.id(MAP_URI+"#"+TCL_PREFIX+key);
        return tcl!=null && RHelper.contains(classes, tcl);
        }

    /**
     * Проверяет, назначен ли ключ key карте как o-ключ
     */
    public static boolean isOkey(BoxWorker worker, int map, String key)
        {
        int[] classes = worker.classes(map);
        Integer ocl = worker.id(MAP_URI+"#"+OCL_PREFIX+key);
        return ocl!=null && RHelper.contains(classes, ocl);
        }

    public static String[] getTKeys(BoxWorker worker, int map)
        {
        // A non-map gives an empty array, never null.
        if (!isMap(worker, map))
            return new String[0];

        List<String> ret = new ArrayList<String>();
        for (int tprop : worker.tprops(map))
            {
            // Properties outside the map ontology, or without the prefix, give null and are
            // skipped.
            String name = name(worker, tprop);
            if (name!=null)
                ret.add(name);
            }
        return ret.toArray(new String[ret.size()]);
        }

    public static String[] getOKeys(BoxWorker worker, int map)
        {
        if (!isMap(worker, map))
            return new String[0];

        List<String> ret = new ArrayList<>();
        for (int oprop : worker.oprops(map))
            {
            String name = name(worker, oprop);
            if (name!=null)
                ret.add(name);
            }
        return ret.toArray(new String[ret.size()]);
        }

    /**
     * Назначить t-key и получить ссылку на нее (int tprop)
     */
    public static int tkey(BoxWorker worker, int map, String key)
        {
        initIfNeed( worker );

        // Mожно ли использовать этот t-key для этого map?
        if (isOkey(worker, map, key))
            throw new IllegalStateException("Key "+key+" is defined already as o-key for the "+worker.name(map)+" object");

        BoxWriter writer = worker.write();
        // Ключ уже есть для инфр. классов карты?
        String propfn = worker.name(worker.id(MAP_URI), TPROP_PREFIX +key);
        String clfn = worker.name(worker.id(MAP_URI), TCL_PREFIX + key);
        int tprop, tcl;
        // Another map may already have created the property and class for this key. In that case
        // they are reused and only this map's class link is added.
        if (worker.entity(propfn)==Entity.TPROPERTY)
            {
            tprop = worker.id(propfn);
            tcl = worker.id(clfn);
            }
        else
            {
            tprop = writer.newTProperty(propfn);
            tcl = writer.newClass(clfn);
            // The new key class is made a subclass of MAP_CLASS and the domain of the new
            // property.
            writer.addSubclass( worker.resolve(MAP_CLASS) , tcl);
            writer.setDomain(tprop, tcl);
            }

        // Привязываем этот класс к этой карте
        if (!RHelper.contains(worker.classes(map), tcl))
            writer.addObjectClass(map, tcl);

        return tprop;
        }

    /**
     * Назначить o-key и получить ссылку на нее (int oprop)
     */
    public static int okey(BoxWorker worker, int map, String key)
        {
        initIfNeed( worker );

        // Mожно ли использовать этот o-key для этого map?
        if (isTkey(worker, map, key))
            throw new IllegalStateException("Key "+key+" is defined already as t-key for the "+worker.name(map)+" object");

        BoxWriter writer = worker.write();
        // Ключ уже есть для инфр. классов карты?
        String propfn = worker.name(worker.id(MAP_URI), OPROP_PREFIX +key);
        String clfn = worker.name(worker.id(MAP_URI), OCL_PREFIX + key);
        int oprop, ocl;
        // This mirrors tkey for object-valued keys, using the o-prefixes and an o-property.
        if (worker.entity(propfn)==Entity.OPROPERTY)
            {
            oprop = worker.id(propfn);
            ocl = worker.id(clfn);
            }
        else
            {
            oprop = writer.newOProperty(propfn);
            ocl = writer.newClass(clfn);
            writer.addSubclass( worker.resolve(MAP_CLASS) , ocl);
            writer.setDomain(oprop, ocl);
            }

        // Привязываем этот класс к этой карте
        if (!RHelper.contains(worker.classes(map), ocl))
            writer.addObjectClass(map, ocl);

        return oprop;
        }
    }
