package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationFKsProposal;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationProposal;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.gui.util.DBNormalizerColors;
import de.tellevex.dbnormalizer.gui.util.FileFilters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Contains the information of a {@link NormalizationProposal}
 */
public class NormPropPanel extends JPanel {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(NormPropPanel.class);

	private JFileChooser saveFileChooser = null;

	/* internal references */
	private NormalizationProposal normProposal = null;

	/*
	 * GUI
	 */

	/* Informations about the table */
	private JLabel tableNameLbl = null;
	private JLabel nfLbl = null;

	/* Informations about NF FK Proposal */
	private JPanel fkPanel = null;
	private FKInfoPanel innerFKsPanel = null;
	private FKInfoPanel importedFKsPanel = null;
	private FKInfoPanel exportedFKsPanel = null;
	private FKInfoPanel hierarchicalFKsPanel = null;

	/* GUI for Generated Script */
	private JPanel scriptPanel = null;
	private JTextArea scriptTextArea = null;
	private JButton saveScriptButton = null;

	/**
	 * Constructor. Defines the general layout and the components that form
	 * the GUI.
	 */
	public NormPropPanel() {
		super(new BorderLayout());

		/*
		 * 1.) Add nf info at north
		 */
		JPanel nfInfoPanel = new JPanel(new GridBagLayout());
		nfInfoPanel.setBorder(BorderFactory.createTitledBorder("Normalform"));

		JLabel tblNameCaptionLbl = new JLabel("Normalization Proposal for table:");
		tblNameCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		tableNameLbl = new JLabel("");

		JLabel nfCaptionLbl = new JLabel("Normal Form:");
		nfCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		nfLbl = new JLabel("?");
		nfLbl.setOpaque(true);

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);

		// Tablename
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0;
		nfInfoPanel.add(tblNameCaptionLbl,c);

		c.gridx = GridBagConstraints.RELATIVE;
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

		/*
		 * ad nf info panel at top position
		 */
		this.add(nfInfoPanel,BorderLayout.PAGE_START);

		/*
		 * 2.) center panel
		 */
		JTabbedPane tabbedPane = new JTabbedPane();

		/*
		 * Create Panel for FK info:
		 * - over all boxlayout in vertical align
		 * - FKInfoPanels
		 */
		// 1.) Create Panel
		this.fkPanel = new JPanel();
		LayoutManager fkPanelLayout = new BoxLayout(fkPanel, BoxLayout.Y_AXIS);
		this.fkPanel.setLayout(fkPanelLayout);

		this.innerFKsPanel = new FKInfoPanel("FKs to be created between the new tables");
		this.fkPanel.add(innerFKsPanel);

		this.importedFKsPanel = new FKInfoPanel("FKs to be created due to imported keys from other tables");
		this.fkPanel.add(importedFKsPanel);

		this.exportedFKsPanel = new FKInfoPanel("FKs to be created due to exported keys to other tables");
		this.fkPanel.add(exportedFKsPanel);

		this.hierarchicalFKsPanel = new FKInfoPanel("FKs to be created because of hierarchical FKs in old table");
		this.fkPanel.add(hierarchicalFKsPanel);

		tabbedPane.add("FK Information", this.fkPanel);

		// ---- Create panel for Script generation ----
		this.scriptPanel = new JPanel();
		LayoutManager scriptPanelLayout = new BorderLayout();
		this.scriptPanel.setLayout(scriptPanelLayout);

		this.scriptTextArea = new JTextArea();
		this.scriptTextArea.setEditable(false);
		// Read-only view of the generated script. saveScript writes the proposal's script, not the
		// text area's contents.
		JScrollPane scriptScrollPane = new JScrollPane(this.scriptTextArea);
		this.scriptPanel.add(scriptScrollPane,BorderLayout.CENTER);

