package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * Tabs appear in the order they are added: FD editing, FD analysis, then table info.
 */
public class TableTabbedPanel extends JTabbedPane
{
    public static final String FDMODPANEL_TITLE = "Edit FDs";
    
    public static final String FDANALYSISPANEL_TITLE = "Analyse FDs (MinCover)";
    
    public static final String TABLEINFO_TITLE = "Table Info";

    private DBNormalizerSession session = null;

    private FDModificationPanel fdModPanel = null;

    private FDAnalysisPanel fdAnalysisPanel = null;
    
    private TableInformationPanel tableInfoPanel = null;

    /**
     * Tabbed panel in the center part of the screen. For each tab a panel exists in which the user can
     * enter information regarding the selected table.
     */
    public TableTabbedPanel()
    {
        fdModPanel = new FDModificationPanel();
        addTab( FDMODPANEL_TITLE, fdModPanel);
        fdAnalysisPanel = new FDAnalysisPanel();
        // The analysis tab gets a reference back to this panel.
        fdAnalysisPanel.setTableTabbedPanel( this);
        addTab( FDANALYSISPANEL_TITLE, fdAnalysisPanel);
        tableInfoPanel = new TableInformationPanel();
        addTab( TABLEINFO_TITLE, tableInfoPanel);
        setBorder( BorderFactory.createTitledBorder( "FDs and Table Info"));
    }
    
    /**
     * Return the panel for editing FDs
     * @return FD modification panel
     */
    public FDModificationPanel getFdModPanel()
    {
        return fdModPanel;
    }
    
    /**
     * Return the panel for FD analysis
     * @return FD analysis panel
     */
    public FDAnalysisPanel getFdAnalysisPanel()
    {
        return fdAnalysisPanel;
    }

    /**
     * The session goes only to the editing and analysis tabs. The info tab never receives it.
     */
    public void setSession( DBNormalizerSession session)
    {
        this.session = session;
        fdModPanel.setSession( session);
        fdAnalysisPanel.setSession( session);
    }

    /**
     * All three tabs show the same table.
     */
    public void setTable( Table table)
    {
        fdModPanel.setTable( table);
        fdAnalysisPanel.setTable( table);
        tableInfoPanel.setTable(table);
    }
    
    /**
     * Only the FD editing tab is linked to the main panel.
     */
    public void setTableMainPanel( TableMainPanel tableMainPanel)
    {
        fdModPanel.setTableMainPanel( tableMainPanel);
    }
}
