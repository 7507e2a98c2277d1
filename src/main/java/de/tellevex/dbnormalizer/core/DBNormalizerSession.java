package de.tellevex.dbnormalizer.core;

import de.tellevex.dbnormalizer.core.configuration.AttributeSetConfig;
import de.tellevex.dbnormalizer.core.configuration.FDConfig;
import de.tellevex.dbnormalizer.core.configuration.SessionConfig;
import de.tellevex.dbnormalizer.core.configuration.TableConfig;
import de.tellevex.dbnormalizer.core.configuration.TableContainerConfig;
import de.tellevex.dbnormalizer.core.dbaccess.DBConnectionManager;
import de.tellevex.dbnormalizer.core.dbaccess.DBException;
import de.tellevex.dbnormalizer.core.dbaccess.DatabaseMetadataUtil;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sourceforge.squirrel_sql.fw.sql.SQLConnection;

/**
 * The class DBNormalizerSession implements the abstract data type of a session.
 * Each session is identified by a name.<br>
 * The main use of this class is to encapsulate settings and informations
 * that were given by the user. This includes mainly the
 * database configuration, but also the name
 * of the session, a list of {@link de.tellevex.dbnormalizer.core.TableContainer TableContainer} objects
 * that this session was configured to work on and possible further configuration.
 * <br>
 * The session is identified by it's name by a special instance of 
 * {@link DBConnectionManager}.
 * <p>Notice: A previously started session should ever be finished by
 * calling {@link #closeSession()}
 *
 */
public class DBNormalizerSession {
	
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(DBNormalizerSession.class);

	/**
	 * The name defaults to the creation time in milliseconds; it also keys the connection in
	 * DBConnectionManager, so two sessions created in the same millisecond would share a key.
	 */
	private String sessionName = Long.toString(System.currentTimeMillis());
	private DBConfig dbConfig = null;
	private SQLConnection sqlConnection = null;
	/**
	 * This is a TreeMap, so TableContainer.compareTo defines both the key order and key identity,
	 * and the inner sets rely on Table.compareTo.
	 */
	private TreeMap<TableContainer, Set<Table>> tables2normalize = new TreeMap<TableContainer, Set<Table>>();

	/**
	 * Class default constructor.
	 * <p>Creates a new session with dbConfig set to <code>null</code>.
	 * 
	 * @see #DBNormalizerSession(DBConfig)
	 * @see #startSession()
	 * @see #closeSession()
	 */
	public DBNormalizerSession() {
		super();
	}

	/**
	 * Creates and starts a new session. The database configuration
	 * {@link #assignFrom(DBConfig) from the specified object} is assigned.
	 * <p>This will actually open an SQL connection. See
	 * {@link #startSession()} for more information about this behaviour.
	 * 
	 * @param dbConfig the parameters for the new database session to be started
	 * @throws DBException if an exception was thrown by DBNormalizer's DBConnectionManager
	 * @see #startSession()
	 * @see #closeSession()
	 */
	public DBNormalizerSession( DBConfig dbConfig ) throws DBException {
		this();
		// This opens the SQL connection immediately, so a failure surfaces from the constructor as
		// a DBException.
		this.assignFrom(dbConfig);
	}

	/**
	 * Adds table informations about tables to be normalized, i.e. containing
	 * names of those tables and their based relational schemata.<br>If this is
	 * model data without DB connection, the relational schemata must be defined
	 * by the argument, otherwise they can be fetched from the DB.
	 * <br>The table informations are put together in TableContainers with known
	 * type of table container (schema, catalog, none).
	 * 
	 * @param tableContainerConfigs table informations about tables to be normalized
	 */
	public void addTableInformation(Collection<TableContainerConfig> tableContainerConfigs) {
		this.createTables2normalizeFromConfig(tableContainerConfigs);
	}

