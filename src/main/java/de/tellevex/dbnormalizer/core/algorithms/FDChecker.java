package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.FDCheckState;
import de.tellevex.dbnormalizer.core.dbaccess.DBException;
import de.tellevex.dbnormalizer.core.dbaccess.DataSet;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class is responsible for performing FD checks and preview of FD
 * violations on a database.
 *
 */
public class FDChecker {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(FDChecker.class);

	private Connection conn = null;
	
	/**
	 * Alias for the derived table, which SQL requires for a subquery in the FROM clause.
	 */
	private static final String DERIVED_TABLE_ALIAS = "distinctrows";
	
	public FDChecker(Connection conn) {
		this.conn = conn;
	}
	
	/**
	 * Check a functional dependency of a (database) table. Return the result.
	 * @param qualifiedTableName
	 * @param fd
	 * @return Result of the FD check.
	 */
	public FDCheckState checkFD(String qualifiedTableName, FD fd) throws DBException {
		FDCheckState fdCheckState = null;
		// Closing the statement, also on an SQLException, closes its result set.
		try (Statement stmt = conn.createStatement()) {
			ResultSet rs = null;
	
			// 1. Check if there is data at all in the table
			String strStmtCheckNoData = getCheckNoDataStatement(qualifiedTableName);
			if (logger.isDebugLoggable()) logger.debug("Performing No-Data-Check for Table '"+qualifiedTableName+"', FD '"+fd.toString()+"', SQL Statement: '"+strStmtCheckNoData+"'");
			rs = stmt.executeQuery(strStmtCheckNoData);
			// COUNT(*) always yields exactly one row, so the else branch only logs and leaves the
			// state null, which then leads into the FD check.
			if (rs.next()) {
				int rowCount = rs.getInt(1);
				if (rowCount == 0) {
					// Check passed, no data in the table at all
					fdCheckState = FDCheckState.NO_DATA;
				}
			} else {
				logger.error("Unexpected Exception: SQL Statement '"+strStmtCheckNoData+"' does not return a row");
			}
			rs.close();
	
			// 2. If there is data in the table: Perform check for FD
			if (fdCheckState == null) {
				// The table and attribute names are concatenated into the SQL text as they are.
				String strStmtCheckFD = getCheckFDStatement(qualifiedTableName, fd);
				if (logger.isDebugLoggable()) logger.debug("Performing FD Check for Table '"+qualifiedTableName+"', FD '"+fd.toString()+"', SQL Statement: '"+strStmtCheckFD+"'");
				stmt.executeQuery(strStmtCheckFD);
				rs = stmt.getResultSet();
				if (rs.next()) {
					// Check failed - FD not satisfied
					fdCheckState = FDCheckState.NOT_SATISFIED;
				} else {
					// Check passed - FD satisfied
					fdCheckState = FDCheckState.SATISFIED;
				}
				rs.close();
			}
			
			return fdCheckState;
			
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	/**
	 * Check a functional dependency of a (database) table.<br>
	 * Return affected tuplels.
	 * @param qualifiedTableName
	 * @param fd
	 * @return DataSet with the affected tuplels.
	 */
	public DataSet getNotSatisfiedTupels(String qualifiedTableName, FD fd) throws DBException {
		DataSet dataSet = null;
		try (Statement stmt = conn.createStatement()) {
			
			// Get the tupels for which the FD is not satisfied
			String strStmtCheckFD = getCheckFDStatement(qualifiedTableName, fd);
			if (logger.isDebugLoggable()) logger.debug("Retrieving not satisfied tupels for Table '"+qualifiedTableName+"', FD '"+fd.toString()+"', SQL Statement: '"+strStmtCheckFD+"'");
			stmt.executeQuery(strStmtCheckFD);
			ResultSet rs = stmt.getResultSet();
			dataSet = new DataSet(rs);
			rs.close();
			
			return dataSet;
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	
	private String getCheckNoDataStatement(String qualifiedTableName) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT COUNT(*) AS rowCount ");
		sb.append("FROM ");
		sb.append(qualifiedTableName);
		
		return sb.toString();
	}
	

	/**
	 * Get a SQL statement to perform a check for a functional dependency for a given table name.<br>
	 * The resulting SQL statement should return a result set iff the FD is not satisfied. If the
	 * FD is satisfied, no rows should be returned.
	 * @param qualifiedTableName
	 * @param fd
	 * @return String
	 */
	private String getCheckFDStatement(String qualifiedTableName, FD fd) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT ");
		StringBuffer lhsAttrList = MiscUtil.getCollectionAsStringBuffer(fd.getLHS());
		sb.append(lhsAttrList);
		sb.append(", COUNT(*) AS rhscount ");
		
		sb.append("FROM (SELECT DISTINCT ");
		sb.append(lhsAttrList);
		sb.append(", ");
		StringBuffer rhsAttrList = MiscUtil.getCollectionAsStringBuffer(fd.getRHS());
		sb.append(rhsAttrList);
		sb.append(" FROM ");
		sb.append(qualifiedTableName);
		sb.append(") ");
		sb.append(DERIVED_TABLE_ALIAS);
		
		sb.append(" GROUP BY ");
		sb.append(lhsAttrList);
		sb.append(" HAVING COUNT(*) > 1");
		return sb.toString();
	}
	
}
