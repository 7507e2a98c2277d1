/*
 * Shows a table's minimal cover of functional dependencies in a read-only grid and lets the user
 * test each one against the database. setTable and refresh rebuild the rows from the table's
 * minimal cover, sorted alphabetically, and index the normal-form violations from the table's
 * determination result so each row can show the form it breaks. Check FDs runs an FDChecker over
 * every row, stores the result on the FD itself and repaints; rows found not satisfied get an
 * enabled info button that loads the offending tuples into a dialog. Use MinCover to edit copies
 * the minimal cover into the table's editable FD set and refreshes the modification panel.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.FDAlphabeticalComparator;
import de.tellevex.dbnormalizer.core.FDCheckState;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.FDChecker;
import de.tellevex.dbnormalizer.core.algorithms.NFDeterminationResult;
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Analyze panel specialized for functional dependencies.
 */
public class FDAnalysisPanel extends JPanel {
	
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(FDAnalysisPanel.class);
	
	/**
	 * Stays null until setSession is called; both the check button and every row's info button
	 * read their connection from it.
	 */
	private DBNormalizerSession session = null;
	
	private JTable fdAnalysisTable = null;
	
	private FDAnalysisTableModel fdAnalysisTableModel = null;

	private JButton checkFDsButton = null;
	private JButton useAsEditFDsButton;

	/**
	 * Set through setTableTabbedPanel and used only to reach the modification panel after its FDs
	 * are replaced by the minimal cover.
	 */
	private TableTabbedPanel tableTabbedPanel;

