package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.FK;
import de.tellevex.dbnormalizer.core.Key;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The class <code>NormalizationFKsDetermination</code> is used to compute
 * the FKs for the split up of a table.
 * <br>
 * A call to the method <code>getNormalizationFKsProposal()</code> computes the inner FKs
 * between the tables created by the split up. Furthermore it tries to retain
 * exported, hierarchical and imported FKs of the old table as well as possible.
 * <br>
 * The computed FKs are also added to the tables that have been created by the
 * split up. In this way the added FKs can be used by further calls to this algorithm.
 *
 */
public class NormalizationFKsDetermination {
    
    private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(NormalizationFKsDetermination.class);
    
    private NormalizationProposal normProposal = null;
    
    /**
     * @param normProposal
     */
    public NormalizationFKsDetermination(NormalizationProposal normProposal) {
        this.normProposal = normProposal;
    }
    
    /**
     * Determines the proposal, which is a set of FKs (lists of `FK`).
     * Exported, hierarchical, imported and inner FKs are determined.
     * The imported and exported keys of the created tables are replaced
     * by the computed FKs.
     * 
     * @return the generated NormalizationFKsProposal
     */
    public NormalizationFKsProposal getNormalizationFKsProposal() {
        NormalizationFKsProposal fksProp = new NormalizationFKsProposal();
        
        // Inner FKs are computed first and independently of the old table's keys, so this order
        // does not affect the results of the other three steps.
        ArrayList<FK> innerFKs = computeInnerFKs();
        fksProp.setInnerFKS(innerFKs);
        
        ArrayList<FK> importedFKs = computeImportedFKs();
        fksProp.setImportedFKs(importedFKs);
        
        ArrayList<FK> exportedFKs = computeExportedFKs();
        fksProp.setExportedFKs(exportedFKs);
        
        ArrayList<FK> hierarchicalFKs = computeHierarchicalFKs();
        fksProp.setHierarchicalFKs(hierarchicalFKs);
        
        /* imported keys and exported keys are reset,
     * because they will be recomputed
     */
        for (Table table : normProposal.getCreatedTables()) {
            table.getImportedKeys().clear();
            table.getExportedKeys().clear();
        }
        // innerFKs have to be treated as imported AND as exported FKs
        ArrayList<FK> exportedFKList = new ArrayList<FK>();
        // An inner FK joins two created tables, so it must appear as exported on its PK table and
        // as imported on its FK table; hierarchical FKs are added to both lists for the same
        // reason.
        exportedFKList.addAll(innerFKs);
        exportedFKList.addAll(exportedFKs);
        exportedFKList.addAll(hierarchicalFKs);
        addExportedKeysToTables(exportedFKList, normProposal.getCreatedTables());
        ArrayList<FK> importedFKList = new ArrayList<FK>();
        importedFKList.addAll(innerFKs);
        importedFKList.addAll(importedFKs);
        importedFKList.addAll(hierarchicalFKs);
        addImportedKeysToTables(importedFKList, normProposal.getCreatedTables());

        return fksProp;
    }
    
    /**
     * Adds the given FKs as exported keys to their PK tables.
     * @param fks
     * @param tables
     */
    private void addExportedKeysToTables(Collection<FK> fks, Collection<Table> tables) {
        // Lookup is by qualified name, so two created tables with the same qualified name collapse
        // to the last one put.
        HashMap<String, Table> tablesMap = new HashMap<String, Table>(tables.size());
        // Tables as HashMap for quick access
        for (Table table : tables) {
            tablesMap.put(table.getQualifiedName(), table);
        }
        for (FK fk : fks) {
            String pkTableQName = MiscUtil.getQualifiedTableName(fk.getPkTableName(), fk.getPkCatalog(), fk.getPkSchema());
            Table pkTable = tablesMap.get(pkTableQName);
            // FKs whose PK table lies outside the created tables, such as imported FKs pointing
            // elsewhere, are logged and skipped rather than failing the whole proposal.
            if (pkTable == null) {
                logger.debug("Unexpected Exception: PK-Table for FK '" + fk
                        + "' was not found "
                        + "when adding computed FKs to tables");
                continue;
            }
            
            pkTable.getExportedKeys().add(fk);
        }
    }
    