		this.saveScriptButton = new JButton("Save");
		// Stays disabled until setNormProposal receives a proposal whose old table is a DB table,
		// so saveScript only runs with normProposal set.
		this.saveScriptButton.setEnabled(false);
		this.saveScriptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				saveScript();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(this.saveScriptButton);

		this.scriptPanel.add(buttonPanel, BorderLayout.PAGE_END);

		tabbedPane.add("SQL Normalization Script", this.scriptPanel);

		// add TabbedPane at center
		this.add(tabbedPane, BorderLayout.CENTER);

	}


	/**
	 * Fills this panel with the given Normalization Proposal
	 * @param normProposal
	 */
	public void setNormProposal(NormalizationProposal normProposal) {
		this.normProposal = normProposal;

		/* set table name */
		this.tableNameLbl.setText(this.normProposal.getOldTable().getName());

		/* set normalform */
		this.setNF(this.normProposal.getNf());

		/*
		 * 2. FK Info
		 * - put FKs in all FKInfoPanels
		 */
		TableContainer tableContainer = normProposal.getOldTable().getContainer();
		NormalizationFKsProposal fksProposal = this.normProposal.getFksProposal();
		// Each panel gets its own copy of the FK collection, because FKInfoPanel keeps the list by
		// reference. Later changes to the proposal's collections therefore do not alter a table
		// already shown.
		this.innerFKsPanel.setFks(new ArrayList<>(fksProposal.getInnerFKS()),tableContainer);
		this.importedFKsPanel.setFks(new ArrayList<>(fksProposal.getImportedFKs()),tableContainer);
		this.exportedFKsPanel.setFks(new ArrayList<>(fksProposal.getExportedFKs()),tableContainer);
		this.hierarchicalFKsPanel.setFks(new ArrayList<>(fksProposal.getHierarchicalFKs()),tableContainer);

		/* Sql Script */
		if(normProposal.getOldTable().isDbTable()) {
			this.saveScriptButton.setEnabled(true);
			this.scriptTextArea.setText(normProposal.getSqlScript());
		} else {
			this.saveScriptButton.setEnabled(false);
			this.scriptTextArea.setText(null);
		}
	}


	/** Sets normalform and change color according to NF */
	private void setNF(NormalForm nf) {
		this.nfLbl.setText(nf.toString());
		Color color = null;
		// Only NF3 and BCNF get their own colors. Every other normal form, including any added
		// later, is shown in the error color. A null nf throws at the toString call above.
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
		this.nfLbl.setBackground(color);
	}


	/**
	 * Returns {@link JFileChooser} for saving files as sql scripts
	 * (lazy init).
	 * @return {@link JFileChooser} for saving files as sql scripts
	 * (lazy init).
	 */
	private JFileChooser getSaveFileChooser() {
		if(this.saveFileChooser == null) {
			this.saveFileChooser = new JFileChooser();
			this.saveFileChooser.setFileFilter(FileFilters.getSQLFileFilter());
		}
		return this.saveFileChooser;
	}

	/**
	 * Saves content of script text area to file specified
	 * by user in file dialog
	 */
	private void saveScript() {
		// Show save file dialog
		int retVal = this.getSaveFileChooser().showSaveDialog(this.getTopLevelAncestor());
		if(retVal == JFileChooser.APPROVE_OPTION) {
			File f = this.getSaveFileChooser().getSelectedFile();

			// save script data to file
			FileWriter fw = null;
			try {
				// Overwrites an existing file without asking. FileWriter uses the platform's
				// default charset.
				fw = new FileWriter(f);
				fw.write(this.normProposal.getSqlScript());
			} catch (IOException e) {
				// Failures are only logged; the user gets no dialog.
				logger.error("Error while trying to save sql script to file " + f.getAbsolutePath(),e);
			} finally {
				if(fw != null) {
					try {
						fw.close();
					} catch (IOException e2) {
						logger.error("Error closing FileWriter", e2);
					}
				}
			}
		}
	}

}
