package de.tellevex.dbnormalizer.core;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The PostgreSQL database of the tests. URL, user and password come from the environment
 * variables DBN_TEST_URL, DBN_TEST_USER and DBN_TEST_PASSWORD, which default to the database
 * that .ci/run creates on this machine.
 */
public final class TestDatabase {

	public static final String URL = env("DBN_TEST_URL", "jdbc:postgresql://localhost:5432/dbnormalizer_test");
	public static final String USER = env("DBN_TEST_USER", "dbnormalizer");
	public static final String PASSWORD = env("DBN_TEST_PASSWORD", "dbnormalizer");

	private TestDatabase() {
	}

	private static String env(String name, String defaultValue) {
		String value = System.getenv(name);
		return value == null ? defaultValue : value;
	}

	/** The DB config as the user enters it: the PostgreSQL driver jar from Maven's local repository. */
	public static DBConfig dbConfig() throws Exception {
		// The jar path is the place the driver class was loaded from, so it follows whichever
		// driver Maven put on the test classpath; toURI decodes escaped characters such as spaces.
		String jar = new File(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getAbsolutePath();
		return new DBConfig(URL, USER, PASSWORD, "org.postgresql.Driver", jar);
	}

	/** Runs one statement with the given values as parameters, on a connection of its own. */
	public static void update(String sql, Object... values) throws SQLException {
		// Each call opens and closes its own connection, so with JDBC's default auto-commit the
		// change is committed before the code under test looks.
		try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
				PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// JDBC parameter indexes start at 1.
				stmt.setObject(i + 1, values[i]);
			}
			stmt.executeUpdate();
		}
	}

	/** Runs the given statements, which hold no values, on a connection of its own. */
	public static void execute(String... sqls) throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD); Statement stmt = conn.createStatement()) {
			for (String sql : sqls) {
				stmt.execute(sql);
			}
		}
	}
}
