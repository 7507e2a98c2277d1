/*
 * Main Swing window. A button bar starts sessions (with or without a database, from a saved XML
 * file or from TANE output) and saves them; a table tree on the left drives a card panel on the
 * right, and an information panel at the bottom receives log output. Every button reports to
 * actionPerformed, which dispatches on the source. Session loading goes through createSession and
 * tryCreateDBSession, and every successful result passes through changeSession. That method closes
 * the old session, stores the new one, and updates the buttons, the tree, the table panel and the
 * DB config frames.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.DBConfig;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.configuration.ConfigurationException;
import de.tellevex.dbnormalizer.core.configuration.ConfigurationReader;
import de.tellevex.dbnormalizer.core.configuration.ConfigurationWriter;
import de.tellevex.dbnormalizer.core.configuration.SessionConfig;
import de.tellevex.dbnormalizer.core.dbaccess.DBException;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.log.TextAreaAppender;
import de.tellevex.dbnormalizer.gui.util.FileFilters;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * This class is the 'main' class which shows a window with several panels for
 * interactively working with sessions.
 *
 */
public class ApplicationFrame extends JFrame implements ActionListener {

    private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(ApplicationFrame.class);
    /**
     * Card keys for the CardLayout of rightPanel; the tree listener picks one of them for each
     * selection.
     */
    public static final String TABLE_CARD_NAME = "tableCard";
    public static final String NORM_PROP_CARD_NAME = "normPropCard";
    public static final String NORM_PROP_TABLE_CARD_NAME = "normPropTableCard";
    public static final String OTHER_CARD_NAME = "otherCard";
    /**
     * The active session. It is replaced only in changeSession, and the save handler reads it.
     */
    private DBNormalizerSession session = null;
    private InformationPanel infoPanel = null;
    private JFileChooser fileChooser = null;
    private Table currentTable = null;
    private TableTreePanel tableTreePanel = null;
    private JPanel rightPanel = null;
    private JButton newDBSessionButton = null;
    private JButton openButton = null;
    private JButton openTaneButton = null;
    private JButton saveButton = null;
    /**
     * The two config frames are created lazily by their getters. The frame for new sessions is
     * built with true and the read-only display frame with false.
     */
    private DBConfigFrame newDbConfigFrame = null;
    private DBConfigFrame showDbConfigFrame = null;
    private TableMainPanel tableMainPanel = null;
    private NormPropPanel normPropPanel = null;
    private NormPropTablePanel normPropTablePanel = null;
    private JSplitPane verticalSplit;
    private JSplitPane horizontalSplit;
    private JButton showDBConfigButton;
    private JButton newNoDBSessionButton;

