package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableColumn;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.dbaccess.DatabaseMetadataUtil;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree widget for displaying a DB
 *
 */
public class DBTree extends JTree {
	
	// Logger
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(DBTree.class);
	
	// underlying DB session
	private DBNormalizerSession session = null;

	// The attributes of a table are only loaded
	// from the DB when the user expands the parent node of type TABLE_CONTAINER
	// (= table container). For this lazy loading, we need to keep track of all
	// table containers, for which we already have loaded the data from the
	// underlying DB.
	private Set<TableContainer> tableContainersWithAttrsLoaded = null;
	
	
	/**
	 * Constructor, displaying an empty DB tree (without underlying DB session)
	 */
	public DBTree() {
        DBNormalizerTreeNode top = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.ROOT_NODE, "Underlying DB");
        DefaultTreeModel model = (DefaultTreeModel)getModel();
        model.setRoot(top);
        
        setCellRenderer(new DBTreeCellRenderer());
        
        // Lazy loading: Only if an underlying DB session is set for this tree
        // AND the user has really expanded a node of type TABLE_CONTAINER,
        // we also load and display the corresponding ATTRIBUTE nodes.
        addTreeExpansionListener(new TreeExpansionListener() {

			@Override
			public void treeCollapsed(TreeExpansionEvent evt) {
				// Nothing to do (keep all loaded nodes in the tree widget model)
			}

			@Override
			public void treeExpanded(TreeExpansionEvent evt) {
				TreePath path = evt.getPath();
				DBNormalizerTreeNode node = (DBNormalizerTreeNode)path.getLastPathComponent();
				if (DBNormalizerTreeNode.NodeType.TABLE_CONTAINER.equals(node.getNodeType())) {
					TableContainer tableContainer = (TableContainer)node.getUserObject();
					// The set is created only in setSession, so expanding a container before a
					// session is set would fail here.
					if (!tableContainersWithAttrsLoaded.contains(tableContainer)) {
						// only load the table attribute information on demand
						lazyLoadTableColumns(node);
						// mark the table container as "already loaded"
						tableContainersWithAttrsLoaded.add(tableContainer);
					}
				}
			}
        });
	}


	// helper for lazy table attribute loading
	private void lazyLoadTableColumns(DBNormalizerTreeNode tableContainerNode) {
		// Each table is loaded on its own, so one SQL failure only leaves that table without
		// attribute nodes.
		for (int i=0; i<tableContainerNode.getChildCount(); i++) {
			DBNormalizerTreeNode tableNode = (DBNormalizerTreeNode)tableContainerNode.getChildAt(i);
			Table table = (Table)tableNode.getUserObject();
			try {
				Collection<TableColumn> tableColumns = 
						DatabaseMetadataUtil.getTableColumnInfos(session, table.getCatalog(), 
								table.getSchema(), table.getName());
				
				ArrayList<String> attrNames = new ArrayList<>(tableColumns.size());
				for (TableColumn attr : tableColumns) {
					String attrName = attr.getName();
					attrNames.add(attrName);
				}
				createAttributeNodes(tableNode, attrNames);
				
				DefaultTreeModel model = (DefaultTreeModel)getModel();
				// Needed because nodes were added directly to the node and not through the model,
				// which would otherwise not repaint them.
				model.nodeStructureChanged(tableNode); // show the new tree nodes
			} catch (SQLException e) {
				logger.warn("Attributes of table '" + table.getQualifiedName() 
						+ "' could not "
				+ "be loaded from DB", e);
			}
		}	
	}


	private void createTopLevelNodes(DBNormalizerTreeNode root) throws SQLException {
		Collection<TableContainer> tableContainers = DatabaseMetadataUtil.getTableContainers(session);
		for (TableContainer tableContainer : tableContainers) {
	        DBNormalizerTreeNode topLevelNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE_CONTAINER, tableContainer);
	        root.add(topLevelNode);
	        createTableNodes(topLevelNode, tableContainer);
		}
	}
	
	
	private void createTableNodes(DBNormalizerTreeNode topLevel, TableContainer tableContainer) throws SQLException {
		// The false flag loads tables without full detail; attributes come later on expand and
		// full detail on selection.
		Collection<Table> tables = DatabaseMetadataUtil.getTableInfos(session, tableContainer, false);
		for (Table table : tables) {
			DBNormalizerTreeNode tableNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE, table);
			// !!! We don't load the attributes of the table as long as the node of
			// type TABLE_CONTAINER is not expanded by the user (lazy loading)
			topLevel.add(tableNode);
		}
	}
	

	
	private void createAttributeNodes(DBNormalizerTreeNode tableNode, Collection<String> attributes) {
		for (String attr : attributes) {
			tableNode.add(new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.ATTRIBUTE, attr));
		}
	}


	/**
	 * Show the DB from the given session in this tree widget
	 * @param session Underlying DB session
	 */
	public void setSession(DBNormalizerSession session) {
		this.session = session;
		// A new set for each session, so containers loaded from an earlier session are loaded
		// again.
		tableContainersWithAttrsLoaded = new HashSet<>();
		DBNormalizerTreeNode top = (DBNormalizerTreeNode)getModel().getRoot();
		
		// Old nodes are cleared first so switching sessions never mixes two databases in one tree.
		top.removeAllChildren();
		
		try {
			// If loading fails partway, the containers added so far stay and are still shown by
			// the refresh below.
			createTopLevelNodes(top);
		} catch (SQLException e) {
			logger.error("Exception loading database information", e);
		}
		
		((DefaultTreeModel)getModel()).nodeStructureChanged(top);
	}
	
}
