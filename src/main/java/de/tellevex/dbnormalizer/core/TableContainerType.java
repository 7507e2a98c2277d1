package de.tellevex.dbnormalizer.core;

/**
 * Type safe enumeration that represents the type of a table
 * container, i.e., {@link de.tellevex.dbnormalizer.core.TableContainer Table container}.
 *
 */
public enum TableContainerType {
	/**
	 * Reordering these constants changes the sort order of TableContainer.
	 */
	SCHEMA {
		public String toString() {
			return "SCHEMA";
		}
	},
	CATALOG {
		public String toString() {
			return "CATALOG";
		}
	},
	/**
	 * This label matches TableContainer's placeholder name text.
	 */
	NONE {
		public String toString() {
			return "NO CONTAINER";
		}
	};

}
