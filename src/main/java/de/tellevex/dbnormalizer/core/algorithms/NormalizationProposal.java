/*
 * Holds one table split: the table being replaced, the tables created from it, and the FK proposal
 * and SQL script attached later through setters. NormalizationFKsDetermination reads the old and
 * created tables from here and rewrites the created tables' imported and exported keys. getNf
 * derives one normal form from results already stored on each created table.
 */
package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.util.SortedSet;
import java.util.TreeSet;

public class NormalizationProposal {
    
    private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(NormalizationProposal.class);
    
    private Table oldTable;
    /**
     * A TreeSet with no comparator orders tables by their own compareTo, so a table comparing
     * equal to one already present is not added again.
     */
    private SortedSet<Table> createdTables = new TreeSet<Table>();
    private NormalizationFKsProposal fksProposal = null;
    private String sqlScript = null;
    
    public NormalizationProposal(Table oldTable) {
        this.oldTable = oldTable;
    }
    
    public Table getOldTable() {
        return oldTable;
    }
    
    public void addCreatedTable(Table table) {
        createdTables.add(table);
    }
    
    public SortedSet<Table> getCreatedTables() {
        return createdTables;
    }
    
    public NormalizationFKsProposal getFksProposal() {
        return fksProposal;
    }
    
    public void setFksProposal(NormalizationFKsProposal fksProposal) {
        this.fksProposal = fksProposal;
    }
    
    /**
     * Returns null when no created table has a determination result yet; tables without one are
     * logged and skipped.
     */
    public NormalForm getNf() {
        NormalForm nf = null;
        if (createdTables != null) {
            for (Table table : createdTables) {
                NFDeterminationResult result = table.getNfDeterminationResult();
                if (result == null) {
                    logger.error("For the created table '" + table + "' the normal " +
                            "form has not yet been determined.");
                } else {
                    NormalForm nfOfTable = result.getNf();
                    if (nf == null || nfOfTable.compareTo(nf) < 0) {
                        // the lowest normal form of all tables is our resulting nf
                        nf = nfOfTable;
                    }
                }
            }
        }
        
        return nf;
    }
    
    public String getSqlScript() {
        return sqlScript;
    }
    
    public void setSqlScript(String sqlScript) {
        this.sqlScript = sqlScript;
    }
}
