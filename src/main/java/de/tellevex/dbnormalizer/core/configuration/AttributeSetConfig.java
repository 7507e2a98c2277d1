package de.tellevex.dbnormalizer.core.configuration;

import java.util.Set;
import java.util.TreeSet;

/**
 * This class represents the configuration of a set of attributes (the
 * attributes of a table or a side of an FD).
 */
public class AttributeSetConfig {

	/**
	 * The attribute names.
	 */
	private Set<String> attributes = new TreeSet<String>();

	/**
	 * Returns the attribute names.
	 */
	public Set<String> getAttributes() {
		// Returns the live set, sorted by name while it is this TreeSet. A set given to
		// setAttributes replaces it and keeps its own order.
		return attributes;
	}

	/**
	 * Sets the attribute names.
	 */
	public void setAttributes(Set<String> attributes) {
		this.attributes = attributes;
	}
}