	/**
	 * Assigns the given database configuration to this session and
	 * {@link #startSession() starts the session}.
	 * 
	 * @param dbConfig the database parameters
	 * @throws DBException if an exception was thrown by DBNormalizer's DBConnectionManager
	 */
	private void assignFrom( DBConfig dbConfig ) throws DBException {
		this.dbConfig = dbConfig;
		this.startSession();
	}

	/**
	 * This method takes the table names and relational schemata
	 * specified in the given {@link TableContainerConfig} argument objects
	 * and adds them as Table objects to the tables that will be normalized.<br>
	 * The relational schemata can be loaded from the db or from config,
	 * depending on whether this is model data or data driven
	 * normalization.
	 * 
	 * @param tableContainerConfigs
	 */
	private void createTables2normalizeFromConfig( Collection<TableContainerConfig> tableContainerConfigs ) {
		// A null dbConfig selects model mode, where attributes come from the config instead of the
		// database.
		boolean loadFromDB = this.dbConfig != null;
		for ( TableContainerConfig tableContainerConfig : tableContainerConfigs ) {
			TableContainer tableContainer = tableContainerConfig.getTableContainer();
			for ( TableConfig tableConfig : tableContainerConfig.getTableConfigs() ) {
				this.createAndAddTable2Normalize(tableContainer, tableConfig, loadFromDB);
			}
		}
	}

	/**
	 * This method creates a {@link Table} from the specified
	 * {@link TableConfig} <code>tableConfig</code> and adds the created table
	 * as a "table to be normalized" to the specified argument
	 * <code>tableContainer</code>.
	 * <br>If <code>loadFromDB</code> is set, the table is loaded from the DB,
	 * otherwise its attributes are taken from the config.
	 * 
	 * @param tableContainer
	 * @param tableConfig
	 * @param loadFromDB
	 */
	private void createAndAddTable2Normalize( TableContainer tableContainer,
			TableConfig tableConfig, 
			boolean loadFromDB ) {
		Table emptytable = new Table();
		emptytable.setName(tableConfig.getName());
		// For NONE containers, both schema and catalog stay null, so the qualified name is the
		// bare table name.
		switch (tableContainer.getType()) {
		case SCHEMA:
			emptytable.setSchema(tableContainer.getName());
			break;
		case CATALOG:
			emptytable.setCatalog(tableContainer.getName());
			break;
		default:
			break;
		}
		emptytable.setContainer(tableContainer);
		Table table = null;

		/*
		 * Get TableInfo from DB or compile from config rather than DB,
		 * i.e. attributes and FDs are declared by the user.
		 */
		if ( ! loadFromDB ) {
			table = emptytable;
			AttributeStringSet attrs = new AttributeStringSet();
			for ( String attrName : tableConfig.getAttributeSetConfig().getAttributes() ) {
				attrs.add(attrName);
			}
			table.setAttributes(attrs);
		} else {
			// A table missing from the DB is only logged and skipped; the caller receives no
			// failure signal.
			table = this.findTableFromDB( emptytable );
			if ( table == null ) {
				logger.error( "Table with name " + emptytable.getQualifiedName()
						+ " was not found in DB" );
				return;
			}
		}


		/*
		 * For both DB and model case: create FDs. This will overwrite the FDs 
		 * that might have been loaded from DB.
		 */
		TreeSet<FD> fds = new TreeSet<FD>();
		// The FDs from the config replace any FDs the DB lookup set on the table.
		for ( FDConfig fdConfig : tableConfig.getFdConfigs() ) {
			AttributeStringSet lhs = new AttributeStringSet();
			for ( String attrName: fdConfig.getLhs().getAttributes() ) {
				lhs.add(attrName);
			}
			AttributeStringSet rhs = new AttributeStringSet();
			for ( String attrName : fdConfig.getRhs().getAttributes() ) {
				rhs.add(attrName);
			}
			FD fd = new FD();
			fd.setLHS(lhs);
			fd.setRHS(rhs);
			// The FDs go into a TreeSet ordered by FD.toString, so configs that yield identical
			// LHS -> RHS text collapse into one entry.
			fds.add(fd);
		}

		// Set FDs
		table.setFDs(fds);

		// Put table into list of tables to be normalized
		this.addTable2Normalize(tableContainer, table);
	}

