/*
 * Shows a table's minimal cover of functional dependencies in a read-only three-column JTable:
 * left side, right side and the normal form each dependency violates. setTable on the panel
 * forwards to the inner model. The model copies and sorts the dependencies and rebuilds a lookup
 * from dependency to violated normal form. It then tells the JTable to redraw.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.FDAlphabeticalComparator;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.NFDeterminationResult;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * GUI component for showing a simplified {@link FDTablePanel FD-table} 
 * 
 */
public class SimpleFDPanel extends JPanel {

	private JTable simpleFDTable = null;
	private SimpleFDTableModel simpleFDTableModel = null;
	
	public SimpleFDPanel() {
		super(new BorderLayout());
		this.simpleFDTableModel = new SimpleFDTableModel();
		this.simpleFDTable = new JTable(simpleFDTableModel);
		simpleFDTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane tableScrollPane = new JScrollPane(simpleFDTable);
		add(tableScrollPane, BorderLayout.CENTER);
	}

	public void setTable(Table table) {
		simpleFDTableModel.setTable(table);
	}

	private final class SimpleFDTableModel extends AbstractTableModel {

		private List<FD> fdList = new ArrayList<FD>();
		private String[] columnNames = new String[] {"LHS", "RHS", "violated NF" };
		/**
		 * Filled by setNFDeterminationResult; an FD missing from this map shows an empty third
		 * cell.
		 */
		private Map<FD, NormalForm> violatingFDs = new TreeMap<FD, NormalForm>();
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}
		
		public int getRowCount() {
			return fdList.size();
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			Object value = null;
			FD fd = fdList.get(rowIndex);
			switch (colIndex) {
				case 0:
					value = MiscUtil.getCollectionAsString(fd.getLHS());
					break;
				case 1:
					value = MiscUtil.getCollectionAsString(fd.getRHS());
					break;
				case 2: //violated NF
					FD currentFD = fdList.get(rowIndex);
					// The lookup goes through the map's comparator, so a dependency from the min
					// cover finds any violating FD that sorts equal under
					// FDAlphabeticalComparator, not only the same object.
					NormalForm violatedNF = violatingFDs.get(currentFD);
					if (violatedNF == null) { //null = no violation
						value = ""; 
					} else {
						value = violatedNF.toString() ;						
					}
					break;
				default:
					break;
			}
			return value;
		}

		public void setTable(Table table) {
			// The cover is copied so sorting leaves the table's own collection alone. The
			// violation map is replaced before fireTableDataChanged, so the redraw sees rows and
			// violations from the same table.
			this.fdList = new ArrayList<FD>(table.getFDMinCover());
			Collections.sort(fdList, new FDAlphabeticalComparator());
			this.setNFDeterminationResult(table.getNfDeterminationResult());
			fireTableDataChanged();
		}

		/**
		 * Translate NFDeterminationResult to a simplified map 
		 */
		private void setNFDeterminationResult(NFDeterminationResult result) {
			Map<NormalForm, Set<FD>> violatingFDsByNF = result.getViolatingFDs();
			Map<FD, NormalForm> violatingFDs = new TreeMap<FD, NormalForm>(new FDAlphabeticalComparator());
			for (NormalForm nf : violatingFDsByNF.keySet()) {
				for (FD fd : violatingFDsByNF.get(nf)) {
					// An FD listed under more than one normal form keeps whichever normal form the
					// key set visits last.
					violatingFDs.put(fd, nf);
				}
			}
			this.violatingFDs = violatingFDs;
		}
		
	}
	
}
