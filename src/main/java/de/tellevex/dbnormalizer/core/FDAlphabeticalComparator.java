package de.tellevex.dbnormalizer.core;

import java.util.Comparator;

/**
 * {@link Comparator} implementation for ordering the 
 * {@link de.tellevex.dbnormalizer.core.FD FD}s in lexical order.
 * <p>Order is given by first comparing LHS, and - only if LHS is equal -
 * also comparing RHS of two FDs using their {@link de.tellevex.dbnormalizer.core.AttributeStringSet attribute sets}.
 *
 */
public class FDAlphabeticalComparator implements Comparator<FD> {
    /**
     * Compares the first {@link de.tellevex.dbnormalizer.core.FD FD} instance 
     * with the second.
     * 
     * @param o1 the first object to be compared not null
     * @param o2 the second object to be compared not null
     * @return a negative integer, zero, or a positive integer as the first 
     * argument is less than, equal to, or greater than the second
     */
    public int compare(FD o1, FD o2) {
	int compareVal = 0;
	// A null argument raises IllegalArgumentException instead of being ordered. The RHS is
	// compared only when the LHS sets are equal; for example, {A}->{B} sorts before {A}->{C}.
	if(o1 != null && o2 != null) {
	    AttributeStringSet lhs1 = o1.getLHS();
	    AttributeStringSet lhs2 = o2.getLHS();
	    compareVal = lhs1.compareTo(lhs2);
	    if(compareVal == 0) {
		AttributeStringSet rhs1 = o1.getRHS();
		AttributeStringSet rhs2 = o2.getRHS();
		compareVal = rhs1.compareTo(rhs2);
	    }
	} else {
	    throw new IllegalArgumentException(
		    "None of the FDs to be compared must be null!");
	}

	return compareVal;
    }
}
