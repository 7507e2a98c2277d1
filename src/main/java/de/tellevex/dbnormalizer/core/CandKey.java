package de.tellevex.dbnormalizer.core;

/**
 * Candidate key.
 *
 */
public class CandKey extends Key {
    // Class has no implementation details and is only used for semantic distinction.
}