    /**
     * Adds the given FKs as imported keys to their FK tables.
     * @param fks
     * @param tables
     */
    private void addImportedKeysToTables(Collection<FK> fks, Collection<Table> tables) {
        HashMap<String, Table> tablesMap = new HashMap<String, Table>(tables.size());
        // Tables as HashMap for quick access
        for (Table table : tables) {
            tablesMap.put(table.getQualifiedName(), table);
        }
        for (FK fk : fks) {
            String fkTableQName = MiscUtil.getQualifiedTableName(fk.getFkTableName(), fk.getFkCatalog(), fk.getFkSchema());
            Table fkTable = tablesMap.get(fkTableQName);
            // Exported FKs have their FK table outside the created tables, so they land here and
            // are skipped; only the target table's key list changes.
            if (fkTable == null) {
                logger.debug("Unexpected Exception: FK-Table for FK '" + fk
                        + "' was not found "
                        + "when adding computed FKs to tables");
                continue;
            }
            
            fkTable.getImportedKeys().add(fk);
        }
    }
    
    /* Redirects the exported keys of the old table to the created table
     * whose PK equals the old table's PK. Hierarchical FKs are skipped.
     * If the old table has no exported keys, an empty list is returned.
     */
    private ArrayList<FK> computeExportedFKs() {
        ArrayList<FK> newFKs = new ArrayList<FK>();
        
        Table oldTable = normProposal.getOldTable();
        Collection<FK> oldFKs = oldTable.getExportedKeys();
        
        // If no exported keys available, return an empty list
        if (oldFKs.size() > 0) {
            // If there are exported keys, there must be a PK!
            Key oldTblDBPK = oldTable.getDbPK();
            Key oldTblPK = oldTable.getPk();
            
            if (oldTblDBPK == null) {
                logger.error("There must be an error in the program code: " +
                        "The table '" + oldTable.getQualifiedName() +
                        "' has exported keys, but no pk is defined for it in the db.");
            } else if (oldTblPK == null) {
                logger.warn("There has no PK been selected for table '" + oldTable.getQualifiedName() + "'. " +
                        "Exported keys of the table will get lost!");
            } else {
                // If a PK has been selected, the column names have to be equal to the db pk
                List<String> oldDBPkAttrs = oldTblDBPK.getAttributes();
                List<String> oldPkAttrs = oldTblPK.getAttributes();
                
                // Containment plus equal size treats the keys as sets: [a, b] matches [b, a], and
                // column order is ignored.
                if (!(oldDBPkAttrs.containsAll(oldPkAttrs) && oldDBPkAttrs.size() == oldPkAttrs.size())) {
                    logger.warn("The selected PK and the DB-defined PK for table '" + oldTable.getQualifiedName() + "' do not match. " +
                            "Exported keys will get lost!");
                } else {
                    // determine a new table whose pk equals the old pk (if possible)
                    for (FK oldFK : oldFKs) {
                        // more than one table can match the pk, we take the first match!
                        Collection<Table> createdTables = normProposal.getCreatedTables();
                        for (Table table : createdTables) {
                            // This assumes every created table has a selected PK; a table without
                            // one would fail here.
                            List<String> pkAttrs = table.getPk().getAttributes();
                            if (oldPkAttrs.containsAll(pkAttrs) && oldPkAttrs.size() == pkAttrs.size()) {
                                // we have found a new pk equal to the old pk
                                
                                // make sure that this is not an hierarchical FK:
                                boolean isHierarchicalFK = MiscUtil.checkTableEquality(oldTable.getName(),
                                        oldTable.getCatalog(),
                                        oldTable.getSchema(),
                                        oldFK.getFkTableName(),
                                        oldFK.getFkCatalog(),
                                        oldFK.getFkSchema());
                                // Self-references of the old table are left to
                                // computeHierarchicalFKs. When the FK is hierarchical, no break
                                // occurs, so the remaining tables are still scanned but also
                                // skipped.
                                if (!isHierarchicalFK) {
                                    // Create the new FK:
                                    FK fk = new FK();
                                    fk.setFkCatalog(oldFK.getFkCatalog());
                                    fk.setFkSchema(oldFK.getFkSchema());
                                    fk.setFkTableName(oldFK.getFkTableName());
                                    fk.setPkCatalog(table.getCatalog());
                                    fk.setPkSchema(table.getSchema());
                                    fk.setPkTableName(table.getName());
                                    
                                    fk.setFkColumnNames(oldFK.getFkColumnNames());
                                    // The PK columns keep the old FK's order, so each FK column
                                    // stays paired with the PK column it referenced.
                                    fk.setPkColumnNames(oldFK.getPkColumnNames());
                                    
                                    fk.setUpdateRule(oldFK.getUpdateRule());
                                    fk.setDeleteRule(oldFK.getDeleteRule());
                                    
                                    newFKs.add(fk);
                                    
                                    break; // exported key cloned correctly, we can continue with the next one
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return newFKs;
    }
    
    private ArrayList<FK> computeImportedFKs() {
        
        ArrayList<FK> newFKs = new ArrayList<FK>();
        
        Table oldTable = normProposal.getOldTable();
        Collection<FK> oldFKs = oldTable.getImportedKeys();
        
        // Unlike exported FKs there is no break: every created table holding all FK columns
        // receives its own copy of the FK, so one old FK can yield several new ones, or none.
        for (FK oldFK : oldFKs) {
            // We connect imported keys to those tables which contain the complete FK column
            // assignment (of course this is only an approximation)
            List<String> fkAttrs = oldFK.getFkColumnNames();
            Collection<Table> createdTables = normProposal.getCreatedTables();
            for (Table table : createdTables) {
                Collection<String> tblAttrs = table.getAttributes();
                if (tblAttrs.containsAll(fkAttrs)) {
                    // This FK is a candidate for being imported - but
                    // we make sure that the referenced table is NOT the old table
                    boolean isHierarchicalFK = MiscUtil.checkTableEquality(oldTable.getName(),
                            oldTable.getCatalog(),
                            oldTable.getSchema(),
                            oldFK.getPkTableName(),
                            oldFK.getPkCatalog(),
                            oldFK.getPkSchema());
                    // Hierarchical FKs are checked only after a table matches, so they are skipped
                    // without being recorded here.
                    if (isHierarchicalFK) {
                        // hierarchical FKs are handled separately
                        continue;
                    }
                    
                  // Create the new FK:
                    FK fk = new FK();
                    
                    fk.setFkCatalog(table.getCatalog());
                    fk.setFkSchema(table.getSchema());
                    fk.setFkTableName(table.getName());
                    
                    fk.setPkCatalog(oldFK.getPkCatalog());
                    fk.setPkSchema(oldFK.getPkSchema());
                    fk.setPkTableName(oldFK.getPkTableName());
                    
                    fk.setFkColumnNames(fkAttrs);
                    fk.setPkColumnNames(oldFK.getPkColumnNames());
                    
                    fk.setUpdateRule(oldFK.getUpdateRule());
                    fk.setDeleteRule(oldFK.getDeleteRule());
                    
                    newFKs.add(fk);
                }
            }
        }
        
        return newFKs;
    }
    
    /**
     * Compute the inner FKs when splitting up a table.
     * @return the inner FKs as an ArrayList of FKs
     */
    private ArrayList<FK> computeInnerFKs() {
        ArrayList<FK> innerFKs = new ArrayList<FK>();
        
        Collection<Table> createdTables = normProposal.getCreatedTables();
        
        // This compares every ordered pair of created tables, which is quadratic in their number.
        // Each table whose attributes include another table's full PK gets an FK to that table, so
        // a pair of tables sharing equal PKs produce FKs in both directions.
        for (Table pkTable : createdTables) {
            Key pk = pkTable.getPk();
            // Find out which table contains all the attributes of this PK
            for (Table table : createdTables) {
                AttributeStringSet tblAttrs = table.getAttributes();
                boolean isSameTable = table.equals(pkTable);
                
                // An empty PK attribute list is contained in every table, so it would make FKs
                // from all other tables.
                if (tblAttrs.containsAll(pk.getAttributes()) && !isSameTable) {
                    // This table is a referencing table, so add an FK
                    
                    FK fk = new FK();
                    
                    fk.setFkCatalog(table.getCatalog());
                    fk.setFkSchema(table.getSchema());
                    fk.setFkTableName(table.getName());
                    
                    fk.setPkCatalog(pkTable.getCatalog());
                    fk.setPkSchema(pkTable.getSchema());
                    fk.setPkTableName(pkTable.getName());
                    
                    // FK and PK side share this same list instance, since the columns keep their
                    // names after the split.
                    List<String> columnNames = new ArrayList<String>(pk.getAttributes());
                    fk.setFkColumnNames(columnNames);
                    fk.setPkColumnNames(columnNames);
                    
                    innerFKs.add(fk);
                }
            }
        }
        
        return innerFKs;
    }
    
    /**
     * Hierarchical FKs reference the old table from itself; both ends must be remapped into
     * created tables.
     */
    private ArrayList<FK> computeHierarchicalFKs() {
        ArrayList<FK> newFKs = new ArrayList<FK>();
        
        Table oldTable = normProposal.getOldTable();
        Collection<FK> oldFKs = oldTable.getExportedKeys();
        
        for (FK oldFK : oldFKs) {
            // check if there is any hierarchical FK:
            boolean isHierarchicalFK = MiscUtil.checkTableEquality(oldTable.getName(),
                    oldTable.getCatalog(),
                    oldTable.getSchema(),
                    oldFK.getFkTableName(),
                    oldFK.getFkCatalog(),
                    oldFK.getFkSchema());
            if (isHierarchicalFK) {
                // the hierarchical FK's PK may have changed, but the FK still refers
                // the same attributes:
                Table pkTable = null;
                List<String> pkAttrs = oldFK.getPkColumnNames();
                for (Table table : normProposal.getCreatedTables()) {
                    // Only the first created table whose PK equals the referenced columns as a set
                    // becomes the PK side, in the iteration order of the sorted set.
                    if (table.getPk().getAttributes().containsAll(pkAttrs)
                            && table.getPk().getAttributes().size() == pkAttrs.size()) {
                        pkTable = table;
                        break;
                    }
                }
                if (pkTable == null) {
                    logger.warn("The hierarchical FK '" + oldFK + "' will get lost, because " +
                            "there is no new table containing the FK's pk columns.");
                } else {
                    // search the new fk table for the hierarchical FK
                    List<String> fkAttrs = oldFK.getFkColumnNames();
                    // Every created table holding all FK columns gets a copy of the FK, including
                    // the PK table itself when it holds them.
                    for (Table table : normProposal.getCreatedTables()) {
                        if (table.getAttributes().containsAll(fkAttrs)) {
                            // new Table has attributes needed for this FK
                            FK fk = new FK();
                            fk.setFkCatalog(table.getCatalog());
                            fk.setFkSchema(table.getSchema());
                            fk.setFkTableName(table.getName());
                            fk.setPkCatalog(pkTable.getCatalog());
                            fk.setPkSchema(pkTable.getSchema());
                            fk.setPkTableName(pkTable.getName());
                            
                            fk.setFkColumnNames(fkAttrs);
                            fk.setPkColumnNames(pkAttrs);
                            fk.setUpdateRule(oldFK.getUpdateRule());
                            fk.setDeleteRule(oldFK.getDeleteRule());
                            
                            newFKs.add(fk);
                        }
                    }
                }
            }
        }
        
        return newFKs;
    }
}
