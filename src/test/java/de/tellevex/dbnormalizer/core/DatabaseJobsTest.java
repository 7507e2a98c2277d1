/*
 * Integration tests against PostgreSQL. setUp builds the dbn_jobs schema: dept, emp with a
 * cascading FK to dept, and an empty table. It opens one session that every test shares and
 * tearDown closes. The tests read tables and containers from the meta data, check FDs by SQL,
 * refuse bad connection settings and load a session file. The last test runs the 3NF synthesis
 * script on the database and checks data, types, keys and constraints. query flattens result rows
 * into a string for comparison, and fd builds an FD from comma-separated attribute lists.
 */
package de.tellevex.dbnormalizer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tellevex.dbnormalizer.core.algorithms.FDChecker;
import de.tellevex.dbnormalizer.core.dbaccess.DBException;
import de.tellevex.dbnormalizer.core.dbaccess.DatabaseMetadataUtil;

import de.tellevex.dbnormalizer.core.algorithms.FDAlgorithms;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationProposal;
import de.tellevex.dbnormalizer.core.algorithms.ThreeNFSynthesisAlgorithmKemper;
import de.tellevex.dbnormalizer.core.configuration.ConfigurationReader;
import de.tellevex.dbnormalizer.core.configuration.SessionConfig;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Database session, tables read from the meta data and FD checks against PostgreSQL.
 */
public class DatabaseJobsTest {

	private static DBNormalizerSession session;

