package de.tellevex.dbnormalizer.core.util;

import java.util.Set;

/**
 * Util class implementing set operations (subset, proper subset, containment)
 *
 */
public final class SetOperationsUtil {

    /**
     * Returns <code>true</code> if set1 is a subset of the set2.
     *
     * @param set1 Set
     * @param set2 Another set
     * @return <code>true</code> if set1 is a subset of the set2.
     */
    public static <T> boolean isSubset(Set<T> set1, Set<T> set2) {
        // An empty set1 is a subset of any set2.
        return set2.containsAll(set1);
    }

    /**
     * Returns <code>true</code> if set1 is a proper subset of the set2 (i.e. is
     * subset and has less elements).
     *
     * @param set1 Set
     * @param set2 Another set
     * @return <code>true</code> if set1 is a proper subset of the set2.
     */
    public static <T> boolean isProperSubset(Set<T> set1, Set<T> set2) {
        // check if set1 is subset of set2
        boolean isSubset = SetOperationsUtil.isSubset(set1, set2);

        // proper subset means all elements of set1 are in set2 and 
        // set2 has at least one element which is not in set1
        // i.e. set2 has more elements than set1
        boolean isProperSubset = isSubset && (set1.size() < set2.size());
        // For example {a} against {a, b} is proper, but {a, b} against {a, b} is not.
        return isProperSubset;
    }

    /**
     * Returns <code>true</code> if one of the sets in set1 contains set2 as
     * subset.
     *
     * @param set1 Set of sets
     * @param set2 Another set
     * @return <code>true</code> if one of the sets in set1 contains set2 as subset.
     */
    public static <T> boolean containsSubset(Set<Set<T>> set1, Set<T> set2) {
        // An empty set1 always yields false, even when set2 is empty.
        boolean containsSubset = false;
        for (Set<T> entry1 : set1) {
            if (SetOperationsUtil.isSubset(set2, entry1)) {
                containsSubset = true;
                // containment holds
                break;
            }
        }
        return containsSubset;
    }
    
}
