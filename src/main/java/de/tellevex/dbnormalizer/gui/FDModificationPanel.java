/*
 * Lets the user edit a table's functional dependencies in a grid and test them against the
 * database. The rows are a sorted working list of the table's FDs: Add appends a blank FD to that
 * list only, Remove deletes the selected FDs from the table's own set and reloads, and cell edits
 * parse attribute text into the row's FD. Save writes every row back as the table's FD set and
 * then calls fdsChanged on the main panel. Check FDs and the per-row info button work as in the
 * analysis panel and use the session connection, so setSession and setTableMainPanel must be
 * called before those actions.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.FDAlphabeticalComparator;
import de.tellevex.dbnormalizer.core.FDCheckState;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.FDChecker;
import de.tellevex.dbnormalizer.core.dbaccess.DBException;
import de.tellevex.dbnormalizer.core.dbaccess.DataSet;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.MiscUtil;
import de.tellevex.dbnormalizer.gui.util.JComponentCellEditor;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Modification panel specialized for functional dependencies.
 */
public class FDModificationPanel extends JPanel {
	
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(FDModificationPanel.class);
	
	/**
	 * Stays null until setSession is called; checks and info buttons take their connection from
	 * it.
	 */
	private DBNormalizerSession session = null;
	
	private JTable fdModTable = null;
	
	private FDModTableModel fdModTableModel = null;

	private JButton checkFDsButton = null;
	private JButton saveFDsButton;

	/**
	 * Set through setTableMainPanel and told through fdsChanged after each Save.
	 */
	private TableMainPanel tableMainPanel;