	/**
	 * A new folder for each test, deleted afterwards. It holds the session file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		// Dropping with CASCADE first makes a rerun start from a clean schema, even after a failed
		// run.
		TestDatabase.execute("DROP SCHEMA IF EXISTS dbn_jobs CASCADE", "CREATE SCHEMA dbn_jobs",
				"CREATE TABLE dbn_jobs.dept (dno INTEGER PRIMARY KEY, dname VARCHAR(20) NOT NULL)",
				"CREATE TABLE dbn_jobs.emp (eno INTEGER, ename VARCHAR(30), dno INTEGER, salary NUMERIC(8, 2),"
						+ " PRIMARY KEY (eno), FOREIGN KEY (dno) REFERENCES dbn_jobs.dept (dno) ON DELETE CASCADE)",
				"CREATE TABLE dbn_jobs.empty (a INTEGER, b INTEGER)");
		TestDatabase.update("INSERT INTO dbn_jobs.dept (dno, dname) VALUES (?, ?), (?, ?)", 1, "Sales", 2, "Research");
		// Ann appears with dno 1 and with dno 2, so ename -> dno is broken. eno is unique, so eno
		// -> ename holds.
		TestDatabase.update("INSERT INTO dbn_jobs.emp (eno, ename, dno, salary) VALUES (?, ?, ?, ?), (?, ?, ?, ?),"
				+ " (?, ?, ?, ?)", 1, "Ann", 1, 100, 2, "Ann", 2, 200, 3, "Bob", 1, 100);
		session = new DBNormalizerSession(TestDatabase.dbConfig());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		session.closeSession();
	}

	@Test
	public void tableReadFromMetadataHasColumnsKeysAndForeignKeys() throws Exception {
		Table emp = DatabaseMetadataUtil.getTableInfo(session, null, "dbn_jobs", "emp", true);

		assertTrue(emp.isDbTable());
		assertEquals("dbn_jobs.emp", emp.getQualifiedName());
		// Containers compare by name and type.
		assertEquals(new TableContainer("dbn_jobs", TableContainerType.SCHEMA), emp.getContainer());
		assertEquals(new AttributeStringSet(Arrays.asList("dno", "eno", "ename", "salary")), emp.getAttributes());
		assertEquals(Arrays.asList("eno"), emp.getDbPK().getAttributes());
		TableColumn salary = emp.getColumnInfo("salary");
		// precision 8 arrives as the column size and scale 2 as the decimal digits.
		assertEquals("numeric", salary.getTypeName());
		assertEquals(8, salary.getColumnSize());
		assertEquals(2, salary.getDecimalDigits());
		assertTrue(salary.isNullable());
		// eno is the primary key, so it is reported as not nullable even though the DDL does not
		// say NOT NULL.
		assertEquals(false, emp.getColumnInfo("eno").isNullable());

		assertEquals(1, emp.getImportedKeys().size());
		FK fk = emp.getImportedKeys().get(0);
		assertEquals("dept", fk.getPkTableName());
		assertEquals(Arrays.asList("dno"), fk.getFkColumnNames());
		// The DDL's ON DELETE CASCADE must come back as the JDBC cascade code.
		assertEquals(DatabaseMetaData.importedKeyCascade, fk.getDeleteRule());

		Table dept = DatabaseMetadataUtil.getTableInfo(session, null, "dbn_jobs", "dept", true);
		// The same FK, seen from the referenced side.
		assertEquals(1, dept.getExportedKeys().size());
		assertEquals("emp", dept.getExportedKeys().get(0).getFkTableName());
	}

	@Test
	public void containersAndTablesOfTheDatabaseAreListed() throws Exception {
		Collection<TableContainer> containers = DatabaseMetadataUtil.getTableContainers(session);
		TableContainer schema = new TableContainer("dbn_jobs", TableContainerType.SCHEMA);
		assertTrue(containers.contains(schema));
		// Three tables: dept, emp and empty. Tables of dbn_split sit in another schema and are not
		// counted.
		assertEquals(3, DatabaseMetadataUtil.getTableInfos(session, schema, false).size());
	}

	@Test
	public void checkFDGivesSatisfiedNotSatisfiedAndNoData() throws Exception {
		FDChecker checker = new FDChecker(session.getConnection());
		// NO_DATA applies to the empty table, where no rows can confirm or refute the FD.
		assertEquals(FDCheckState.SATISFIED, checker.checkFD("dbn_jobs.emp", fd("eno", "ename")));
		assertEquals(FDCheckState.NOT_SATISFIED, checker.checkFD("dbn_jobs.emp", fd("ename", "dno")));
		assertEquals(FDCheckState.NO_DATA, checker.checkFD("dbn_jobs.empty", fd("a", "b")));
	}

	@Test
	public void checkFDOnAMissingColumnThrowsDBException() throws Exception {
		try {
			// The unknown column makes the check's SQL fail. This must surface as a DBException.
			new FDChecker(session.getConnection()).checkFD("dbn_jobs.emp", fd("nope", "ename"));
			fail();
		} catch (DBException expected) {
		}
	}

	@Test
	public void wrongDriverFileOrUrlIsRefused() throws Exception {
		DBConfig good = TestDatabase.dbConfig();
		// One config names a missing driver jar and the other an unknown database. Each must make
		// the session constructor throw a DBException.
		DBConfig[] bad = {
				new DBConfig(good.getDbURL(), good.getUsername(), good.getPassword(), good.getDriverClassName(), "/no/such/driver.jar"),
				new DBConfig("jdbc:postgresql://localhost:5432/no_such_db", good.getUsername(), good.getPassword(),
						good.getDriverClassName(), good.getDriverFileName()) };
		for (DBConfig config : bad) {
			try {
				new DBNormalizerSession(config);
				fail();
			} catch (DBException expected) {
			}
		}
	}

	@Test
	public void dbSessionFileReadsItsTablesFromTheDatabaseAndSkipsMissingOnes() throws Exception {
		File file = folder.newFile("db.xml");
		DBConfig config = TestDatabase.dbConfig();
		// The file lists no attributes for emp and names a table 'nope' that does not exist in the
		// database.
		Files.write(file.toPath(), ("<configuration><dbConfig><dbUrl>" + config.getDbURL() + "</dbUrl><username>"
				+ config.getUsername() + "</username><password>" + config.getPassword() + "</password><driverClassName>"
				+ config.getDriverClassName() + "</driverClassName><driverFileName>" + config.getDriverFileName()
				+ "</driverFileName></dbConfig><schema name='dbn_jobs'><tableInfo><table name='emp'><fds><fd><lhs>"
				+ "<attribute>eno</attribute></lhs><rhs><attribute>ename</attribute></rhs></fd></fds></table>"
				+ "<table name='nope'/></tableInfo></schema></configuration>").getBytes("UTF-8"));

		SessionConfig sessionConfig = new ConfigurationReader(file.getAbsolutePath()).read();
		DBNormalizerSession opened = new DBNormalizerSession(sessionConfig.getDbConfig());
		// The session is closed before its tables are read, so the tables must stay available
		// after closeSession.
		opened.addTableInformation(sessionConfig.getTableContainerConfigs());
		opened.closeSession();

		Set<Table> tables = opened.getTables2Normalize(new TableContainer("dbn_jobs", TableContainerType.SCHEMA));
		// 'nope' was skipped, leaving only emp.
		assertEquals(1, tables.size());
		Table emp = tables.iterator().next();
		assertEquals("dbn_jobs.emp", emp.getQualifiedName());
		// All four columns come from the database, since the file names none.
		assertEquals(4, emp.getAttributes().size());
		// The one FD comes from the file.
		assertEquals("[[eno] -> [ename]]", emp.getFDs().toString());
	}

	/** The normalization script of a database table, run on the database. */
	@Test
	public void normalizationScriptSplitsTheTableOnTheDatabase() throws Exception {
		// task references staff with ON UPDATE CASCADE. The script must therefore drop that
		// constraint before dropping staff, then add it again against the new table.
		TestDatabase.execute("DROP SCHEMA IF EXISTS dbn_split CASCADE", "CREATE SCHEMA dbn_split",
				"CREATE TABLE dbn_split.staff (sno INTEGER PRIMARY KEY, sname TEXT NOT NULL, dno INTEGER,"
						+ " dname VARCHAR(20), budget NUMERIC(10, 2), rate NUMERIC)",
				"CREATE TABLE dbn_split.task (tno INTEGER PRIMARY KEY, sno INTEGER REFERENCES dbn_split.staff (sno)"
						+ " ON UPDATE CASCADE)");
		// Ann and Bob share dno 10 with equal dependent values, so SELECT DISTINCT merges them
		// into one row of the dno table.
		TestDatabase.update("INSERT INTO dbn_split.staff (sno, sname, dno, dname, budget, rate) VALUES (?, ?, ?, ?, ?, ?),"
				+ " (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)", 1, "Ann", 10, "Sales", new BigDecimal("5.5"), new BigDecimal("0.125"),
				2, "Bob", 10, "Sales", new BigDecimal("5.5"), new BigDecimal("0.125"), 3, "Cy", 20, "Research",
				new BigDecimal("7.25"), new BigDecimal("3"));
		TestDatabase.update("INSERT INTO dbn_split.task (tno, sno) VALUES (?, ?), (?, ?)", 100, 1, 101, 3);
		Table staff = DatabaseMetadataUtil.getTableInfo(session, null, "dbn_split", "staff", true);
		staff.getFDs().add(fd("sno", "sname,dno"));
		staff.getFDs().add(fd("dno", "dname,budget,rate"));
		// normalize reads the minimal cover from the table, so it must be set first.
		staff.setFDMinCover(FDAlgorithms.calculateMinCover(staff.getFDs()));
		FDAlgorithms.setKeysForTable(staff, null);

		// There is one set per FD: {sno, sname, dno} and {dno, dname, budget, rate}. The first
		// holds the key sno and neither set contains the other, so two tables result. The
		// assertions expect staff_1 to hold dno and staff_2 to hold sno.
		NormalizationProposal proposal = new ThreeNFSynthesisAlgorithmKemper().normalize(staff);
		// Creates and fills both tables, drops task's FK and staff, then adds the new FKs.
		TestDatabase.execute(proposal.getSqlScript());

		// Three staff rows collapse to two. Budget keeps scale 2 (5.50), and the rate values come
		// through unchanged.
		assertEquals("[10, Sales, 5.50, 0.125][20, Research, 7.25, 3]",
				query("SELECT dno, dname, budget, rate FROM dbn_split.staff_1 ORDER BY dno"));
		assertEquals("[1, 10, Ann][2, 10, Bob][3, 20, Cy]", query("SELECT sno, dno, sname FROM dbn_split.staff_2 ORDER BY sno"));
		assertEquals("[0]", query("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?"
				+ " AND table_name = ?", "dbn_split", "staff"));
		// dname keeps VARCHAR(20).
		assertEquals("[character varying, 20]", query("SELECT data_type, character_maximum_length FROM"
				+ " information_schema.columns WHERE table_schema = ? AND column_name = ?", "dbn_split", "dname"));
		assertEquals("[sno]", query("SELECT a.attname FROM pg_index i JOIN pg_attribute a ON a.attrelid = i.indrelid"
				+ " AND a.attnum = ANY(i.indkey) WHERE i.indisprimary AND i.indrelid = CAST(? AS regclass)",
				"dbn_split.staff_2"));
		// These inserts must fail. A dno of 99 is absent from staff_1. A task sno of 9 is absent
		// from staff_2. dno 10 duplicates the primary key of staff_1.
		Object[][] refused = { { "INSERT INTO dbn_split.staff_2 (sno, sname, dno) VALUES (?, ?, ?)", 9, "Dan", 99 },
				{ "INSERT INTO dbn_split.task (tno, sno) VALUES (?, ?)", 102, 9 },
				{ "INSERT INTO dbn_split.staff_1 (dno, dname) VALUES (?, ?)", 10, "Dup" } };
		for (Object[] insert : refused) {
			try {
				// Strips the SQL from the array, leaving only the bind values.
				TestDatabase.update((String) insert[0], Arrays.copyOfRange(insert, 1, insert.length));
				fail((String) insert[0]);
			} catch (SQLException expected) {
			}
		}
		// The re-added FK from task kept ON UPDATE CASCADE, so task 100 follows sno 1 to 5.
		TestDatabase.update("UPDATE dbn_split.staff_2 SET sno = ? WHERE sno = ?", 5, 1);
		assertEquals("[100, 5][101, 3]", query("SELECT tno, sno FROM dbn_split.task ORDER BY tno"));
	}

	/**
	 * Binds the values to parameters 1..n and appends each row as a list's toString, with no
	 * separator. No rows gives an empty string. Closing the statement also closes the result set.
	 */
	private static String query(String sql, Object... values) throws SQLException {
		StringBuilder sb = new StringBuilder();
		try (PreparedStatement stmt = session.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				sb.append(row);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits on commas without trimming, so "sname,dno" gives two attributes, and any spaces would
	 * stay part of a name.
	 */
	static FD fd(String lhs, String rhs) {
		FD fd = new FD();
		fd.getLHS().addAll(Arrays.asList(lhs.split(",")));
		fd.getRHS().addAll(Arrays.asList(rhs.split(",")));
		return fd;
	}
}
