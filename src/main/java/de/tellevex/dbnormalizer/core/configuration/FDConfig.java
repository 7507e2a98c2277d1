package de.tellevex.dbnormalizer.core.configuration;

/**
 * This class represents the configuration of a functional dependency (FD).
 */
public class FDConfig {

	/**
	 * The left hand side attribute set of the FD.
	 */
	private AttributeSetConfig lhs = null;

	/**
	 * The right hand side attribute set of the FD.
	 */
	private AttributeSetConfig rhs = null;

	/**
	 * Returns the left hand side attribute set of the FD.
	 */
	public AttributeSetConfig getLhs() {
		return lhs;
	}

	/**
	 * Sets the left hand side attribute set of the FD.
	 */
	public void setLhs(AttributeSetConfig lhs) {
		this.lhs = lhs;
	}

	/**
	 * Returns the right hand side attribute set of the FD.
	 */
	public AttributeSetConfig getRhs() {
		return rhs;
	}

	/**
	 * Sets the right hand side attribute set of the FD.
	 */
	public void setRhs(AttributeSetConfig rhs) {
		this.rhs = rhs;
	}
}
