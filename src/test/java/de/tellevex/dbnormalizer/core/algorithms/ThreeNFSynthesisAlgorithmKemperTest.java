/*
 * Runs the 3NF synthesis on model tables and checks the proposal it returns. The checks cover the
 * attribute sets, names, normal forms and keys of the created tables, and the foreign keys that
 * link these tables to each other or to a table that referenced the original. The created helper
 * finds a created table by one attribute it holds, so assertions do not depend on the names or
 * order given to created tables.
 */
package de.tellevex.dbnormalizer.core.algorithms;

import static de.tellevex.dbnormalizer.core.algorithms.FDAlgorithmsTest.attrs;
import static de.tellevex.dbnormalizer.core.algorithms.FDAlgorithmsTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.tellevex.dbnormalizer.core.FK;
import de.tellevex.dbnormalizer.core.NormalForm;
import de.tellevex.dbnormalizer.core.PK;
import de.tellevex.dbnormalizer.core.Table;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ThreeNFSynthesisAlgorithmKemperTest {

	/** Kemper/Eickler's example: ProfessorenAdr; the table {Raum, PersNr} is contained in another one and dropped. */
	@Test
	public void textbookExampleGivesFourTablesInThirdNormalForm() throws Exception {
		Table prof = table("PersNr,Name,Rang,Raum,Ort,Strasse,PLZ,Vorwahl,BLand,EW,Landesregierung",
				"PersNr->Name,Rang,Raum,Ort,Strasse,BLand", "Raum->PersNr", "Strasse,BLand,Ort->PLZ",
				"Ort,BLand->EW,Vorwahl", "BLand->Landesregierung", "PLZ->BLand,Ort");
		prof.setName("ProfessorenAdr");

		NormalizationProposal proposal = new ThreeNFSynthesisAlgorithmKemper().normalize(prof);

		Set<Set<String>> attrSets = new HashSet<Set<String>>();
		for (Table created : proposal.getCreatedTables()) {
			attrSets.add(created.getAttributes());
			assertTrue(created.getName().startsWith("ProfessorenAdr_"));
			// Enum compareTo follows declaration order, so ">= 0" accepts NF3 and any form
			// declared after it.
			assertTrue(created.getNfDeterminationResult().getNf().compareTo(NormalForm.NF3) >= 0);
		}
		assertEquals(new HashSet<Set<String>>(Arrays.asList(attrs("PersNr,Name,Rang,Raum,Ort,Strasse,BLand"),
				attrs("Strasse,BLand,Ort,PLZ"), attrs("Ort,BLand,EW,Vorwahl"), attrs("BLand,Landesregierung"))), attrSets);
		assertEquals(NormalForm.NF3, proposal.getNf());
		// normalize alone leaves the SQL script null.
		assertNull(proposal.getSqlScript());

		Table professoren = created(proposal, "PersNr");
		assertEquals(Arrays.asList("PersNr"), professoren.getPk().getAttributes());
		// PersNr and Raum each determine the whole table through Raum->PersNr, so it has two
		// candidate keys.
		assertEquals(2, professoren.getCandKeys().size());
		// The chosen key is listed as PLZ then Strasse; PLZ gives BLand and Ort, so together with
		// Strasse they cover the table.
		assertEquals(Arrays.asList("PLZ", "Strasse"), created(proposal, "PLZ").getPk().getAttributes());

		Set<String> innerFKs = new HashSet<String>();
		for (FK fk : proposal.getFksProposal().getInnerFKS()) {
			// Each FK becomes the text child->parent[pk columns], so FKs compare as strings.
			innerFKs.add(fk.getFkTableName() + "->" + fk.getPkTableName() + fk.getPkColumnNames());
		}
		String orte = created(proposal, "EW").getName();
		String regierungen = created(proposal, "Landesregierung").getName();
		assertTrue(innerFKs.contains(professoren.getName() + "->" + orte + "[BLand, Ort]"));
		assertTrue(innerFKs.contains(orte + "->" + regierungen + "[BLand]"));
		// Five FKs are expected between the four created tables.
		assertEquals(5, innerFKs.size());
		// The PersNr table imports two keys, and the Ort table exports two.
		assertTrue(professoren.getImportedKeys().size() == 2 && created(proposal, "EW").getExportedKeys().size() == 2);
	}

	@Test
	public void tableHoldingTheKeyIsAddedWhenNoCreatedTableContainsACandidateKey() throws Exception {
		// C appears in no FD, so the key A,C lies in no table built from an FD and needs a table
		// of its own.
		Table r = table("A,B,C", "A->B");

		NormalizationProposal proposal = new ThreeNFSynthesisAlgorithmKemper().normalize(r);

		assertEquals(2, proposal.getCreatedTables().size());
		Table keyTable = created(proposal, "C");
		assertEquals(attrs("A,C"), keyTable.getAttributes());
		// The key table carries no FDs, only the key attributes.
		assertTrue(keyTable.getFDs().isEmpty());
		assertEquals(NormalForm.BCNF, proposal.getNf());
		FK fk = proposal.getFksProposal().getInnerFKS().iterator().next();
		assertEquals(keyTable.getName(), fk.getFkTableName());
	}

	/** An FK to a two-column PK keeps its column pairs when the selected PK lists the columns in another order. */
	@Test
	public void exportedKeyKeepsItsColumnPairsOnTheNewPKTable() throws Exception {
		// With a,b->c and c->d, the key a,b ends up in its own created table, and that table
		// receives the child's FK.
		Table r = table("a,b,c,d", "a,b->c", "c->d");
		PK dbPK = new PK();
		// The database PK lists b before a.
		dbPK.setAttributes(Arrays.asList("b", "a"));
		r.setDbPK(dbPK);
		FK oldFK = new FK();
		oldFK.setFkTableName("child");
		// The child's FK pairs rb with b and ra with a, in that order.
		oldFK.setFkColumnNames(Arrays.asList("rb", "ra"));
		oldFK.setPkTableName("R");
		oldFK.setPkColumnNames(Arrays.asList("b", "a"));
		r.getExportedKeys().add(oldFK);

		NormalizationProposal proposal = new ThreeNFSynthesisAlgorithmKemper().normalize(r);

		FK fk = proposal.getFksProposal().getExportedFKs().iterator().next();
		// After normalize, the FK points at the created table that holds a and keeps both column
		// lists as they were.
		assertEquals(created(proposal, "a").getName(), fk.getPkTableName());
		assertEquals(Arrays.asList("rb", "ra"), fk.getFkColumnNames());
		assertEquals(Arrays.asList("b", "a"), fk.getPkColumnNames());
	}

	private static Table created(NormalizationProposal proposal, String attr) {
		for (Table table : proposal.getCreatedTables()) {
			if (table.getAttributes().contains(attr)) {
				return table;
			}
		}
		// Fails the test when no created table holds the attribute.
		throw new AssertionError("no created table holds " + attr);
	}
}
