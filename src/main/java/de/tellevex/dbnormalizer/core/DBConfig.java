package de.tellevex.dbnormalizer.core;

/**
 * The database parameters of a session: JDBC URL, user, password and the
 * driver class with the jar file it is loaded from.
 *
 */
public class DBConfig {

	private String dbURL = null;
	private String username = null;
	private String password = null;
	private String driverClassName = null;
	private String driverFileName = null;

	/**
	 * The values are stored unchecked. A wrong driver file or URL only shows when a session is
	 * opened with this config, which the tests expect to fail.
	 */
	public DBConfig(String dbURL, String username, String password,
			String driverClassName, String driverFileName) {
		this.dbURL = dbURL;
		this.username = username;
		this.password = password;
		this.driverClassName = driverClassName;
		this.driverFileName = driverFileName;
	}

	public String getDbURL() {
		return dbURL;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public String getDriverFileName() {
		return driverFileName;
	}
}
