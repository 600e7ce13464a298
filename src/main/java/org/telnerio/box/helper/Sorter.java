/*
 * Sorts object ids by one value per object. sortTyped pairs each id with a value from a
 * ValueGenerator, sorts the pairs and returns the ids in that order. sort and sortIgnoreCase build
 * the generator from a t-property: they read the first int value when its range is the int
 * datatype, and the first string value otherwise.
 */
package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.telnerio.box.BoxWorker;

/**
 * Базовый класс для сортировки
 */
public class Sorter
    {
    /**
     * Отсортировать массив объектов
     * @param objects Массив идентификаторов
     * @param mode Режим сортировки: по-возрастанию или по/убыванию
     * @param generator Генератор значений, по которым идет сортировка
     */
    public static int [] sortTyped(int[] objects, SortMode mode, ValueGenerator generator)
        {
        List<ObjectValue<Comparable>> r = new ArrayList<ObjectValue<Comparable>>(objects.length);
        for (int i : objects)
            r.add(new ObjectValue( i, generator.value(i) ));
        // Collections.sort is stable, so objects with equal values keep their input order. The
        // reversed comparator keeps that order too.
        if (mode==SortMode.ASC)
            Collections.sort( r );
        else
            Collections.sort( r , Collections.reverseOrder() );

        int [] ret = new int[r.size() ];
        int index = 0;
        for (final ObjectValue<Comparable> v : r)
            ret[index++] = v.object;
        return ret;
        }
    
    public static int [] sort(final BoxWorker worker, int[] objects, SortMode mode, final int tprop)
        {
        // Пытаемся автоматически догадаться, какого типа, чере range
        Integer range = worker.range(tprop);
        // With an int range, values compare numerically: as strings "10" sorts before "9", while
        // as ints 9 sorts before 10. With no range, or any other range, string values are used.
        if (range!=null)
            {
            String rangeName = worker.name(range);
            if (rangeName.equals("http://telnerio.org/#int"))
                return sortTyped(objects, mode,  new ValueGenerator()
                    {
                    @Override
                    public Comparable value(int objectId)
                        {
                        return RHelper.intValue( worker , objectId, tprop );
                        }
                    });
            }
        
        // Нет целочисленного range - используем строки
        return sortTyped(objects, mode,  new ValueGenerator()
            {
            @Override
            public Comparable value(int objectId)
                {
                return RHelper.stringValue( worker , objectId, tprop );
                }
            });
        }

    public static int [] sortIgnoreCase(final BoxWorker worker, int[] objects, SortMode mode, final int tprop)
        {
        // Пытаемся автоматически догадаться, какого типа, чере range
        Integer range = worker.range(tprop);
        if (range!=null)
            {
            String rangeName = worker.name(range);
            if (rangeName.equals("http://telnerio.org/#int"))
                return sortTyped(objects, mode,  new ValueGenerator()
                    {
                    @Override
                    public Comparable value(int objectId)
                        {
                        return RHelper.intValue( worker , objectId, tprop );
                        }
                    });
            }

        // Нет целочисленного range - используем строки
        return sortTyped(objects, mode,  new ValueGenerator()
            {
            @Override
            public Comparable value(int objectId)
                {
                // Only the sort key is lowercased, so the ids themselves are unchanged. Objects
                // without a value keep a null key.
                String s = RHelper.stringValue( worker , objectId, tprop );
                return s == null ? null : s.toLowerCase();
                }
            });
        }

    /**
     * Pairs an id with its sort key. The key may be null when the object has no value for the
     * property.
     */
    private static class ObjectValue<T extends Comparable> implements Comparable<ObjectValue<T>>
        {
        private int object;
        private final T value;

        public ObjectValue(int object, T value)
            {
            this.object = object;
            this.value = value;
            }

        @Override
        public int compareTo(ObjectValue<T> o)
            {
            T v1 = this.value, v2 = o.value;
            // A null key sorts before any value. With ASC, objects lacking the value come first,
            // and with DESC the reversal puts them last: keys 3, null, 1 give null, 1, 3 and 3, 1,
            // null.
            if (v1 == null)
                return v2 == null ? 0 : -1;
            else if (v2 == null)
                return 1;
            else
                return v1.compareTo(v2);
            }

        @Override
        public boolean equals(Object obj)
            {
            return compareTo((ObjectValue)obj)==0;
            }
        }

    /**
     * Генератор значений для сортировки
     */
    public static interface ValueGenerator
        {
        /**
         * May return null, which the pair comparison places before every non-null value.
         */
        Comparable value(int objectId);
        }

    }
