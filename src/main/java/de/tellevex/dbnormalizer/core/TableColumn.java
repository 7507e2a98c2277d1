/*
 * Holds the meta data of one table column, filled through the setters. When the SQL script is
 * built, typeName, dataType, columnSize and decimalDigits give the column type, and nullable
 * decides whether NOT NULL is added.
 */
package de.tellevex.dbnormalizer.core;

/**
 * Column information of a database table as the JDBC meta data reports it.
 *
 */
public class TableColumn extends AbstractDBItem {

	/**
	 * The database's own type name, written unchanged into CREATE TABLE.
	 */
	private String typeName = null;
	/** SQL type from java.sql.Types */
	private int dataType = 0;
	private boolean nullable = false;
	/**
	 * Holds the length of a character type, or the precision of DECIMAL/NUMERIC. A NUMERIC(8, 2)
	 * column is read as 8 here and 2 in decimalDigits.
	 */
	private int columnSize = 0;
	/**
	 * The scale. It is written only together with a positive columnSize.
	 */
	private int decimalDigits = 0;
	private String defaultValue = null;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public int getColumnSize() {
		return columnSize;
	}

	public void setColumnSize(int columnSize) {
		this.columnSize = columnSize;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
