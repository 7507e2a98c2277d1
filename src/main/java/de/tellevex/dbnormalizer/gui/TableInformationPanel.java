/*
 * Shows details of one table in two tabs. The first tab holds a grid of caption and value labels
 * for name, catalog, schema and primary key, above a column-metadata panel. The second tab stacks
 * panels for imported and exported foreign keys. The constructor builds every component once with
 * empty labels; setTable stores the table and refresh pushes its data into the labels and child
 * panels, so nothing is filled in until setTable is called.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.util.MiscUtil;
import de.tellevex.dbnormalizer.gui.util.DBNormalizerColors;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * GUI component for table information (PK and columns)
 * 
 */
public class TableInformationPanel extends JPanel {

	private Table table = null;
	
	private JPanel mainInformationPanel = null;
	
	private JLabel tableNameLbl = null;
	private JLabel catalogLbl = null;
	private JLabel schemaLbl = null;
	private JLabel pkLbl = null;
	
	private TableColumnInfoPanel tableColInfoPanel = null;

	private JPanel fkInformationPanel = null;
	
	private FKInfoPanel importedKeysPanel = null;
	private FKInfoPanel exportedKeysPanel = null;
	
	public TableInformationPanel() {
		super (new BorderLayout());
		mainInformationPanel = new JPanel ();
		LayoutManager mainInfoPanelLayout = new BoxLayout(mainInformationPanel, BoxLayout.Y_AXIS);
		mainInformationPanel.setLayout(mainInfoPanelLayout);
		
		tableColInfoPanel = new TableColumnInfoPanel();
		
		JPanel tableAndPKInfoPanel = new JPanel(new GridBagLayout());
		tableAndPKInfoPanel.setBorder(BorderFactory.createTitledBorder("Table And Key Info"));
		
		// One constraints object is reused for every cell, so each row must reset gridx, gridwidth
		// and weightx before adding its caption; otherwise values left from the previous value
		// label would carry over.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0;
		JLabel tableNameCaptionLbl = new JLabel("Table Name:");
		tableNameCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		tableAndPKInfoPanel.add(tableNameCaptionLbl, c);
		
		// RELATIVE places the value right after its caption and REMAINDER ends the row. With
		// weightx 1 the value column takes all spare width, while captions at weightx 0 keep their
		// preferred width.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		tableNameLbl = new JLabel("");
		tableAndPKInfoPanel.add(tableNameLbl, c);
		
		
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weightx = 0;
		JLabel catalogCaptionLbl = new JLabel("Catalog:");
		catalogCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		tableAndPKInfoPanel.add(catalogCaptionLbl, c);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		catalogLbl = new JLabel("");
		tableAndPKInfoPanel.add(catalogLbl, c);

		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.weightx = 0;
		JLabel schemaCaptionLbl = new JLabel("Schema:");
		schemaCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		tableAndPKInfoPanel.add(schemaCaptionLbl, c);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		schemaLbl = new JLabel("");
		tableAndPKInfoPanel.add(schemaLbl, c);
		
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.weightx = 0;
		JLabel pkCaptionLabel = new JLabel("PK:");
		pkCaptionLabel.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		tableAndPKInfoPanel.add(pkCaptionLabel, c);
		
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		pkLbl = new JLabel("");
		tableAndPKInfoPanel.add(pkLbl, c);
		
		mainInformationPanel.add(tableAndPKInfoPanel);
		mainInformationPanel.add(tableColInfoPanel);
		
		fkInformationPanel = new JPanel ();
		LayoutManager fkInfoPanelLayout = new BoxLayout(fkInformationPanel, BoxLayout.Y_AXIS);
		fkInformationPanel.setLayout(fkInfoPanelLayout);
		
		importedKeysPanel = new FKInfoPanel("Imported Keys");
		exportedKeysPanel = new FKInfoPanel("Exported Keys");
		
		fkInformationPanel.add(importedKeysPanel);
		fkInformationPanel.add(exportedKeysPanel);
		
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("Key and Attribute Info", mainInformationPanel);
		tabbedPane.add("FK Info", fkInformationPanel);
		add(tabbedPane, BorderLayout.CENTER);
	}

	public Table getTable() {
		return table;
	}

	/**
	 * The table must not be null, since refresh dereferences it at once.
	 */
	public void setTable(Table table) {
		this.table = table;
		refresh();
	}
	
	private void refresh() {
		tableNameLbl.setText(table.getName());
		catalogLbl.setText(table.getCatalog());
		schemaLbl.setText(table.getSchema());

		// A named key reads as the name, a space, then the attributes in parentheses. For example,
		// name PK_ORDERS with attributes id and pos becomes "PK_ORDERS (" plus MiscUtil's
		// rendering of id and pos plus ")". An unnamed key shows only the parenthesised list.
		String pkTxt = "";
		PK dbPk = table.getDbPK();
		if (dbPk != null) {
			if (dbPk.getName() != null) {
				pkTxt += dbPk.getName() + " ";
			}
			pkTxt += "(" 
				+ MiscUtil.getCollectionAsString(dbPk.getAttributes())
				+ ")";
		} else {
			pkTxt += "No PK defined";
		}
		pkLbl.setText(pkTxt);
		
		TableContainer tableContainer = table.getContainer();
		// Imported and exported keys are copied into fresh lists, and each list is handed to its
		// FKInfoPanel together with the table's container.
		importedKeysPanel.setFks(new ArrayList<>(table.getImportedKeys()), tableContainer);
		exportedKeysPanel.setFks(new ArrayList<>(table.getExportedKeys()), tableContainer);
		
		tableColInfoPanel.setTableCols(table.getColumnInfos());
	}
	
}
