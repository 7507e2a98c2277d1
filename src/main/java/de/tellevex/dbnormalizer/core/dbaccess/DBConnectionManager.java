package de.tellevex.dbnormalizer.core.dbaccess;

import de.tellevex.dbnormalizer.core.DBConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;

import net.sourceforge.squirrel_sql.client.gui.db.SQLAlias;
import net.sourceforge.squirrel_sql.client.util.IdentifierFactory;
import net.sourceforge.squirrel_sql.fw.id.IIdentifierFactory;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;
import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;
import net.sourceforge.squirrel_sql.fw.sql.SQLConnection;
import net.sourceforge.squirrel_sql.fw.sql.SQLDriver;
import net.sourceforge.squirrel_sql.fw.sql.SQLDriverManager;

/**
 * Manages DB connections (singleton-pattern).
 */
public final class DBConnectionManager {

	/**
	 * Keyed by session name; adding a second connection under the same name replaces the map entry
	 * without closing the earlier connection.
	 */
	private HashMap<String, SQLConnection> connections = new HashMap<String, SQLConnection>();

	private static DBConnectionManager INSTANCE = null;

	private DBConnectionManager() {
		// singleton
	}

	/**
	 * @return singleton instance.
	 */
	public static DBConnectionManager getInstance() {
		// Lazy creation without synchronization: two threads calling this at the same time can
		// each create an instance, each with its own connection map.
		if (INSTANCE == null) {
			INSTANCE = new DBConnectionManager();
		}
		return INSTANCE;
	}

	/**
	 * Creates and adds a database connection.
	 * 
	 * @param sessionName
	 *            unique name of the session.
	 * @param dbConfig
	 *            the configuration for the DB connection.
	 * @return the created connection.
	 * @throws DBException
	 */
	public SQLConnection createAndAddConnection(String sessionName, DBConfig dbConfig) throws DBException {
		SQLConnection sqlConnection = null;

		// TODO check for validity during validation of the
		// configuration.xml file
		File file = new File(dbConfig.getDriverFileName());

		// Checked before any alias or driver objects are built, so a missing driver jar fails
		// early with a message that names the file.
		if (!file.exists()) {
			throw new DBException("The driver file name '" + dbConfig.getDriverFileName() + "' does not exist.");
		}

		IIdentifierFactory idFactory = IdentifierFactory.getInstance();

		ISQLAlias sqlAlias = new SQLAlias(idFactory.createIdentifier());

		// no additional driver properties
		sqlAlias.setDriverProperties(null);

		try {
			sqlAlias.setName(sessionName);
			sqlAlias.setUrl(dbConfig.getDbURL());
			sqlAlias.setUserName(dbConfig.getUsername());
			sqlAlias.setPassword(dbConfig.getPassword());
			ISQLDriver sqlDriver = new SQLDriver(idFactory.createIdentifier());
			// The driver is loaded from the configured jar file rather than from the application
			// classpath.
			sqlDriver.setJarFileNames(new String[] { dbConfig.getDriverFileName() });
			sqlDriver.setDriverClassName(dbConfig.getDriverClassName());
			sqlDriver.setName(dbConfig.getDriverClassName());
			// A fresh driver manager is created for each connection, so drivers are registered per
			// call and not shared between sessions.
			SQLDriverManager sqlDriverManager = new SQLDriverManager();

			sqlDriverManager.registerSQLDriver(sqlDriver);
			// Credentials are passed here as well as being stored on the alias above.
			sqlConnection = (SQLConnection) sqlDriverManager.getConnection(sqlDriver, sqlAlias, dbConfig.getUsername(), dbConfig
					.getPassword());

		} catch (Exception e) {
			// Every failure while building or opening the connection, checked or unchecked, is
			// wrapped so that callers only have to handle DBException.
			throw new DBException(e);
		}
		// Reached only after the connection opened; on failure the map stays unchanged.
		connections.put(sessionName, sqlConnection);
		return sqlConnection;
	}

	/**
	 * Returns the connection for the specified session name.
	 * 
	 * @param sessionName
	 *            unique name of the session.
	 * @return the connection or <code>null</code>, if no connection with the
	 *         specified session name was found.
	 */
	public SQLConnection getConnection(String sessionName) {
		return connections.get(sessionName);
	}

	/**
	 * Removes the connection for the specified session name.
	 * 
	 * @param sessionName
	 *            unique name of the session.
	 * @throws DBException
	 */
	public void removeConnection(String sessionName) throws DBException {
		// Removed before closing, so even when close throws, the session name is no longer
		// registered.
		SQLConnection connection = connections.remove(sessionName);
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new DBException(e);
			}
		}
	}
}
