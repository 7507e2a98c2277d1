/*
 * Helps GUI tests drive the Swing window. Components are found by walking the container tree, and
 * buttons and labels by their exact text. Every touch of Swing goes through onEdt, which runs a
 * call on the event dispatch thread, waits for it and passes back its result or failure. A dialog
 * may open while a click is still running on the event thread, so answers are set up before the
 * click: answerNextDialogs starts a thread that polls for a showing dialog and then runs each step
 * on the event thread.
 */
package de.tellevex.dbnormalizer.gui;

import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the window as a user does: finds components, presses buttons and answers the dialogs
 * that the program opens.
 */
final class GuiTestSupport {

	private GuiTestSupport() {
	}

	static ApplicationFrame showFrame() throws Exception {
		return onEdt(() -> {
			// The frame is built and shown on the event thread and handed back to the test thread.
			ApplicationFrame frame = new ApplicationFrame();
			frame.setSize(1200, 800);
			frame.setVisible(true);
			return frame;
		});
	}

	/**
	 * Answers the next dialogs that the program opens, one step a dialog, in the order given. Each
	 * step runs on the event thread once a dialog shows.
	 */
	@SafeVarargs
	static void answerNextDialogs(Consumer<Window>... steps) {
		new Thread(() -> {
			try {
				for (Consumer<Window> step : steps) {
					Window dialog = null;
					// Polls every 20 ms for up to 500 rounds, about ten seconds; if no dialog
					// shows, the step receives null.
					for (int i = 0; i < 500 && dialog == null; i++) {
						Thread.sleep(20);
						for (Window window : Window.getWindows()) {
							// Any showing JDialog counts; when there are several, the last one in
							// getWindows wins.
							if (window instanceof JDialog && window.isShowing()) {
								dialog = window;
							}
						}
					}
					// Copied into an effectively final local so that the lambda can capture it.
					Window found = dialog;
					onEdt(() -> { step.accept(found); return null; });
				}
			} catch (Exception e) {
				// The exception surfaces on this helper thread, not in the test.
				throw new RuntimeException(e);
			}
		}).start();
	}

	static void answerNextDialog(String text) {
		answerNextDialogs(typeAndOk(text));
	}

	/** Types the texts into the dialog's text fields, in their order, and presses OK. */
	static Consumer<Window> typeAndOk(String... texts) {
		return dialog -> {
			List<JTextField> fields = findAll(dialog, JTextField.class);
			for (int i = 0; i < texts.length; i++) {
				// Fields are filled in findAll's depth-first order; more texts than fields throws
				// IndexOutOfBoundsException.
				fields.get(i).setText(texts[i]);
			}
			// This already runs on the event thread, so doClick is called directly.
			button(dialog, "OK").doClick();
		};
	}

	/** Picks the file in the dialog's file chooser. */
	static Consumer<Window> chooseFile(File file) {
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			// approveSelection acts as if the user had pressed the chooser's approve button.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	/** Enters the FDs, written as "A, B -> C", in Edit FDs and saves them. */
	static void setFDs(Container frame, String... fds) throws Exception {
		FDModificationPanel fdPanel = find(frame, FDModificationPanel.class);
		JTable fdTable = find(fdPanel, JTable.class);
		for (int i = 0; i < fds.length; i++) {
			click(fdPanel, "Add");
			// The sides are passed untrimmed, so "A -> B" gives "A " and " B" to the table's
			// editor.
			String[] sides = fds[i].split("->");
			// Add appends a row, so the new FD is entered in the last row.
			int row = fdTable.getRowCount() - 1;
			onEdt(() -> {
				fdTable.setValueAt(sides[0], row, 0);
				fdTable.setValueAt(sides[1], row, 1);
				return null;
			});
		}
		click(fdPanel, "Save");
	}

	static void click(Container container, String text) throws Exception {
		AbstractButton button = button(container, text);
		// The test fails, with the text as its message, when no button carries that text.
		assertNotNull(text, button);
		onEdt(() -> { button.doClick(); return null; });
	}

	static AbstractButton button(Container container, String text) {
		for (AbstractButton button : findAll(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		// null when no button matches.
		return null;
	}

	static JLabel label(Container container, String text) {
		for (JLabel label : findAll(container, JLabel.class)) {
			if (text.equals(label.getText())) {
				return label;
			}
		}
		return null;
	}

	static JList<?> list(Container container, int index) {
		// The index counts JLists in findAll's depth-first order.
		return findAll(container, JList.class).get(index);
	}

	static String listItems(Container container, int index) {
		JList<?> list = list(container, index);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			items.add(list.getModel().getElementAt(i));
		}
		return items.toString();
	}

	static String childrenOf(Object node) {
		List<Object> children = new ArrayList<Object>();
		// The node must be a TreeNode, or the cast throws.
		for (int i = 0; i < ((TreeNode) node).getChildCount(); i++) {
			children.add(((TreeNode) node).getChildAt(i));
		}
		return children.toString();
	}

	/** Selects the tree node reached from the root through the given child indexes. */
	static void select(JTree tree, int... path) throws Exception {
		onEdt(() -> {
			DBNormalizerTreeNode node = (DBNormalizerTreeNode) tree.getModel().getRoot();
			for (int i : path) {
				node = (DBNormalizerTreeNode) node.getChildAt(i);
			}
			// getPath runs from the root down to the node, which is the form setSelectionPath
			// needs.
			tree.setSelectionPath(new TreePath(node.getPath()));
			return null;
		});
	}

	static <T> T find(Container container, Class<T> type) {
		List<T> all = findAll(container, type);
		// The first match in depth-first order, or null.
		return all.isEmpty() ? null : all.get(0);
	}

	static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The container itself is not checked; each child is checked before its own descendants.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		// invokeAndWait blocks until the task has run and cannot be called from the event thread
		// itself; get then returns the result or throws an ExecutionException wrapping what the
		// call threw.
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
