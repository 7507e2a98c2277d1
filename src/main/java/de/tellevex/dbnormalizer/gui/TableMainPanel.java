/*
 * Shows one table's name, its computed normal form, its candidate keys and its chosen primary key,
 * and hosts the tabbed FD area plus buttons for a normalization proposal and an attribute closure
 * lookup. setTable fills the min cover and keys only when the table has no cover yet, computes the
 * normal form result once and caches it on the table, then refreshes the key lists, the normal
 * form label and the tabs. fdsChanged reruns the same steps without those checks after FDs are
 * edited, then refreshes the analysis tab. Double-clicking a candidate key makes it the table's
 * PK. The table and application frame must be set before the list or buttons are used, since their
 * handlers read both.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.CandKey;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.algorithms.FDAlgorithms;
import de.tellevex.dbnormalizer.core.algorithms.NFDetermination;
import de.tellevex.dbnormalizer.core.algorithms.NFDeterminationResult;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationProposal;
import de.tellevex.dbnormalizer.core.algorithms.ThreeNFSynthesisAlgorithmKemper;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.MiscUtil;
import de.tellevex.dbnormalizer.gui.util.DBNormalizerColors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This panel contains the main information about a table. Its sub-panels
 * are located in tabs.
 * 
 */
public class TableMainPanel extends JPanel
{
    /**
     * Shared by every instance; failures while computing normal forms or proposals are only logged
     * here, never shown to the user.
     */
    private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(TableMainPanel.class);

    private DBNormalizerSession session = null;
    
    private Table table = null;
    
    /**
     * Supplies the info panel, the table tree and the dialog parent; stays null until
     * setApplicationFrame is called.
     */
    private ApplicationFrame applicationFrame = null;
    
    private JLabel tableNameLbl = null;
    
    private TableTabbedPanel tableTabbedPanel = null;
    
    private JButton normProposalButton = null;
    
    private JLabel keyWarningLbl = null;
    
    private JList candKeyList = null;
    
    private JLabel nfWarningLabel = null;
    
    private JLabel nfLbl = null;
    
    private JList pkList = null;
    
    private JButton showAttributeClosure = null;
    
