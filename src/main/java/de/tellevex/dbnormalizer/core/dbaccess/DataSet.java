package de.tellevex.dbnormalizer.core.dbaccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a data set (result set, e.g. from a database query).
 */
public class DataSet {

	/**
	 * Column names in JDBC order; index i here corresponds to index i in every row list.
	 */
	List<String> columnNames = new ArrayList<String>();

	List<List<Object>> dataList = new ArrayList<List<Object>>();

	int columnCount = 0;

	int rowCount = 0;

	/**
	 * @param rs
	 *            the JDBC result set.
	 * @throws DBException
	 */
	public DataSet(ResultSet rs) throws DBException {
		// Reads the whole result set into memory right away; the result set is left open here, so
		// closing it is the caller's job.
		try {
			ResultSetMetaData rsMd = rs.getMetaData();
			columnCount = rsMd.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				// JDBC column indexes start at 1, while the lists use indexes starting at 0: list
				// index 0 holds column 1.
				String columnName = rsMd.getColumnName(i + 1);
				columnNames.add(columnName);
			}

			while (rs.next()) {
				List<Object> rowDataList = new ArrayList<Object>();

				for (int i = 0; i < columnCount; i++) {
					// SQL NULL values are stored as null entries, so every row keeps exactly
					// columnCount entries.
					Object data = rs.getObject(i + 1);
					rowDataList.add(data);
				}

				dataList.add(rowDataList);
				rowCount++;
			}

		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * @param index
	 *            row index like in an array.
	 * @return list of data for the specified row.
	 */
	public List<Object> getRow(int index) {
		// Index starts at 0; an index outside 0 to rowCount-1 throws IndexOutOfBoundsException.
		return dataList.get(index);
	}

	/**
	 * @return the list of names of all columns.
	 */
	public List<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * @return the number of columns.
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * @return the number of rows.
	 */
	public int getRowCount() {
		return rowCount;
	}
}
