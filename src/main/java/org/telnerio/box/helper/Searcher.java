/*
 * Finds object ids by the string, number or object value of a property, or by a case-insensitive
 * substring over all string values, and wraps them in a SearchContext. A context holds a fixed id
 * array. Its and-methods filter that array, its or-method widens it, and each returns a new
 * context. Calls can therefore chain, as in findByString(...).andByObject(...).single().
 */
package org.telnerio.box.helper;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;

import org.telnerio.box.BoxWorker;

public class Searcher
    {
    /**
     * Scans each t-property of each ontology and adds to owners every object holding a string that
     * contains value, ignoring case. Because owners is a set, an object matched through several
     * strings is added only once.
     */
    private static void searchSubstring(final BoxWorker worker, String value, IntSet owners)
        {
        value = value.toLowerCase();
        for (int ontId : worker.ontologies())
            {
            for (int tpropId : worker.tprops(ontId))
                {
                for (String fullValue : worker.strings(tpropId))
                    {
                    if (fullValue.toLowerCase().contains(value))
                        owners.addAll(worker.owners(tpropId, fullValue));
                    }
                }
            }
        }

    /**
     * Search substring in all ontologies
     *
     * @param worker BOX worker
     * @param value substring
     * @return search context
     */
    public static SearchContext findBySubstring(BoxWorker worker, String value)
        {
        IntSet owners = CCreator.newIntSet(10);
        searchSubstring(worker, value, owners);
        return new SearchContext(worker, owners.toArray());
        }

    public static SearchContext findByString(BoxWorker worker, String prop, String value)
        {
        return new SearchContext(worker, worker.owners(worker.resolve(prop), value));
        }

    /**
     * Integers are looked up as their decimal text, so value 42 finds the owners of the string
     * "42".
     */
    public static SearchContext findByInteger(BoxWorker worker, String prop, int value)
        {
        return new SearchContext(worker, worker.owners(worker.resolve(prop), String.valueOf(value)));
        }

    public static SearchContext findByLong(BoxWorker worker, String prop, long value)
        {
        return new SearchContext(worker, worker.owners(worker.resolve(prop), String.valueOf(value)));
        }

    public static SearchContext findByObject(BoxWorker worker, String prop, int value)
        {
        return new SearchContext(worker, worker.owners(worker.resolve(prop), value));
        }

    public static class SearchContext
        {
        private final BoxWorker worker;
        private final int[] res;

        public SearchContext(BoxWorker worker, int[] res)
            {
            this.worker = worker;
            this.res = res;
            }

        public SearchContext andBySubstring(String value)
            {
            // Substring matches are computed over the whole store and then intersected with res,
            // keeping the order of res.
            IntSet newOwners = CCreator.newIntSet(10);
            searchSubstring(worker, value,newOwners);
            IntSet ret = CCreator.newIntSet(10);
            for (int obj : res)
                if (newOwners.contains(obj))
                    ret.add(obj);
            return new SearchContext(worker, ret.toArray());
            }

        public SearchContext orBySubstring(String value)
            {
            // Seeding the set with res before the scan makes the result the union of both, without
            // duplicates.
            IntSet owners = CCreator.newIntSet(10);
            owners.addAll(res);
            searchSubstring(worker, value,owners);
            return new SearchContext(worker, owners.toArray());
            }

        public SearchContext andByString(String prop, String value)
            {
            // Filters res by checking each object's own strings for prop, rather than querying
            // owners across the store.
            int propId = worker.resolve(prop);
            IntList ret = CCreator.newIntList(16);
            for (int re : res)
                if (RHelper.contains(worker.strings(re, propId),value) )
                   ret.add(re);

            return new SearchContext(worker, ret.toArray());
            }

        public SearchContext andByInteger(String prop, int value)
            {
            return andByString(prop, String.valueOf(value));
            }

        public SearchContext andByObject(String prop, int value)
            {
            int propId = worker.resolve(prop);
            IntList ret = CCreator.newIntList(16);
            for (int re : res)
                if (RHelper.contains(worker.objects(re, propId),value) )
                   ret.add(re);

            return new SearchContext(worker, ret.toArray());
            }


        public int[] all()
            {
            // Returns the array held by this context itself, not a copy.
            return res;
            }

        /**
         * Returns null when nothing matched. More than one match throws IllegalArgumentException,
         * so callers use it where at most one result is expected.
         */
        public Integer single()
            {
            int len = res.length;
            if (len==0)
                return null;
            if (len>1)
                throw new IllegalArgumentException("Too many results");
            return res[0];
            }
        }
    }
