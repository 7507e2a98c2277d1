package de.tellevex.dbnormalizer.gui.util;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for cells whose value is a component (such as a button): the component itself is
 * the editor, so that a click reaches it.
 */
public class JComponentCellEditor extends AbstractCellEditor implements TableCellEditor {

	private Object value = null;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		this.value = value;
		// The cell value must be a Component, or this throws ClassCastException. Handing the
		// component out as the editor lets a click reach it.
		return (Component) value;
	}

	public Object getCellEditorValue() {
		// Returns the component itself, so editing never changes the cell value.
		return value;
	}
}
