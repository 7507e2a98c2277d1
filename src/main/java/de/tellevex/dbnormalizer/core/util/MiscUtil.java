/*
 * Helpers shared by the core code: checking user-supplied attribute names against a table,
 * comparing tables by qualified name, choosing a table container, joining collections for messages
 * and naming JDBC foreign-key rules. The methods hold no state of their own; apart from logging,
 * they work only on their arguments. parseAttributeStringSet and checkTableEquality reuse the
 * other helpers here: the attribute parser joins its missing names with getCollectionAsString, and
 * the equality check builds its keys with getQualifiedTableName.
 */
package de.tellevex.dbnormalizer.core.util;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;

import java.sql.DatabaseMetaData;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Miscellaneous utility methods
 *
 */
public final class MiscUtil {
    
    private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(MiscUtil.class);
    
    /**
     * Private so the class is used only through its static methods.
     */
    private MiscUtil() {
    }
    
    /**
     * Input is comma separated; parseStringArray trims each part and drops empty ones, so "a, ,b"
     * yields a and b.
     */
    public static AttributeStringSet parseAttributeStringSet(String attributeSetString, Table table) throws DBNormalizerException {
        String[] attributeNames = StringUtil.parseStringArray(attributeSetString);
        AttributeStringSet attributeStrSet = new AttributeStringSet();
        // Missing names are collected before anything is thrown, so one error lists every unknown
        // name at once. The LinkedHashSet keeps input order and drops repeats.
        LinkedHashSet<String> nonExistingAttrs = new LinkedHashSet<String>();
        for (String attributeName : attributeNames) {
            if (table.getAttributes().contains(attributeName)) {
                attributeStrSet.add(attributeName);
            } else {
                // attribute does not exist
                nonExistingAttrs.add(attributeName);
            }
        }
        // Example: for input "id, foo, bar" on a table that only has id, the message ends with
        // "foo, bar" and nothing is returned.
        if (nonExistingAttrs.size() > 0) {
            String nonExistingAttrsStr = MiscUtil.getCollectionAsString(nonExistingAttrs);
            String strMessage = "The following attributes do not exist: " + nonExistingAttrsStr;
            logger.error(strMessage);
            throw new DBNormalizerException(strMessage);
        }
        return attributeStrSet;
    }
    
    /**
     * Checks if two tables are the same (same names, catalog and schema). Handles <code>null</code> parameters!
     * 
     * @param table1Name Table name
     * @param table1Catalog Catalog (may be <code>null</code>)
     * @param table1Schema Schema (may be <code>null</code>)
     * @param table2Name Table name
     * @param table2Catalog Catalog (may be <code>null</code>)
     * @param table2Schema Schema (may be <code>null</code>)
     * @return <code>true</code> if the tables are the same
     */
    public static boolean checkTableEquality(String table1Name, String table1Catalog, String table1Schema, String table2Name, String table2Catalog, String table2Schema) {
        // Equality rests only on the two qualified-name strings, so any two triples that Table
        // renders to the same string count as the same table.
        final String t1qName = getQualifiedTableName(table1Name, table1Catalog, table1Schema);
        final String t2qName = getQualifiedTableName(table2Name, table2Catalog, table2Schema);
        return t1qName.equals(t2qName);
    }

    public static String getQualifiedTableName(String tableName, String catalog, String schema) {
        // A temporary Table is built only so that its own qualification rule produces the name.
        Table table = new Table();
        table.setName(tableName);
        table.setSchema(schema);
        table.setCatalog(catalog);
        return table.getQualifiedName();
    }

    public static TableContainer createTableContainer(String catalog, String schema) {
        // With neither value set, the NO_CONTAINER constant is returned.
        TableContainer tableContainer = TableContainer.NO_CONTAINER;
        if (catalog != null) {
            tableContainer = new TableContainer(catalog, TableContainerType.CATALOG);
        } 
        // Schema is checked last and wins. For catalog "c1" and schema "s1", the result is a
        // SCHEMA container named "s1" and the catalog is ignored.
        if (schema != null) {
            tableContainer = new TableContainer(schema, TableContainerType.SCHEMA);
        } 
        return tableContainer;
    }
    
        
    public static StringBuffer getCollectionAsStringBuffer(Collection<? extends Object> collection) {
        StringBuffer strBuf = new StringBuffer();
        int i = 0;
        for (Object o : collection) {
            // The counter puts ", " before every element except the first. For [a, b, c] the
            // result is "a, b, c". An empty collection gives an empty buffer.
            if (i != 0) {
                strBuf.append(", ");
            }            
            strBuf.append(o.toString());
            i++;
        }
        return strBuf;
    }

    public static String getCollectionAsString(Collection<? extends Object> collection) {
        StringBuffer strBuf = getCollectionAsStringBuffer(collection);
        return strBuf.toString();
    }

    public static String getDeleteOrUpdateRuleAsString(int rule) {
        // "?" remains for any code not matched below.
        String str = "?";
        
        // The cases are the DatabaseMetaData importedKey* constants, which JDBC reports as the
        // update and delete rules of foreign keys.
        switch (rule) {
            case DatabaseMetaData.importedKeyCascade:
                str = "CASCADE";
                break;
            case DatabaseMetaData.importedKeySetNull:
                str = "SET NULL";
                break;
            case DatabaseMetaData.importedKeyNoAction:
                str = "NO ACTION";
                break;
            case DatabaseMetaData.importedKeySetDefault:
                str = "SET DEFAULT";
                break;
            case DatabaseMetaData.importedKeyRestrict:
                str = "RESTRICT";
                break;
                
            default:
                break;
        }

        return str;
    }
    
}
