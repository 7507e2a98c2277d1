package de.tellevex.dbnormalizer.core;

/**
 * This class represents a primary key.
 * It is distinguished from {@link de.tellevex.dbnormalizer.core.CandKey candidate keys}
 * by type only.
 * 
 *
 */
public class PK extends Key {
	// Class has no implementation details but is only used for 
	// semantic distinction purposes.
}
