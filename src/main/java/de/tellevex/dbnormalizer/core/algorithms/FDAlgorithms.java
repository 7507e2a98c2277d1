package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.CandKey;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.log.DBNormalizerLogger;
import de.tellevex.dbnormalizer.core.util.SetOperationsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class provides algorithms to determine properties of FD set and 
 * related objects (e.g. candidate keys). 
 *
 */
public class FDAlgorithms {

	private static DBNormalizerLogger logger = DBNormalizerLogger.getLogger(FDAlgorithms.class);
	
	/**
	 * Check if a given functional dependency is implied by a set of 
	 * functional dependencies.
	 * @param fd FD to check
	 * @param fds Set of FDs
	 * @return boolean True if fd is implied by fds, false else.
	 */
	public static boolean isMember(FD fd, Set<FD> fds) {
		// The LHS is copied before the closure is computed, so the FD's own LHS set is left
		// untouched.
		AttributeStringSet lhsAttributes = new AttributeStringSet(fd.getLHS());
		AttributeStringSet attributeClosure = calculateAttributeClosure(fds, lhsAttributes);
		AttributeStringSet rhsAttributes = fd.getRHS();
		return attributeClosure.containsAll(rhsAttributes);
	}
	
	/**
	 * Check, if a given FD is redundant in the context of a set of
	 * functional dependencies.<br>
	 * <br>
     * Example:<br>
     * In the FD set {A -> B, B -> C, A -> C}, A -> C is redundant.<br>
	 * @param fd functional dependency to check for redundancy
	 * @param fds FD set
	 * @return boolean True if @fd is redundant wrt. @fds, false otherwise.
	 */
	public static boolean isRedundant(FD fd, Set<FD> fds) {
		// Create a functional dependency set that does not contain fd
		Set<FD> fdsWithoutFdToCheck = new TreeSet<FD>(fds);
		// Removal relies on FD's ordering in the TreeSet; an FD equal by comparison to fd is
		// dropped as well.
		fdsWithoutFdToCheck.remove(fd);
		// Now check, if fd is a member of fdsWithoutFdToCheck
		boolean isMember = isMember(fd, fdsWithoutFdToCheck);
		return isMember;
	}
	
	/**
	 * Calculate attribute closure from a set of attributes (attrs)
	 * wrt. the set of functional dependencies fds.
	 * @param fds Set of functional dependencies
	 * @param attributes Set of attributes to calculate the closure for
	 * @return AttributeStringSet: Closure
	 */
	public static AttributeStringSet calculateAttributeClosure(Collection<FD> fds, AttributeStringSet attributes) {
		// Works on a copy so the caller's attribute set is never modified.
		AttributeStringSet attributeClosure = new AttributeStringSet(attributes);
		boolean changes = true;
		// Fixpoint loop: repeats full passes until one pass adds nothing. Example: {A->B, B->C}
		// from {A} gives {A,B} in pass one, {A,B,C} in pass two, and pass three stops.
		while (changes) {
			changes = false;
			for (FD fd : fds) {
				AttributeStringSet lhs = fd.getLHS();
				AttributeStringSet rhs = fd.getRHS();
				// FDs with an empty LHS are skipped, so they never contribute attributes to the
				// closure.
				if (lhs.size() > 0 && attributeClosure.containsAll(lhs) && ! attributeClosure.containsAll(rhs)) {
					attributeClosure.addAll(rhs);
					changes = true;
				}
			}
		}
		return attributeClosure;
	}
	
	/**
	 * Calculate a minimum cover of a set of functional dependencies
	 * @param fds
	 * @return SortedSet<FD>
	 */
	public static SortedSet<FD> calculateMinCover(Set<FD> fds) {
		ArrayList<FD> fdsWork = calculateReducedCover(fds);
		return splitFDs(fdsWork);
	}

