package de.tellevex.dbnormalizer.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This is a subclass of {@link TreeSet}&lt;String>. The purpose of this 
 * class is to represent a set of attributes belonging to a certain table.
 * It has the reasonable added value of implementing the 
 * {@link Comparable} interface.
 *
 */
public class AttributeStringSet extends TreeSet<String> implements Comparable<AttributeStringSet> {
	
	/**
	 * {@link Comparable} implementation for AttributeSets.
	 * 
	 * Compares elementwise in the sorted order of the set. Returns 
	 * positive integer value if the caller is "greater than" the argument, etc.
	 * If one set is a prefix of the other, the shorter set is the lesser one.
	 * 
	 * @param attrStrSet AttributeStringSet the calling AttributeStringSet
	 * 					  is to be compared to
	 * @return Int a positive, zero or negative integer value depending on
	 * 			  whether it is "greater than", "equal than" or "lesser than"
	 * 			  the argument
	 * @see Comparable
	 * @see TreeSet 
	 */
	public int compareTo( AttributeStringSet attrStrSet ) {
		// Unlike most compareTo implementations, a null argument is rejected with
		// IllegalArgumentException rather than NullPointerException.
		if ( attrStrSet == null ) {
			throw new IllegalArgumentException( "The object to compare with must not be null." );
		}
		Iterator<String> iter1 = this.iterator();
		Iterator<String> iter2 = attrStrSet.iterator();
		while ( iter1.hasNext() ) {
			String attr1 = iter1.next();
			// This set has more elements than the argument
			if ( !iter2.hasNext() ) return 1;
			
			String attr2 = iter2.next();
			// Element comparison uses String natural order, so it is case-sensitive; for example
			// "B" sorts before "a".
			int comparison = attr1.compareTo( attr2 );
			if ( comparison != 0 ) {
				return comparison;
			}
		}
		// After this loop, every element of this set matched the argument's prefix, so an argument
		// with remaining elements is the greater set; for example {A} against {A,B} gives -1.
		if (iter2.hasNext()) {
			return -1;
		} else {
			return 0;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if ( o == null || ! (o instanceof AttributeStringSet) ) {
			return false;
		} else {
			AttributeStringSet attrStrSet = (AttributeStringSet) o;
			// Equality is defined through compareTo so that it stays consistent with the sort
			// order; two sets are equal only with the same elements in the same order.
			if ( this.compareTo(attrStrSet) == 0 ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Compute hash value for this object.
	 * 
	 * Initialize hash to 7; then compute for each element of the set:<br>
	 * hash &lt;-- 31 * hash + (object hash)
	 * 
	 * @return int hash value
	 * @see java.lang.Object#hashCode()
	 * @see java.lang.String#hashCode()
	 */
	public int hashCode() {
		// The hash depends on the iteration order, which is the sorted order, so equal sets always
		// produce equal hashes.
		int hash = 7;
	      
		for ( String attr : this ) {
		   hash = 31*hash + attr.hashCode();
		}
	      
		return hash;
	 }
	
	public AttributeStringSet copy() {
		// The copy is shallow, which is enough here because String elements are immutable.
		AttributeStringSet copy = new AttributeStringSet(this);
		return copy;
	}
	
	/**
	 * Constructor taking an {@link AttributeStringSet} as parameter.
	 * Intended to be used for copying purposes.
	 * 
	 * @param attrStrSet
	 * 
	 * @see TreeSet#TreeSet(Collection coll)
	 */
	public AttributeStringSet( AttributeStringSet attrStrSet ) {
		super( attrStrSet );
	}
	
	/**
	 * Constructor taking a collection of Attributes
	 * 
	 * @param attrStrs
	 * 
	 * @see TreeSet#TreeSet(Collection coll)
	 */
	public AttributeStringSet( Collection<String> attrStrs ) {
		super( attrStrs );
	}
	
	/**
	 * Default constructor
	 * 
	 * @see TreeSet#TreeSet()
	 */
	public AttributeStringSet() {
		super();
	}
}