	private Table findTableFromDB( Table table ) {
		Table foundTable = null;
		try {
			// SQL errors are logged and turned into null, which the caller then handles the same
			// way as a table that was not found.
			foundTable = 
				DatabaseMetadataUtil.getTableInfo(this, 
						table.getCatalog(), 
						table.getSchema(), table.getName(), true);
		} catch (SQLException e) {
			logger.error("Unexpected SQL Exception", e);
		}

		return foundTable;
	}

	/**
	 * Starts a session by request of this object's {@link #getDbConfig() dbConfig}.
	 * <p>If this session object's dbConfig property is <code>null</code>, no
	 * session is started. This allows the design with null value for dbConfig
	 * for model based normalization.
	 * 
	 * @throws DBException if an exception was thrown by DBNormalizer's DBConnectionManager
	 * @see #closeSession()
	 */
	public void startSession() throws DBException {
		if ( dbConfig != null ) {
			DBConnectionManager dbMgr = DBConnectionManager.getInstance();
			// The connection is registered under sessionName, and closeSession removes it using
			// that same key.
			sqlConnection = dbMgr.createAndAddConnection(sessionName, dbConfig);
		}
	}

	/**
	 * Closes a previously started session.
	 * <p>If this session has no dbConfig, nothing happens.
	 * <p>Otherwise the connection of this session is removed from the
	 * {@link DBConnectionManager} and {@link #sqlConnection} will be set to 
	 * <code>null</code>.
	 * 
	 * @throws DBException if an exception was thrown by DBNormalizer's DBConnectionManager
	 * @see #startSession()
	 */
	public void closeSession() throws DBException {
		if ( dbConfig != null ) {
			DBConnectionManager dbMgr = DBConnectionManager.getInstance();
			// In model mode with no dbConfig, nothing was registered, so nothing is removed.
			dbMgr.removeConnection( sessionName );
			sqlConnection = null;
		}
	}

	/**
	 * Retrieves the JDBC connection associated with this session.
	 * 
	 * @return Connection a JDBC connection or null if no connection has been
	 * opened for this session.
	 */
	public Connection getConnection() {
		Connection conn = null;
		if (sqlConnection != null) {
			conn = sqlConnection.getConnection();
		}
		return conn;
	}

	/**
	 * Simple getter.
	 * 
	 * @return DBConfig
	 */
	public DBConfig getDbConfig() {
		return dbConfig;
	}

	/**
	 * Gets the set of TableContainer objects that can be {@link #getTables2Normalize(TableContainer) queried} for
	 * tables to be normalized.
	 * 
	 * @return a Set of TableContainer objects
	 * @see #getTables2Normalize(TableContainer)
	 */
	public Set<TableContainer> getTableContainers2Normalize() {
		// This returns the live key set, so removals through it change the session.
		return this.tables2normalize.keySet();
	}

	/**
	 * Gets all tables to be normalized from the passed container.
	 * 
	 * @param tableContainer not <code>null</code>
	 * @return a Set of Table objects
	 */
	public Set<Table> getTables2Normalize(TableContainer tableContainer) {
		// The result is null for a container that was never added.
		return this.tables2normalize.get(tableContainer);
	}

	/**
	 * Adds the specified tableContainer, for which this DBNormalizerSession
	 * object will then hold tables to be normalized. The tables to be
	 * normalized still have to be added in a separate call, using the 
	 * {@link #addTable2Normalize(TableContainer, Table) special method}.
	 * 
	 * @param tableContainer not <code>null</code>
	 * @return boolean <code>true</code> if tableContainer was not already
	 * added before, <code>false</code> otherwise
	 */
	public boolean addTableContainer2Normalize(TableContainer tableContainer) {
		// The container is inserted only when absent, so its existing tables are never reset.
		boolean containerNotExists = ! tables2normalize.containsKey(tableContainer);
		if (containerNotExists) {
			tables2normalize.put(tableContainer, new TreeSet<Table>());
		}
		return containerNotExists;
	}

