package de.tellevex.dbnormalizer.gui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The information panel at the bottom of the window, showing the log output and other messages.
 */
public class InformationPanel extends JPanel {

	private JTextArea textArea = null;

	public InformationPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Information"));
		textArea = new JTextArea();
		textArea.setEditable(false);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public void println(String text) {
		// Each call adds one line. Nothing in this class clears or trims the text, so it only
		// grows.
		textArea.append(text + "\n");
	}
}
