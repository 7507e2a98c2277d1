/*
 * Builds file-chooser filters for XML, JAR and SQL files. Each call returns a new filter that
 * shows directories and files with the given extension, matched without regard to case.
 */
package de.tellevex.dbnormalizer.gui.util;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File filters for the file choosers.
 */
public final class FileFilters {

	private FileFilters() {
	}

	public static FileFilter getXMLFileFilter() {
		return new FileNameExtensionFilter("XML files (*.xml)", "xml");
	}

	public static FileFilter getJARFileFilter() {
		return new FileNameExtensionFilter("JAR files (*.jar)", "jar");
	}

	public static FileFilter getSQLFileFilter() {
		return new FileNameExtensionFilter("SQL scripts (*.sql)", "sql");
	}
}