	/**
	 * Adds a single table as a member to the set of tables to be normalized,
	 * automatically adding the specified table container to this objects'
	 * table containers if necessary.
	 * 
	 * @param tableContainer
	 * @param table
	 * @return <code>true</code> if the table was not already added to
	 *         the table container, <code>false</code> otherwise
	 */
	public boolean addTable2Normalize(TableContainer tableContainer, Table table) {
		boolean containerNotExists = ! tables2normalize.containsKey(tableContainer);
		if (containerNotExists) {
			tables2normalize.put(tableContainer, new TreeSet<Table>());
		}
		// The return value is false when a table with the same qualified name is already present.
		boolean tableNotExists = tables2normalize.get(tableContainer).add(table);
		return tableNotExists;
	}

	/**
	 * Removes the associated container including all associated tables
	 * from the tables to be normalized.
	 * 
	 * @param tableContainer
	 */
	public void removeTableContainer2Normalize(TableContainer tableContainer) {
		this.tables2normalize.remove(tableContainer);
	}

	/**
	 * Creates a {@link SessionConfig} object describing this session's
	 * database configuration and tables to be normalized.
	 * 
	 * @param configFileName the name of the configuration file
	 * @return the created SessionConfig object
	 */
	public SessionConfig createSessionConfig(String configFileName) {
		SessionConfig sessionConfig = new SessionConfig(configFileName);
		sessionConfig.setDbConfig(dbConfig);
		Collection<TableContainerConfig> tableContainerConfigs = new ArrayList<TableContainerConfig>();
		for (TableContainer tableContainer : this.tables2normalize.keySet()) {
			TableContainerConfig tableContainerConfig = new TableContainerConfig(tableContainer);
			Collection<TableConfig> tableConfigs = new ArrayList<TableConfig>();
			for (Table table : this.tables2normalize.get(tableContainer)) {
				TableConfig tableConfig = new TableConfig();
				tableConfig.setName(table.getName());
				// Take this attributes only if they don't come from a DB
				if (dbConfig == null) {
					AttributeStringSet attributes = table.getAttributes();
					AttributeSetConfig attributeSetConfig = createAttributeSetConfig(attributes);
					tableConfig.setAttributeSetConfig(attributeSetConfig);
				}
				Collection<FDConfig> fdConfigs = new ArrayList<FDConfig>();
				for (FD fd : table.getFDs()) {
					FDConfig fdConfig = new FDConfig();
					AttributeSetConfig lhs = createAttributeSetConfig(fd.getLHS());
					fdConfig.setLhs(lhs);
					AttributeSetConfig rhs = createAttributeSetConfig(fd.getRHS());
					fdConfig.setRhs(rhs);
					fdConfigs.add(fdConfig);
				}
				tableConfig.setFdConfigs(fdConfigs);
				tableConfigs.add(tableConfig);
			}
			tableContainerConfig.setTableConfigs(tableConfigs);
			tableContainerConfigs.add(tableContainerConfig);
		}
		sessionConfig.setTableContainerConfigs(tableContainerConfigs);
		return sessionConfig;
	}

	private AttributeSetConfig createAttributeSetConfig(AttributeStringSet attributes) {
		AttributeSetConfig attributeSetConfig = new AttributeSetConfig();
		for (String attribute : attributes) {
			attributeSetConfig.getAttributes().add(attribute);
		}
		return attributeSetConfig;
	}

	/**
	 * @return the sqlConnection
	 */
	public SQLConnection getSqlConnection() {
		return sqlConnection;
	}

}