	/**
	 * Combines all FDs sharing an identical LHS into one FD whose RHS is the union. Example: A->B
	 * and A->C become A->BC. The result reuses the LHS objects of the input FDs.
	 */
	public static SortedSet<FD> mergeFDs(Collection<FD> fds) {
		TreeMap<AttributeStringSet,AttributeStringSet> temp = new TreeMap<AttributeStringSet,AttributeStringSet>();
		for (FD fd : fds) {
			AttributeStringSet lhs = fd.getLHS();
			AttributeStringSet newRhs = temp.get(lhs);
			if (newRhs == null) {
				newRhs = new AttributeStringSet();
				temp.put(lhs, newRhs);
			}
			newRhs.addAll(fd.getRHS());
		}
		TreeSet<FD> fdsResult = new TreeSet<FD>();
		for (AttributeStringSet lhs : temp.keySet()) {
			AttributeStringSet rhs = temp.get(lhs);
			FD fd = new FD();
			fd.setLHS(lhs);
			fd.setRHS(rhs);
			fdsResult.add(fd);
		}
		return fdsResult;
	}
	
	/**
	 * Step 1 shrinks each LHS, step 2 drops RHS attributes; the order matters because step 2 tests
	 * closures over the already reduced LHSs.
	 */
	private static ArrayList<FD> calculateReducedCover(Set<FD> fds) {
		/* Copy FDs to avoid changing the original FDs */
		ArrayList<FD> fdsWork = new ArrayList<FD>(fds.size());
		for (FD fd : fds) {
			// Each FD is copied because the steps below mutate LHS and RHS sets in place.
			fdsWork.add(fd.copy());
		}
		
		/* For each FD do the following:
		 * 1. Remove redundant attributes from LHS
		 */
		for (int i=0; i<fdsWork.size(); i++) {
			FD fd = fdsWork.get(i);
			AttributeStringSet lhs = fd.getLHS();
			AttributeStringSet rhs = fd.getRHS();
			// The LHS is iterated over an array snapshot, since lhs itself is shrunk inside the
			// loop.
			String[] lhsAttrs = new String[lhs.size()];
			lhs.toArray(lhsAttrs);
			for (int j=0; j<lhsAttrs.length; j++) {
				String attr = lhsAttrs[j];
				AttributeStringSet lhsWithoutAttr = new AttributeStringSet(lhs);
				lhsWithoutAttr.remove(attr);
				// The closure is taken over fdsWork, which still contains fd itself with its full
				// RHS.
				AttributeStringSet attributeClosure = calculateAttributeClosure(fdsWork, lhsWithoutAttr);
				if (attributeClosure.containsAll(rhs)) {
					lhs.remove(attr);
				}
			}
		}
		
		/* 2. Remove redundant FDs */
		int deletedFDs = 0;
		int initialSize = fdsWork.size();
		// The loop bound is fixed at the initial size while entries are removed, so currentPos
		// compensates for the shifted indices.
		for (int i=0; i<initialSize; i++) {
			// The current position is equal to the index position minus the number of deleted FDs
			int currentPos = i-deletedFDs;

			FD fd = fdsWork.get(currentPos);
			AttributeStringSet lhs = fd.getLHS();
			AttributeStringSet rhs = fd.getRHS();
			String[] rhsAttrs = new String[rhs.size()];
			rhs.toArray(rhsAttrs);
			for (int j=0; j<rhsAttrs.length; j++) {
				String attr = rhsAttrs[j];
				// The attribute is removed tentatively; if it is still derivable from the
				// remaining FDs it stays removed, otherwise it is restored.
				rhs.remove(attr);
				AttributeStringSet attributeClosure = calculateAttributeClosure(fdsWork, lhs);
				if (attributeClosure.contains(attr)) {
					if (rhs.size() == 0) {
						// The FD is dropped once its RHS becomes empty. Later RHS attributes in
						// rhsAttrs are still tested against the removed FD's rhs set, not the
						// list.
						fdsWork.remove(currentPos);
						deletedFDs += 1;
					}
				} else {
					rhs.add(attr);
				}
			}
		}
		return fdsWork;
	}

	/** Split a set of functional dependencies into single-attribute-rhs fds. */
	public static SortedSet<FD> splitFDs(Collection<FD> fds) {
		SortedSet<FD> fdsResult = new TreeSet<FD>();
		for (FD fd : fds) {
			AttributeStringSet lhs = fd.getLHS();
			AttributeStringSet rhs = fd.getRHS();
			for (String rhsAttr : rhs) {
				FD newFD = new FD();
				AttributeStringSet singleRHS = new AttributeStringSet();
				singleRHS.add(rhsAttr);
				// Each split FD gets its own LHS copy so that later changes to one FD do not
				// affect the others.
				AttributeStringSet lhsCopy = lhs.copy();				
				newFD.setLHS(lhsCopy);
				newFD.setRHS(singleRHS);
				fdsResult.add(newFD);
			}
		}
		return fdsResult;
	}


