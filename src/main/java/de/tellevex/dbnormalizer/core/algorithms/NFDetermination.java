package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.CandKey;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.SetOperationsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is used for determining the normal form of a given table.
 *
 */
public class NFDetermination {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(NFDetermination.class);

	/** Set of candidate keys wrt. the table. */ 
	private Set<AttributeStringSet> candidateKeys = null;
	
	/** Table to determine the normal form of. */
	private Table table = null;
	
	/** Functional dependencies of the table. */
	private Set<FD> fds = null;
	
	/** Flag signalling that the set of candidate keys consists only of simple keys (i.e. each
	 * key consists of a single attribute). */
	private boolean onlySimpleKeys = false;
	
	/** Functional dependencies violating normal forms */
	private Map<NormalForm,Set<FD>> violatingFDs = null;
	
	
	public NFDetermination(Table table) {
		this.table = table;
	}
	
	/**
	 * Requires the candidate keys to be computed already, for example by
	 * FDAlgorithms.setKeysForTable; otherwise it throws.
	 */
	private void initialize(Table table) throws DBNormalizerException {
		if (table.getCandKeys() == null || table.getCandKeys().size() == 0) {
			throw new DBNormalizerException("The candidate keys for the table '"+table.getQualifiedName()+"' have not yet been computed. Without the candidate keys, the normal form cannot be determined.");
		}
		
		/* Initialize the set of candidate keys */
		candidateKeys = new TreeSet<AttributeStringSet>();
		for (CandKey candKey : table.getCandKeys()) {
			candidateKeys.add(new AttributeStringSet(candKey.getAttributes()));
		}
		
		
		/* Initialize the fds */
		fds = table.getFDMinCover();
		
		// A fresh map is created on each call, so determine() can be called repeatedly without
		// carrying over old violations.
		violatingFDs = new HashMap<NormalForm, Set<FD>>();
		
		/* Flag, if only simple keys exist (i.e., each key consists of a single attribute) */
		onlySimpleKeys = true;
		// Where every key has a single attribute, no LHS can be a proper nonempty subset of a key,
		// so the 2NF check can be skipped.
		for (AttributeStringSet key : candidateKeys) {
			if (key.size() > 1) {
				onlySimpleKeys = false;
				break;
			}
		}
	}
	
	
	public NFDeterminationResult determine() throws DBNormalizerException {
		initialize(table);
			
		/* Normal form determination */
		NormalForm nf = null;
		
		/* Determine, for which FDs certain normal forms are violated */
		for (FD fd : fds) {
			// Each FD is recorded under only the lowest normal form it violates; the checks below
			// are skipped for that FD.
			boolean violates = violates2NF(fd);
			if (violates) {
				addToViolatingFDs(NormalForm.NF2, fd);
				continue;
			} else {
				violates = violates3NF(fd);
				if (violates) {
					addToViolatingFDs(NormalForm.NF3, fd);
					continue;
				} else {
					violates = violatesBCNF(fd);
					if (violates) {
						addToViolatingFDs(NormalForm.BCNF, fd);
						continue;
					}
				}
			}
		}
			
		/* Determine the highest normal form satisfied */
		nf = NormalForm.BCNF;
		if (violatingFDs.containsKey(NormalForm.BCNF)) {
			nf = NormalForm.NF3;
		}
		if (violatingFDs.containsKey(NormalForm.NF3)) {
			nf = NormalForm.NF2;
		}
		if (violatingFDs.containsKey(NormalForm.NF2)) {
			nf = NormalForm.NF1;
		}
		
		NFDeterminationResult result = new NFDeterminationResult(candidateKeys, table, fds, nf, violatingFDs);
		
		return result;
	}

	
	private boolean violates2NF(FD fd) {
		boolean violates = false;
		
		/* If only simple keys exist, ther is no violation of 2NF */
		if (onlySimpleKeys == false) {
			 AttributeStringSet lhs = fd.getLHS();
			 AttributeStringSet rhs = fd.getRHS();
			 for (AttributeStringSet key : candidateKeys) {
				 /* Check if the LHS of the current fd is a proper subset of any key. */
				 if (SetOperationsUtil.isProperSubset(lhs, key)) {
					 /* If there is a nonprime attribute A in rhs, it violates 2NF. */
					 for (String rhsAttr : rhs) {
						 /* Remark: A "nonprime" attribute is a non-key attribute, NOT a non-"simple"-key attribute */ 
						 if (! isKeyAttribute(rhsAttr)) {
							 violates = true;
							 break;
						 }
					 }
				 }
				 
				 if (violates) break;
			 }
		}
		
		return violates;
	}
	
	private boolean violates3NF(FD fd) {
		boolean violates = false;
		
		AttributeStringSet lhs = fd.getLHS();
		AttributeStringSet rhs = fd.getRHS();
		
		/* Check if the LHS of the given fd is a candidate key. */
		boolean lhsIsSuperkey = false;
		// Only exact equality with a candidate key counts here; a strict superkey LHS is treated
		// as not a key.
		if (candidateKeys.contains(lhs)) {
			lhsIsSuperkey = true;
		}
		
		if (lhsIsSuperkey == false) {
			/* Check if every attribute in rhs is part of a key. */
			for (String rhsAttr : rhs) {
				if (!isKeyAttribute(rhsAttr)) {
					violates = true;
					break;
				}
			}
		}
		
		return violates;
	}

	/**
	 * Called only for FDs that passed the 2NF and 3NF checks; any LHS that is not exactly a
	 * candidate key counts as a violation.
	 */
	private boolean violatesBCNF(FD fd) {
		AttributeStringSet lhs = fd.getLHS();
		
		/* Check if the LHS of the given fd is a candidate key. */
		boolean lhsIsSuperkey = false;
		if (candidateKeys.contains(lhs)) {
			lhsIsSuperkey = true;
		}
		
		return (!lhsIsSuperkey);
	}

	private boolean isKeyAttribute(String attr) {
		boolean isKeyAttr = false;
		
		for (AttributeStringSet key : candidateKeys) {
			if (key.contains(attr)) {
				isKeyAttr = true;
				break;
			}
		}
		
		return isKeyAttr;
	}
	
	private void addToViolatingFDs(NormalForm nf, FD fd) {
		Set<FD> fds = violatingFDs.get(nf);
		if (fds == null) {
			fds = new TreeSet<FD>();
			violatingFDs.put(nf, fds);
		}
		fds.add(fd);
	}
}
