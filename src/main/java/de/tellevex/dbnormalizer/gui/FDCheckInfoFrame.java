/*
 * Opens a dialog that lists the rows breaking one functional dependency: the constructor titles it
 * with the FD's text and wraps the given DataSet in a read-only table model. That model answers
 * column count, names, row count and cells straight from the DataSet on each request, showing null
 * cells as the text <null>.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.dbaccess.DataSet;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
public class FDCheckInfoFrame extends JDialog {
	
	private JTable fdCheckResultTable = null;
	
	public FDCheckInfoFrame(FD fd, DataSet dataSet) {
		this.setIconImage(IconManager.getInstance().getImage(IconManager.DBNORMALIZER_ICON));
		
		String title = "FD Check for '";
		title += fd.toString();
		title += "'";
		this.setTitle(title);
		
		JPanel contentPane = (JPanel) this.getContentPane();
		
		fdCheckResultTable = new JTable(new FDCheckResultTableModel(dataSet));
		
		JScrollPane scrollPane = new JScrollPane(fdCheckResultTable);
		contentPane.add(scrollPane);
		
		// The info buttons open a new dialog on every click, so DISPOSE_ON_CLOSE frees each one
		// when it is closed.
		setSize(500, 400);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	private final class FDCheckResultTableModel extends AbstractTableModel {
		
		private DataSet dataSet = null;

		public FDCheckResultTableModel(DataSet dataSet) {
			this.dataSet = dataSet;
		}

		public int getColumnCount() {
			return dataSet.getColumnCount();
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		@Override
		public String getColumnName(int column) {
			return dataSet.getColumnNames().get(column);
		}

		public int getRowCount() {
			return dataSet.getRowCount();
		}

		/**
		 * Cells are fetched row by row from the DataSet, so rowIndex and columnIndex must lie
		 * within its row and column counts.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			List<Object> rowDataList = dataSet.getRow(rowIndex);
			Object value = rowDataList.get(columnIndex);
			if (value == null) {
				value = "<null>";
			}
			return value;
		}
		
	}

}
