package de.tellevex.dbnormalizer.core;

/**
 * A table container represents the structure of a namespace 
 * that contains a set of tables. This can be a schema or
 * catalog, or as a special case, none of both. The type of
 * container is given by {@link de.tellevex.dbnormalizer.core.TableContainerType TableContainerType}.
 * <p>Attention, the constant NO_CONTAINER is especially 
 * defined for the case when no schema or catalog is defined.
 *
 */
public class TableContainer extends AbstractDBItem implements Comparable<TableContainer> {

	private TableContainerType type = null;
	private static final String NO_CONTAINER_NAME = "NO CONTAINER";
	/**
	 * This is the only valid NONE container, because the constructor rejects any other name for
	 * type NONE.
	 */
	public static final TableContainer NO_CONTAINER = new TableContainer(NO_CONTAINER_NAME, 
			TableContainerType.NONE);
	
	/**
	 * Single constructor, that takes the name and the type as arguments.
	 * As a special case, if the type is NONE, the name must be the one of
	 * the constant NO_CONTAINER.
	 * @param name must not be null
	 * @param type must not be null
	 */
	public TableContainer(String name, TableContainerType type) {
		if(name == null || type == null) {
			throw new IllegalArgumentException("Both the name and type argument must not be null");
		}
		// This check compares against the name constant, so creating a fresh instance named "NO
		// CONTAINER" with type NONE is still allowed and equals NO_CONTAINER.
		if (type.equals(TableContainerType.NONE) 
				&& ! NO_CONTAINER_NAME.equals(name)) {
			throw new IllegalArgumentException("You must not specify a name for TableContainer of type NONE. Please use the constant NO_CONTAINER instead.");
		}
		this.setName(name);
		this.type = type;
	}

	public TableContainerType getType() {
		return type;
	}
	
	
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TableContainer)) {
			return false;
		} else {
			TableContainer container = (TableContainer)o;
			if (this.getName().equals(container.getName())
					&& this.getType().equals(container.getType())) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		String name = this.getName();
		// The placeholder name is hidden, so NO_CONTAINER prints as "(NO CONTAINER)".
		if ( name != null && ! NO_CONTAINER_NAME.equals(name) ) {
			strBuf.append(name).append(" ");
		}
		if ( type != null ) {
			strBuf.append("(").append(type.toString()).append(")");
		}
		
		return strBuf.toString();
	}
	
	public int compareTo( TableContainer tableContainer ) {
		if ( tableContainer == null ) {
			throw new IllegalArgumentException( "TableContainer used for comparison must not be null" );
		}
		if ( this.getType() == null || tableContainer.getType() == null ) {
			throw new IllegalStateException( "TableContainer must have a type to be compared" );
		}
		
		// Containers sort first by enum declaration order, which is SCHEMA, CATALOG, NONE, and
		// then by name.
		int comp = this.getType().compareTo(tableContainer.getType());
		
		if ( comp == 0 ) { 
			comp = this.getName().compareTo(tableContainer.getName());
		}
		return comp;
	}
	
}
