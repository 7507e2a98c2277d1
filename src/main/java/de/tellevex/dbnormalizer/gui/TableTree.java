/*
 * Shows a DBNormalizerSession as a Swing tree: the root holds table containers, containers hold
 * tables, and tables hold attribute nodes plus an optional normalization-proposal subtree that is
 * always kept as the table node's last child. setSession builds the tree and must run before the
 * add and remove methods, which all call through the session field. Each change updates the
 * session first, then edits the nodes, then fires the matching DefaultTreeModel event so the view
 * redraws. addNormalizationProposal finds the table node by container and table equality, inserts
 * or rebuilds the proposal subtree under it, and selects and expands the result.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationProposal;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.util.Collection;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TableTree extends JTree {
	/**
	 * Logger
	 */
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(TableTree.class);
	/**
	 * Null until setSession is called; every public method that changes the tree reads it.
	 */
	private DBNormalizerSession session = null;
	/**
	 * One root node lives for the whole life of the tree; setSession empties and refills it
	 * instead of replacing it, so the model root never changes.
	 */
	private DBNormalizerTreeNode top = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.ROOT_NODE, "Tables to observe");

	public TableTree() {
		super();
		// The no-argument JTree constructor creates a DefaultTreeModel, so this cast holds;
		// setting the root replaces the model's default content.
		DefaultTreeModel model = (DefaultTreeModel) getModel();
		model.setRoot(top);
		this.setCellRenderer(new DBTreeCellRenderer());
	}
	
	/**
	 * Appends nodes without firing model events, so the caller must fire a structure event
	 * afterwards, as setSession does.
	 */
	private void createTopLevelNodes(DBNormalizerTreeNode root) {
		Collection<TableContainer> tableContainers = session.getTableContainers2Normalize();
		
		for(TableContainer tableContainer : tableContainers) {
			DBNormalizerTreeNode topLevelNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE_CONTAINER, tableContainer);
			root.add(topLevelNode);

			createTableNodes(topLevelNode, tableContainer);
		}
	}
	
	private void createTableNodes(DBNormalizerTreeNode topLevel, TableContainer tableContainer) {
		Collection<Table> tables = session.getTables2Normalize(tableContainer);

		for (Table table : tables) {
			DBNormalizerTreeNode tableNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE, table);
			// Attributes are added before the proposal so the proposal node ends up as the table's
			// last child, which addAttributes and addNormalizationProposal rely on.
			createAttributeNodes(tableNode, table);

			NormalizationProposal normProposal = table.getNormProposal();
			if (normProposal != null) {
				createNormProposalNode(tableNode, normProposal);
			}
			
			topLevel.add(tableNode);
		}
	}

	private void createAttributeNodes(DBNormalizerTreeNode tableNode, Table table) {
		AttributeStringSet attributes = table.getAttributes();

		for (String attr : attributes) {
			tableNode.add(new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.ATTRIBUTE, attr));
		}
	}

	/**
	 * Appends the proposal node as the table node's last child and returns it so
	 * addNormalizationProposal can select and expand it.
	 */
	private DBNormalizerTreeNode createNormProposalNode(DBNormalizerTreeNode tableNode, NormalizationProposal normProposal) {
		DBNormalizerTreeNode normProposalNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.NORM_PROPOSAL, "Normalization Proposal");
		createNormProposalTableNodes(normProposalNode, normProposal);
		
		tableNode.add(normProposalNode);
		
		return normProposalNode;
	}
	
	/**
	 * Fills the proposal node with one node per table the proposal creates, each with its
	 * attributes below it.
	 */
	private void createNormProposalTableNodes(DBNormalizerTreeNode normProposalNode, NormalizationProposal normProposal) {
		Collection<Table> tables = normProposal.getCreatedTables();
		
		for (Table table : tables) {
			DBNormalizerTreeNode normProposalTableNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.NORM_PROPOSAL_TABLE, table);
			createNormProposalAttributeNodes(normProposalTableNode, table);
			
			normProposalNode.add(normProposalTableNode);
		}
	}
	
	private void createNormProposalAttributeNodes(DBNormalizerTreeNode normProposalTableNode, Table table) {
		AttributeStringSet attributes = table.getAttributes();
		
		for (String attr : attributes) {
			normProposalTableNode.add(new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.NORM_PROPOSAL_ATTRIBUTE, attr));
		}
	}
	
	/**
	 * Rebuilds the whole tree from the new session and fires one structure event for the root
	 * instead of one event per inserted node.
	 */
	public void setSession(DBNormalizerSession session) {
		this.session = session;
		// Clear tree from previous session
		top.removeAllChildren();
		createTopLevelNodes(top);
		((DefaultTreeModel) this.getModel()).nodeStructureChanged(top); // notify listeners that structure has changed
	}
	
	/**
	 * The session decides whether the container is a duplicate; only when it accepts the container
	 * is a node appended, and because the node goes at the end its index is childCount - 1.
	 */
	public void addContainer(TableContainer tableContainer) {
		boolean added = session.addTableContainer2Normalize(tableContainer);
		
		if (added) {
			DBNormalizerTreeNode tableContainerNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE_CONTAINER, tableContainer);
			top.add(tableContainerNode);
			((DefaultTreeModel) this.getModel()).nodesWereInserted(top, new int[] {top.getChildCount() - 1});
		}
		else {
			logger.warn("Table container'" + tableContainer.getName() + "' could not be added, because it already exists");
		}
	}
	
	/**
	 * containerNode must carry a TableContainer as its user object. The container's name is copied
	 * into the table's schema or catalog field depending on the container type; any other type
	 * sets neither.
	 */
	public void addTable(DBNormalizerTreeNode containerNode, String tableName) {
		TableContainer tableContainer = (TableContainer) containerNode.getUserObject();
		TableContainerType type = tableContainer.getType();
		String tableContainerName = tableContainer.getName();
	
		Table table = new Table();
		table.setContainer(tableContainer);
		table.setName(tableName);
		if (type == TableContainerType.SCHEMA) {
			table.setSchema(tableContainerName);
		}
		else if (type == TableContainerType.CATALOG) {
			table.setCatalog(tableContainerName);
		}
		
		// The new table node starts with no attribute children, and its insert event uses the last
		// index because add appends.
		boolean added = session.addTable2Normalize(tableContainer, table);
		if (added) {
			DBNormalizerTreeNode tableNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.TABLE, table);
			containerNode.add(tableNode);
			((DefaultTreeModel) this.getModel()).nodesWereInserted(containerNode, new int[] {containerNode.getChildCount() - 1});
		}
		else {
			logger.warn("Table '" + table.getName() + "' could not be added, because it already exists");
		}
	}
	
	/**
	 * Only TABLE nodes and their ATTRIBUTE children resolve a table here. For an attribute node,
	 * the new names go to the parent table.
	 */
	public void addAttributes(DBNormalizerTreeNode currentNode, String[] attrNames) {
		Table table = null;
		DBNormalizerTreeNode.NodeType nodeType = currentNode.getNodeType();
		Object userObject = currentNode.getUserObject();
		DBNormalizerTreeNode tableNode = null;
		
		switch (nodeType) {
		case TABLE:
			tableNode = currentNode;
			table = (Table) userObject;
			break;
		case ATTRIBUTE:
			tableNode = (DBNormalizerTreeNode) currentNode.getParent();
			table = (Table) tableNode.getUserObject();
			break;
		default:
			break;
		}
		
		for (String attrName : attrNames) {
			// Duplicate names are rejected by the attribute set, logged, and skipped, and the loop
			// continues with the next name.
			boolean added = table.getAttributes().add(attrName);
			
			if (added) {
				DBNormalizerTreeNode attrNode = new DBNormalizerTreeNode(DBNormalizerTreeNode.NodeType.ATTRIBUTE, attrName);
				// Inserted before a proposal node, which stays the table node's last child.
				int index = tableNode.getChildCount();
				// Example: a table node with 3 attributes and a proposal has 4 children, so index
				// 3 puts the new attribute before the proposal, which moves to index 4.
				if (index > 0 && DBNormalizerTreeNode.NodeType.NORM_PROPOSAL.equals(((DBNormalizerTreeNode) tableNode.getLastChild()).getNodeType())) {
					index--;
				}
				tableNode.insert(attrNode, index);
				((DefaultTreeModel) this.getModel()).nodesWereInserted(tableNode, new int[] {index});
			}
			else {
				logger.warn("Attribute '" + attrName + "' could not be added, because it already exists");
			}
		}
	}
	
	/**
	 * The session is updated first. The node leaves the tree only when a case sets remove, so
	 * unhandled node types and attributes of database tables stay.
	 */
	public void remove(TreePath path) {
		DBNormalizerTreeNode node = (DBNormalizerTreeNode) path.getLastPathComponent();
		DBNormalizerTreeNode.NodeType nodeType = node.getNodeType();
		Object userObject = node.getUserObject();
		Table table = null;
		TableContainer container = null;
		
		boolean remove = false; // by default don't remove in an uncovered case

		switch (nodeType) {
			case TABLE_CONTAINER:
				container = (TableContainer) userObject;
				session.removeTableContainer2Normalize(container);
				remove = true;
			break;

			case TABLE:
				DBNormalizerTreeNode containerNode = (DBNormalizerTreeNode) node.getParent();
				container = (TableContainer) containerNode.getUserObject();
				table = (Table) userObject;
				session.getTables2Normalize(container).remove(table);
				remove = true;
			break;
			case ATTRIBUTE:
				DBNormalizerTreeNode tableNode = (DBNormalizerTreeNode) node.getParent();
				table = (Table) tableNode.getUserObject();
				// Attributes of tables read from the database are left unchanged; only
				// user-defined tables can lose attributes.
				if (table.isDbTable()==false) {
					String attrName = (String) userObject;
					table.getAttributes().remove(attrName);
					
					// Functional dependencies are not changed here; the user is only warned that
					// they may still name the removed attribute.
					if (table.getFDs().size() > 0) {
						logger.warn("You have specified FDs for Table '" + table.getQualifiedName() + "'."
								+" Please remove all occurencies of the removed attribute '" + attrName +"' from these FDs.");
					}
					
					remove = true;
				}
				break;
			case NORM_PROPOSAL:
				// The parent of a proposal node is its table node, so clearing the table's
				// proposal keeps the model in step with the tree.
				DBNormalizerTreeNode normTableNode = (DBNormalizerTreeNode) node.getParent();
				table = (Table) normTableNode.getUserObject();
				table.setNormProposal(null);
			
				remove = true;
				break;
			default:
				break;
		}
		
		// removeNodeFromParent both detaches the node and fires the removal event.
		if (remove) {
			((DefaultTreeModel) this.getModel()).removeNodeFromParent(node);
		}
	}

	/**
	 * Scans the root's direct children in order, compares with equals, and returns null when no
	 * container node matches.
	 */
	private DBNormalizerTreeNode findTableContainerNode(TableContainer container) {
		DBNormalizerTreeNode foundNode = null;
		
		DBNormalizerTreeNode root = (DBNormalizerTreeNode) (this.getModel().getRoot());
		for (int i = 0; i < root.getChildCount(); i++) {
			DBNormalizerTreeNode containerNode = (DBNormalizerTreeNode) root.getChildAt(i);
			TableContainer currTableContainer = (TableContainer) containerNode.getUserObject();
			
			if (currTableContainer.equals(container)) {
				foundNode = containerNode;
				break;
			}
		}
		
		return foundNode;
	}

	/**
	 * Two-level search: finds the table's container node first, then scans that node's children;
	 * returns null if either level has no match.
	 */
	private DBNormalizerTreeNode findTableNode(Table table) {
		DBNormalizerTreeNode foundNode = null;
		DBNormalizerTreeNode containerNode = findTableContainerNode(table.getContainer());
		
		if (containerNode != null) {
			for (int i = 0; i < containerNode.getChildCount(); i++) {
				DBNormalizerTreeNode tableNode = (DBNormalizerTreeNode) containerNode.getChildAt(i);
				Table currTable = (Table) tableNode.getUserObject();
				
				if (table.equals(currTable)) {
					foundNode = tableNode;
					break;
				}
			}
		}
		
		return foundNode;
	}

	public void addNormalizationProposal(NormalizationProposal normProposal) {
		Table table = normProposal.getOldTable();
		DBNormalizerTreeNode tableNode = findTableNode(table);
		
		// Replace/insert norm proposal
		DBNormalizerTreeNode normProposalNode = null;
		// Check if norm proposal node already exists and replace the subtree if yes
		if (tableNode.getChildCount() > 0) {
			// A proposal is recognised only by being the last child, an order kept by
			// createTableNodes, addAttributes and createNormProposalNode.
			DBNormalizerTreeNode lastTableChildNode = (DBNormalizerTreeNode) tableNode.getLastChild();
			if (DBNormalizerTreeNode.NodeType.NORM_PROPOSAL.equals(lastTableChildNode.getNodeType())) {
				normProposalNode = lastTableChildNode;
			}
		}
		
		// there is no norm proposal node yet
		if (normProposalNode == null) { 
			normProposalNode = createNormProposalNode(tableNode, normProposal);
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			// createNormProposalNode appended the node, so its index is the last one.
			model.nodesWereInserted(tableNode, new int[] {tableNode.getChildCount() - 1});
		}
		else { // replace the node and its children
			// The existing node is reused and only its children are rebuilt, so one structure
			// event on that node is enough.
			normProposalNode.removeAllChildren();
			createNormProposalTableNodes(normProposalNode, normProposal);
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			model.nodeStructureChanged(normProposalNode);
		}

		// Select the new/replaced node 
		TreePath normNodePath = new TreePath(normProposalNode.getPath());
		// Selection, full expansion and scrolling together put the new or replaced proposal in
		// view.
		this.getSelectionModel().setSelectionPath(normNodePath);
		this.expandRecursively(normProposalNode);
		this.scrollPathToVisible(normNodePath);
	}
	
    /**
     * Depth-first: expands the node's own path, then each child's subtree; expandPath has no
     * effect on leaf nodes.
     */
    public void expandRecursively(DefaultMutableTreeNode node) {
        TreePath treePath = new TreePath(node.getPath());
        this.expandPath(treePath);
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node.getChildAt(i);
            this.expandRecursively(childNode);
        }
    }
}