    public TableMainPanel()
    {
        BoxLayout layout = new BoxLayout(this, BoxLayout.Y_AXIS);
        setLayout(layout);
        
        // NF Panel
        JPanel nfInfoPanel = new JPanel(new GridBagLayout());
        nfInfoPanel.setBorder(BorderFactory.createTitledBorder("Tablename and Normalform"));
        JLabel tblNameCaptionLbl = new JLabel("Table name:");
        tblNameCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
        
        tableNameLbl = new JLabel("");
        
        JLabel nfCaptionLbl = new JLabel("Normal Form:");
        nfCaptionLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
        // Placeholder until setNF writes the computed form; opaque so that the background colour
        // chosen in setNF is actually painted.
        nfLbl = new JLabel("?");
        nfLbl.setOpaque(true);
        
        // Made visible only by setNF, when the table has no FDs at all.
        nfWarningLabel = new JLabel("(No FDs given)");
        nfWarningLabel.setOpaque(true);
        nfWarningLabel.setBackground( DBNormalizerColors.COLOR_WARN);
        nfWarningLabel.setVisible(false);
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        ////////////////////////////////////// first line: table name
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.0;
        nfInfoPanel.add(tblNameCaptionLbl, c);

        // RELATIVE puts the name right after its caption in the same row, and REMAINDER with
        // weight 1.0 lets it take the rest of the width.
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        nfInfoPanel.add(tableNameLbl, c);
        
        ////////////////////////////////////// second line: normal form
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        nfInfoPanel.add(nfCaptionLbl, c);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = 1;
        c.weightx = 0.0;
        nfInfoPanel.add(nfLbl, c);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        nfInfoPanel.add(nfWarningLabel, c);
        
        // add 'table name' panel to main panel
        add(nfInfoPanel);
        // add tabs
        tableTabbedPanel = new TableTabbedPanel();
        // Hands this panel to the FD modification tab so that tab can call back here.
        tableTabbedPanel.setTableMainPanel(this);
        add(tableTabbedPanel);
        
        // Keys panel
        JPanel keyPanel = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        keyPanel.setBorder(BorderFactory.createTitledBorder("Keys"));
        
        // create key warning label
        keyWarningLbl = new JLabel("");
        // Opaque so the status colours set in refreshKeys show as the label background.
        keyWarningLbl.setOpaque(true);
        
        c.gridx = 0;
        c.gridy = 0;
        // Spans both columns, above the candidate key list and the PK list.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        keyPanel.add(keyWarningLbl, c);
        
        // Candidate key panel
        candKeyList = new JList(new DefaultListModel());
        candKeyList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
        candKeyList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if( e.getClickCount() == 2)
                {
                    // Each list element is the attribute list that refreshKeys added for one
                    // candidate key; the selected value is null when nothing is selected, so the
                    // double-click then does nothing.
                    List<String> attrs = (List<String>)candKeyList.getSelectedValue();
                    if( attrs == null)
                    {
                        return;
                    }
                    PK pk = new PK();
                    // The attributes are copied into a new list, so the PK does not share its list
                    // with the candidate key shown in the list.
                    pk.setAttributes(new ArrayList<String>(attrs));
                    table.setPk(pk);
                    // Candidate keys have not changed, so only the PK list and the key warning
                    // label are rebuilt.
                    refreshKeys(false, true);
                }
            }
        });

        JScrollPane candKeyScrollPane = new JScrollPane(candKeyList);
        JPanel candKeyPane = new JPanel(new BorderLayout());
        candKeyPane.setBorder(BorderFactory.createTitledBorder("Candidate Keys"));
        candKeyPane.add(candKeyScrollPane, BorderLayout.CENTER);
        
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Equal weights split the width evenly between the candidate key pane and the PK pane.
        c.weightx = 0.5;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        keyPanel.add(candKeyPane, c);
        
        // overall selected key
        pkList = new JList(new DefaultListModel());
        JScrollPane pkScrollPane = new JScrollPane(pkList);
        JPanel pkPane = new JPanel(new BorderLayout());
        pkPane.setBorder(BorderFactory.createTitledBorder("PK"));
        pkPane.add(pkScrollPane, BorderLayout.CENTER);
        
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0.5;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        keyPanel.add(pkPane, c);
        // add 'Keys' panel to main panel
        add(keyPanel);

        // button
        JPanel fdButtonPanel = new JPanel();
        normProposalButton = new JButton("Normalization Proposal");
        // Stays disabled until setNF finds a form below NF3.
        normProposalButton.setEnabled(false);
        normProposalButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e)
            {
                createNormalizationProposal();
            }
        });
        fdButtonPanel.add(normProposalButton);
        
        showAttributeClosure = new JButton("Show AttributeClosure");
        showAttributeClosure.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showAttributeClosure( e);
            }
        });
        fdButtonPanel.add(showAttributeClosure);
        add(fdButtonPanel);
    }
    
    /**
     * Stores the session and passes it on to the tabs.
     */
    public void setSession( DBNormalizerSession session)
    {
        this.session = session;
        tableTabbedPanel.setSession( session);
    }
    
    public void setTable( Table table)
    {
        this.table = table;
        
        // minCover update
        if( table.getFDMinCover().size() == 0)
        {
            table.setFDMinCover(FDAlgorithms.calculateMinCover(table.getFDs()));
            FDAlgorithms.setKeysForTable(table, null);
        }
        
        // A normal form result cached on the table is reused; it is computed and stored only when
        // none exists.
        NFDeterminationResult nfDeterminationResult = table.getNfDeterminationResult();
        if( nfDeterminationResult == null)
        {
            NFDetermination nfDetermination = new NFDetermination(table);
            try
            {
                nfDeterminationResult = nfDetermination.determine();
            }
            catch(DBNormalizerException e)
            {
                // The exception is only logged; the result stays null and is stored as null.
                logger.error("Unexpected exception while computing normal form", e);
            }
            table.setNfDeterminationResult(nfDeterminationResult);
        }
        // Both key lists are rebuilt, because the lists may still hold the keys of a previously
        // shown table.
        refreshKeys(true, true);
        tableNameLbl.setText(table.getName());
        setNF(nfDeterminationResult.getNf());
        
        // Tabs get the table last, after this panel's own labels are filled.
        tableTabbedPanel.setTable(table);
    }
    
    /**
     * Rebuilds the candidate key list and/or the PK list from the table on request, then always
     * recomputes the key warning by comparing the current PK with the PK from the table
     * definition.
     */
    public void refreshKeys(boolean refreshCandKeys, boolean refreshPk)
    {
        // candidate keys
        if( refreshCandKeys)
        {
            DefaultListModel listModel = (DefaultListModel)candKeyList.getModel();
            listModel.clear();
            for( CandKey candidateKey : table.getCandKeys())
            {
                listModel.addElement(candidateKey.getAttributes());
            }
        }
        
        // table pk
        PK pk = table.getPk();
        if( refreshPk)
        {
            DefaultListModel pklistModel = (DefaultListModel)pkList.getModel();
            pklistModel.clear();
            // A null or empty PK leaves the PK list cleared.
            if( pk != null && pk.getAttributes().size() > 0)
            {
                for( String attr : pk.getAttributes())
                {
                    pklistModel.addElement(attr);
                }
            }
        }
        
        // check for key violations
        PK dbPk = table.getDbPK();
        if( dbPk != null && dbPk.getAttributes().size() > 0)
        {
            boolean pkOk = false;
            // same attributes in any order
            if( pk != null && dbPk.getAttributes().containsAll(pk.getAttributes())
                    && dbPk.getAttributes().size() == pk.getAttributes().size())
            {
                pkOk = true;
            }
            if( !pkOk)
            {
                keyWarningLbl.setText( new StringBuilder("The currently set PK does not match PK '")
                        .append(dbPk).append("' of the table definition.").toString());
                keyWarningLbl.setBackground( DBNormalizerColors.COLOR_ERROR);
            }
            else
            {
                keyWarningLbl.setText( "The PK corresponds to the table definition");
                keyWarningLbl.setBackground( DBNormalizerColors.COLOR_OK);
            }
        }
        else
        {
            // Without a definition PK, only tables marked as DB tables get a warning; for all
            // other tables the label is emptied.
            if( table.isDbTable())
            {
                keyWarningLbl.setText("The table definition does not contain a PK");
                keyWarningLbl.setBackground( DBNormalizerColors.COLOR_WARN);
            }
            else
            {
                if( !table.isDbTable())
                {
                    keyWarningLbl.setText("");
                    keyWarningLbl.setBackground( new Color( 1));
                }
            }
        }
    }
    
    /**
     * Colours the label by form: BCNF gets the OK colour, NF3 the warning colour, and every other
     * form the error colour.
     */
    private void setNF( NormalForm nf)
    {
        nfLbl.setText( nf.toString());
        Color color = null;
        switch( nf)
        {
            case NF3:
                color = DBNormalizerColors.COLOR_WARN;
                break;
            case BCNF:
                color = DBNormalizerColors.COLOR_OK;
                break;
            default:
                color = DBNormalizerColors.COLOR_ERROR;
        }
        nfLbl.setBackground( color);
        // The no-FDs warning signals that the form shown was determined from an empty FD set.
        if( table.getFDs().size() == 0)
        {
            nfWarningLabel.setVisible(true);
        }
        else
        {
            nfWarningLabel.setVisible(false);
        }
        // compareTo follows the declaration order of NormalForm, so only forms declared before NF3
        // enable the proposal button; NF3 itself disables it.
        if( nf.compareTo(NormalForm.NF3) < 0)
        {
            normProposalButton.setEnabled(true);
        }
        else
        {
            normProposalButton.setEnabled(false);
        }
    }
    
    /**
     * Called after the FDs are edited; unlike setTable it always recomputes the min cover, keys
     * and normal form, and it shows a wait cursor for the whole run.
     */
    public void fdsChanged()
    {
        try
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
            Set<FD> minCover = FDAlgorithms.calculateMinCover(table.getFDs());
            table.setFDMinCover(minCover);
            // Same order as in setTable: the new cover is stored on the table first, then the keys
            // are set, then the normal form is determined.
            FDAlgorithms.setKeysForTable(table, null);
            NFDetermination nfDetermination = new NFDetermination(table);
            NFDeterminationResult result = null;
            try
            {
                result = nfDetermination.determine();
            }
            catch(DBNormalizerException e)
            {
                logger.error("Unexpected exception while computing normal form", e);
            }
            // The result is cached on the table, so a later setTable for this table reuses it
            // instead of recomputing.
            table.setNfDeterminationResult(result);
            refreshKeys(true, true);
            setNF(result.getNf());
            // The analysis tab is refreshed last, so it shows the new min cover.
            tableTabbedPanel.getFdAnalysisPanel().refresh();
        }
        catch( Exception e)
        {
            // Catches anything else thrown during the recomputation, so it is logged instead of
            // reaching the event thread; finally then restores the default cursor.
            logger.error( "An unexpected exception occured", e);
        }
        finally
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Show the attribute closure of the given attribute set
     * 
     * @param e
     */
    private void showAttributeClosure( ActionEvent e)
    {
        InformationPanel infoPanel = applicationFrame.getInfoPanel();
        // JOptionPane returns null when the dialog is cancelled; the value is passed to the parser
        // unchanged.
        String strAttrs = JOptionPane.showInputDialog( "Enter attributes (comma-seperated)");
        try
        {
            // The input is parsed against the table's attributes; a DBNormalizerException ends the
            // action without printing anything.
            AttributeStringSet attrs = MiscUtil.parseAttributeStringSet(strAttrs, table);
            // The closure is computed over the table's full FD set, not the min cover, and is
            // printed as AttributeClosure(<input>) = <closure> in the info panel.
            AttributeStringSet attributeClosure = FDAlgorithms.calculateAttributeClosure(table.getFDs(), attrs);
            StringBuffer strAttributeClosure = new StringBuffer();
            strAttributeClosure.append( "AttributeClosure(");
            strAttributeClosure.append( attrs.toString());
            strAttributeClosure.append( ") = ");
            strAttributeClosure.append( attributeClosure.toString());
            infoPanel.println( strAttributeClosure.toString());
        }
        catch(DBNormalizerException exc)
        {
            return;
        }
    }
    
    /**
     * Create a normalization proposal for the current table.
     */
    private void createNormalizationProposal()
    {
        // Requires a primary key; without one, a dialog asks the user to pick one, and the early
        // return still passes through finally, so the cursor is reset.
        try
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
            PK pk = table.getPk();
            if( pk == null || pk.getAttributes().size() == 0)
            {
                JOptionPane.showMessageDialog(applicationFrame, "Please select a primary key first!");
                return;
            }
            ThreeNFSynthesisAlgorithmKemper normalizer = new ThreeNFSynthesisAlgorithmKemper();
            try
            {
                // The proposal is stored on the table and also added to the application's table
                // tree; if normalize throws, neither happens and the error is only logged.
                NormalizationProposal normProposal = normalizer.normalize(table);
                table.setNormProposal(normProposal);
                applicationFrame.getTableTree().addNormalizationProposal(normProposal);
            }
            catch(DBNormalizerException e)
            {
                logger.error("Unexpected exception while computing normalization proposal", e);
            }
        }
        catch(Exception e)
        {
            logger.error( "An unexpected exception occurred", e);
        }
        finally
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Must be called before either button is used, since both handlers read the frame.
     */
    public void setApplicationFrame(ApplicationFrame applicationFrame)
    {
        this.applicationFrame = applicationFrame;
    }

}
