package de.tellevex.dbnormalizer.core.dbaccess;

import de.tellevex.dbnormalizer.core.DBNormalizerSession;
import de.tellevex.dbnormalizer.core.FK;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableColumn;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.squirrel_sql.fw.sql.ITableInfo;
import net.sourceforge.squirrel_sql.fw.sql.PrimaryKeyInfo;
import net.sourceforge.squirrel_sql.fw.sql.SQLDatabaseMetaData;
import net.sourceforge.squirrel_sql.fw.sql.TableColumnInfo;

/**
 * Provides JDBC meta data from the database.
 * 
 * @see DatabaseMetaData
 * 
 */
public final class DatabaseMetadataUtil {

	private static DBNormalizerLogger logger = DBNormalizerLogger
			.getLogger(DatabaseMetadataUtil.class);

	/**
	 * Retrieves the table meta data for the specified catalog and schema.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param catalogName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schemaName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @return the table information from the database meta data.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 * @see DatabaseMetaData
	 */
	public static Collection<Table> getTableInfos(
			DBNormalizerSession session, String catalogName, String schemaName)
			throws SQLException {
		return getTableInfos(session, catalogName, schemaName, false);
	}

	/**
	 * Retrieves the table meta data for the specified catalog and schema.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param catalogName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schemaName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param complete
	 *            Determines if all table columns should be read or if just the
	 *            generic table info should be read.
	 * @return the table information from the database meta data.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 * @see DatabaseMetaData
	 */
	public static Collection<Table> getTableInfos(
			DBNormalizerSession session, String catalogName,
			String schemaName, boolean complete) throws SQLException {
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		// Only objects of type "TABLE" are returned; views and system tables are left out. A null
		// table pattern matches all tables.
		final ITableInfo[] tableInfos = md.getTables(catalogName, schemaName,
				null, new String[] { "TABLE" }, null);

		final List<Table> tables = new ArrayList<Table>(tableInfos.length);

		for (ITableInfo tableInfo : tableInfos) {
			Table table = createTableFromTableInfo(tableInfo);

			// When complete is set, each table costs further metadata queries for columns, primary
			// key, imported keys and exported keys.
			if (complete) {
				retrieveCompleteTableInfo(session, table);
			}

			tables.add(table);
		}

		return tables;
	}

	/**
	 * Retrieves the table meta data for all tables of the specified table
	 * container.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param tableContainer
	 *            the table container (catalog or schema).
	 * @param complete
	 *            Determines if all table columns should be read or if just the
	 *            generic table info should be read.
	 * @return list of all tables.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 * @see DatabaseMetaData
	 */
	public static Collection<Table> getTableInfos(
			DBNormalizerSession session, TableContainer tableContainer,
			boolean complete) throws SQLException {
		String catalogName = null;
		String schemaName = null;

		// Only one of catalog and schema is set; the other stays null, and null means that filter
		// is not applied.
		switch (tableContainer.getType()) {
		case SCHEMA:
			schemaName = tableContainer.getName();
			break;

		case CATALOG:
			catalogName = tableContainer.getName();

			break;
		}

		return getTableInfos(session, catalogName, schemaName, complete);
	}

	/**
	 * @param tableInfo
	 *            the table info.
	 * @return new table instance with some of the information filled from the
	 *         table info (name, catalog etc.).
	 */
	private static Table createTableFromTableInfo(ITableInfo tableInfo) {
		Table table = new Table();
		table.setDbTable(true);
		table.setName(tableInfo.getSimpleName());
		table.setCatalog(tableInfo.getCatalogName());
		table.setSchema(tableInfo.getSchemaName());

		// The container is derived from the catalog and schema the driver reports, not from the
		// filter the caller passed.
		TableContainer tableContainer = MiscUtil.createTableContainer(
				tableInfo.getCatalogName(), tableInfo.getSchemaName());

		table.setContainer(tableContainer);
		return table;
	}

