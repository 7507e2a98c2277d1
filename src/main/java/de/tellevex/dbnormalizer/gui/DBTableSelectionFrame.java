package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.AbstractDBItem;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.dbaccess.DatabaseMetadataUtil;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

/**
 * Shows a dialog where you can choose a set of tables and/or whole containers
 * from the underlying DB.
 */
public class DBTableSelectionFrame extends JDialog implements ActionListener {
	
	// Logger
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(DBTableSelectionFrame.class);
	
	// underlying DB session
	private DBNormalizerSession session = null;
	
	// Tree widget for displaying the DB
	private DBTree dbTree = null;
	
	// Buttons
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	// selected tables and/or containers
	private List<AbstractDBItem> selectedItems = new ArrayList<>();
	
	// was the dialog confirmed with the OK button?
	private boolean accepted = false;

	/**
	 * Constructor
	 * @param owner Parent based on which this dialog frame is opened
	 */
	public DBTableSelectionFrame(JFrame owner) {
		super(owner, true);
		setTitle("Select Tables and/or whole containers");
		
		Dimension dim = new Dimension(440, 600);
		setSize(dim);
		setMinimumSize(dim);
		
		JPanel mainPanel = (JPanel)getContentPane();
		mainPanel.setLayout(new BorderLayout());
		
		dbTree = new DBTree();
		JScrollPane scrollPane = new JScrollPane(dbTree);
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		
		// Buttons
		
		JPanel buttonPanel = new JPanel();
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Reset on every button press, so Cancel always leaves an empty selection and no earlier
		// result leaks through.
		selectedItems = new ArrayList<>();
		if (e.getSource()==okButton) {
			TreePath selPaths[] = dbTree.getSelectionPaths();
			// no selection yields null
			if (selPaths != null) {
				for (TreePath path : selPaths) {
					DBNormalizerTreeNode node = (DBNormalizerTreeNode)path.getLastPathComponent();
					DBNormalizerTreeNode.NodeType nodeType = node.getNodeType();
					// Attribute and root nodes are skipped; selecting only those gives an empty
					// list but still counts as accepted.
					if (DBNormalizerTreeNode.NodeType.TABLE.equals(nodeType) 
							|| DBNormalizerTreeNode.NodeType.TABLE_CONTAINER.equals(nodeType)) {
						// Only tables or whole table containers can be kept
						// (not just attribute nodes)
						Object item = node.getUserObject();
						if (DBNormalizerTreeNode.NodeType.TABLE.equals(nodeType)) {
							// if we have a table, load the complete table information
							Table incompleteTable = (Table)item;
							try {
								Table completeTable = DatabaseMetadataUtil.getTableInfo(
										session, incompleteTable.getCatalog(), 
										incompleteTable.getSchema(), incompleteTable.getName(), true);
								item = completeTable;
							} catch (SQLException ex) {
								logger.error("Error loading table information for table '"
										+ incompleteTable.getQualifiedName() + "'", ex);
								continue; // an incomplete table is not added
							}
						}
						AbstractDBItem dbItem = (AbstractDBItem)item;
						selectedItems.add(dbItem);
					}
				}
			}
			accepted = true;
		} else if (e.getSource()==cancelButton) {
			accepted = false;
		}
		setVisible(false);
	}
	
	// Getters and setters

	public DBNormalizerSession getSession() {
		return session;
	}

	/**
	 * The tree loads the database metadata here, so this must be called before the dialog is
	 * shown.
	 */
	public void setSession(DBNormalizerSession session) {
		dbTree.setSession(session);
		this.session = session;
	}

	public List<AbstractDBItem> getSelectedItems() {
		return selectedItems;
	}

	public boolean isAccepted() {
		return accepted;
	}

	
	
}
