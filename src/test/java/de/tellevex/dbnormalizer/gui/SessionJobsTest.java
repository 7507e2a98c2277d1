/*
 * Drives the application window the way a user would, clicking buttons by their text and scripting
 * each dialog or file chooser the click opens. Answers are queued with the answerNextDialog
 * helpers before the click that brings up the dialog, and they are used in queue order. Handlers
 * that run inside dialogs record what they saw in the shared seen list, and the test checks it
 * after the click returns. Each test gets a new frame and a new temporary folder, and tearDown
 * closes every window that is still open.
 */
package de.tellevex.dbnormalizer.gui;

import static de.tellevex.dbnormalizer.gui.GuiTestSupport.answerNextDialog;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.answerNextDialogs;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.button;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.childrenOf;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.chooseFile;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.click;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.find;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.findAll;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.label;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.onEdt;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.select;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.setFDs;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.tellevex.dbnormalizer.core.DBConfig;
import de.tellevex.dbnormalizer.core.TestDatabase;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Session files and database sessions through the window.
 */
public class SessionJobsTest {

	/**
	 * JUnit creates a new directory for each test and deletes it afterwards, so saved sessions and
	 * scripts never leak between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ApplicationFrame frame;
	/**
	 * Dialog handlers add text here while a click is running, and the assertions read it back once
	 * the click has returned.
	 */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		frame = GuiTestSupport.showFrame();
	}

	@After
	public void tearDown() throws Exception {
		// Disposing all windows on the event thread also closes leftover dialogs, so the window
		// search in the last test cannot find a stale FDCheckInfoFrame from an earlier test.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
	}

	@Test
	public void savedSessionGetsXmlSuffixAndOpensAgainWhileAnInvalidFileIsRefused() throws Exception {
		click(frame, "New No-DB Session...");
		// The name answers the dialog opened by the click on the next line, which is why it is
		// queued before the click.
		answerNextDialog("S");
		click(frame, "Add Container");
		select(frame.getTableTree(), 0);
		answerNextDialog("R");
		click(frame, "Add Table");
		select(frame.getTableTree(), 0, 0);
		answerNextDialog("A, B");
		click(frame, "Add Attribute");
		// The chooser is given a name without a suffix, and the check below expects saved.xml, so
		// the suffix is added on save.
		answerNextDialogs(chooseFile(new File(folder.getRoot(), "saved")));
		click(frame, "Save...");
		File saved = new File(folder.getRoot(), "saved.xml");
		assertTrue(saved.exists());

		click(frame, "New No-DB Session...");
		answerNextDialogs(chooseFile(saved));
		click(frame, "Open...");
		Object root = frame.getTableTree().getModel().getRoot();
		assertEquals("[S (SCHEMA)]", childrenOf(root));
		// The path goes from the root to schema S, then to its table R, then to R's attributes,
		// which were entered as the single string "A, B".
		assertEquals("[A, B]", childrenOf(((DBNormalizerTreeNode) root).getChildAt(0).getChildAt(0)));

		File invalid = folder.newFile("invalid.xml");
		// Well-formed XML with an unknown element, so it can only be refused on its content.
		Files.write(invalid.toPath(), "<configuration><unknown/></configuration>".getBytes("UTF-8"));
		answerNextDialogs(chooseFile(invalid));
		click(frame, "Open...");
		// The tree from the earlier valid open is unchanged, which shows the invalid file was
		// refused without clearing the session.
		assertEquals("[S (SCHEMA)]", childrenOf(frame.getTableTree().getModel().getRoot()));
	}

	@Test
	public void taneOutputWhoseDatabaseDoesNotConnectOpensTheFilledInConfigDialog() throws Exception {
		DBConfig config = TestDatabase.dbConfig();
		String url = "jdbc:postgresql://localhost:5432/no_such_db";
		File tane = folder.newFile("tane.xml");
		// The dbConfig names a database that does not exist, so connecting fails and the config
		// dialog comes up prefilled.
		Files.write(tane.toPath(), ("<?xml-stylesheet type=\"text/xsl\" href=\"transform.xsl\"?><configuration><dbConfig>"
				+ "<dbUrl>" + url + "</dbUrl><username>u</username><driverClassName>org.postgresql.Driver</driverClassName>"
				+ "<driverFileName>" + config.getDriverFileName() + "</driverFileName></dbConfig><schema name=\"public\">"
				+ "<tableInfo><table name=\"t\"><fds><fd><lhs><attribute>a</attribute></lhs><rhs><attribute>b</attribute>"
				+ "</rhs><comment>(Super)Key</comment></fd></fds></table></tableInfo></schema><time><hours>0</hours>"
				+ "<minutes>0</minutes><seconds>0</seconds><milliseconds>1</milliseconds></time></configuration>").getBytes("UTF-8"));

		// The first answer picks the file; the second reads the first text field of the config
		// dialog and then cancels it.
		answerNextDialogs(chooseFile(tane), dialog -> {
			seen.add(find(dialog, JTextField.class).getText());
			button(dialog, "Cancel").doClick();
		});
		click(frame, "Open TANE output...");

		assertEquals(url, seen.get(0));
		// After the cancel no session is loaded, so Save stays disabled.
		assertFalse(button(frame, "Save...").isEnabled());
	}

	@Test
	public void databaseSessionAddsTablesChecksAndNormalizesThemAndIsSavedAndOpened() throws Exception {
		// The rows are set up so that ename does not decide dno: Ann is stored with dno 1 and also
		// with dno 2.
		TestDatabase.execute("DROP SCHEMA IF EXISTS dbn_gui CASCADE", "CREATE SCHEMA dbn_gui",
				"CREATE TABLE dbn_gui.dept (dno INTEGER PRIMARY KEY)",
				"CREATE TABLE dbn_gui.emp (eno INTEGER PRIMARY KEY, ename TEXT, dno INTEGER REFERENCES dbn_gui.dept)");
		TestDatabase.update("INSERT INTO dbn_gui.dept (dno) VALUES (?), (?)", 1, 2);
		TestDatabase.update("INSERT INTO dbn_gui.emp (eno, ename, dno) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				1, "Ann", 1, 2, "Ann", 2, 3, "Bob", 1);
		DBConfig config = TestDatabase.dbConfig();
		String[] fields = { config.getDbURL(), config.getDriverClassName(), config.getDriverFileName(),
				config.getUsername(), config.getPassword() };
		// Cloning keeps the correct fields untouched; index 4 is the password, matching the order
		// of fields above.
		String[] wrongPassword = fields.clone();
		wrongPassword[4] = "wrong";
		// Three successive config dialogs: empty fields, then a wrong password, then the correct
		// values. Only the last one opens the session.
		answerNextDialogs(dialog -> {
			typeAndOk("", "", "").accept(dialog);
			// If the dialog is still showing after OK, the empty input was rejected.
			seen.add(dialog.isShowing() ? "empty fields refused" : "empty fields accepted");
		}, typeAndOk(wrongPassword), typeAndOk(fields));
		click(frame, "New DB Session...");
		assertEquals("empty fields refused", seen.remove(0));
		assertTrue(button(frame, "Show DB Config...").isEnabled());

		answerNextDialogs(dialog -> {
			JTextField url = find(dialog, JTextField.class);
			seen.add(url.getText() + " " + url.isEditable());
			dialog.setVisible(false);
		});
		click(frame, "Show DB Config...");
		// The URL is shown but cannot be edited.
		assertEquals(config.getDbURL() + " false", seen.get(0));

		// The catalog is the last segment of the JDBC URL; for example, ".../mydb" gives "mydb".
		String catalog = config.getDbURL().substring(config.getDbURL().lastIndexOf('/') + 1);
		answerNextDialogs(dialog -> {
			DBTree dbTree = find(dialog, DBTree.class);
			DBNormalizerTreeNode root = (DBNormalizerTreeNode) dbTree.getModel().getRoot();
			for (int i = 0; i < root.getChildCount(); i++) {
				DBNormalizerTreeNode container = (DBNormalizerTreeNode) root.getChildAt(i);
				if (container.toString().equals("dbn_gui (SCHEMA)")) {
					dbTree.expandPath(new TreePath(container.getPath()));
					// Records the schema's tables and the columns of its second child. This entry
					// is seen index 1, because index 0 came from the config check above.
					seen.add(childrenOf(container) + childrenOf(container.getChildAt(1)));
				}
				// The connected database's catalog holds all its tables; each is filed under its own schema.
				if (container.toString().equals(catalog + " (CATALOG)")) {
					dbTree.setSelectionPath(new TreePath(container.getPath()));
				}
			}
			button(dialog, "OK").doClick();
		});
		click(frame, "Add ...");
		// The tables come out as [dept, emp] and the second one is emp, whose columns are listed.
		assertEquals("[dept, emp][eno, ename, dno]", seen.get(1));
		Object root = frame.getTableTree().getModel().getRoot();
		assertEquals("dbn_gui (SCHEMA)", ((DBNormalizerTreeNode) root).getChildAt(0).toString());
		assertEquals("[dept, emp]", childrenOf(((DBNormalizerTreeNode) root).getChildAt(0)));

		select(frame.getTableTree(), 0, 1);
		TableInformationPanel info = find(frame, TableInformationPanel.class);
		assertNotNull(label(info, "emp_pkey (eno)"));
		// In the second table on the panel, column 3 of row 0 holds the table that emp's foreign
		// key references.
		assertEquals("dept", findAll(info, JTable.class).get(1).getValueAt(0, 3));

		setFDs(frame, "eno -> ename", "ename -> dno");
		FDModificationPanel fdPanel = find(frame, FDModificationPanel.class);
		JTable fdTable = find(fdPanel, JTable.class);
		assertNotNull(label(find(frame, TableMainPanel.class), "The PK corresponds to the table definition"));
		click(fdPanel, "Check FDs");
		// eno -> ename holds because eno is the primary key; ename -> dno fails because Ann maps
		// to both 1 and 2.
		assertEquals("satisfied", fdTable.getValueAt(0, 2));
		assertEquals("not satisfied", fdTable.getValueAt(1, 2));

		// The detail button lives in a table cell, so it is clicked directly and on the event
		// thread.
		onEdt(() -> { ((JButton) fdTable.getValueAt(1, 3)).doClick(); return null; });
		JDialog checkInfo = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof FDCheckInfoFrame && window.isShowing()) {
				checkInfo = (JDialog) window;
			}
		}
		JTable tuples = find(checkInfo, JTable.class);
		// The first row of the shown tuples is Ann with dno 2, one of the rows that break ename ->
		// dno.
		assertEquals("[Ann, 2]", "[" + tuples.getValueAt(0, 0) + ", " + tuples.getValueAt(0, 1) + "]");
		checkInfo.dispose();

		click(frame, "Normalization Proposal");
		NormPropPanel propPanel = find(frame, NormPropPanel.class);
		File script = new File(folder.getRoot(), "split.sql");
		answerNextDialogs(chooseFile(script));
		click(propPanel, "Save");
		// The proposal splits emp, and the saved script starts with the first new table.
		assertTrue(new String(Files.readAllBytes(script.toPath()), "UTF-8").startsWith("CREATE TABLE dbn_gui.emp_1 ("));

		File session = new File(folder.getRoot(), "db.xml");
		answerNextDialogs(chooseFile(session));
		click(frame, "Save...");
		String saved = new String(Files.readAllBytes(session.toPath()), "UTF-8");
		// The session stores the database URL but contains no attributes element.
		assertTrue(saved.contains("<dbUrl>" + config.getDbURL() + "</dbUrl>") && !saved.contains("<attributes>"));
		click(frame, "New No-DB Session...");
		answerNextDialogs(chooseFile(session));
		click(frame, "Open...");
		// Reopening after a new session brings back the tables and turns the DB config button back
		// on.
		assertEquals("[dept, emp]", childrenOf(((DBNormalizerTreeNode) frame.getTableTree().getModel().getRoot()).getChildAt(0)));
		assertTrue(button(frame, "Show DB Config...").isEnabled());
	}
}
