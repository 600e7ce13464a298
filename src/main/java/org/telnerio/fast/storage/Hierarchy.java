/*
 * Computes the full transitive subclass and superclass relations from the storage's direct
 * subclass map and caches them as int sets keyed by class id. reset only marks the caches stale.
 * The next synchronized query rebuilds them through init: it seeds subclassCache from the direct
 * links, closes it transitively with a triple loop over all known classes, then inverts it into
 * superclassCache. Single-id queries return the cached set itself, or a shared empty set for ids
 * with no entry.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;

import org.telnerio.fast.util.mapmany.BMapIntInt;

public class Hierarchy {

    private Storage storage;
    /**
     * Starts true, so the first query builds the caches.
     */
    private boolean reset = true;

    private final IntObjectMap<IntSet> subclassCache = CCreator.newIntObjectMap(100);
    private final IntObjectMap<IntSet> superclassCache = CCreator.newIntObjectMap(100);

    public Hierarchy(Storage storage) {
        this.storage = storage;
    }

    public synchronized void reset() {
        reset = true;
    }

    /**
     * Shared by every single-id query that finds no entry, so adding to it would make all such
     * results non-empty.
     */
    private final IntSet EMPTY = CCreator.newIntSet(1);

    private void copyListToSets(IntList list, final IntSet set1, final IntSet set2) {
        list.forEach(new IntProcessor() {
            public boolean process(int i) {
                set1.add(i);
                set2.add(i);
                return true;
            }
        });
    }

    /**
     * Example: direct links 1→{2} and 2→{3} give subclassCache entries 1:{2} and 2:{3}. The
     * returned array holds every class on either side, here 1, 2 and 3 in set order.
     */
    private int[] initDirect() {
        final IntSet ret = CCreator.newIntSet(16);
        BMapIntInt subclasses = storage.subclasses;
        for (final int superCl : subclasses.keys()) {
            ret.add(superCl);
            IntList subclassesDirect = subclasses.getDirect(superCl);
            copyListToSets(subclassesDirect, get(superCl), ret);
        }
        return ret.toArray();
    }

    /**
     * Creates and stores an empty set on demand, so any class passed here gets an entry even if
     * nothing is ever added to it.
     */
    private IntSet get(int supCl) {
        IntSet set = subclassCache.get(supCl);
        if (set == null) {
            set = CCreator.newIntSet(16);
            subclassCache.put(supCl, set);
        }
        return set;
    }

    /**
     * Returns false when supCl has no entry at all.
     */
    private boolean isSubclass(int supCl, int subCl) {
        IntSet subclasses = subclassCache.get(supCl);
        return subclasses != null && subclasses.contains(subCl);
    }

    private void init() {
        if (reset) {

            subclassCache.clear();
            superclassCache.clear();

            int[] classes = initDirect();
            final int len = classes.length;

            // transitive closure of the direct subclass relation
            for (int k = 0; k < len; k++)
                for (int i = 0; i < len; i++)
                    for (int j = 0; j < len; j++) {
                        final int iCl = classes[i], jCl = classes[j], kCl = classes[k];
                        // k must stay the outer loop for the closure to be complete. With 1→2 and
                        // 2→3, the pass with k=2, i=1, j=3 adds 3 to the set of 1. The cost is
                        // len³ lookups.
                        if (!isSubclass(iCl, jCl) && isSubclass(iCl, kCl) && isSubclass(kCl, jCl))
                            get(iCl).add(jCl);
                    }

            // Each pair super→sub adds super to sub's superclass set. For example, 1:{2,3} and
            // 2:{3} give 3:{1,2} and 2:{1}.
            subclassCache.forEachEntry(new IntObjectProcessor<IntSet>() {
                public boolean process(final int superCl, IntSet subCls) {
                    subCls.forEach(new IntProcessor() {
                        public boolean process(int subCl) {
                            IntSet set = superclassCache.get(subCl);
                            if (set == null) {
                                set = CCreator.newIntSet(16);
                                superclassCache.put(subCl, set);
                            }
                            set.add(superCl);
                            return true;
                        }
                    });
                    return true;
                }
            });

            // Cleared only after both caches are complete; the build runs inside the synchronized
            // callers, so no query sees a half-built cache.
            reset = false;
        }
    }

    private IntSet notNull(IntSet set) {
        return set != null ? set : EMPTY;
    }

    /**
     * @param classId the class identifier
     * @return get all subclasses of {@code classId} (if {@code classId} has no subclasses then return an empty set)
     */
    public synchronized IntSet getAllSubclasses(Integer classId) {
        init();
        return notNull(subclassCache.get(classId));
    }

    /**
     * @param classId the class identifier
     * @return get all superclasses of {@code classId} (if {@code classId} has no superclasses then return an empty set)
     */
    public synchronized IntSet getAllSuperclassed(Integer classId) {
        init();
        return notNull(superclassCache.get(classId));
    }

    /**
     * Unions the superclass sets of all given ids into a new set. For example, ids [3,2] with the
     * sets above give {1,2}. The nested call to getAllSuperclassed re-enters the same monitor.
     */
    public synchronized IntSet getAllSuperclasses(IntList classIds) {
        init();
        final IntSet ret = CCreator.newIntSet(16);
        final IntProcessor addAll = new IntProcessor() {
            public boolean process(int i) {
                ret.add(i);
                return true;
            }
        };
        classIds.forEach(new IntProcessor() {
            public boolean process(int cl) {
                getAllSuperclassed(cl).forEach(addAll);
                return true;
            }
        });
        return ret;
    }


}
