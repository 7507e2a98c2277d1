package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.Table;

import java.util.Map;
import java.util.Set;

/**
 * Holds the outcome of NFDetermination.determine(). The collections are stored as given, without
 * copying, so they share state with the caller.
 */
public class NFDeterminationResult {

	/** Set of candidate keys wrt. the table. */ 
	private Set<AttributeStringSet> candidateKeys = null;
	
	/** Table to determine the normal form of. */
	private Table table = null;
	
	/** Functional dependencies of the table. */
	private Set<FD> fds = null;
	
	/** Determined normal form. */
	private NormalForm nf = null;
	
	/** Functional dependencies violating normal forms */
	private Map<NormalForm, Set<FD>> violatingFDs = null;

	
	public NFDeterminationResult(Set<AttributeStringSet> candidateKeys, Table table, Set<FD> fds, NormalForm nf, Map<NormalForm, Set<FD>> violatingFDs) {
		this.candidateKeys = candidateKeys;
		this.table = table;
		this.fds = fds;
		this.nf = nf;
		this.violatingFDs = violatingFDs;
	}

	
	public Set<AttributeStringSet> getCandidateKeys() {
		return candidateKeys;
	}
	
	public Set<FD> getFds() {
		return fds;
	}
	
	public NormalForm getNf() {
		return nf;
	}
	
	public Table getTable() {
		return table;
	}
	
	public Map<NormalForm, Set<FD>> getViolatingFDs() {
		return violatingFDs;
	}
	
}
