/*
 * Drives the application window through a no-DB session. Each test opens a fresh frame and starts
 * a new session, then adds containers, tables, attributes and FDs through the buttons. The answer
 * to each input dialog is set up through GuiTestSupport before the button that opens it is
 * pressed. Assertions read both the model Table objects held as tree user objects and what the
 * panels show after FD edits, key choice, attribute closure and normalization proposals. Tree
 * nodes are reached by child indexes from the root, so the order in which children are added
 * decides which path reaches them.
 */
package de.tellevex.dbnormalizer.gui;

import static de.tellevex.dbnormalizer.gui.GuiTestSupport.answerNextDialog;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.answerNextDialogs;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.button;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.childrenOf;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.click;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.find;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.label;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.list;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.listItems;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.onEdt;
import static de.tellevex.dbnormalizer.gui.GuiTestSupport.setFDs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.FDAlgorithms;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The model-session jobs through the window, its buttons and the dialogs it opens.
 */
public class ModelSessionJobsTest {

	private ApplicationFrame frame;
	private TableTree tree;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new frame, and the tree is taken from it once the session exists.
		frame = GuiTestSupport.showFrame();
		click(frame, "New No-DB Session...");
		tree = frame.getTableTree();
	}

	@After
	public void tearDown() throws Exception {
		// Disposing on the event thread closes the window before the next test builds its own.
		onEdt(() -> { frame.dispose(); return null; });
	}

	@Test
	public void closingTheWindowAsksFirst() throws Exception {
		List<Object> question = new ArrayList<Object>();
		// The answer records the dialog's message and presses No.
		answerNextDialogs(dialog -> {
			question.add(find(dialog, JOptionPane.class).getMessage());
			button(dialog, "No").doClick();
		});
		// Sends the event that the window's close button would send.
		onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
		assertEquals("[Do you really want to close the application?]", question.toString());
		// After No, the frame is still displayable, so closing was cancelled.
		assertTrue(frame.isDisplayable());
	}

	@Test
	public void containersTablesAndAttributesAreAddedAndRemovedInTheTree() throws Exception {
		Table table = addTable("S1, S2", "R", "A, B, C");
		select();
		// Adding S1 again leaves the two containers unchanged.
		answerNextDialog("S1");
		click(frame, "Add Container");
		assertEquals("[S1 (SCHEMA), S2 (SCHEMA)]", childrenOf(tree.getModel().getRoot()));
		select(0, 0);
		// R already holds C, so only D is added.
		answerNextDialog("C, D");
		click(frame, "Add Attribute");
		assertEquals("[A, B, C, D]", table.getAttributes().toString());

		// Index 3 is attribute D, the fourth child of R.
		select(0, 0, 3);
		click(frame, "Remove");
		assertEquals("[A, B, C]", table.getAttributes().toString());
		// Index 1 is container S2.
		select(1);
		click(frame, "Remove");
		assertEquals("[S1 (SCHEMA)]", childrenOf(tree.getModel().getRoot()));
	}

	@Test
	public void selectedTableShowsNormalFormKeysAndTabs() throws Exception {
		addTable("S", "R", "A, B");
		TableMainPanel main = find(frame, TableMainPanel.class);
		assertTrue(main.isShowing());
		assertTrue(label(main, "(No FDs given)").isShowing());
		assertNotNull(label(main, "BCNF"));
		// The first list shows the candidate keys, here the one key of all attributes; the second
		// list shows the PK.
		assertEquals("[[A, B]]", listItems(main, 0));
		assertEquals("[A, B]", listItems(main, 1));
	}

	@Test
	public void editedFDsAreSavedAndTheTableRecomputed() throws Exception {
		Table table = addTable("S", "R", "A, B, C");
		setFDs(frame, "A -> B", "B -> C");
		FDModificationPanel fdPanel = find(frame, FDModificationPanel.class);
		JTable fdTable = find(fdPanel, JTable.class);
		onEdt(() -> {
			try {
				// An LHS with the unknown attribute Z may be refused by throwing; the catch lets
				// the test go on, and the saved FDs must stay as they were.
				fdTable.setValueAt("A, Z", 1, 0);
			} catch (RuntimeException refused) {
			}
			return null;
		});
		click(fdPanel, "Save");

		assertEquals("[[A] -> [B], [B] -> [C]]", table.getFDs().toString());
		TableMainPanel main = find(frame, TableMainPanel.class);
		// Key A with the transitive B->C leaves the table in 2NF.
		assertNotNull(label(main, "2NF"));
		assertFalse(label(main, "(No FDs given)").isVisible());
		assertEquals("[[A]]", listItems(main, 0));

		// Remove with all rows selected deletes every FD, and the model is already empty without
		// pressing Save.
		onEdt(() -> { fdTable.selectAll(); return null; });
		click(fdPanel, "Remove");
		assertTrue(table.getFDs().isEmpty());
	}

	@Test
	public void analysisShowsTheMinCoverWithViolationsAndReplacesTheFDs() throws Exception {
		Table table = tableWithFDs();
		FDAnalysisPanel analysis = find(frame, FDAnalysisPanel.class);
		JTable minCover = find(analysis, JTable.class);
		// The cover of A->B,C and C->D splits into three rows; row 2 has left side C, and column 4
		// files it under 3NF.
		assertEquals(3, minCover.getRowCount());
		assertEquals("C", minCover.getValueAt(2, 0));
		assertEquals("3NF", minCover.getValueAt(2, 4));

		click(analysis, "Use MinCover to edit");
		// The cover replaces the table's FDs, so the edit table also shows three rows.
		assertEquals(FDAlgorithms.calculateMinCover(table.getFDs()), table.getFDs());
		assertEquals(3, find(find(frame, FDModificationPanel.class), JTable.class).getRowCount());
	}

	@Test
	public void doubleClickedCandidateKeyBecomesThePK() throws Exception {
		Table table = addTable("S", "R", "A, B");
		// A->B and B->A give the keys [A] and [B]; index 1 is [B].
		setFDs(frame, "A -> B", "B -> A");
		JList<?> candKeys = list(find(frame, TableMainPanel.class), 0);
		onEdt(() -> {
			candKeys.setSelectedIndex(1);
			// A MOUSE_CLICKED event at point 1,1 with a click count of 2 acts as a double click.
			candKeys.dispatchEvent(new MouseEvent(candKeys, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
			return null;
		});
		assertEquals(Arrays.asList("B"), table.getPk().getAttributes());
		assertEquals("[B]", listItems(find(frame, TableMainPanel.class), 1));
	}

	@Test
	public void attributeClosureIsPrintedAndUnknownAttributesRefused() throws Exception {
		tableWithFDs();
		answerNextDialog("C");
		click(frame, "Show AttributeClosure");
		// X is refused, so the text area shows only the closure of C, which C->D makes [C, D].
		answerNextDialog("X");
		click(frame, "Show AttributeClosure");
		assertEquals("AttributeClosure([C]) = [C, D]\n", find(frame, InformationPanel.class).getTextArea().getText());
	}

	@Test
	public void normalizationProposalIsShownUnderTheTableAndRemoved() throws Exception {
		Table table = tableWithFDs();
		click(frame, "Normalization Proposal");

		assertNotNull(table.getNormProposal());
		// Creating the proposal selects its new tree node.
		TreePath selected = tree.getSelectionPath();
		assertEquals("Normalization Proposal", selected.getLastPathComponent().toString());
		// The created tables are named R_1 and R_2, one for A->B,C and one for C->D.
		assertEquals("[R_1, R_2]", childrenOf(selected.getLastPathComponent()));
		NormPropPanel propPanel = find(frame, NormPropPanel.class);
		assertTrue(propPanel.isShowing());
		assertNotNull(label(propPanel, "BCNF"));
		assertEquals(1, find(propPanel, JTable.class).getRowCount());

		select(0, 0);
		answerNextDialog("E");
		click(frame, "Add Attribute");
		// A second proposal replaces the first node, so R still has five attributes and one
		// proposal node.
		click(frame, "Normalization Proposal");
		assertEquals("[A, B, C, D, E, Normalization Proposal]", childrenOf(tree.getSelectionPath().getParentPath().getLastPathComponent()));

		// Index 5 is the proposal node after A to E, and 0 is its first created table, whose key
		// list shows [A].
		select(0, 0, 5, 0);
		NormPropTablePanel tablePanel = find(frame, NormPropTablePanel.class);
		assertTrue(tablePanel.isShowing());
		assertEquals("[[A]]", listItems(tablePanel, 0));

		// Removing the proposal node clears it from the table and leaves the five attribute
		// children.
		select(0, 0, 5);
		click(frame, "Remove");
		assertNull(table.getNormProposal());
		assertEquals(5, ((DBNormalizerTreeNode) tree.getModel().getRoot()).getChildAt(0).getChildAt(0).getChildCount());
	}

	/** Table R(A, B, C, D) with A -> B, C and C -> D: in 2NF, key [A]. */
	private Table tableWithFDs() throws Exception {
		Table table = addTable("S", "R", "A, B, C, D");
		setFDs(frame, "A -> B, C", "C -> D");
		return table;
	}

	/** Adds containers, a table in the first one and its attributes through the Add button, and selects the table. */
	private Table addTable(String containers, String tableName, String attrs) throws Exception {
		// The first container entered gets the table, because it is child 0 of the root.
		answerNextDialog(containers);
		click(frame, "Add Container");
		select(0);
		answerNextDialog(tableName);
		click(frame, "Add Table");
		select(0, 0);
		answerNextDialog(attrs);
		click(frame, "Add Attribute");
		// Selecting the container first means the table is selected anew after its attributes were
		// added.
		select(0);
		select(0, 0);
		// The table node's user object is the model Table.
		return (Table) ((DBNormalizerTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
	}

	/** Selects the tree node reached from the root through the given child indexes. */
	private void select(int... path) throws Exception {
		GuiTestSupport.select(tree, path);
	}
}
