/*
 * Holds one table's naming (catalog, schema, container), its attribute names, per-column details
 * and the normalization data attached to it: the declared and the working primary key, imported
 * and exported foreign keys, functional dependencies with their minimal cover, candidate keys, the
 * normal form result and a proposal. Getters return the stored collections and setters keep the
 * passed ones, so a caller that modifies a returned set or list changes this table. Identity rests
 * on the qualified name alone, because equals and compareTo both compare getQualifiedName, so
 * sorted sets and maps of tables order and deduplicate by it.
 */
package de.tellevex.dbnormalizer.core;

import de.tellevex.dbnormalizer.core.algorithms.NFDeterminationResult;
import de.tellevex.dbnormalizer.core.algorithms.NormalizationProposal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class represents a database table in the most basic form,
 * i.e. containing the table name, as well as the table columns 
 * (by their names).
 *
 */
public class Table extends AbstractDBItem  implements Comparable<Table> {

	private String catalog = null;
	private String schema = null;
	private TableContainer container = null;
	private AttributeStringSet attributes = new AttributeStringSet();
	
	/**
	 * Keyed by column name; the TreeMap makes getColumnInfos return the columns sorted by that
	 * name, and adding the same name again replaces the earlier entry.
	 */
	private Map<String, TableColumn> columnInfos = new TreeMap<String, TableColumn>();
	
	// The primary key as declared in the DB.
	private PK dbPK = null;
	
	// The primary key used for normalization.
	private PK pk = null; 
	private List<FK> exportedKeys = new ArrayList<FK>();
	private List<FK> importedKeys = new ArrayList<FK>();
	/**
	 * Insertion-ordered by default; setFDs swaps in the caller's set, and that set's own ordering
	 * then applies.
	 */
	private Set<FD> FDs = new LinkedHashSet<FD>();
	private Set<FD> FDMinCover = new LinkedHashSet<FD>();
	private Set<CandKey> candKeys = new LinkedHashSet<CandKey>();
	private NFDeterminationResult nfDeterminationResult = null;
	private NormalizationProposal normProposal = null;

	/**
	 * Flag indicating whether the table is a real DB table
	 * or a user defined model input table.
	 */
	private boolean dbTable = false;	
	
		
	public Set<FD> getFDMinCover() {
		return FDMinCover;
	}



	public void setFDMinCover(Set<FD> fDMinCover) {
		FDMinCover = fDMinCover;
	}



	public AttributeStringSet getAttributes() {
		return attributes;
	}

	

	public void setAttributes(AttributeStringSet attributes) {
		this.attributes = attributes;
	}



	public Set<FD> getFDs() {
		return FDs;
	}

	

	public void setFDs(Set<FD> fDs) {
		FDs = fDs;
	}

	public List<FK> getExportedKeys() {
		return exportedKeys;
	}
	

	public void setExportedKeys(List<FK> exportedKeys) {
		this.exportedKeys = exportedKeys;
	}
	

	public PK getPk() {
		return pk;
	}

	public void setPk(PK pk) {
		this.pk = pk;
	}

	public List<FK> getImportedKeys() {
		return importedKeys;
	}

	public void setImportedKeys(List<FK> importedKeys) {
		this.importedKeys = importedKeys;
	}
	

	
	/**
	 * Only the qualified name counts, so two tables with the same catalog, schema and name are
	 * equal even if their attributes or FDs differ.
	 */
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Table)) {
			return false;
		} else {
			if (this.getQualifiedName().equals(((Table)o).getQualifiedName())) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	
	/**
	 * Joins the non-null parts with dots: with catalog null, schema "HR" and name "EMP" the result
	 * is "HR.EMP"; with both catalog and schema null it is just the name.
	 */
	public String getQualifiedName() {
		String separator = ".";
		StringBuffer strBuf = new StringBuffer();
		if(catalog != null) {
			strBuf.append(catalog).append(separator);
		}
		if(schema != null) {
			strBuf.append(schema).append(separator);
		}
		strBuf.append(this.getName());
		return strBuf.toString();
	}
	
	
	
	public String getCatalog() {
		return catalog;
	}



	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}



	public String getSchema() {
		return schema;
	}



	public void setSchema(String schema) {
		this.schema = schema;
	}



	public TableContainer getContainer() {
		return container;
	}



	public void setContainer(TableContainer container) {
		this.container = container;
	}



	public Set<CandKey> getCandKeys() {
		return candKeys;
	}


	public void setCandKeys(Set<CandKey> candKeys) {
		this.candKeys = candKeys;
	}


	public NFDeterminationResult getNfDeterminationResult() {
		return nfDeterminationResult;
	}



	public void setNfDeterminationResult(
			NFDeterminationResult nfDeterminationResult) {
		this.nfDeterminationResult = nfDeterminationResult;
	}



	public boolean isDbTable() {
		return dbTable;
	}



	public void setDbTable(boolean dbTable) {
		this.dbTable = dbTable;
	}



	public PK getDbPK() {
		return dbPK;
	}



	public void setDbPK(PK dbPK) {
		this.dbPK = dbPK;
	}


	/**
	 * Returns null when no column of that name was added.
	 */
	public TableColumn getColumnInfo(String colName) {
		return columnInfos.get(colName);
	}


	public Collection<TableColumn> getColumnInfos() {
		return columnInfos.values();
	}


	public void addColumnInfo(String colName, TableColumn col) {
		this.columnInfos.put(colName, col);
	}




	public NormalizationProposal getNormProposal() {
		return normProposal;
	}



	public void setNormProposal(NormalizationProposal normProposal) {
		this.normProposal = normProposal;
	}
	

	/**
	 * Orders by plain String comparison of qualified names, which matches equals; a null argument
	 * throws rather than sorting first.
	 */
	public int compareTo( Table table ) {
		if ( table == null ) {
			throw new IllegalArgumentException( "Table used for comparison must not be null." );
		}
		return this.getQualifiedName().compareTo(table.getQualifiedName());
	}
}
