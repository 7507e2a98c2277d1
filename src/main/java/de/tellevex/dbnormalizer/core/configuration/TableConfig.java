package de.tellevex.dbnormalizer.core.configuration;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class represents the configuration of a table.
 */
public class TableConfig {

	/**
	 * The name of the table.
	 */
	private String name = null;

	/**
	 * The attribute configuration of the table.
	 */
	private AttributeSetConfig attributeSetConfig = new AttributeSetConfig();

	/**
	 * A collection which stores the {@link FDConfig}s of the table.
	 */
	private Collection<FDConfig> fdConfigs = new ArrayList<FDConfig>();

	/**
	 * Returns the {@link FDConfig}s of the table.
	 */
	public Collection<FDConfig> getFdConfigs() {
		return fdConfigs;
	}

	/**
	 * Sets the {@link FDConfig}s of the table.
	 */
	public void setFdConfigs(Collection<FDConfig> fdConfigs) {
		this.fdConfigs = fdConfigs;
	}

	/**
	 * Returns the name of the table.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the table.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the attribute configuration of the table.
	 */
	public AttributeSetConfig getAttributeSetConfig() {
		return attributeSetConfig;
	}

	/**
	 * Sets the attribute configuration of the table.
	 */
	public void setAttributeSetConfig(AttributeSetConfig attributeSetConfig) {
		this.attributeSetConfig = attributeSetConfig;
	}
}
