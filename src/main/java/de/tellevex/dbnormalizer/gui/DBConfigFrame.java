/*
 * Modal dialog that shows a database connection setup in five text fields and, when editable, lets
 * the user change it and confirm with OK or Cancel. The caller fills the fields through
 * setDbConfig before showing it, then reads isAccepted and getDbConfig after it hides. OK builds a
 * new config only when the URL, driver class name and driver file name are not blank, and
 * otherwise logs the errors and leaves the dialog open. Cancel writes the stored config back into
 * the fields, dropping unconfirmed edits.
 */
package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.DBConfig;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.StringUtil;
import de.tellevex.dbnormalizer.gui.util.DBNormalizerColors;
import de.tellevex.dbnormalizer.gui.util.FileFilters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog to show and/or edit database configuration information
 */
public class DBConfigFrame extends JDialog implements ActionListener {
	
	// Logger
	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(DBConfigFrame.class);
	
	private JTextField dbUrlTf = null;
	private JTextField driverClassNameTf = null;
	private JTextField driverFileNameTf = null;
	private JTextField usernameTf = null;
	private JPasswordField passwordTf = null;
	private JButton okBtn = new JButton("OK");
	private JButton cancelBtn = new JButton("Cancel");
	/**
	 * Config last set by the caller or built by OK; Cancel uses it as the backup for restoring the
	 * fields, and it may be null.
	 */
	private DBConfig dbConfig = null;
	/**
	 * Becomes true only on a valid OK and false on Cancel; closing through the window frame leaves
	 * it unchanged.
	 */
	private boolean accepted = false;
	private JFileChooser jarFileChooser = null;
	private JButton chooseFileButton = null;
	
