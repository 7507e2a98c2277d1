package de.tellevex.dbnormalizer.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of {@link PK primary keys} and {@link CandKey candidate keys}:
 * a name and the list of key attributes.
 *
 */
public abstract class Key extends AbstractDBItem {

	private List<String> attributes = new ArrayList<String>();

	/**
	 * Returns the live list. Its order is the column order of a generated PRIMARY KEY clause.
	 */
	public List<String> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<String> attributes) {
		this.attributes = attributes;
	}
}
