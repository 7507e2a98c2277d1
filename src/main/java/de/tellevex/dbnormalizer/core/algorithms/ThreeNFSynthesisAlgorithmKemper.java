package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.AttributeStringSet;
import de.tellevex.dbnormalizer.core.CandKey;
import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.FD;
import de.tellevex.dbnormalizer.core.FK;
import de.tellevex.dbnormalizer.core.Table;
import de.tellevex.dbnormalizer.core.TableColumn;
import de.tellevex.dbnormalizer.core.util.MiscUtil;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The 3NF synthesis algorithm as given by Kemper/Eickler:
 * <ol>
 * <li>determine the canonical cover (the minimal cover with FDs of equal LHS merged),</li>
 * <li>create a table X &cup; Y for each FD X -&gt; Y of the canonical cover,</li>
 * <li>if no created table contains a candidate key of the old table, add a table holding its PK,</li>
 * <li>drop the created tables that are contained in another created table.</li>
 * </ol>
 * For a database table, an SQL script that carries out the split is generated as well.
 */
public class ThreeNFSynthesisAlgorithmKemper extends AbstractNormalizationAlgorithm {

	@Override
	public NormalizationProposal normalize(Table table) throws DBNormalizerException {
		Set<FD> minCover = table.getFDMinCover();

		/* 1. + 2. one attribute set per FD of the canonical cover */
		List<AttributeStringSet> attrSets = new ArrayList<AttributeStringSet>();
		// Merging FDs of equal LHS gives the canonical cover. For example, A -> B, A -> C, B -> D
		// yield the sets {A, B, C} and {B, D}.
		for (FD fd : FDAlgorithms.mergeFDs(minCover)) {
			AttributeStringSet attrs = new AttributeStringSet(fd.getLHS());
			attrs.addAll(fd.getRHS());
			attrSets.add(attrs);
		}

		/* 3. make sure that a candidate key of the old table is contained */
		boolean keyContained = false;
		for (AttributeStringSet attrs : attrSets) {
			for (CandKey candKey : table.getCandKeys()) {
				// With no candidate keys at all, keyContained stays false and the PK set is added.
				keyContained |= attrs.containsAll(candKey.getAttributes());
			}
		}
		if (!keyContained) {
			// The PK is added, not a candidate key. getPk() must not be null here, or this throws
			// a NullPointerException.
			attrSets.add(new AttributeStringSet(table.getPk().getAttributes()));
		}

		/* 4. drop attribute sets that are contained in another one (of equal sets, the first stays) */
		List<AttributeStringSet> keptSets = new ArrayList<AttributeStringSet>();
		for (int i = 0; i < attrSets.size(); i++) {
			boolean contained = false;
			for (int j = 0; j < attrSets.size(); j++) {
				AttributeStringSet other = attrSets.get(j);
				// A set is dropped when a strictly bigger set holds it, or when an equal set comes
				// earlier (j < i), so only the first of equal sets stays. Example: [{A, B}, {A},
				// {A, B}] keeps only the first {A, B}.
				if (i != j && other.containsAll(attrSets.get(i))
						&& (other.size() > attrSets.get(i).size() || j < i)) {
					contained = true;
				}
			}
			if (!contained) {
				keptSets.add(attrSets.get(i));
			}
		}

		NormalizationProposal proposal = new NormalizationProposal(table);
		for (int i = 0; i < keptSets.size(); i++) {
			// Suffixes _1, _2, ... follow the order of the kept sets, so that order decides which
			// split table gets which name.
			proposal.addCreatedTable(createTable(table, table.getName() + "_" + (i + 1), keptSets.get(i), minCover));
		}
		// This comes after all created tables are added, because the FK determination is built
		// from the proposal.
		proposal.setFksProposal(new NormalizationFKsDetermination(proposal).getNormalizationFKsProposal());
		// Only database tables get a script. It reads the old table's column info for every
		// attribute.
		if (table.isDbTable()) {
			proposal.setSqlScript(createSqlScript(proposal));
		}
		return proposal;
	}

	private Table createTable(Table oldTable, String name, AttributeStringSet attrs, Set<FD> minCover)
			throws DBNormalizerException {
		Table newTable = new Table();
		newTable.setName(name);
		newTable.setCatalog(oldTable.getCatalog());
		newTable.setSchema(oldTable.getSchema());
		newTable.setContainer(oldTable.getContainer());
		newTable.setAttributes(attrs);
		for (String attr : attrs) {
			TableColumn col = oldTable.getColumnInfo(attr);
			// Attributes without column info get none here. The SQL script, made only for database
			// tables, needs it for every attribute.
			if (col != null) {
				newTable.addColumnInfo(attr, col);
			}
		}
		TreeSet<FD> fds = new TreeSet<FD>();
		for (FD fd : minCover) {
			// Only FDs of the minimal cover whose both sides lie wholly in the new table are taken
			// over.
			if (attrs.containsAll(fd.getLHS()) && attrs.containsAll(fd.getRHS())) {
				fds.add(fd.copy());
			}
		}
		newTable.setFDs(fds);
		newTable.setFDMinCover(FDAlgorithms.calculateMinCover(fds));
		FDAlgorithms.setKeysForTable(newTable, oldTable);
		newTable.setNfDeterminationResult(new NFDetermination(newTable).determine());
		return newTable;
	}