	public FDModificationPanel() {
		fdModTable = new JTable();
		fdModTableModel = new FDModTableModel();
		fdModTable.setModel(fdModTableModel);
		fdModTable.setSurrendersFocusOnKeystroke(true);
		fdModTable.getTableHeader().setReorderingAllowed(false);
		// The CHECK_INFO_INDEX column holds the info button from getValueAt; the renderer casts it
		// to JComponent directly, and the editor lets clicks reach it.
		fdModTable.getColumnModel().getColumn(FDModTableModel.CHECK_INFO_INDEX).setCellRenderer(new TableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, 
					Object value, boolean isSelected,
					boolean hasFocus, 
					int row, int column) {
				return (JComponent) value;
			}
			
		});
		// The editor lets a click on the info column reach the button instead of being taken by
		// the table.
		fdModTable.getColumnModel().getColumn(FDModTableModel.CHECK_INFO_INDEX)
			.setCellEditor(new JComponentCellEditor());
		
		BoxLayout fdPanelLayout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(fdPanelLayout);
		JScrollPane tableScrollPane = new JScrollPane(fdModTable);
		this.add(tableScrollPane);

		JPanel fdButtonPanel = new JPanel();
		JButton removeRowButton = new JButton("Remove");
		removeRowButton.addActionListener(new ActionListener() {

			// The indices refer to the working list, which is not changed inside the loop, so
			// removing several rows does not shift later indices. The reload drops any blank rows
			// added with Add and not yet saved, because they exist only in the working list.
			public void actionPerformed(ActionEvent e) {
				int[] indices = fdModTable.getSelectedRows();
				List<FD> fdList = fdModTableModel.getFdList();
				for (int i=0; i<indices.length; i++) {
					int idx = indices[i];
					fdModTableModel.getTable().getFDs().remove(fdList.get(idx));
				}
				fdModTableModel.refreshTable();
			}
			
		});
		fdButtonPanel.add(removeRowButton);
		
		JButton addRowButton = new JButton("Add");
		addRowButton.addActionListener(new ActionListener() {

			// The blank FD lives only in the working list until Save. With three rows it gets
			// index 3, and only that row is reported as inserted, through fireTableRowsInserted(3,
			// 3).
			public void actionPerformed(ActionEvent e) {
				FD fd = new FD();
				List<FD> fdList = fdModTableModel.getFdList();
				fdList.add(fd);
				fdModTableModel.fireTableRowsInserted(fdList.size()-1, fdList.size()-1);
			}
			
		});
		fdButtonPanel.add(addRowButton);
		
		this.saveFDsButton = new JButton("Save");
		this.saveFDsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Ending the edit commits the typed text through setValueAt; without it the cell
				// still being edited would be missing from the FDs that acceptFDs saves.
				if (fdModTable.getCellEditor() != null) {
					fdModTable.getCellEditor().stopCellEditing();
				}
				fdModTableModel.acceptFDs();
				fdsChanged();
			}
			
		});
		fdButtonPanel.add(this.saveFDsButton);
		
		this.checkFDsButton = new JButton("Check FDs");
		this.checkFDsButton.setEnabled(false);
		this.checkFDsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkFDButtonPressed(e);
			}
		});
		fdButtonPanel.add(checkFDsButton);
		
		this.add(fdButtonPanel);
	}
	
	private void fdsChanged() {
		this.tableMainPanel.fdsChanged();
	}

	public void setTable(Table table) {
		fdModTableModel.setTable(table);
	}
	
	/**
	 * Commits any open edit first, so the checks see the attributes just typed, then checks every
	 * row as in the analysis panel: a DBException for one FD is logged and the loop goes on, and
	 * the cursor is always restored.
	 */
	private void checkFDButtonPressed(ActionEvent e) {
		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			if (fdModTable.getCellEditor() != null) {
				fdModTable.getCellEditor().stopCellEditing();
			}
	    
			List<FD> fds = fdModTableModel.getFdList();
			final int toIdx = fds.size();
			final Connection conn = session.getConnection();
			FDChecker fdChecker = new FDChecker(conn);
			for (int i=0; i<toIdx; i++) {
				FD fd = fds.get(i);
				String tableName = fdModTableModel.getTable().getQualifiedName();
				FDCheckState fdCheckState = null;
				try {
					fdCheckState = fdChecker.checkFD(tableName, fd);
					fd.setFdCheckState(fdCheckState);
				} catch (DBException ex) {
					logger.error("Error checking FD '" + fd.toString() + "'", ex);
					continue;
				}
			}
			fdModTableModel.fireTableDataChanged();
			
		} catch (Exception ex) {
	    	logger.error("An unexpected exception occurred", ex);
	    } finally {
	    	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}
	
	private final class FDModTableModel extends AbstractTableModel {
		
		public static final int LHS_INDEX = 0;
		public static final int RHS_INDEX = 1;
		public static final int CHECK_INDEX = 2;
		public static final int CHECK_INFO_INDEX = 3;
		
		Table table = null;
		/**
		 * An ArrayList copy shares its FD objects with the table's set, so cell edits change those
		 * FDs directly; rows added with Add stay only here.
		 */
		List<FD> fdList = new ArrayList<FD>();

		public FDModTableModel() {
			super();
		}

		public FDModTableModel(Table table) {
			super();
			setTable(table);
		}

		public int getColumnCount() {
			return 4;
		}

		public int getRowCount() {
			return fdList.size();
		}

		/**
		 * LHS and RHS take typed text, and the info column is editable only so that its button
		 * receives clicks; the state column stays read-only.
		 */
		@Override
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	    	boolean editable = false;
	    	switch (columnIndex) {
	    	case LHS_INDEX:
	    	case RHS_INDEX:
			case CHECK_INFO_INDEX:
				editable = true;
				break;
			}
	        return editable;
	    }
		
		/**
		 * The text is parsed against the table's attributes. A DBNormalizerException is rethrown
		 * unchecked, so a failed parse leaves the FD unchanged. For the info column the editor's
		 * returned value is ignored.
		 */
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			String attributeSetString = null;
			FD fd = null;
			switch (columnIndex) {
			case LHS_INDEX:
				attributeSetString = (String) aValue;
				fd = fdList.get(rowIndex);
				AttributeStringSet lhs = null;
				try {
					lhs = new AttributeStringSet(MiscUtil.parseAttributeStringSet(attributeSetString, table));
				} catch (DBNormalizerException e) {
					throw new RuntimeException(e);
				}
				fd.setLHS(lhs);
				break;
			case RHS_INDEX:
				attributeSetString = (String) aValue;
				fd = fdList.get(rowIndex);
				AttributeStringSet rhs = null;
				try {
					rhs = new AttributeStringSet(MiscUtil.parseAttributeStringSet(attributeSetString, table));
				} catch (DBNormalizerException e) {
					throw new RuntimeException(e);
				}
				fd.setRHS(rhs);
				break;
			case CHECK_INFO_INDEX:
				break;
			default:
				logger.error("Trying to set value for undefined column");
			}
		}

		/**
		 * The info button is rebuilt on every call and enabled only for NOT_SATISFIED. Its
		 * listener ends the edit, loads the tuples that break the FD and opens them in an
		 * FDCheckInfoFrame.
		 */
		public Object getValueAt(int rowIndex, int colIndex) {
			Object value = null;
			final FD fd = fdList.get(rowIndex);
			switch (colIndex) {
			case LHS_INDEX:
				value = MiscUtil.getCollectionAsString(fd.getLHS());
				break;
			case RHS_INDEX:
				value = MiscUtil.getCollectionAsString(fd.getRHS());
				break;
			case CHECK_INDEX:
				value = fd.getFdCheckState().toString();
				break;
			case CHECK_INFO_INDEX:
				final JButton fdCheckInfoButton = new JButton("...");
				if (FDCheckState.NOT_SATISFIED.equals(fd.getFdCheckState())) {
					fdCheckInfoButton.setEnabled(true);
				} else {
					fdCheckInfoButton.setEnabled(false);
				}
				fdCheckInfoButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (fdModTable.getCellEditor() != null) {
							fdModTable.getCellEditor().stopCellEditing();
						}
						FDChecker fdChecker = new FDChecker(session.getConnection());
						DataSet dataSet = null;
						try {
							dataSet = fdChecker.getNotSatisfiedTupels(
									table.getQualifiedName(), fd);
							FDCheckInfoFrame fdCheckInfoFrame = new FDCheckInfoFrame(fd, dataSet);
							fdCheckInfoFrame.setVisible(true);
						} catch (DBException ex) {
							logger.error("Unexpected DB Exception while retrieving not satisfied tupels for FD '" + fd.toString() + "'", ex);
						}
					}
					
				});
				value = fdCheckInfoButton;
				break;
			default:
				logger.error("Trying to get value for undefined column");
			}
			return value;
		}
		
		/**
		 * The info column falls through to the empty default header.
		 */
		@Override
		public String getColumnName(int column) {
			String columnName = "";
			switch (column) {
			case LHS_INDEX:
				columnName =  "LHS";
				break;
			case RHS_INDEX:
				columnName =  "RHS";
				break;
			case CHECK_INDEX:
				columnName = "satisfied";
				break;
			}
			return columnName;
		}
		
		/**
		 * Rows are gathered in a TreeSet using FD's natural ordering, so rows that compare equal
		 * are saved as a single FD; the set then replaces the table's FDs.
		 */
		public void acceptFDs() {
			int idx = fdList.size();
			TreeSet<FD> fds = new TreeSet<FD>();
			for (int i=0; i<idx; i++) {
				fds.add(fdList.get(i));
			}
			table.setFDs(fds);
		}
		
		public Table getTable() {
			return table;
		}

		public void setTable(Table table) {
			this.table = table;
			refreshTable();
		}
		
		/**
		 * Reloads from the table's current FD set and sorts it, dropping unsaved added rows. The
		 * table must be non-null.
		 */
		public void refreshTable() {
			fdList = new ArrayList<FD>(table.getFDs());
			Collections.sort(fdList, new FDAlphabeticalComparator());
			this.fireTableDataChanged();
		}

		public List<FD> getFdList() {
			return fdList;
		}
	}

	public DBNormalizerSession getSession() {
		return session;
	}

	/**
	 * session must be non-null; the check button is enabled only when it has a DB config.
	 */
	public void setSession(DBNormalizerSession session) {
		this.session = session;
		checkFDsButton.setEnabled(session.getDbConfig() != null);
	}

	public void refresh() {
		fdModTableModel.refreshTable();
	}
	
	public void setTableMainPanel(TableMainPanel tableMainPanel) {
		this.tableMainPanel = tableMainPanel;
	}
	
}
