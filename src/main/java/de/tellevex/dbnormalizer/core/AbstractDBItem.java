package de.tellevex.dbnormalizer.core;

/**
 * Base class of all named database items (tables, containers, keys, FDs,
 * columns). The trees and the log show an item by its name.
 *
 */
public abstract class AbstractDBItem {

	private String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null until setName is called, and the trees and the log show this text.
	 */
	public String toString() {
		return name;
	}
}
