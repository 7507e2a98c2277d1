package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.FK;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Contains the FK proposal of <code>NormalizationFKsDetermination</code>.
 * It classifies the computed FKs into the categories exported,
 * hierarchical, imported, and inner FKs.
 *
 */
public class NormalizationFKsProposal {
    
    /**
     * Each list starts empty, so a getter never returns null unless a setter is given null.
     */
    private Collection<FK> innerFKS = new ArrayList<FK>();
    private Collection<FK> importedFKs = new ArrayList<FK>();
    private Collection<FK> exportedFKs = new ArrayList<FK>();
    private Collection<FK> hierarchicalFKs = new ArrayList<FK>();
    
    /**
     * Get the inner foreign keys.
     * @return the innerFKS
     */
    public Collection<FK> getInnerFKS() {
        return innerFKS;
    }
    
    /**
     * Set the inner foreign keys.
     * @param innerFKS the innerFKS to set
     */
    public void setInnerFKS(Collection<FK> innerFKS) {
        // The collection is stored as given, not copied; a caller keeping a reference to it sees
        // later changes.
        this.innerFKS = innerFKS;
    }
    
    /**
     * Get the imported foreign keys.
     * @return the importedFKs
     */
    public Collection<FK> getImportedFKs() {
        return importedFKs;
    }
    
    /**
     * Set the imported foreign keys.
     * @param importedFKs the importedFKs to set
     */
    public void setImportedFKs(Collection<FK> importedFKs) {
        this.importedFKs = importedFKs;
    }
    
    /**
     * Get the exported foreign keys.
     * @return the exportedFKs
     */
    public Collection<FK> getExportedFKs() {
        return exportedFKs;
    }
    
    /**
     * Set the exported foreign keys.
     * @param exportedFKs the exportedFKs to set
     */
    public void setExportedFKs(Collection<FK> exportedFKs) {
        this.exportedFKs = exportedFKs;
    }
    
    /**
     * Get the hierarchical foreign keys.
     * @return the hierarchicalFKs
     */
    public Collection<FK> getHierarchicalFKs() {
        return hierarchicalFKs;
    }
    
    /**
     * Set the hierarchical foreign keys.
     * @param hierarchicalFKs the hierarchicalFKs to set
     */
    public void setHierarchicalFKs(Collection<FK> hierarchicalFKs) {
        this.hierarchicalFKs = hierarchicalFKs;
    }
}
