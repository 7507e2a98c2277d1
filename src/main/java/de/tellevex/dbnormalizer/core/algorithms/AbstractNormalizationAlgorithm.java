package de.tellevex.dbnormalizer.core.algorithms;

import de.tellevex.dbnormalizer.core.DBNormalizerException;
import de.tellevex.dbnormalizer.core.Table;

/**
 * This class denotes the abstract super class of a normalization algorithm.
 *
 */
public abstract class AbstractNormalizationAlgorithm {

	/**
	 * Normalize a given table
	 * @param table Table to normalize
	 * @return NormalizationProposal
	 * @throws DBNormalizerException
	 */
	public abstract NormalizationProposal normalize(Table table) throws DBNormalizerException;
	
}
