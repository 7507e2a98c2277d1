package de.tellevex.dbnormalizer.core;

/**
 * Type safe enumeration of states representing the 
 * FD's check against its instance data.
 * 
 *
 */
public enum FDCheckState {
	/**
	 * These labels are display text; name() still returns the constant identifier.
	 */
	UNCHECKED {
		public String toString() {
			return "? (unchecked)";
		}
	},
	NO_DATA {
		public String toString() {
			return "? (no data)";
		}
	},
	SATISFIED {
		public String toString() {
			return "satisfied";
		}
	},
	NOT_SATISFIED {
		public String toString() {
			return "not satisfied";
		}
	}

}
