package org.telnerio.box.helper;

import java.util.Date;

import org.telnerio.box.BoxWorker;

/**
 * Основной/базовый хелпер
 */
public class RHelper
    {
    /**
     * The parent is the single object whose parentProp value holds this object. Returns the
     * object's position among the parent's values, or -1 without a parent; more than one parent
     * makes single() throw IllegalArgumentException.
     */
    public static int indexOf(BoxWorker worker, int object, String parentProp )
        {
        // Смотрим обратную ссылку
        Integer parent = Searcher.findByObject( worker, parentProp, object ).single();
        if (parent!=null)
            return indexOf( worker.objects( parent, worker.resolve( parentProp ) ), 0, object );

        // Nothing
        return -1;
        }
    
    
    /**
     * Чтение строкового значения по цепочке O-Property
     */
    public static String chainedString(BoxWorker worker, int object, String ... props)
        {
        // props must hold at least one name. Every name but the last is followed as an o-property
        // using its first value, and the last is read as a string: ("a","b","c") reads c of (b of
        // (a of object)).
        int size = props.length;
        Integer o = object;
        for (int t=0;t<size-1;t++)
            {
            o = objectValue( worker, o, props[t]);
            if (o==null)
                return null;
            }
        return stringValue(worker, o, props[size-1]);
        }

    /**
     * Строковое значение
     */
    public static String stringValue(BoxWorker worker, int object, int tprop)
        {
        // For a multi-valued property, only the first value is returned.
        String [] strings = worker.strings(object, tprop);
        if (strings.length==0)
            {
            return null;
            }
        return strings[0];
        }

    /**
     * Определяет строковое значение для свойства. Возвращает NULL если не найдено
     */
    public static String stringValue(BoxWorker worker, int object, String tprop)
        {
        return stringValue(worker, object, worker.resolve(tprop));
        }

    /**
     * Определяет булево значение для свойства. Возвращает false если не найдено
     */
    public static boolean booleanValue(BoxWorker worker, int object, String tprop)
        {
        // A missing value reads as false, which cannot be told apart from a stored false.
        boolean [] booleans = worker.booleans(object, worker.resolve(tprop));
        if (booleans.length==0)
            return false;
        return booleans[0];
        }

    /**
     * Определяет цепочку целочисленное значение для свойств
     */
    public static Integer chainedIntValue(BoxWorker worker, int object, String ... props)
        {
        // Same chain rule as chainedString, with the last property read as an int.
        int size = props.length;
        Integer o = object;
        for (int t=0;t<size-1;t++)
            {
            o = objectValue( worker, o, props[t]);
            if (o==null)
                return null;
            }
        return intValue(worker, o, props[size-1]);
        }

    /**
     * Определяет целочисленное значение для свойства. Возвращает NULL если не найдено
     */
    public static Integer intValue(BoxWorker worker, int object, int tprop)
        {
        int [] ints = worker.ints(object, tprop);
        if (ints.length==0)
            return null;
        return ints[0];
        }

    /**
     * Определяет целочисленное значение для свойства. Возвращает NULL если не найдено
     */
    public static Integer intValue(BoxWorker worker, int object, String tprop)
        {
        return intValue(worker, object, worker.resolve(tprop));
        }

    /**
     * Определяет целочисленное значение для свойства. Возвращает NULL если не найдено
     */
    public static Long longValue(BoxWorker worker, int object, int tprop)
        {
        long[] longs = worker.longs(object, tprop);
        if (longs.length==0)
            return null;
        return longs[0];
        }

    /**
     * Определяет целочисленное значение для свойства. Возвращает NULL если не найдено
     */
    public static Long longValue(BoxWorker worker, int object, String tprop)
        {
        return longValue(worker, object, worker.resolve(tprop));
        }

    /**
     * Определяет значение, как ссылку на другой объект.
     * Если значение не определено - вернет null
     */
    public static Integer objectValue(BoxWorker worker, int object, int oprop)
        {
        int [] ints = worker.objects(object, oprop);
        if (ints.length==0)
            return null;
        return ints[0];
        }

    /**
     * Определяет значение, как ссылку на другой объект.
     * Если значение не определено - вернет null
     */
    public static Integer objectValue(BoxWorker worker, int object, String oprop)
        {
        return objectValue(worker, object, worker.resolve(oprop));
        }

    /**
     * Возвращает дату-время для свойства. Если не найдено значение - вернет null
     */
    public static Date dateTimeValue(BoxWorker worker, int object, String tprop)
        {
        return dateTimeValue(worker, object, worker.resolve(tprop));
        }

    /**
     * Возвращает дату-время для свойства. Если не найдено значение - вернет null
     */
    public static Date dateTimeValue(BoxWorker worker, int object, int tprop)
        {
        Date [] dates = worker.dateTimes(object, tprop);
        if (dates.length==0)
            return null;
        return dates[0];
        }


    /**
     * Возвращает true, если массив содержит значение
     */
    public static boolean contains(int[] ids, int id)
        {
        for (int i : ids)
            if (i==id)
                return true;
        return false;
        }

    /**
     * Возвращает true, если массив содержит значение
     */
    public static boolean contains(String[] ids, String id)
        {
        // id must not be null. Null entries in the array simply never match.
        for (String i : ids)
            if (id.equals(i))
                return true;
        return false;
        }

    /**
     * Определяет индекс/позицию значения в массиве
     */
    public static int indexOf(int[] values, int index, int value)
        {
        int size = values.length;
        // The search starts at index. For values {5,7,5}, index 1 and value 5, the result is 2.
        for (int t = index; t<size; t++)
            if (values[t]==value)
                return t;
        return -1;
        }

    /**
     * Возвращает true, если obj является экземпляром класса cl
     */
    public static boolean isInstanceOf(BoxWorker worker, int obj, int cl)
        {
        return contains( worker.classes( obj ), cl );
        }

    public static boolean isSubclassOf(BoxWorker worker, int subclass, int cl)
        {
        // This is the same check as isInstanceOf: cl must appear in classes(subclass).
        return contains( worker.classes( subclass ), cl );
        }
    }
