/*
 * Fixed RGB colors for the GUI: dark blue for caption labels, and light green, yellow and red for
 * the ok, warning and error states.
 */
package de.tellevex.dbnormalizer.gui.util;

import java.awt.Color;

/**
 * Colors used by the GUI.
 */
public final class DBNormalizerColors {

	public static final Color COLOR_CAPTION_LABEL = new Color(0, 0, 128);
	public static final Color COLOR_OK = new Color(144, 238, 144);
	public static final Color COLOR_WARN = new Color(255, 230, 120);
	public static final Color COLOR_ERROR = new Color(255, 140, 140);

	private DBNormalizerColors() {
	}
}
