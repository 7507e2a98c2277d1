package de.tellevex.dbnormalizer.core;

/**
 * Enumeration describing the different 
 * normal forms that may or may not have been 
 * broken by a relational schema. 
 * <strong>Caution</strong>: always use only the 
 * static instances of NormalForm, because
 * they represent unmutable typesafe enums.
 * <strong>Achtung</strong>: Wenn neue Elemente dieser 
 * Enumeration hinzugefuegt werden, an allen Code-Stellen, 
 * wo eine Fallunterscheidung dieser Enumeration vorgenommen
 * wird, die switch-Anweisung ebenfalls anpassen!
 * 
 *
 */
public enum NormalForm {
	/**
	 * Enumeration value for the first normal form.
	 */
	NF1 {
		// The display labels differ from the constant names, so parsing must use valueOf on the
		// name, not on these strings.
		public String toString() {
			return "1NF";
		}
	},
	/**
	 * Enumeration value for the second normal form.
	 */
	NF2 {
		public String toString() {
			return "2NF";
		}
	},
	/**
	 * Enumeration value for the third normal form.
	 */
	NF3 {
		public String toString() {
			return "3NF";
		}
	},
	
	/**
	 * Enumeration value for the Boyce-Codd normal form.
	 */
	BCNF {
		public String toString() {
			return "BCNF";
		}
	}
}