	/**
	 * Candidate keys are found by shrinking superkeys: each FD X->A turns superkey K into (K - A)
	 * + X, which is queued when it is strictly smaller than K.
	 */
	public static SortedSet<AttributeStringSet> determineCandidateKeysGeneral(AttributeStringSet allAttributes, Set<FD> minCover) {
		Set<FD> fds = splitFDs(minCover);
		
		/* Step 0: Initialize auxiliary variables */
		SortedSet<AttributeStringSet> c = new TreeSet<AttributeStringSet>();
		SortedSet<AttributeStringSet> q = new TreeSet<AttributeStringSet>();
		q.add(new AttributeStringSet(allAttributes));
		
		/* Step 1: Minimize the superkeys q and store them in c */
		while (! q.isEmpty()) {
			// Superkeys are processed in the sorted order of AttributeStringSet; duplicates in q
			// collapse because it is a set.
			AttributeStringSet k = q.first();
			q.remove(k);
			boolean minimal = true;
			for (FD fd : fds) {
				AttributeStringSet lhs = fd.getLHS();
				AttributeStringSet rhs = fd.getRHS();
				AttributeStringSet kDash = new AttributeStringSet();
				kDash.addAll(k);
				kDash.removeAll(rhs);
				kDash.addAll(lhs);
				if (SetOperationsUtil.isProperSubset(kDash,k)) {
					minimal = false;
					q.add(kDash);
				}
			}
			boolean properSubsetOfKinC = false;
			for (AttributeStringSet cEntry : c) {
				if (SetOperationsUtil.isProperSubset(cEntry, k)) {
					properSubsetOfKinC = true;
					break;
				}
			}
			// A new key displaces any stored entry containing it, so c keeps only minimal sets.
			if (minimal && ! properSubsetOfKinC) {
				AttributeStringSet[] cCopy = new AttributeStringSet[c.size()];
				c.toArray(cCopy);
				for (AttributeStringSet cEntry : cCopy) {
					if (cEntry.containsAll(k)) {
						c.remove(cEntry);
					}
				}
				c.add(k);
			}
		}
		return c;
	}
	
	public static SortedSet<AttributeStringSet> determineCandidateKeys(AttributeStringSet allAttributes, Set<FD> minCover) {
		TreeSet<AttributeStringSet> candidateKeys = new TreeSet<AttributeStringSet>();
		AttributeStringSet l = new AttributeStringSet();
		AttributeStringSet r = new AttributeStringSet();
		AttributeStringSet b = new AttributeStringSet();
		AttributeStringSet n = new AttributeStringSet();
		AttributeStringSet lTemp = new AttributeStringSet();
		AttributeStringSet rTemp = new AttributeStringSet();
		for (FD fd : minCover) {
			AttributeStringSet lhs = fd.getLHS();
			AttributeStringSet rhs = fd.getRHS();
			lTemp.addAll(lhs);
			rTemp.addAll(rhs);
		}
		// l: attributes only on a LHS; r: only on a RHS; b: on both; n: on neither. Attributes in
		// l and n must be part of every key, and those in r never are.
		l = new AttributeStringSet(lTemp); l.removeAll(rTemp);
		r = new AttributeStringSet(rTemp); r.removeAll(lTemp);
		b = new AttributeStringSet(lTemp); b.retainAll(rTemp);
		n = new AttributeStringSet(allAttributes); n.removeAll(lTemp); n.removeAll(rTemp);
		
		AttributeStringSet ln = new AttributeStringSet(l);
		ln.addAll(n);
		// The closure is computed from l alone, yet ln (l plus n) is returned as the single key.
		AttributeStringSet lnPlus = calculateAttributeClosure(minCover, l);
		if ( lnPlus.containsAll(allAttributes) ) {
			candidateKeys.add(ln);
			return candidateKeys;
		}
		AttributeStringSet initialSuperkey = new AttributeStringSet(allAttributes);
		// Pure RHS attributes are removed before the general search, since no candidate key
		// contains them.
		initialSuperkey.removeAll(r);
		return determineCandidateKeysGeneral(initialSuperkey, minCover);
	}
	
