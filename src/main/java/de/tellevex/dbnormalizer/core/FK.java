package de.tellevex.dbnormalizer.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key as the JDBC meta data describes it: the referenced (PK) side
 * and the referencing (FK) side with their column lists in key sequence order.
 *
 */
public class FK extends AbstractDBItem {

	/**
	 * Marks a rule that the database did not report; it is none of the
	 * DatabaseMetaData rule codes, so it shows as "?".
	 */
	private static final int RULE_UNKNOWN = -1;

	private String pkName = null;
	private String pkCatalog = null;
	private String pkSchema = null;
	private String pkTableName = null;
	private String fkCatalog = null;
	private String fkSchema = null;
	private String fkTableName = null;
	/**
	 * Kept in key sequence order and matched by position: the i-th FK column refers to the i-th PK
	 * column, as the generated ADD FOREIGN KEY clause lists them.
	 */
	private List<String> pkColumnNames = new ArrayList<String>();
	private List<String> fkColumnNames = new ArrayList<String>();
	/**
	 * While left at RULE_UNKNOWN, the 3NF script writes no ON UPDATE or ON DELETE clause for this
	 * FK.
	 */
	private int updateRule = RULE_UNKNOWN;
	private int deleteRule = RULE_UNKNOWN;
	private int deferability = 0;

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getPkCatalog() {
		return pkCatalog;
	}

	public void setPkCatalog(String pkCatalog) {
		this.pkCatalog = pkCatalog;
	}

	public String getPkSchema() {
		return pkSchema;
	}

	public void setPkSchema(String pkSchema) {
		this.pkSchema = pkSchema;
	}

	public String getPkTableName() {
		return pkTableName;
	}

	public void setPkTableName(String pkTableName) {
		this.pkTableName = pkTableName;
	}

	public String getFkCatalog() {
		return fkCatalog;
	}

	public void setFkCatalog(String fkCatalog) {
		this.fkCatalog = fkCatalog;
	}

	public String getFkSchema() {
		return fkSchema;
	}

	public void setFkSchema(String fkSchema) {
		this.fkSchema = fkSchema;
	}

	public String getFkTableName() {
		return fkTableName;
	}

	public void setFkTableName(String fkTableName) {
		this.fkTableName = fkTableName;
	}

	/**
	 * Returns the live list, so adding to it changes this FK. The setter replaces the list
	 * instead.
	 */
	public List<String> getPkColumnNames() {
		return pkColumnNames;
	}

	public void setPkColumnNames(List<String> pkColumnNames) {
		this.pkColumnNames = pkColumnNames;
	}

	public List<String> getFkColumnNames() {
		return fkColumnNames;
	}

	public void setFkColumnNames(List<String> fkColumnNames) {
		this.fkColumnNames = fkColumnNames;
	}

	public int getUpdateRule() {
		return updateRule;
	}

	public void setUpdateRule(int updateRule) {
		this.updateRule = updateRule;
	}

	public int getDeleteRule() {
		return deleteRule;
	}

	public void setDeleteRule(int deleteRule) {
		this.deleteRule = deleteRule;
	}

	public void setDeferability(int deferability) {
		this.deferability = deferability;
	}
}
