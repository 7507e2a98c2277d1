package de.tellevex.dbnormalizer.gui;

import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Loads and manages icons
 */
public final class IconManager {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(IconManager.class);

	public static final String DBNORMALIZER_ICON = "dbnormalizer.gif";
	public static final String TABLE_ICON = "table.gif";
	public static final String COLUMN_ICON = "columns.gif";
	public static final String FOLDER_ICON = "folder.gif";

	/**
	 * Lazily created and not synchronized, so getInstance is meant to be called from a single
	 * thread, such as the Swing event thread.
	 */
	private static IconManager INSTANCE = null;

	/**
	 * Cache keyed by icon name. A failed load stores null, so a missing icon is looked up only
	 * once and every later call returns null.
	 */
	HashMap<String,ImageIcon> imageIcons = new HashMap<String,ImageIcon>();


	/**
	 * private constructor, because this is a singleton
	 */
	private IconManager() {
	}

	/**
	 * returns instance of this singleton
	 * @return the instance of this singleton
	 */
	public static IconManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new IconManager();
		}
		return INSTANCE;
	}

	/**
	 * Returns the icon for the given name
	 * @param name the name of the icon. See CONSTANTS of IconManager class,
	 * i.e. <code>IconManager.TABLE_ICON</code>
	 * @return the ImageIcon for the given name
	 */
	public ImageIcon getIcon(String name) {
		ImageIcon icon = null;
		if (this.imageIcons.containsKey(name)) {
			icon = this.imageIcons.get(name);
		} else {
			// The path is relative to this class's package, so icons are resolved under the gui
			// package's icons folder.
			icon = this.createImageIcon("icons/"+name, null);
			this.imageIcons.put(name, icon);
		}
		return icon;
	}

	/**
	 * Returns the icon image for the given name
	 * @param name the name of the icon. See CONSTANTS of IconManager class,
	 * i.e. <code>IconManager.TABLE_ICON</code>
	 * @return the Image for the given name, or null if the icon could not be loaded.
	 */
	public Image getImage(String name) {
		ImageIcon icon = this.getIcon(name);
		return icon == null ? null : icon.getImage();
	}

	/** Returns an ImageIcon, or null if the path was invalid. */
	private ImageIcon createImageIcon(String path, String description) {
		ImageIcon imgIcon = null;
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			logger.error("Couldn't find file: '" + path + "'");
		} else {
			// The stream is read fully into memory first, and the icon is built from the bytes. A
			// read error leaves imgIcon null and the error logged.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			try {
				// read returns -1 at end of stream. Stopping on 0 as well ends the loop on any
				// non-positive result.
				while((len=in.read(buf)) > 0) {
					out.write(buf,0,len);
				}
				imgIcon = new ImageIcon(out.toByteArray(), description);
			} catch ( IOException e ) {
				logger.error("Error when loading image icon '" + description + "' from path '"+path+"'",e);
			} finally {
				try {
					// Runs on both the success and the error path, so the resource stream is
					// always released. A failure on close is ignored.
					in.close();
				} catch (IOException e) {
					// do nothing here
				}
			}
		}
		return imgIcon;
	}

}
