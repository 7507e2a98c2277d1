package de.tellevex.dbnormalizer.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Custom renderer for the DBTree widget, enabling us to display
 * type-specific symbols for each node
 */
public class DBTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		DBNormalizerTreeNode node = (DBNormalizerTreeNode)value;
		DBNormalizerTreeNode.NodeType nodeType = node.getNodeType();
		
		// default symbol for leaf nodes (those do not have children)
		// for parent nodes we get the folder symbol defined by super.getTreeCellRendererComponent()
		setLeafIcon(getDefaultClosedIcon()); 
		ImageIcon icon = null;
		// Container and root nodes fall to default and keep the folder icon chosen by the
		// superclass call above.
		switch (nodeType) {
			case TABLE : 
			case NORM_PROPOSAL_TABLE : icon = IconManager.getInstance().getIcon(IconManager.TABLE_ICON);
									   setIcon(icon);
									   break;
			case ATTRIBUTE : 
			case NORM_PROPOSAL_ATTRIBUTE : icon = IconManager.getInstance().getIcon(IconManager.COLUMN_ICON);
									  	   setIcon(icon);
			  				  	   		   break;
			default : break;
		}
			
		return this;
	}

	
	
}
