/*
 * Checks the FD algorithms on small tables with single-letter attributes: minimal cover, attribute
 * closure, candidate keys and the choice of primary key. The helpers parse FDs written as "A,B->C"
 * into a sorted set of FD objects and comma lists into an AttributeStringSet. The table helper
 * sets a table's attributes and FDs, then computes its minimal cover, its keys and its normal-form
 * result, in that order. The normal-form and synthesis tests reuse these helpers.
 */
package de.tellevex.dbnormalizer.core.algorithms;

import static org.junit.Assert.assertEquals;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class FDAlgorithmsTest {

	@Test
	public void minCoverReducesLeftSidesAndDropsRedundantFDs() {
		// A->C, split from A->B,C, follows from A->B and B->C, and A,B->C reduces to A->C, so only
		// A->B and B->C remain.
		assertEquals(fds("A->B", "B->C"), FDAlgorithms.calculateMinCover(fds("A->B,C", "B->C", "A->B", "A,B->C")));
		// B is extraneous in A,B->C because A already gives B, so it becomes A->C.
		assertEquals(fds("A->B", "A->C"), FDAlgorithms.calculateMinCover(fds("A,B->C", "A->B")));
	}

	@Test
	public void attributeClosureFollowsFDsTransitivelyAndSkipsEmptyLeftSides() {
		// A gives B, then B gives C; D->E never applies because D is never reached.
		assertEquals(attrs("A,B,C"), FDAlgorithms.calculateAttributeClosure(fds("B->C", "A->B", "D->E"), attrs("A")));
		// The FD parsed from "->B" has an empty left side, and the expected closure holds only A.
		assertEquals(attrs("A"), FDAlgorithms.calculateAttributeClosure(fds("->B"), attrs("A")));
	}

	@Test
	public void candidateKeys() {
		// attributes on no side belong to every key
		assertEquals(new TreeSet<AttributeStringSet>(Arrays.asList(attrs("A,D"), attrs("B,D"))),
				FDAlgorithms.determineCandidateKeys(attrs("A,B,C,D"), fds("A->B", "B->A", "A->C")));
		// A determines B and, through it, C, so A alone is the single key.
		assertEquals(new TreeSet<AttributeStringSet>(Arrays.asList(attrs("A"))),
				FDAlgorithms.determineCandidateKeys(attrs("A,B,C"), fds("A->B", "B->C")));
		// C->B lets A,C stand in for A,B, so both are keys.
		assertEquals(new TreeSet<AttributeStringSet>(Arrays.asList(attrs("A,B"), attrs("A,C"))),
				FDAlgorithms.determineCandidateKeys(attrs("A,B,C"), fds("A,B->C", "C->B")));
	}

	@Test
	public void primaryKeyPrefersCurrentThenOldThenDatabaseThenShortestKey() {
		Table table = table("A,B,C", "A->B,C", "B,C->A");
		// A is the shortest candidate key; B,C is also a key through B,C->A.
		assertEquals(Arrays.asList("A"), table.getPk().getAttributes());

		// A PK already set on the table is kept when it is a candidate key.
		table.setPk(pk("B,C"));
		FDAlgorithms.setKeysForTable(table, null);
		assertEquals(Arrays.asList("B", "C"), table.getPk().getAttributes());

		// With no current PK, the old table's PK is taken.
		Table oldTable = new Table();
		oldTable.setPk(pk("B,C"));
		table.setPk(null);
		FDAlgorithms.setKeysForTable(table, oldTable);
		assertEquals(Arrays.asList("B", "C"), table.getPk().getAttributes());

		// A,B is a superkey but no candidate key, and the result is the database PK C,B in its own
		// column order.
		table.setPk(pk("A,B"));
		table.setDbPK(pk("C,B"));
		FDAlgorithms.setKeysForTable(table, null);
		assertEquals(Arrays.asList("C", "B"), table.getPk().getAttributes());
	}

	/** A model table with FDs written as "A,B->C", prepared as the table view prepares it. */
	static Table table(String attributes, String... fds) {
		Table table = new Table();
		table.setName("R");
		table.setAttributes(attrs(attributes));
		table.setFDs(new LinkedHashSet<FD>(fds(fds)));
		table.setFDMinCover(FDAlgorithms.calculateMinCover(table.getFDs()));
		FDAlgorithms.setKeysForTable(table, null);
		try {
			table.setNfDeterminationResult(new NFDetermination(table).determine());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return table;
	}

	static Set<FD> fds(String... fds) {
		Set<FD> set = new TreeSet<FD>();
		for (String str : fds) {
			// The limit -1 keeps a trailing empty side, so "A->" still yields sides[1]; "->B"
			// gives an empty first side.
			String[] sides = str.split("->", -1);
			FD fd = new FD();
			fd.setLHS(attrs(sides[0]));
			fd.setRHS(attrs(sides[1]));
			set.add(fd);
		}
		return set;
	}

	static AttributeStringSet attrs(String attrs) {
		AttributeStringSet set = new AttributeStringSet();
		for (String attr : attrs.split(",")) {
			// Empty pieces are skipped, so "" yields an empty set.
			if (!attr.isEmpty()) {
				set.add(attr);
			}
		}
		return set;
	}

	private static PK pk(String attrs) {
		PK pk = new PK();
		// Columns keep the given order and are not trimmed.
		pk.setAttributes(new ArrayList<String>(Arrays.asList(attrs.split(","))));
		return pk;
	}
}
