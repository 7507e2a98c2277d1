/*
 * Builds a Swing panel with a TableTree in a scroll pane below a row of Add and Remove buttons,
 * for editing the containers, tables and attributes of a normalizer session. Nothing is active
 * until changeSession supplies a session, which enables the buttons, picks the add mode and loads
 * the tree. Without a database configuration, the add mode follows the tree selection and prompts
 * for comma-separated names. With one, Add opens a table selection frame, hands the chosen tables
 * to the session, rebuilds the tree and restores the earlier expansion and selection by matching
 * user-object paths.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.AbstractDBItem;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;
import de.tellevex.dbnormalizer.core.dbaccess.DatabaseMetadataUtil;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TableTreePanel extends JPanel {

	/** The logger */
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(TableTreePanel.class);

	/**
	 * Decides what the Add button does next: CONTAINER, TABLE and ATTRIBUTE prompt for typed
	 * names, FROM_DB opens the database selection frame.
	 */
	private enum Add_Mode {
		CONTAINER, TABLE, ATTRIBUTE, FROM_DB
	}

	/** The corresponding session */
	private DBNormalizerSession session = null;

	/**
	 * Created on the first FROM_DB add and reused afterwards; changeSession clears it so the next
	 * add builds a frame bound to the new session.
	 */
	private DBTableSelectionFrame dbTableSelectionFrame = null;
	
	private TableTree tableTree = null;
	
	private JButton addButton = null;
	
	private JButton removeButton = null;
	
	/**
	 * Stays null until changeSession; while null, addButtonClicked matches no branch and does
	 * nothing.
	 */
	private Add_Mode addMode = null;
	
	/**
	 * Both buttons start disabled and the session is null, so selection events change nothing
	 * until changeSession is called.
	 */
	public TableTreePanel() {
		super(new BorderLayout());
		
		JPanel buttonPanel = createButtonPanel();
		add(buttonPanel, BorderLayout.NORTH);
		
		tableTree = new TableTree();
		tableTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				treeSelectionChanged(e);
			}
		});
		
		JScrollPane tableTreeScrollPane = new JScrollPane(tableTree);
		add(tableTreeScrollPane, BorderLayout.CENTER);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		
		addButton = new JButton("Add ...");
		addButton.setEnabled(false);
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addButtonClicked();
			}
		});
		
		removeButton = new JButton("Remove");
		removeButton.setEnabled(false);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeButtonClicked();
			}
		});
		
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		
		return buttonPanel;
	}
	
	/**
	 * Dereferences session, so it must be set first; a session with a database configuration adds
	 * from the database, otherwise the first thing to add is a container.
	 */
	private Add_Mode getInitialAddMode() {
		Add_Mode initialAddMode = null;
		if (session.getDbConfig() == null) {
			initialAddMode = Add_Mode.CONTAINER;
		}
		else {
			initialAddMode = Add_Mode.FROM_DB;
		}
		return initialAddMode;
	}

	/**
	 * Reacts only when the session has no database configuration; otherwise the mode stays
	 * FROM_DB. For example, selecting a table node sets ATTRIBUTE and relabels the button "Add
	 * Attribute".
	 */
	private void treeSelectionChanged(TreeSelectionEvent e) {
		if (session != null) {
			if (session.getDbConfig() == null) {
				/*
				 * Update add-button depending on selected path
				 */
				TreePath path = e.getNewLeadSelectionPath();
				if (path == null) {
					/*
					 * nothing selected -> offer container
					 */
					addMode = Add_Mode.CONTAINER;
				}
				else {
					// Assumes every node in the tree is a DBNormalizerTreeNode.
					DBNormalizerTreeNode node = (DBNormalizerTreeNode)path.getLastPathComponent();
					DBNormalizerTreeNode.NodeType nodeType = node.getNodeType();
					switch (nodeType) {
					case ROOT_NODE:
						/*
						 * root node selected -> offer container
						 */
						addMode = Add_Mode.CONTAINER;
						break;
					case TABLE_CONTAINER:
						/*
						 * table container selected -> offer table
						 */
						addMode = Add_Mode.TABLE;
						break;
					case TABLE:
					// When an attribute is selected, that attribute node itself is later passed to
					// addAttributes.
					case ATTRIBUTE:
						/*
						 * table or attribute selected -> offer attribute
						 */
						addMode = Add_Mode.ATTRIBUTE;
						break;
					// Any other node type keeps the previous mode, but the label below is still
					// refreshed from it.
					default:
						break;
					}
				}
				addButton.setText(getAddTitle(addMode));
			}
		}
	}

	private void addButtonClicked() {
		/*
		 * Depending on mode, show input dialog to add item to tree
		 */
		if (addMode == Add_Mode.CONTAINER) {
			/*
			 * Add database container
			 */
			String strContainerNames = JOptionPane.showInputDialog("Enter schema names (comma-seperated)");
			// A null result means the dialog was cancelled and nothing is added; each parsed name
			// becomes its own SCHEMA container.
			if (strContainerNames != null) {
				String[] containerNames = StringUtil.parseStringArray(strContainerNames);
				for (String containerName : containerNames) {
					TableContainer tableContainer = new TableContainer(containerName, TableContainerType.SCHEMA);
					tableTree.addContainer(tableContainer);
				}
			}
		}
		else if (addMode == Add_Mode.TABLE) {
			/*
			 * Add new table
			 */
			String strTableNames =  JOptionPane.showInputDialog("Enter table names (comma-seperated)");
			if (strTableNames != null) {
				String[] tableNames = StringUtil.parseStringArray(strTableNames);
				for (String tableName : tableNames) {
					// Every name goes under the currently selected node, which in TABLE mode was a
					// container.
					TreePath path = tableTree.getSelectionPath();
					tableTree.addTable((DBNormalizerTreeNode)path.getLastPathComponent(), tableName);
				}
			}
		}
		else if (addMode == Add_Mode.ATTRIBUTE) {
			/*
			 * Add new attribute
			 */
			String strAttrNames =  JOptionPane.showInputDialog("Enter attribute names (comma-seperated)");
			if (strAttrNames != null) {
				String[] attrNames = StringUtil.parseStringArray(strAttrNames);
				TreePath path = tableTree.getSelectionPath();
				tableTree.addAttributes((DBNormalizerTreeNode)path.getLastPathComponent(), attrNames);
			}
		}
		else if (addMode == Add_Mode.FROM_DB) {
			if (dbTableSelectionFrame == null) {
				// Requires the panel to sit inside a JFrame, since the top-level ancestor is cast
				// to one.
				dbTableSelectionFrame = new DBTableSelectionFrame((JFrame)this.getTopLevelAncestor());
				dbTableSelectionFrame.setSession(session);
			}
			/*
			 * show table selection frame
			 */
			dbTableSelectionFrame.setVisible(true);
			// isAccepted is read as soon as setVisible returns.
			boolean accepted = dbTableSelectionFrame.isAccepted();
			if (accepted) {
				List<AbstractDBItem> dbItems =  dbTableSelectionFrame.getSelectedItems();
				// A selected container is expanded into all its tables read from the database
				// metadata; a SQLException is only logged, and the remaining selected items are
				// still processed.
				for (AbstractDBItem dbItem : dbItems) {
					if (dbItem instanceof TableContainer) {
						TableContainer tableContainer = (TableContainer)dbItem;
						try {
							Collection<Table> tablesFromDB = DatabaseMetadataUtil.getTableInfos(session, tableContainer, true);
							for (Table tableFromDB : tablesFromDB) {
								session.addTable2Normalize(tableFromDB.getContainer(), tableFromDB);
							}
						} catch (SQLException e) {
							logger.error("Unexpected SQL Exception", e);
						}
					}
					else if (dbItem instanceof Table) {
						Table table = (Table)dbItem;
						session.addTable2Normalize(table.getContainer(), table);
					}
				}
				// The tree is rebuilt only when at least one item was chosen.
				if (dbItems.size() > 0) {
					/*
					 * At least one item was selected. => recreate table tree.
					 */
					DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
					/*
					 * get the expansion state of tree and transfer to new tree
					 */
					Enumeration<TreePath> expandedPaths = tableTree.getExpandedDescendants(new TreePath(rootNode.getPath()));
					LinkedList<Object[]> expandedObjectsList = new LinkedList<Object[]>();
					if (expandedPaths != null) {
						while (expandedPaths.hasMoreElements()) {
							TreePath expandedPath = expandedPaths.nextElement();
							Object[] objects = ((DefaultMutableTreeNode)expandedPath.getLastPathComponent()).getUserObjectPath();
							expandedObjectsList.add(objects);
						}
					}
					/* 
					 * get the selection state of tree and transfer to new tree
					 */
					TreePath[] selectedPaths = tableTree.getSelectionPaths();
					LinkedList<Object[]> selectedObjectsList = new LinkedList<Object[]>();
					if (selectedPaths != null) {
						for (int i=0; i<selectedPaths.length; i++) {
							TreePath selectedPath = selectedPaths[i];
							Object[] objects = ((DefaultMutableTreeNode)selectedPath.getLastPathComponent()).getUserObjectPath();
							selectedObjectsList.add(objects);
						}
					}
					/*
					 * update tree
					 */
					tableTree.setSession(session);
					
					// The root is fetched again because setSession may have replaced it.
					rootNode = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
					recreateExpansionOrSelection(rootNode, 0, expandedObjectsList, true);
					// Selection is restored after expansion, against the same rebuilt tree.
					recreateExpansionOrSelection(rootNode, 0, selectedObjectsList, false);
				}
			}
		}
	}

	/**
	 * Walks the new tree depth first. At depth level it keeps only the saved arrays whose element
	 * at index level equals this node's user object; an array ending here is applied by expanding
	 * or selecting, and longer ones are passed to the children. Example: saved [root, S1, T1]
	 * matches root at level 0, S1 at level 1, then T1 at level 2, which is last, so T1 is
	 * expanded. Arrays that stop matching are dropped, so the index never passes an array's end.
	 * Every user object must be non-null.
	 */
	private void recreateExpansionOrSelection(DefaultMutableTreeNode node, int level, List<Object[]> objectsList, boolean expand) {
		LinkedList<Object[]> newList = new LinkedList<Object[]>();
		for (Object[] objects : objectsList) {
			Object o = objects[level];
			if (node.getUserObject().equals(o)) {
				if (level == objects.length-1) {
					TreePath path = new TreePath(node.getPath());
					if (expand) {
						logger.debug("Found previously expanded node with path: "+ path.toString());
						tableTree.expandPath(path);
					}
					else {
						logger.debug("Found previously selected node with path: "+ path.toString());
						tableTree.addSelectionPath(path);
					}
				}
				else {
					newList.add(objects);
				}
			}
		}
		if (node.getChildCount() > 0) {
			for (int i=0; i<node.getChildCount(); i++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(i);
				recreateExpansionOrSelection(childNode, level+1, newList, expand);
			}
		}
	}

	private void removeButtonClicked() {
		/*
		 * Remove selected item from tree
		 */
		TreePath selPath = tableTree.getSelectionPath();
		// getSelectionPath gives only the first selected path, so a single item is removed even
		// when several are selected.
		tableTree.remove(selPath);
	}

	private String getAddTitle(Add_Mode addMode) {
		String str = "";
		if (addMode == Add_Mode.TABLE) {
			str = "Add Table";
		}
		else if (addMode == Add_Mode.ATTRIBUTE) {
			str = "Add Attribute";
		}
		else if (addMode == Add_Mode.CONTAINER) {
			str = "Add Container";
		}
		else if (addMode == Add_Mode.FROM_DB) {
			// FROM_DB and a null mode both show the generic label.
			str = "Add ...";
		}
		else {
			str = "Add ...";
		}
		return str;
	}

	public TableTree getTableTree() {
		return tableTree;
	}

	/**
	 * The session is assigned before getInitialAddMode because that method reads its database
	 * configuration; dropping the frame forces a new one for this session.
	 */
	public void changeSession(DBNormalizerSession session) {
		this.session = session;
		Add_Mode initialAddMode = getInitialAddMode();
		this.addMode = initialAddMode;
		addButton.setText(getAddTitle(initialAddMode));
		addButton.setEnabled(true);
		removeButton.setEnabled(true);
		tableTree.setSession(session);
		dbTableSelectionFrame = null;
	}
}
