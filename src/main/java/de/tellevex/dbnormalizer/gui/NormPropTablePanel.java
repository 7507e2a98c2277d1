/*
 * Displays one table's analysis as three stacked sections: name and normal form, tabs with FDs and
 * table info, and side-by-side lists of candidate keys and the PK. The constructor builds every
 * component once and keeps the labels and lists as fields. setTable then refills them from a
 * Table, so repeated calls overwrite the previous table's display. The FD and table-info tabs are
 * filled by handing the same Table to SimpleFDPanel and TableInformationPanel. The key lists are
 * filled by setKeysForTable.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.CandKey;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.NFDeterminationResult;
import de.tellevex.dbnormalizer.gui.util.DBNormalizerColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class NormPropTablePanel extends JPanel {

	private JLabel tableNameLbl = null;
	private JLabel nfLbl = null;
	private SimpleFDPanel simpleFDPanel = null;
	private TableInformationPanel tableInfoPanel = null;
	private JList candKeyList = null;
	private JList pkList = null;

	public NormPropTablePanel() {
		super();

		/* Layout */
		BoxLayout layout = new BoxLayout(this,BoxLayout.Y_AXIS);
		// A vertical BoxLayout stacks the sections in the order they are added below: normal-form
		// info, then the tabs, then the keys.
		this.setLayout(layout);

		/* Panel mit Infos über das Ausgangsschema */
		JPanel nfInfoPanel = new JPanel(new GridBagLayout());
		nfInfoPanel.setBorder(BorderFactory.createTitledBorder("Tablename and Normalform"));

		JLabel tblNameCaptionLbl = new JLabel("Table name");
		tableNameLbl = new JLabel("");

		JLabel nfCaptionLbl = new JLabel("Normal Form");
		nfLbl = new JLabel("?");
		nfLbl.setOpaque(true);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);

		// Tablename
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// The constraints object is reused for every header cell, so this anchor also applies to
		// the later value and normal-form labels.
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0;
		nfInfoPanel.add(tblNameCaptionLbl,c);

		c.gridx = GridBagConstraints.RELATIVE;
		// RELATIVE puts the value to the right of its caption, REMAINDER ends the row, and weight
		// 1 gives this column all spare width so captions stay narrow.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		nfInfoPanel.add(tableNameLbl,c);

		// Normal Form
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		nfInfoPanel.add(nfCaptionLbl,c);

		c.gridx = GridBagConstraints.RELATIVE;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1;
		nfInfoPanel.add(nfLbl,c);

		this.add(nfInfoPanel);

		/* Tabbed Pane für FDs and Table Info
		 */
		JTabbedPane fdAndTableInfoPanel = new JTabbedPane();
		fdAndTableInfoPanel.setBorder(BorderFactory.createTitledBorder("FDs and Table Info"));

		simpleFDPanel = new SimpleFDPanel();
		fdAndTableInfoPanel.add("FDs",simpleFDPanel);

		tableInfoPanel = new TableInformationPanel();
		fdAndTableInfoPanel.add("Table Info",tableInfoPanel);

		this.add(fdAndTableInfoPanel);

		/*
		 * Panel mit CandKeys und PK
		 */
		JPanel keyPanel = new JPanel(new GridBagLayout());
		// Fresh constraints keep the header's anchor and weights from leaking into the key layout.
		c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2); // insets für das ganze panel
		keyPanel.setBorder(BorderFactory.createTitledBorder("Keys"));

		/* Candidate Keys */
		candKeyList = new JList(new DefaultListModel());
		JScrollPane candKeyScrollPane = new JScrollPane(candKeyList);
		JPanel candKeyPane = new JPanel(new BorderLayout());
		candKeyPane.setBorder(BorderFactory.createTitledBorder("Candidate Keys"));
		candKeyPane.add(candKeyScrollPane,BorderLayout.CENTER);

		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		// Equal x weights split the width evenly between the two lists; weighty 1 with fill BOTH
		// lets them grow with the panel's height.
		c.weightx = 0.5;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		keyPanel.add(candKeyPane,c);

		/* PK */
		pkList = new JList(new DefaultListModel());
		JScrollPane pkScrollPane = new JScrollPane(pkList);
		JPanel pkPane = new JPanel(new BorderLayout());
		pkPane.setBorder(BorderFactory.createTitledBorder("PK"));
		pkPane.add(pkScrollPane,BorderLayout.CENTER);

		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0.5;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		keyPanel.add(pkPane,c);

		this.add(keyPanel);
	}

	/** Sets normalform and change color according to NF */
	private void setNF(NormalForm nf) {
		nfLbl.setText(nf.toString());
		Color color = null;
		// NF3 is shown as a warning and BCNF as OK; every other value, meaning any lower form, is
		// shown as an error.
		switch(nf) {
		// NF == 3
		case NF3:
			color = DBNormalizerColors.COLOR_WARN;
			break;
		// NF == BCNF
		case BCNF:
			color = DBNormalizerColors.COLOR_OK;
			break;
			// NF < 3
		default:
			color = DBNormalizerColors.COLOR_ERROR;
			break;
		}
		nfLbl.setBackground(color);
	}

	/** Sets table and normalform */
	public void setTable(Table table) {
		// The determination result must be non-null, since getNf is called on it directly.
		NFDeterminationResult nfDeterminationResult = table.getNfDeterminationResult();
		tableNameLbl.setText(table.getName());
		setNF(nfDeterminationResult.getNf());
		this.setKeysForTable(table);

		this.simpleFDPanel.setTable(table);
		this.tableInfoPanel.setTable(table);
	}


	/** Sets Candidate Keys and PK for Table */
	public void setKeysForTable(Table table) {
		// throw away old keys
		DefaultListModel listModel = (DefaultListModel)this.candKeyList.getModel();
		// Clearing first makes repeated calls replace the old keys instead of appending to them.
		listModel.clear();

		for(CandKey candidateKey : table.getCandKeys()) {
			// Each row is one whole key: the attribute collection is added as a single element,
			// and JList shows it through its toString.
			listModel.addElement(candidateKey.getAttributes());
		}

		// put PK in jlist
		DefaultListModel pklistModel = (DefaultListModel)this.pkList.getModel();
		pklistModel.clear();
		PK pk = table.getPk();
		// A null PK or one without attributes leaves the PK list empty after the clear above.
		if ((pk != null) && (pk.getAttributes().size() > 0)) {
			for(String attr : pk.getAttributes()) {
				// Unlike candidate keys, the PK is listed one attribute per row; for example, a PK
				// on id and version gives two rows.
				pklistModel.addElement(attr);
			}
		}
	}
}
