/*
 * Lists the column metadata of one database table in a read-only JTable inside a titled panel, one
 * row per column and six fixed fields per row. The panel copies the columns it is given into a new
 * list and hands that to the model. The model swaps in the list and fires a data-changed event, so
 * the JTable re-reads every cell.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.TableColumn;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * GUI component for a table and its column information.
 * 
 */
public class TableColumnInfoPanel extends JPanel {

	private JTable tableColInfoTable = null;
	private TableColumnInfoTableModel tableColInfoTableModel = null;
	
	public TableColumnInfoPanel() {
		super (new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Column Info"));
		tableColInfoTableModel = new TableColumnInfoTableModel();
		tableColInfoTable = new JTable(tableColInfoTableModel);
		JScrollPane tableScrollPane = new JScrollPane(tableColInfoTable);
		add(tableScrollPane, BorderLayout.CENTER);
	}

	public void setTableCols(Collection<TableColumn> tableCols) {
		tableColInfoTableModel.setTableCols(new ArrayList<TableColumn>(tableCols));
	}
	
	public class TableColumnInfoTableModel extends AbstractTableModel {
		
		private List<TableColumn> tableCols = new ArrayList<TableColumn>(); 
		
		/**
		 * Each header's index must match its case number in getValueAt. A header added without a
		 * matching case shows an empty column, since the default branch yields null.
		 */
		private String[] columnNames = new String[] {
				"Name",
				"TypeName",
				"Nullable",
				"DecimalDigits",
				"ColSize",
				"DefaultValue"
		};
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}
		
		public int getRowCount() {
			return tableCols.size();
		}
		
		public Object getValueAt(int rowIndex, int colIndex) {
			Object value = null;
			TableColumn col = tableCols.get(rowIndex);
			switch (colIndex) {
				case 0: 
					value = col.getName();
					break;
				case 1: 
					value = col.getTypeName();
					break;
				case 2: 
					value = col.isNullable();
					break;
				case 3: 
					value = col.getDecimalDigits();
					break;
				case 4: 
					value = col.getColumnSize();
					break;
				case 5: 
					value = col.getDefaultValue();
					break;
				default: break;
			}
			return value;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Returns the model's own list, not a copy. Changes made through it skip
		 * fireTableDataChanged, so the JTable will not redraw on its own.
		 */
		public List<TableColumn> getTableCols() {
			return tableCols;
		}

		public void setTableCols(List<TableColumn> tableCols) {
			this.tableCols = tableCols;
			fireTableDataChanged();
		}
		
	}
	
}