	/**
	 * Constructor 
	 * @param owner Owning frame
	 * @param editable Should the data be editable?
	 */
	public DBConfigFrame(JFrame owner, boolean editable) {
		// Modal, so setVisible(true) blocks the caller until OK, Cancel or closing the window
		// hides the dialog.
		super(owner, true);
		if (editable) {
			setTitle("Enter DB Configuration");
		} else {
			setTitle("DB Configuration");
		}
		
		// Size equals the minimum, so the dialog can grow but never shrink below 500 by 300.
		Dimension dim = new Dimension(500, 300);
		setSize(dim);
		setMinimumSize(dim);
		
		JPanel mainPanel = (JPanel)getContentPane();
		
		JPanel editPanel = new JPanel(new GridBagLayout());
		editPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// Each row puts a zero-weight label in column 0, then a field with weightx 1.0 and
		// REMAINDER width, so the field takes the extra horizontal space and ends the row.
		c.gridx = 0; c.gridy = 0; c.gridwidth = 1; c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		JLabel dbUrlLbl = new JLabel("DB URL:");
		dbUrlLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		editPanel.add(dbUrlLbl, c);
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		dbUrlTf = new JTextField(40);
		dbUrlTf.setEditable(editable);
		editPanel.add(dbUrlTf, c);
		
		c.gridx = 0; c.gridy = 1; c.gridwidth = 1; c.weightx = 0.0;
		JLabel driverClassNameLbl = new JLabel("DriverClassName:");
		driverClassNameLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		editPanel.add(driverClassNameLbl, c);
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		driverClassNameTf = new JTextField(40);
		driverClassNameTf.setEditable(editable);
		editPanel.add(driverClassNameTf, c);
		
		c.gridx = 0; c.gridy = 2; c.gridwidth = 1; c.weightx = 0.0;
		JLabel driverFileNameLbl = new JLabel("Driver Filename:");
		driverFileNameLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		editPanel.add(driverFileNameLbl, c);
		// The field here spans a single column so the folder button can take the rest of the row;
		// the button's zero weight keeps it at its preferred width.
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = 1; c.weightx = 1.0;
		driverFileNameTf = new JTextField(40);
		driverFileNameTf.setEditable(editable);
		editPanel.add(driverFileNameTf, c);
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		// Disabled in read-only mode so the driver path cannot be changed through the chooser
		// either.
		chooseFileButton = new JButton(IconManager.getInstance().getIcon(IconManager.FOLDER_ICON));
		chooseFileButton.addActionListener(this);
		chooseFileButton.setEnabled(editable);
		editPanel.add(chooseFileButton, c);
		
		c.gridx = 0; c.gridy = 3; c.gridwidth = 1; c.weightx = 0.0;
		JLabel usernameLbl = new JLabel("Username:");
		usernameLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		editPanel.add(usernameLbl, c);
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		usernameTf = new JTextField(40);
		usernameTf.setEditable(editable);
		editPanel.add(usernameTf, c);
		
		c.gridx = 0; c.gridy = 4; c.gridwidth = 1; c.weightx = 0.0;
		JLabel passwordLbl = new JLabel("Password:");
		passwordLbl.setForeground(DBNormalizerColors.COLOR_CAPTION_LABEL);
		editPanel.add(passwordLbl, c);
		c.gridx = GridBagConstraints.RELATIVE; c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		passwordTf = new JPasswordField(40);
		passwordTf.setEditable(editable);
		editPanel.add(passwordTf, c);
		
		mainPanel.add(editPanel, BorderLayout.CENTER);
		
		// Read-only dialogs get no buttons and can only be closed through the window frame.
		if (editable) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(okBtn);
			buttonPanel.add(cancelBtn);
			mainPanel.add(buttonPanel, BorderLayout.PAGE_END);
			
			okBtn.addActionListener(this);
			cancelBtn.addActionListener(this);
		}
		
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==okBtn) {
			// On invalid data nothing is hidden; the blank fields are only reported through the
			// logger.
			if (validateData()) {
				// Argument order is URL, username, password, driver class, driver file, which
				// differs from the on-screen field order.
				dbConfig = new DBConfig(dbUrlTf.getText(), usernameTf.getText(), 
						String.valueOf(passwordTf.getPassword()), 
						driverClassNameTf.getText(), driverFileNameTf.getText());
				accepted = true;
				setVisible(false);
			}
		} else if (e.getSource()==cancelBtn) {
			// Re-applies the stored config; when it is null, setDbConfig leaves the typed text in
			// the fields.
			setDbConfig(dbConfig); // Restore views from backup
			accepted = false;
			setVisible(false);
		} else if (e.getSource()==chooseFileButton) {
			// A cancelled or closed chooser leaves the driver file field unchanged.
			int retVal = getJarFileChooser().showOpenDialog(this);
			if (retVal==JFileChooser.APPROVE_OPTION) {
				String fileName = getJarFileChooser().getSelectedFile().getAbsolutePath();
				driverFileNameTf.setText(fileName);
			}
		}
	}


	// Getters and setters
	
	public DBConfig getDbConfig() {
		return dbConfig;
	}


	/**
	 * Also sets the backup used by Cancel; passing null clears the stored config but keeps the
	 * current field text.
	 */
	public void setDbConfig(DBConfig dbConfig) {
		this.dbConfig = dbConfig;
		if (dbConfig != null) {
			dbUrlTf.setText(dbConfig.getDbURL());
			driverClassNameTf.setText(dbConfig.getDriverClassName());
			driverFileNameTf.setText(dbConfig.getDriverFileName());
			usernameTf.setText(dbConfig.getUsername());
			passwordTf.setText(dbConfig.getPassword());
		}
	}

	
	/**
	 * @return True, if the dialog has been closed by pressing the OK button
	 * 		or false, if it was canceled
	 */
	public boolean isAccepted() {
		return accepted;
	}

	
	
	// helpers
	
	/**
	 * Check data in text fields
	 * @return True, when data is complete; otherwise false
	 */
	private boolean validateData() {
		boolean ok = true;
		// All three checks run without stopping early, so every blank required field is logged;
		// username and password may be empty.
		if (StringUtil.isBlank(dbUrlTf.getText())) {
			logger.error("DB URL must not be empty");
			ok = false;
		}
		if (StringUtil.isBlank(driverClassNameTf.getText())) {
			logger.error("DriverClassName must not be empty");
			ok = false;
		}
		if (StringUtil.isBlank(driverFileNameTf.getText())) {
			logger.error("Driver Filename must not be empty");
			ok = false;
		}
		return ok;
	}

	
	/**
	 * Get (and lazy initialize if needed) the FileChooser for choosing JAR files
	 * @return FileChooser for JAR files
	 */
	private JFileChooser getJarFileChooser() {
		// Built on the first folder-button click and then reused, so later picks start in the
		// directory of the previous one.
		if (jarFileChooser==null) {
			jarFileChooser = new JFileChooser();
			jarFileChooser.setFileFilter(FileFilters.getJARFileFilter());
		}
		return jarFileChooser;
	}
}
