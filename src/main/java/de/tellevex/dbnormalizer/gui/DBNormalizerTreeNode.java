package de.tellevex.dbnormalizer.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node of the table tree and the DB tree, typed by what its user object is.
 */
public class DBNormalizerTreeNode extends DefaultMutableTreeNode {

	public enum NodeType {
		ROOT_NODE, TABLE_CONTAINER, TABLE, ATTRIBUTE, NORM_PROPOSAL, NORM_PROPOSAL_TABLE, NORM_PROPOSAL_ATTRIBUTE
	}

	private NodeType nodeType = null;

	/**
	 * The node type is fixed at construction and tells what kind of object the user object is.
	 */
	public DBNormalizerTreeNode(NodeType nodeType, Object userObject) {
		super(userObject);
		this.nodeType = nodeType;
	}

	public NodeType getNodeType() {
		return nodeType;
	}
}