    /**
     * Public constructor. Initializes the GUI.
     */
    public ApplicationFrame() {
        super("DB Normalizer");
        // The default close is disabled so that the listener below decides whether the application
        // exits.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                String strMessage = "Do you really want to close the application?";
                // The "Yes" option is at index 0, which equals YES_OPTION. Choosing "No" or
                // dismissing the dialog returns a different value, so the window stays open.
                int option = JOptionPane.showOptionDialog(ApplicationFrame.this, strMessage, "Closing DBNormalizer", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, new String[]{"Yes", "No"}, "No");
                if (option == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }

            }
        });
        IconManager icoMgr = IconManager.getInstance();
        Image iconImage = icoMgr.getImage(IconManager.DBNORMALIZER_ICON);
        this.setIconImage(iconImage);
        this.fileChooser = new JFileChooser();
        // The XML filter is the initial choice; the save handler checks for it before adding a
        // suffix.
        this.fileChooser.setFileFilter(FileFilters.getXMLFileFilter());
        this.setLayout(new BorderLayout());
        // add button panel at top
        JPanel buttonPanel = createButtonPanel();
        super.add(buttonPanel, BorderLayout.PAGE_START);
        // add tree panel on left side
        tableTreePanel = new TableTreePanel();
        // add split panel
        verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        verticalSplit.setOneTouchExpandable(true);
        super.add(verticalSplit, BorderLayout.CENTER);
        // add information panel at bottom
        infoPanel = new InformationPanel();
        verticalSplit.setBottomComponent(infoPanel);
        // add horizontal split panel
        horizontalSplit = new JSplitPane();
        horizontalSplit.setOneTouchExpandable(true);
        horizontalSplit.setLeftComponent(tableTreePanel);
        verticalSplit.setTopComponent(horizontalSplit);
        // add a card layout (right side)
         CardLayout cl = new CardLayout();
        // The card panel is the right side of the horizontal split, and the tree sits on the left.
        rightPanel = new JPanel(cl);
        tableMainPanel = new TableMainPanel();
        // The table panel receives a reference back to this frame.
        tableMainPanel.setApplicationFrame(this);
        rightPanel.add(tableMainPanel, TABLE_CARD_NAME);
        normPropPanel = new NormPropPanel();
        rightPanel.add(normPropPanel, NORM_PROP_CARD_NAME);
        normPropTablePanel = new NormPropTablePanel();
        rightPanel.add(normPropTablePanel, NORM_PROP_TABLE_CARD_NAME);
        rightPanel.add(new JPanel(), OTHER_CARD_NAME);
        // The empty card is shown until something in the tree is selected.
        cl.show(rightPanel, OTHER_CARD_NAME);
        horizontalSplit.setRightComponent(rightPanel);
        // add event listener to table tree
        tableTreePanel.getTableTree().addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // The lead path is null when the selection is cleared, which falls back to the
                // empty card.
                TreePath path = e.getNewLeadSelectionPath();
                CardLayout cl = (CardLayout) rightPanel.getLayout();
                String cardToShow = null;
                if (path == null) {
                    // switch to other card (no table, no column selected)
                    cardToShow = OTHER_CARD_NAME;
                } else {
                    DBNormalizerTreeNode node = (DBNormalizerTreeNode) path.getLastPathComponent();
                    DBNormalizerTreeNode.NodeType nodeType = node.getNodeType();
                    Object o = node.getUserObject();
                    switch (nodeType) {
                        case TABLE:
                            try {
                                // A wait cursor is shown while the table panel loads. The finally
                                // block resets it even if setTable fails, and failures are only
                                // logged.
                                ApplicationFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                currentTable = (Table) o;
                                tableMainPanel.setTable(currentTable);
                                cardToShow = TABLE_CARD_NAME;
                            } catch (Exception ex) {
                                logger.error("An unexpected exception occured", ex);
                            } finally {
                                // reset cursor
                                ApplicationFrame.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                            break;
                        case NORM_PROPOSAL:
                            // A proposal node carries no proposal itself; the proposal is read
                            // from the Table of its parent table node.
                            DBNormalizerTreeNode orgTableNode = (DBNormalizerTreeNode) node.getParent();
                            Table orgTable = (Table) orgTableNode.getUserObject();
                            normPropPanel.setNormProposal(orgTable.getNormProposal());
                            cardToShow = NORM_PROP_CARD_NAME;
                            break;
                        case NORM_PROPOSAL_TABLE:
                            Table normPropTable = (Table) o;
                            normPropTablePanel.setTable(normPropTable);
                            cardToShow = NORM_PROP_TABLE_CARD_NAME;
                            break;
                        default:
                            cardToShow = OTHER_CARD_NAME;
                    }
                }
                cl.show(rightPanel, cardToShow);
            }
        });

    }

    /**
     * Creates the button panel at the top of the application window.
     *
     * @return Button panel
     */
    private JPanel createButtonPanel() {
        // Every button registers this frame as its listener, and actionPerformed tells them apart
        // by comparing the event source.
        JPanel buttonPanel = new JPanel(new FlowLayout());

        newDBSessionButton = new JButton("New DB Session...");
        newDBSessionButton.addActionListener(this);
        buttonPanel.add(newDBSessionButton);

        newNoDBSessionButton = new JButton("New No-DB Session...");
        newNoDBSessionButton.addActionListener(this);
        buttonPanel.add(newNoDBSessionButton);

        openButton = new JButton("Open...");
        openButton.addActionListener(this);
        buttonPanel.add(openButton);

        openTaneButton = new JButton("Open TANE output...");
        openTaneButton.addActionListener(this);
        buttonPanel.add(openTaneButton);

        saveButton = new JButton("Save...");
        // Save and Show DB Config stay disabled until changeSession runs with a session.
        saveButton.setEnabled(false);
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        showDBConfigButton = new JButton("Show DB Config...");
        showDBConfigButton.setEnabled(false);
        showDBConfigButton.addActionListener(this);
        buttonPanel.add(showDBConfigButton);

        return buttonPanel;
    }

    /**
     * Returns null only when the saved DB config fails to connect and the user then cancels the
     * new-DB dialog.
     */
    private DBNormalizerSession createSession(String fileName, boolean isTaneOutput) throws ConfigurationException {
        DBNormalizerSession newSession = null;

        ConfigurationReader configReader = new ConfigurationReader(fileName);
        SessionConfig sessionConfig = null;
        try {
            if (isTaneOutput) {
                sessionConfig = configReader.readTaneJavaConfig();
            } else {
                sessionConfig = configReader.read();
            }
        } catch (Exception e) {
            // Any reader failure is wrapped as a ConfigurationException for the caller.
            throw new ConfigurationException(e);
        }
        DBConfig dbConfig = sessionConfig.getDbConfig();
        if (dbConfig == null) {
            // A file without a DB config gives a session with no database.
            newSession = new DBNormalizerSession();
        } else {
            try {
                newSession = new DBNormalizerSession(dbConfig);
            } catch (DBException ex) {
                logger.error("Exception loading DB Configuration", ex);
                // load the new DB config frame
                getNewDBConfigFrame().setDbConfig(dbConfig);
                newSession = tryCreateDBSession();
            }
        }
        if (newSession != null) {
            // Table information from the file is added only after a session exists, whether
            // connected or not.
            newSession.addTableInformation(sessionConfig.getTableContainerConfigs());
        }
        return newSession;
    }

    /**
     * Create the GUI and show it.
     */
    private static void createAndShowGUI() {
        // Create and set up the window.
        ApplicationFrame frame = new ApplicationFrame();

        // Display the window.
        frame.pack();
        // The window fills the screen minus a margin. On a 1920x1080 screen it becomes 1870x1005
        // at (25,25), leaving 25 px left, right and top, and 50 px at the bottom.
        Dimension screen = frame.getToolkit().getScreenSize();
        frame.setSize(screen.width - 50, screen.height - 75);
        frame.setLocation(25, 25);
        frame.setVisible(true);
        // The proportional divider setters work from the current size, so they are called after
        // the frame is sized and visible.
        frame.setDefaultDividerLocations();

        // The static appender target is set only here, after the info panel exists.
        setupLog4JAppender(frame.getInfoPanel().getTextArea());
    }

    /**
     * Sets up the Log4J Appender of the window to write the output to the
     * JTextArea of the information panel.
     *
     * @param jTextArea JTextArea
     */
    private static void setupLog4JAppender(JTextArea jTextArea) {
        TextAreaAppender.setTextArea(jTextArea);
    }

    public static void main(String[] args) {
        // Schedule a job for the event-dispatching thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {

            // Runs on the event-dispatching thread, as Swing requires for building the GUI.
            public void run() {
                createAndShowGUI();
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        // The open and TANE branches differ only in the reader used and the log text. A null
        // session (user cancelled the DB dialog) keeps the current session.
        if (e.getSource() == openButton) {
            int retVal = fileChooser.showOpenDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                // The user selected a file
                String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                DBNormalizerSession newSession = null;
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    newSession = createSession(fileName, false);
                    if (newSession != null) {
                        changeSession(newSession);
                    }
                } catch (DBNormalizerException ex) {
                    logger.error("Error loading configuration file '" + fileName + "'", ex);
                } finally {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        } else if (e.getSource() == openTaneButton) {
            int retVal = fileChooser.showOpenDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                // The user selected a file
                String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                DBNormalizerSession newSession = null;
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    newSession = createSession(fileName, true);
                    if (newSession != null) {
                        changeSession(newSession);
                    }
                } catch (DBNormalizerException ex) {
                    logger.error("Error loading TANE output file '" + fileName + "'", ex);
                } finally {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        } else if (e.getSource() == newNoDBSessionButton) {
            // A database-less session needs no dialog and is switched to directly.
            DBNormalizerSession session = new DBNormalizerSession();
            changeSession(session);
        } else if (e.getSource() == newDBSessionButton) {
            // Null means the user cancelled the dialog, and the current session stays.
            DBNormalizerSession newSession = tryCreateDBSession();
            if (newSession != null) {
                changeSession(newSession);
            }
        } else if (e.getSource() == saveButton) {
            int retVal = fileChooser.showSaveDialog(this);
            if (retVal == JFileChooser.APPROVE_OPTION) {
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    // The user selected a file
                    String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                    // The suffix is added only when the XML filter is selected; the filters are
                    // matched by description.
                    if (fileChooser.getFileFilter().getDescription().equals(FileFilters.getXMLFileFilter().getDescription())) {
                        // add .xml suffix if not already present
                        String[] strSplit = fileName.split("[.]");
                        String suffix = strSplit[strSplit.length - 1];
                        if (!suffix.equalsIgnoreCase("xml")) {
                            fileName += ".xml";
                            // change selected file in file chooser
                            fileChooser.setSelectedFile(new File(fileName));
                        }
                    }
                    // The save button is enabled only by changeSession, so a session is present
                    // here.
                    SessionConfig sessionConfig = session.createSessionConfig(fileName);
                    ConfigurationWriter configWriter = new ConfigurationWriter(sessionConfig);
                    configWriter.write();
                } catch (ConfigurationException ex) {
                    logger.error("Exception while saving the session", ex);
                } finally {
                    // reset cursor
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        } else if (e.getSource() == showDBConfigButton) {
            // show db config frame
            getShowDBConfigFrame().setVisible(true);
        }
    }

    /**
     * The new-DB dialog is shown repeatedly until a connection succeeds or the user does not
     * accept it. Failed connections are logged and the dialog reappears. Returns null on cancel.
     * The caller's cursor is saved and restored at the end.
     */
    private DBNormalizerSession tryCreateDBSession() {
        DBNormalizerSession newSession = null;
        // show new DB config frame
        // until DB Config frame cancelled or successful DB connection session can be established
        Cursor currentCursor = this.getCursor();
        boolean showFrame = true;
        while (showFrame) {
            // The default cursor is set while the dialog is open and the wait cursor during the
            // connection attempt. isAccepted is read as soon as setVisible returns.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            getNewDBConfigFrame().setVisible(true);
            if (getNewDBConfigFrame().isAccepted()) {
                try {
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    newSession = new DBNormalizerSession(getNewDBConfigFrame().getDbConfig());
                    showFrame = false;
                } catch (DBException ex) {
                    logger.error("Exception loading DB Configuration", ex);
                }
            } else {
                showFrame = false;
            }
        }
        this.setCursor(currentCursor);
        return newSession;
    }

    /**
     * Errors from closing the old session are only warned about, so switching always proceeds.
     */
    private void changeSession(DBNormalizerSession session) {
        // close old session
        if (this.session != null) {
            try {
                this.session.closeSession();
            } catch (DBException e) {
                logger.warn("Exception while closing the old session", e);
            }
        }
        // set new session
        this.session = session;
        // The Show DB Config button follows whether the new session has a database.
        DBConfig dbConfig = this.session.getDbConfig();
        if (dbConfig == null) {
            // when no DB session, disable "Show DB config" button
            showDBConfigButton.setEnabled(false);
        } else {
            showDBConfigButton.setEnabled(true);
            // set db config frames
            getShowDBConfigFrame().setDbConfig(dbConfig);
            getNewDBConfigFrame().setDbConfig(dbConfig);
        }
        // Any session can be saved, so Save is enabled here unconditionally.
        saveButton.setEnabled(true);
        // The tree and the table panel must both receive the new session so their views match it.
        tableTreePanel.changeSession(session);
        tableMainPanel.setSession(session);
    }

    public InformationPanel getInfoPanel() {
        return infoPanel;
    }

    public TableTree getTableTree() {
        return tableTreePanel.getTableTree();
    }

    /**
     * Sets the default position for the split dividers.
     */
    public void setDefaultDividerLocations() {
        // The tree takes 30% of the width, and the top area takes 80% of the height above the info
        // panel.
        horizontalSplit.setDividerLocation(0.3);
        verticalSplit.setDividerLocation(0.8);
    }

    /**
     * Created on first use, and the same frame is reused after that.
     */
    private DBConfigFrame getShowDBConfigFrame() {
        if (showDbConfigFrame == null) {
            showDbConfigFrame = new DBConfigFrame(this, false);
        }
        return showDbConfigFrame;
    }

    private DBConfigFrame getNewDBConfigFrame() {
        if (newDbConfigFrame == null) {
            newDbConfigFrame = new DBConfigFrame(this, true);
        }
        return newDbConfigFrame;
    }
}
