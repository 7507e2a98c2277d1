package de.tellevex.dbnormalizer.core.configuration;

import de.tellevex.dbnormalizer.core.DBConfig;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class contains the session configuration as it is read from / written to an XML file.
 */
public class SessionConfig {

	/**
	 * The {@link DBConfig} which stores the database parameters specified by the user.
	 */
	private DBConfig dbConfig = null;

	/**
	 * An absolute URI file name specification of the XML file that contains the configuration that is
	 * read or written.
	 */
	private String configFileName = null;

	/**
	 * A collection which stores the {@link TableContainerConfig}s that are obtained from the parsed
	 * XML file.
	 */
	private Collection<TableContainerConfig> tableContainerConfigs = new ArrayList<TableContainerConfig>();

	/**
	 * Constructs a new {@code SessionConfig}.
	 * 
	 * @param configFileName
	 *            the file name specification of the XML file that contains the configuration that is
	 *            read or written.
	 */
	public SessionConfig(String configFileName) {
		// The reader passes an absolute file URI here, and the writer writes to whatever is
		// stored.
		this.configFileName = configFileName;
	}

	/**
	 * Returns the file name specification of the XML file that contains the configuration that is
	 * read or written.
	 */
	public String getConfigFileName() {
		return configFileName;
	}

	/**
	 * Sets the file name specification of the XML file that contains the configuration that is read
	 * or written.
	 */
	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	/**
	 * Returns the {@link DBConfig} which contains the database parameters specified by the user.
	 */
	public DBConfig getDbConfig() {
		return dbConfig;
	}

	/**
	 * Sets the {@link DBConfig} which contains the database parameters specified by the user.
	 */
	public void setDbConfig(DBConfig dbConfig) {
		this.dbConfig = dbConfig;
	}

	/**
	 * Returns the {@link TableContainerConfig}s that are contained in the configuration read from the
	 * XML file or that are written to the XML file.
	 */
	public Collection<TableContainerConfig> getTableContainerConfigs() {
		return tableContainerConfigs;
	}

	/**
	 * Sets the {@link TableContainerConfig}s that are contained in the configuration read from the XML
	 * file or that are written to the XML file.
	 */
	public void setTableContainerConfigs(Collection<TableContainerConfig> tableContainerConfigs) {
		// The collection is stored without copying, so later changes made by the caller show
		// through here.
		this.tableContainerConfigs = tableContainerConfigs;
	}
}
