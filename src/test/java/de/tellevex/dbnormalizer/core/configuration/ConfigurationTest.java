/*
 * Checks three things. A model session written to XML by ConfigurationWriter reads back through
 * ConfigurationReader with the same containers, tables, attributes and FDs. The reader refuses
 * invalid files with a ConfigurationException. Output in the TANE format becomes a SessionConfig.
 * Sessions are compared through describe, which prints every container, table name, attribute set
 * and FD set in iteration order, so a difference in order also fails the comparison.
 */
package de.tellevex.dbnormalizer.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.DBConfig;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save, Open and Open TANE output.
 */
public class ConfigurationTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedModelSessionOpensWithItsContainersTablesAttributesAndFDs() throws Exception {
		DBNormalizerSession session = new DBNormalizerSession();
		// The three containers are a schema, a catalog and no container; T2 has no FD, because lhs
		// is null.
		addTable(session, new TableContainer("s1", TableContainerType.SCHEMA), "T1", "A,B", "A", "B");
		addTable(session, new TableContainer("c1", TableContainerType.CATALOG), "T2", "X", null, null);
		addTable(session, TableContainer.NO_CONTAINER, "T3", "P,Q,R", "P", "Q,R");
		String fileName = new File(folder.getRoot(), "session.xml").getAbsolutePath();

		new ConfigurationWriter(session.createSessionConfig(fileName)).write();
		SessionConfig config = new ConfigurationReader(fileName).read();
		DBNormalizerSession opened = new DBNormalizerSession();
		// Only the container configs are taken over into the new session.
		opened.addTableInformation(config.getTableContainerConfigs());

		// A model session writes no DB config.
		assertNull(config.getDbConfig());
		assertEquals(describe(session), describe(opened));
		// Containers come back in the order they were added.
		assertEquals("[s1 (SCHEMA), c1 (CATALOG), (NO CONTAINER)]", opened.getTableContainers2Normalize().toString());
		// a session read from a file is written back to the same file (a file: URI)
		new ConfigurationWriter(opened.createSessionConfig(config.getConfigFileName())).write();
		// The rewritten file must still describe the original session.
		assertEquals(describe(session), describe(read(fileName)));
	}

	@Test
	public void fileBreakingTheSchemaOrListingAttributesBesideADBConfigIsRefused() throws Exception {
		// The first file holds a table element with no name and nothing else; the second lists
		// attributes in a file that also has a DB config.
		String[] invalid = { "<configuration><tableInfo><table/></tableInfo></configuration>",
				"<configuration><dbConfig><dbUrl>u</dbUrl><driverClassName>d</driverClassName>"
						+ "<driverFileName>f</driverFileName></dbConfig><schema name='s'><tableInfo><table name='t'>"
						+ "<attributes><attribute>a</attribute></attributes></table></tableInfo></schema></configuration>" };
		for (String xml : invalid) {
			File file = folder.newFile();
			Files.write(file.toPath(), xml.getBytes("UTF-8"));
			try {
				new ConfigurationReader(file.getAbsolutePath()).read();
				// fail is reached only if read returns, so any file read without a
				// ConfigurationException breaks the test, with the XML as its message.
				fail(xml);
			} catch (ConfigurationException expected) {
			}
		}
	}

	@Test
	public void taneOutputIsReadIntoASessionConfigWithItsFDs() throws Exception {
		File file = folder.newFile("tane.xml");
		// Besides the schema, the file carries an XML declaration, a stylesheet instruction, an FD
		// comment and a time element, all of which the TANE reader has to get past.
		Files.write(file.toPath(), ("<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"transform.xsl\"?>\n"
				+ "<configuration><dbConfig><dbUrl>jdbc:postgresql://localhost/db</dbUrl><username>u</username>"
				+ "<driverClassName>org.postgresql.Driver</driverClassName><driverFileName>/d.jar</driverFileName></dbConfig>"
				+ "<schema name=\"public\"><tableInfo><table name=\"emp\"><fds>"
				+ "<fd><lhs><attribute>eno</attribute></lhs><rhs><attribute>ename</attribute></rhs><comment>(Super)Key</comment></fd>"
				+ "<fd><lhs><attribute>dno</attribute><attribute>eno</attribute></lhs><rhs><attribute>dname</attribute></rhs></fd>"
				+ "</fds></table></tableInfo></schema>"
				+ "<time><hours>0</hours><minutes>0</minutes><seconds>1</seconds><milliseconds>5</milliseconds></time>"
				+ "</configuration>").getBytes("UTF-8"));

		// TANE output goes through readTaneJavaConfig, not read.
		SessionConfig config = new ConfigurationReader(file.getAbsolutePath()).readTaneJavaConfig();

		DBConfig dbConfig = config.getDbConfig();
		assertEquals("jdbc:postgresql://localhost/db", dbConfig.getDbURL());
		assertEquals("u", dbConfig.getUsername());
		// The file has no password element, so the password stays null.
		assertNull(dbConfig.getPassword());
		TableContainerConfig schema = config.getTableContainerConfigs().iterator().next();
		assertEquals(new TableContainer("public", TableContainerType.SCHEMA), schema.getTableContainer());
		TableConfig table = schema.getTableConfigs().iterator().next();
		assertEquals("emp", table.getName());
		List<String> fds = new ArrayList<String>();
		for (FDConfig fd : table.getFdConfigs()) {
			fds.add(fd.getLhs().getAttributes() + "->" + fd.getRhs().getAttributes());
		}
		// FDs keep the file's order, and the left side keeps dno before eno.
		assertEquals(Arrays.asList("[eno]->[ename]", "[dno, eno]->[dname]"), fds);
		// TANE output lists no attributes, so the table's attribute set stays empty.
		assertTrue(table.getAttributeSetConfig().getAttributes().isEmpty());
	}

	private static DBNormalizerSession read(String fileName) throws Exception {
		DBNormalizerSession session = new DBNormalizerSession();
		session.addTableInformation(new ConfigurationReader(fileName).read().getTableContainerConfigs());
		return session;
	}

	/**
	 * A null lhs adds no FD, and rhs is then not read.
	 */
	private static void addTable(DBNormalizerSession session, TableContainer container, String name, String attrs,
			String lhs, String rhs) {
		Table table = new Table();
		table.setName(name);
		// Names are split on commas without trimming, so they must not contain spaces.
		table.setAttributes(new AttributeStringSet(Arrays.asList(attrs.split(","))));
		if (lhs != null) {
			FD fd = new FD();
			fd.setLHS(new AttributeStringSet(Arrays.asList(lhs.split(","))));
			fd.setRHS(new AttributeStringSet(Arrays.asList(rhs.split(","))));
			table.getFDs().add(fd);
		}
		session.addTable2Normalize(container, table);
	}

	/**
	 * Lists every container's tables with attributes and FDs, one table a line.
	 */
	private static String describe(DBNormalizerSession session) {
		StringBuilder sb = new StringBuilder();
		for (TableContainer container : session.getTableContainers2Normalize()) {
			for (Table table : session.getTables2Normalize(container)) {
				sb.append(container).append(':').append(table.getName()).append(table.getAttributes())
						.append(table.getFDs()).append('\n');
			}
		}
		return sb.toString();
	}
}