	/**
	 * Set keys for a given table (regarding the determined candidate keys) and in
	 * regard of the key information of a given old table.
	 * @param table Table to be updated with determined and old-table-based keys
	 * @param oldTable Table with the old key information
	 */
	public static void setKeysForTable(Table table, Table oldTable) {
		// The candidate keys are recomputed from the table's min cover and replace any earlier
		// candidate keys.
		Set<AttributeStringSet> keyAttrsSet = determineCandidateKeys(table.getAttributes(), table.getFDMinCover());
		LinkedHashSet<CandKey> candKeySet = new LinkedHashSet<CandKey>();
		for (AttributeStringSet attrs : keyAttrsSet) {
			CandKey candKey = new CandKey();
			candKey.setAttributes(new ArrayList<String>(attrs));
			candKeySet.add(candKey);
		}
		table.setCandKeys(candKeySet);
		
		/* Now set the PK of newTable: Take the old pk if it is still a candidate key; if not take
		 * the first shortest candKey
		 */
		boolean pkToSet = true;
		// PK preference order: the table's current PK, then the old table's PK, then the table's
		// database PK, and finally the shortest candidate key.
		if (table.getPk() != null && table.getPk().getAttributes().size() > 0 && containsKey(candKeySet, table.getPk().getAttributes())) {
			/* Old key as "new" pk is still ok, leave things as they are */
			pkToSet = false;			
		}
		if (pkToSet) {
			if (oldTable != null && oldTable.getPk() != null && oldTable.getPk().getAttributes().size() > 0 && containsKey(candKeySet, oldTable.getPk().getAttributes())) {
				/* The old key of originalTable still works on the new table. => Prefer this key */
				PK pk = new PK();
				pk.setAttributes(new ArrayList<String>(oldTable.getPk().getAttributes()));
				table.setPk(pk);
				pkToSet = false;
			}
		}
		if (pkToSet) {
			if (table.getDbPK() != null && table.getDbPK().getAttributes().size() > 0 && containsKey(candKeySet, table.getDbPK().getAttributes())) {
				/* The primary key existing in the database still works on the new table. => Prefer this key */
				PK pk = new PK();
				pk.setAttributes(new ArrayList<String>(table.getDbPK().getAttributes()));
				table.setPk(pk);
				pkToSet = false;
			}
		}
		if (pkToSet) {
			ArrayList<String> pkAttrs = null;
			for (CandKey candKey : candKeySet) {
				List<String> candKeyAttrs = candKey.getAttributes();
				// The strict less-than keeps the first candidate key among several of equal
				// minimal length.
				if (pkAttrs == null || candKeyAttrs.size() < pkAttrs.size()) {
					pkAttrs = new ArrayList<String>(candKeyAttrs);
				}
				PK pk = new PK();
				pk.setAttributes(pkAttrs);
				table.setPk(pk);
			}
		}
		if (oldTable != null && oldTable.isDbTable()) {
			/* If the originalTable is a database table, we have to update
			 * its primary key in order to rename the attributes (or to be more exact:
			 * add new primary key attributes and delete the old ones).
			 */
			PK dbPk = new PK();
			// This assumes a PK was set above; with no candidate keys table.getPk() may be null
			// here.
			dbPk.setAttributes(new ArrayList<String>(table.getPk().getAttributes()));
			table.setDbPK(dbPk);
		}
	}

	private static boolean containsKey(Collection<CandKey> candidateKeys, Collection<String> attributes) {
		boolean containsPk = false;
		for (CandKey candKey : candidateKeys) {
			List<String> candKeyAttrs = candKey.getAttributes();
			// Equality is tested as containment plus equal size, so attribute order does not
			// matter; it assumes neither list has duplicates.
			if (candKeyAttrs.containsAll(attributes) && candKeyAttrs.size() == attributes.size()) {
				containsPk = true;
				break;
			}
		}
		return containsPk;
	}

}