	/**
	 * The check button starts disabled and is enabled only by setSession when the session has a DB
	 * config.
	 */
	public FDAnalysisPanel() {
		fdAnalysisTable = new JTable();
		fdAnalysisTableModel = new FDAnalysisTableModel();
		fdAnalysisTable.setModel(fdAnalysisTableModel);
		fdAnalysisTable.setSurrendersFocusOnKeystroke(true);
		fdAnalysisTable.getTableHeader().setReorderingAllowed(false);
		// The CHECK_INFO_INDEX column holds the button that getValueAt returns, so this renderer
		// draws that component directly; it casts every value in the column, so anything but a
		// JComponent there fails.
		fdAnalysisTable.getColumnModel().getColumn(FDAnalysisTableModel.CHECK_INFO_INDEX).setCellRenderer(new TableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, 
					Object value, boolean isSelected,
					boolean hasFocus, 
					int row, int column) {
				return (JComponent) value;
			}
			
		});
		// The editor lets a click on the info column reach the button; isCellEditable allows
		// editing in that column only.
		fdAnalysisTable.getColumnModel().getColumn(FDAnalysisTableModel.CHECK_INFO_INDEX)
			.setCellEditor(new JComponentCellEditor());
		
		BoxLayout fdPanelLayout = new BoxLayout(this, BoxLayout.PAGE_AXIS);
		this.setLayout(fdPanelLayout);
		JScrollPane tableScrollPane = new JScrollPane(fdAnalysisTable);
		this.add(tableScrollPane);

		JPanel fdButtonPanel = new JPanel();
		checkFDsButton = new JButton("Check FDs");
		checkFDsButton.setEnabled(false);
		checkFDsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkFDButtonPressed(e);
			}
		});
		fdButtonPanel.add(checkFDsButton);
		
		useAsEditFDsButton = new JButton("Use MinCover to edit");
		useAsEditFDsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				useAsEditFDsButtonPressed(e);
			}
			
		});
		fdButtonPanel.add(useAsEditFDsButton);
		
		this.add(fdButtonPanel);
	}
	
	/**
	 * The model rebuilds its rows at once, so the table must be non-null here.
	 */
	public void setTable(Table table) {
		fdAnalysisTableModel.setTable(table);
	}
	
	public void refresh() {
		fdAnalysisTableModel.refreshTable();
	}
	
	/**
	 * One FDChecker on the session connection checks the FDs in list order. A DBException for one
	 * FD is logged and that FD keeps its previous state while the loop goes on; any other
	 * exception ends the remaining checks. The finally block restores the cursor in both cases.
	 */
	private void checkFDButtonPressed(ActionEvent e) {
		try {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    
			List<FD> fds = fdAnalysisTableModel.getFdList();
			final int toIdx = fds.size();
			final Connection conn = session.getConnection();
			FDChecker fdChecker = new FDChecker(conn);
			for (int i=0; i<toIdx; i++) {
				FD fd = fds.get(i);
				String tableName = fdAnalysisTableModel.getTable().getQualifiedName();
				FDCheckState fdCheckState = null;
				try {
					fdCheckState = fdChecker.checkFD(tableName, fd);
					fd.setFdCheckState(fdCheckState);
				} catch (DBException ex) {
					logger.error("Error checking FD '" + fd.toString() + "'", ex);
					continue;
				}
			}
			// A single full data change after the loop repaints the state and info-button columns
			// of every row at once.
			fdAnalysisTableModel.fireTableDataChanged();
			
		} catch (Exception ex) {
	    	logger.error("An unexpected exception occurred", ex);
	    } finally {
	    	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    }
	}
	
	/**
	 * Replaces the table's editable FD set with its minimal cover, then makes the modification
	 * panel re-read that set; setTable and setTableTabbedPanel must have been called.
	 */
	private void useAsEditFDsButtonPressed(ActionEvent e) {
		Table table = fdAnalysisTableModel.getTable();
		Set<FD> minCover = table.getFDMinCover();
		table.setFDs(minCover);
		tableTabbedPanel.getFdModPanel().refresh();
	}

	/**
	 * Five columns over fdList, plus violatingFDs for the normal-form column.
	 */
	private final class FDAnalysisTableModel extends AbstractTableModel {
		
		public static final int LHS_INDEX = 0;
		public static final int RHS_INDEX = 1;
		public static final int CHECK_INDEX = 2;
		public static final int CHECK_INFO_INDEX = 3;
		public static final int NF_VIOLATION_INDEX = 4;
		
		private Table table = null;
		private List<FD> fdList = new ArrayList<FD>();
		/**
		 * setNFDeterminationResult swaps in a map ordered by FDAlphabeticalComparator, so lookups
		 * match FDs by that comparator rather than by equals.
		 */
		private Map<FD, NormalForm> violatingFDs = new TreeMap<FD, NormalForm>();

		public FDAnalysisTableModel() {
			super();
		}

		public FDAnalysisTableModel(Table table) {
			super();
			setTable(table);
		}

		public int getColumnCount() {
			return 5;
		}

		public int getRowCount() {
			return fdList.size();
		}
		
	    public boolean isCellEditable(int rowIndex, int columnIndex) {
	    	boolean editable = false;
	    	switch (columnIndex) {
			case CHECK_INFO_INDEX:
				editable = true;
				break;
			}
	        return editable;
	    }

		/**
		 * For the info column a new JButton is built on every call, enabled only when the FD's
		 * state is NOT_SATISFIED. Its listener loads the tuples that break this FD and opens them
		 * in an FDCheckInfoFrame. The state column calls toString on the check state, so each FD
		 * needs a state before it is shown.
		 */
		public Object getValueAt(int rowIndex, int colIndex) {
			Object value = null;
			FD fd = fdList.get(rowIndex);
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
						// The click arrives through the cell editor, so the edit is ended before
						// the dialog opens.
						if (fdAnalysisTable.getCellEditor() != null) {
							fdAnalysisTable.getCellEditor().stopCellEditing();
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
			case NF_VIOLATION_INDEX:
				FD currentFD = fdList.get(rowIndex);
				// An FD absent from the map violates no recorded normal form and shows an empty
				// cell.
				NormalForm violatedNF = violatingFDs.get(currentFD);
				if (violatedNF == null) {
					value = "";
				} else {
					value = violatedNF.toString();
				}
				break;
			default:
				logger.error("Trying to get value for undefined column");
			}
			return value;
		}
		
		/**
		 * The info column has no case here, so its header stays empty.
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
			case NF_VIOLATION_INDEX:
				columnName = "violated NF";
				break;
			}
			return columnName;
		}
		
		public Table getTable() {
			return table;
		}

		public void setTable(Table table) {
			this.table = table;
			refreshTable();
		}
		
		/**
		 * Copies the minimal cover into a new list and sorts it so the row order is stable. It
		 * then re-indexes the violations and fires a full data change. The table's determination
		 * result must be non-null, since setNFDeterminationResult dereferences it.
		 */
		public void refreshTable() {
			fdList = new ArrayList<FD>(table.getFDMinCover());
			Collections.sort(fdList, new FDAlphabeticalComparator());
			NFDeterminationResult nfDetermResult = table.getNfDeterminationResult();
			setNFDeterminationResult(nfDetermResult);
			this.fireTableDataChanged();
		}

		public List<FD> getFdList() {
			return fdList;
		}
		
		/**
		 * Inverts the normal-form-to-FD-set map into FD-to-normal-form. If one FD is listed under
		 * two normal forms, the form whose key is visited last overwrites the other, so each row
		 * shows at most one violated form.
		 */
		private void setNFDeterminationResult(NFDeterminationResult result) {
			Map<NormalForm, Set<FD>> violatingFDsByNF = result.getViolatingFDs();
			Map<FD, NormalForm> violatingFDs = new TreeMap<FD, NormalForm>(new FDAlphabeticalComparator());
			for (NormalForm nf : violatingFDsByNF.keySet()) {
				for (FD fd : violatingFDsByNF.get(nf)) {
					violatingFDs.put(fd, nf);
				}
			}
			this.violatingFDs = violatingFDs;
		}
	}

	public DBNormalizerSession getSession() {
		return session;
	}

	/**
	 * session must be non-null; without a DB config the check button stays disabled.
	 */
	public void setSession(DBNormalizerSession session) {
		this.session = session;
		checkFDsButton.setEnabled(session.getDbConfig() != null);
	}

	public FDAnalysisTableModel getFdAnalysisTableModel() {
		return fdAnalysisTableModel;
	}
	
	public void setTableTabbedPanel(TableTabbedPanel tableTabbedPanel) {
		this.tableTabbedPanel = tableTabbedPanel;
	}
	
}
