package de.tellevex.dbnormalizer.core;

/**
 * This class is used to represent functional dependencies.<br>
 * A functional dependency X -> Y on a table denotes that there must not be any
 * two tuples in the table having the same value on X but a different value
 * on Y simultaneously.
 * <p>This also means that within the table Y is uniquely determined by X.
 * 
 *
 */
public class FD extends AbstractDBItem implements Comparable<FD> {
	
	/**
	 * A new FD starts out UNCHECKED until it is checked against the data.
	 */
	private FDCheckState fdCheckState = FDCheckState.UNCHECKED;
	
	// Left-hand side of the functional dependency
	private AttributeStringSet LHS = new AttributeStringSet(); 
	// Right-hand side of the functional dependency
	private AttributeStringSet RHS = new AttributeStringSet(); 
	
	/**
	 * @return AttributeStringSet the left-hand side of the dependency
	 */
	public AttributeStringSet getLHS() {
		return LHS;
	}

	/**
	 * @param lhs {@link de.tellevex.dbnormalizer.core.AttributeStringSet AttributeStringSet} to be set
	 */
	public void setLHS(AttributeStringSet lhs) {
		LHS = lhs;
	}

	/**
	 * @return {@link de.tellevex.dbnormalizer.core.AttributeStringSet AttributeStringSet} the right-hand side of the dependency
	 */
	public AttributeStringSet getRHS() {
		return RHS;
	}

	/**
	 * @param rhs {@link de.tellevex.dbnormalizer.core.AttributeStringSet AttributeStringSet} to be set
	 */
	public void setRHS(AttributeStringSet rhs) {
		RHS = rhs;
	}

	/**
	 * Provides a string representation of the dependency.
	 * 
	 * @return String in the format <code>X -&gt; Y</code>, prefixed by the
	 * name if one is set
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		if (this.getName() != null) {
			strBuf.append(this.getName()).append(": ");
		}
		// The output depends on TreeSet.toString formatting, for example "[A, B] -> [C]";
		// compareTo relies on this exact text.
		strBuf.append(LHS.toString()).append(" -> ")
				.append(RHS.toString());
		return strBuf.toString();
	}

	/**
	 * {@link Comparable} implementation for functional dependencies.
	 * 
	 * Compares the string representations of both dependencies.
	 * @see #toString()
	 * @see Comparable
	 */
	public int compareTo( FD fd ) {
		// Ordering depends on the name prefix as well, so two FDs with the same sides but
		// different names are distinct. fd must not be null.
		return this.toString().compareTo(fd.toString());
	}
	
	/**
	 * Clones functional dependency from <code>this</code>.
	 * @return FD a new instance of FD having same attribute values
	 */
	public FD copy() {
		FD fd = new FD();
		fd.setName(this.getName());
		// The sides are copied so that changes to the copy do not affect this FD's sets.
		fd.setLHS(this.LHS.copy());
		fd.setRHS(this.RHS.copy());
		fd.setFdCheckState(this.fdCheckState);
		return fd;
	}

	/**
	 * @return the fdCheckState
	 */
	public FDCheckState getFdCheckState() {
		return fdCheckState;
	}

	/**
	 * @param fdCheckState the fdCheckState to set
	 */
	public void setFdCheckState(FDCheckState fdCheckState) {
		this.fdCheckState = fdCheckState;
	}
}
