/*
 * Checks the normal form that NFDetermination finds for tables built by the FD test's table
 * helper, and the map that files each violating FD under the normal form it breaks.
 */
package de.tellevex.dbnormalizer.core.algorithms;

import static de.tellevex.dbnormalizer.core.algorithms.FDAlgorithmsTest.fds;
import static de.tellevex.dbnormalizer.core.algorithms.FDAlgorithmsTest.table;
import static org.junit.Assert.assertEquals;

import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.NormalForm;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class NFDeterminationTest {

	@Test
	public void eachFDIsFiledUnderTheLowestNormalFormItViolates() {
		// A->C: part of the key determines a non-prime attribute
		assertViolations("A,B,C,D", NormalForm.NF1, NormalForm.NF2, fds("A->C"), "A,B->D", "A->C");
		// C->D: transitive dependency of a non-prime attribute
		assertViolations("A,B,C,D", NormalForm.NF2, NormalForm.NF3, fds("C->D"), "A->B,C", "C->D");
		// C->B: determinant is no key, but B is prime
		assertViolations("A,B,C", NormalForm.NF3, NormalForm.BCNF, fds("C->B"), "A,B->C", "C->B");
	}

	@Test
	public void tableWhoseDeterminantsAreAllKeysIsInBCNF() {
		NFDeterminationResult result = table("A,B,C", "A->B,C", "B->A").getNfDeterminationResult();
		assertEquals(NormalForm.BCNF, result.getNf());
		assertEquals(0, result.getViolatingFDs().size());
		// A table without any FDs also counts as BCNF.
		assertEquals(NormalForm.BCNF, table("A,B").getNfDeterminationResult().getNf());
	}

	/**
	 * Asserts the normal form and that exactly one normal form has violating FDs, holding exactly
	 * the given set.
	 */
	private static void assertViolations(String attrs, NormalForm nf, NormalForm violated, Set<FD> violating,
			String... fds) {
		NFDeterminationResult result = table(attrs, fds).getNfDeterminationResult();
		assertEquals(nf, result.getNf());
		Map<NormalForm, Set<FD>> violatingFDs = result.getViolatingFDs();
		assertEquals(1, violatingFDs.size());
		assertEquals(violating, violatingFDs.get(violated));
	}
}