	/**
	 * Retrieves the list of table containers from the DB meta data.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @return all table containers (catalogs and schemas)
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Collection<TableContainer> getTableContainers(
			DBNormalizerSession session) throws SQLException {
		Collection<String> catalogs = getCatalogs(session);
		Collection<String> schemas = getSchemas(session);

		// Catalogs come first, then schemas; callers that go by position depend on this order.
		List<TableContainer> containers = new ArrayList<TableContainer>(
				catalogs.size() + schemas.size());
		for (String catalog : catalogs) {
			containers.add(new TableContainer(catalog, TableContainerType.CATALOG));
		}

		for (String schema : schemas) {
			containers.add(new TableContainer(schema, TableContainerType.SCHEMA));
		}
		return containers;
	}

	/**
	 * Gets meta data for the table with the specified name. If more than one
	 * table is found the first table is returned and a warning is logged.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param catalogName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schemaName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param tableName
	 *            the name of the table.
	 * @param complete
	 *            Determines if all table columns should be read or if just the
	 *            generic table info should be read.
	 * @return the table or <code>null</code>, if the table hasn't been found.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Table getTableInfo(DBNormalizerSession session,
			String catalogName, String schemaName, String tableName,
			boolean complete) throws SQLException {
		Table table = null;
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		// tableName is passed as a pattern, so characters such as '_' or '%' in the name can match
		// more than one table; the warning below covers that case.
		final ITableInfo[] tableInfos = md.getTables(catalogName, schemaName,
				tableName, new String[] { "TABLE" }, null);

		if (tableInfos.length > 0) {

			if (tableInfos.length > 1) {
				logger.warn("More than one table found with qualified name '"
						+ MiscUtil.getQualifiedTableName(tableName,
								catalogName, schemaName) + "'");
			}
			// Which table counts as first depends on the order in which the driver returns them.
			ITableInfo tableInfo = tableInfos[0];
			table = createTableFromTableInfo(tableInfo);

			if (complete) {
				retrieveCompleteTableInfo(session, table);
			}
		}

		return table;
	}

	/**
	 * Retrieves all other table meta data.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param table
	 *            {@link Table}
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	private static void retrieveCompleteTableInfo(
			DBNormalizerSession session, Table table) throws SQLException {

		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();
		final String tableName = table.getName();
		final String catalogName = table.getCatalog();
		final String schemaName = table.getSchema();
		final Collection<TableColumn> colInfos = getTableColumnInfos(session,
				catalogName, schemaName, tableName);

		for (TableColumn colInfo : colInfos) {
			// Attribute order follows the column order reported by the driver.
			table.getAttributes().add(colInfo.getName());
			table.addColumnInfo(colInfo.getName(), colInfo);
		}

		final PK dbPK = getPK(session, catalogName, schemaName, tableName);
		table.setDbPK(dbPK);

		// Imported and exported keys use the plain JDBC metadata, while columns and the primary
		// key go through the SQLDatabaseMetaData wrapper.
		final Collection<FK> importedKeys = getImportedKeys(md.getJDBCMetaData(),
				catalogName, schemaName, tableName);
		table.getImportedKeys().addAll(importedKeys);

		final Collection<FK> exportedKeys = getExportedKeys(md.getJDBCMetaData(),
				catalogName, schemaName, tableName);
		table.getExportedKeys().addAll(exportedKeys);
	}

	/**
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @return the list of catalog table containers.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Collection<String> getCatalogs(DBNormalizerSession session)
			throws SQLException {
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		final String[] containerArray = md.getCatalogs();
		final List<String> containerList = new ArrayList<String>(containerArray.length);

		for (String container : containerArray) {
			containerList.add(container);
		}

		return containerList;
	}

	/**
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @return the list of schema table containers.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Collection<String> getSchemas(DBNormalizerSession session)
			throws SQLException {
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		final String[] containerArray = md.getSchemas();
		final List<String> containerList = new ArrayList<String>(containerArray.length);

		for (String container : containerArray) {
			containerList.add(container);
		}

		return containerList;
	}

	/**
	 * Retrieves the importedKeys for the given table info.
	 * 
	 * @param dbmd
	 *            {@link DatabaseMetaData}
	 * @param catalog
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schema
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param tableName
	 *            the name of the table.
	 * @return the list of foreign keys in the given table.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Collection<FK> getImportedKeys(DatabaseMetaData dbmd,
			String catalog, String schema, String tableName)
			throws SQLException {
		ResultSet rs = dbmd.getImportedKeys(catalog, schema, tableName);
		Collection<FK> fks = buildFKsFromResultSet(rs);

		return fks;
	}

	/**
	 * Retrieves the exportedKeys for the given table info.
	 * 
	 * @param dbmd
	 *            {@link DatabaseMetaData}
	 * @param catalog
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schema
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param tableName
	 *            the name of the table.
	 * @return the list of foreign keys referencing the given table.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static Collection<FK> getExportedKeys(DatabaseMetaData dbmd,
			String catalog, String schema, String tableName)
			throws SQLException {
		ResultSet rs = dbmd.getExportedKeys(catalog, schema, tableName);
		Collection<FK> fks = buildFKsFromResultSet(rs);

		return fks;
	}

	/**
	 * Builds the {@link FK}s from a given JDBC {@link ResultSet}.
	 * 
	 * @param rs
	 *            the {@link ResultSet}.
	 * @return list of {@link FK}s.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	private static Collection<FK> buildFKsFromResultSet(ResultSet rs)
			throws SQLException {
		// key=FK key, value=FK
		Map<String, FK> fkMap = new LinkedHashMap<String, FK>();
		while (rs.next()) {

			FK tempFK = new FK();
			// TODO NPE possible if Strings are null?
			tempFK.setPkCatalog(rs.getString(1));
			tempFK.setPkSchema(rs.getString(2));
			tempFK.setPkTableName(rs.getString(3));
			tempFK.setFkCatalog(rs.getString(5));
			tempFK.setFkSchema(rs.getString(6));
			tempFK.setFkTableName(rs.getString(7));
			int updateRule = rs.getInt(10);
			// getInt returns 0 for SQL NULL, so wasNull keeps a missing rule from being stored as
			// rule 0.
			if (!rs.wasNull()) {
				tempFK.setUpdateRule(updateRule);
			}
			int deleteRule = rs.getInt(11);
			if (!rs.wasNull()) {
				tempFK.setDeleteRule(deleteRule);
			}
			tempFK.setName(rs.getString(12));
			tempFK.setPkName(rs.getString(13));
			// No wasNull check here, so a NULL deferability is stored as 0.
			tempFK.setDeferability(rs.getInt(14));
			String pkColumnName = rs.getString(4);
			String fkColumnName = rs.getString(8);
			int keySeq = rs.getInt(9);

			String key = createFKKey(tempFK);
			if (!fkMap.containsKey(key)) {
				fkMap.put(key, tempFK);
			}
			FK fk = fkMap.get(key);

			List<String> pkColumnNames = fk.getPkColumnNames();
			// KEY_SEQ starts at 1, so column 1 goes to index 0. Inserting by position requires the
			// rows of one key to arrive in ascending KEY_SEQ order; if seq 2 came before seq 1,
			// add(1, ...) on an empty list would throw IndexOutOfBoundsException.
			pkColumnNames.add(keySeq - 1, pkColumnName);
			List<String> fkColumnNames = fk.getFkColumnNames();
			fkColumnNames.add(keySeq - 1, fkColumnName);

		}
		// Closed only after a normal loop; an SQLException thrown during the loop leaves the
		// result set open.
		rs.close();

		return fkMap.values();
	}

	/**
	 * Plain concatenation with no separators: null parts appear as "null", and different name
	 * splits can produce the same key, for example "ab"+"c" and "a"+"bc".
	 */
	private static String createFKKey(FK fk) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(fk.getFkCatalog()).append(fk.getFkSchema()).append(
				fk.getFkTableName()).append(fk.getName()).append(
				fk.getPkCatalog()).append(fk.getPkSchema()).append(
				fk.getPkTableName()).append(fk.getPkName());
		return strBuf.toString();
	}

	/**
	 * Retrieves the primary keys defined for the table specified by the
	 * parameters.
	 * 
	 * @param session
	 *            session object.
	 * @param catalog
	 *            catalog (can be <code>null</code>)
	 * @param schema
	 *            schema (can be <code>null</code>).
	 * @param tableName
	 *            table name.
	 * @return primary key meta data for all tables specified by the parameters.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 */
	public static PK getPK(DBNormalizerSession session, String catalog,
			String schema, String tableName) throws SQLException {
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		PrimaryKeyInfo[] primaryKeyInfos = md.getPrimaryKey(catalog, schema,
				tableName);

		PK pk = null;

		// A table with no primary key yields null rather than an empty PK.
		if (primaryKeyInfos != null && primaryKeyInfos.length > 0) {
			// mapping of SquirrelSQL result to DBNOrmalizer result
			pk = new PK();
			for (int i = 0; i < primaryKeyInfos.length; i++) {
				PrimaryKeyInfo pkInfo = primaryKeyInfos[i];

				// name of PK
				if (i == 0) {
					// The PK name is taken from the first entry only; every entry of one key is
					// expected to carry the same name.
					pk.setName(pkInfo.getSimpleName());
				}

				// add PK attribute
				String pkAttrName = pkInfo.getColumnName();
				// Attributes are added in the order the array lists them, which may not be the key
				// sequence order.
				pk.getAttributes().add(pkAttrName);
			}
		}

		return pk;
	}

	/**
	 * Retrieves the columns meta data for the specified table of the specified
	 * catalog and schema.
	 * 
	 * @param session
	 *            {@link DBNormalizerSession}
	 * @param catalogName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param schemaName
	 *            name or pattern name that matches a name in the database (can
	 *            be <code>null</code>).
	 * @param tableName
	 *            name of a table.
	 * @return column information collection from the database meta data.
	 * @throws SQLException
	 *             in case of an JDBC error.
	 * @see DatabaseMetaData
	 */
	public static Collection<TableColumn> getTableColumnInfos(
			DBNormalizerSession session, String catalogName,
			String schemaName, String tableName) throws SQLException {
		final SQLDatabaseMetaData md = session.getSqlConnection()
				.getSQLMetaData();

		TableColumnInfo[] tableColumnInfos = md.getColumnInfo(catalogName,
				schemaName, tableName);
		Collection<TableColumn> cols = new ArrayList<TableColumn>();

		for (TableColumnInfo tableColumnInfo : tableColumnInfos) {
			TableColumn col = new TableColumn();
			col.setName(tableColumnInfo.getColumnName());
			// TODO DataType enum einführen
			col.setTypeName(tableColumnInfo.getTypeName());
			col.setDataType(tableColumnInfo.getDataType());
			// Only the exact string "YES" counts as nullable; "NO", an empty string or an unknown
			// value all give false.
			col.setNullable("YES".equals(tableColumnInfo.isNullable()));
			col.setColumnSize(tableColumnInfo.getColumnSize());
			col.setDecimalDigits(tableColumnInfo.getDecimalDigits());
			col.setDefaultValue(tableColumnInfo.getDefaultValue());

			cols.add(col);
		}

		return cols;
	}
}