	/**
	 * Creates and fills the new tables, drops the old table with the constraints that refer to it,
	 * and adds the FKs of the proposal.
	 */
	private String createSqlScript(NormalizationProposal proposal) {
		Table oldTable = proposal.getOldTable();
		StringBuilder sb = new StringBuilder();
		// Statement order matters. New tables are created and filled before the old one is
		// dropped, and new FKs come last, when every table they refer to exists.
		for (Table table : proposal.getCreatedTables()) {
			String cols = MiscUtil.getCollectionAsString(table.getAttributes());
			sb.append("CREATE TABLE ").append(table.getQualifiedName()).append(" (\n");
			for (String attr : table.getAttributes()) {
				sb.append("  ").append(attr).append(' ').append(getColumnType(oldTable.getColumnInfo(attr)));
				// Throws a NullPointerException if the old table has no column info for an
				// attribute.
				if (!oldTable.getColumnInfo(attr).isNullable()) {
					sb.append(" NOT NULL");
				}
				sb.append(",\n");
			}
			sb.append("  PRIMARY KEY (").append(MiscUtil.getCollectionAsString(table.getPk().getAttributes()))
					.append(")\n);\n");
			// DISTINCT collapses rows that repeat once the other columns are gone, so that the
			// PRIMARY KEY holds. In the test, the two staff rows with dno 10 give one staff_1 row.
			sb.append("INSERT INTO ").append(table.getQualifiedName()).append(" (").append(cols)
					.append(") SELECT DISTINCT ").append(cols).append(" FROM ").append(oldTable.getQualifiedName())
					.append(";\n\n");
		}
		// Constraints of other tables that refer to the old table are dropped first. Otherwise
		// DROP TABLE without CASCADE fails.
		for (FK fk : oldTable.getExportedKeys()) {
			sb.append("ALTER TABLE ").append(MiscUtil.getQualifiedTableName(fk.getFkTableName(), fk.getFkCatalog(),
					fk.getFkSchema())).append(" DROP CONSTRAINT ").append(fk.getName()).append(";\n");
		}
		sb.append("DROP TABLE ").append(oldTable.getQualifiedName()).append(";\n\n");
		NormalizationFKsProposal fks = proposal.getFksProposal();
		// Order of the new FKs: inner, imported, exported, hierarchical.
		List<FK> newFKs = new ArrayList<FK>(fks.getInnerFKS());
		newFKs.addAll(fks.getImportedFKs());
		newFKs.addAll(fks.getExportedFKs());
		newFKs.addAll(fks.getHierarchicalFKs());
		for (FK fk : newFKs) {
			sb.append("ALTER TABLE ")
					.append(MiscUtil.getQualifiedTableName(fk.getFkTableName(), fk.getFkCatalog(), fk.getFkSchema()))
					.append(" ADD FOREIGN KEY (").append(MiscUtil.getCollectionAsString(fk.getFkColumnNames()))
					.append(") REFERENCES ")
					.append(MiscUtil.getQualifiedTableName(fk.getPkTableName(), fk.getPkCatalog(), fk.getPkSchema()))
					.append(" (").append(MiscUtil.getCollectionAsString(fk.getPkColumnNames())).append(')');
			appendRule(sb, " ON UPDATE ", fk.getUpdateRule());
			appendRule(sb, " ON DELETE ", fk.getDeleteRule());
			sb.append(";\n");
		}
		return sb.toString();
	}

	private static void appendRule(StringBuilder sb, String clause, int rule) {
		// An unknown rule comes back as "?". Its clause is then left out, and the database default
		// applies.
		String ruleStr = MiscUtil.getDeleteOrUpdateRuleAsString(rule);
		if (!"?".equals(ruleStr)) {
			sb.append(clause).append(ruleStr);
		}
	}

	/**
	 * The type name, with the length of a bounded character type or the precision and scale of
	 * a DECIMAL or NUMERIC type.
	 */
	private static String getColumnType(TableColumn col) {
		switch (col.getDataType()) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
				// A size of Integer.MAX_VALUE is taken as no length limit, so only the type name
				// is written. VARCHAR(20) comes out as varchar(20).
				if (col.getColumnSize() < Integer.MAX_VALUE) {
					return col.getTypeName() + "(" + col.getColumnSize() + ")";
				}
				return col.getTypeName();
			case Types.DECIMAL:
			case Types.NUMERIC:
				// With size 0, only the type name is written, so an unconstrained NUMERIC stays
				// unconstrained instead of getting precision 0. NUMERIC(8, 2) gives "numeric(8,
				// 2)".
				if (col.getColumnSize() > 0) {
					return col.getTypeName() + "(" + col.getColumnSize() + ", " + col.getDecimalDigits() + ")";
				}
				return col.getTypeName();
			default:
				return col.getTypeName();
		}
	}
}
