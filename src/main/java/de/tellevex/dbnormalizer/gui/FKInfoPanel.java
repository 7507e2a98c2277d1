/*
 * Shows a list of foreign keys as a read-only table inside a titled, scrollable panel. The panel
 * passes setFks on to its inner table model. The model stores the list and the container of the
 * table being viewed, then fires a data-changed event so the JTable redraws. Each row is one FK,
 * and each cell is computed on demand in getValueAt. A table name appears bare when the FK's
 * catalog and schema resolve to the panel's container, and fully qualified otherwise.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.FK;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Panel that contains a list of FKs for presentation of
 * their attributes
 */
public class FKInfoPanel extends JPanel {
	private String title = null;
	private JTable fkInfoTable = null;
	private FKInfoTableModel fkInfoTableModel;

	public FKInfoPanel(String title) {
		super(new BorderLayout());
		this.title = title;
		this.setBorder(BorderFactory.createTitledBorder(this.title));
		this.fkInfoTableModel = new FKInfoTableModel();
		this.fkInfoTable = new JTable(this.fkInfoTableModel);

		JScrollPane tableScrollPane = new JScrollPane(fkInfoTable);
		this.add(tableScrollPane,BorderLayout.CENTER);
	}

	/**
	 * Until this is called the model holds an empty list, so the table shows zero rows.
	 */
	public void setFks(List<FK> fks, TableContainer tableContainer) {
		fkInfoTableModel.setFks(fks,tableContainer);
	}

	public class FKInfoTableModel extends AbstractTableModel {
		private List<FK> fks = new ArrayList<FK>();
		/**
		 * The position of each name is the column index handled by the switch in getValueAt, so
		 * adding a column means changing both places.
		 */
		private String[] columnNames = {
				"FKTable",
				"FKCols",
				"FKName",
				"PKTable",
				"PKCols",
				"PKName",
				"UpdateRule",
				"DeleteRule" };
		/**
		 * Stays null until setFks; it is only read while rendering rows, and rows exist only after
		 * setFks.
		 */
		private TableContainer tableContainer = null;

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public int getRowCount() {
			return fks.size();
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			Object value = null;
			FK fk = fks.get(rowIndex);

			// Indices 0 to 7 match columnNames; any other index falls through and leaves the cell
			// null.
			switch(colIndex) {
			case 0:
				value = createCustomTableName(fk.getFkTableName(),fk.getFkCatalog(),fk.getFkSchema());
				break;
			case 1:
				value = MiscUtil.getCollectionAsString(fk.getFkColumnNames());
				break;
			case 2:
				value = fk.getName();
				break;
			case 3:
				value = createCustomTableName(fk.getPkTableName(),fk.getPkCatalog(),fk.getPkSchema());
				break;
			case 4:
				value = MiscUtil.getCollectionAsString(fk.getPkColumnNames());
				break;
			case 5:
				value = fk.getPkName();
				break;
			case 6:
				value = MiscUtil.getDeleteOrUpdateRuleAsString(fk.getUpdateRule());
				break;
			case 7:
				value = MiscUtil.getDeleteOrUpdateRuleAsString(fk.getDeleteRule());
				break;
			}

			return value;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}



		/*
		 * Getters / Setters
		 */
		public List<FK> getFks() {
			return fks;
		}


		public void setFks(List<FK> fks, TableContainer tableContainer) {
			// The list is kept by reference, so later changes to it by the caller show up on the
			// next repaint without a new event.
			this.fks = fks;
			this.tableContainer = tableContainer;
			// Tells the JTable to re-query the row count and every cell, which is needed because
			// the whole list was replaced.
			this.fireTableDataChanged();
		}

		private String createCustomTableName(String tableName, String catalog, String schema) {
			String result = null;
			TableContainer otherContainer = MiscUtil.createTableContainer(catalog, schema);
			// if fk refers to a table in this container -> simple tablename
			if(otherContainer.equals(this.tableContainer)) {
				result = tableName;
			} else {
				// else full qualified table name
				result = MiscUtil.getQualifiedTableName(tableName, catalog, schema);
			}
			return result;
		}
	}
}
