package de.tellevex.dbnormalizer.core.configuration;

import de.tellevex.dbnormalizer.core.TableContainer;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class represents the configuration of a table container (schema,
 * catalog or none) with its tables.
 */
public class TableContainerConfig {

	/**
	 * The table container.
	 */
	private TableContainer tableContainer = null;

	/**
	 * A collection which stores the {@link TableConfig}s of the container.
	 */
	private Collection<TableConfig> tableConfigs = new ArrayList<TableConfig>();

	/**
	 * Constructs a new {@code TableContainerConfig} for the given container.
	 */
	public TableContainerConfig(TableContainer tableContainer) {
		// The container is stored as given. Its type may be schema, catalog or none.
		this.tableContainer = tableContainer;
	}

	/**
	 * Returns the table container.
	 */
	public TableContainer getTableContainer() {
		return tableContainer;
	}

	/**
	 * Returns the {@link TableConfig}s of the container.
	 */
	public Collection<TableConfig> getTableConfigs() {
		// Returns the live collection, which starts empty and not null. Adding to it changes this
		// configuration, while the setter replaces it.
		return tableConfigs;
	}

	/**
	 * Sets the {@link TableConfig}s of the container.
	 */
	public void setTableConfigs(Collection<TableConfig> tableConfigs) {
		this.tableConfigs = tableConfigs;
	}
}
