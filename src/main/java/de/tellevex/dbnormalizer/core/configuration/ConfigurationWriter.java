package de.tellevex.dbnormalizer.core.configuration;

import de.tellevex.dbnormalizer.core.DBConfig;
import de.tellevex.dbnormalizer.core.TableContainer;
import de.tellevex.dbnormalizer.core.TableContainerType;
import de.tellevex.dbnormalizer.core.configuration.xml.DBNormalizerXMLPathUtil;
import de.tellevex.dbnormalizer.core.configuration.xml.DOMDocumentWriter;

import java.util.Collection;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class writes the configuration of a DBNormalizer session to an XML file.
 */
public class ConfigurationWriter {

	/**
	 * The configuration that is written to an XML file.
	 */
	private SessionConfig sessionConfig = null;

	/**
	 * The document that represents the configuration that is written to an XML file.
	 */
	private Document doc = null;

	/**
	 * Constructs a new {@code ConfigurationWriter}.
	 * 
	 * @param sessionConfig
	 *            the {@code sessionConfig} that contains the configuration that will be written to an
	 *            XML file.
	 */
	public ConfigurationWriter(SessionConfig sessionConfig) {
		this.sessionConfig = sessionConfig;
	}

	/**
	 * Writes the configuration into an XML file.
	 * 
	 * @throws ConfigurationException
	 *             if an error occurs while writing the configuration into an XML file.
	 */
	public void write() throws ConfigurationException {

		/* initialize DOM */
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(true); // never forget this
		// The factory is only used to create an empty document, and newDocument does not validate,
		// so the schema settings do not check what is written.
		docFactory.setValidating(true);

		/* set the schema for validating the configuration DOM */
		docFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
				"http://www.w3.org/2001/XMLSchema");
		docFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource",
				DBNormalizerXMLPathUtil.getDBNormalizerSchemaFilename());

		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			doc = docBuilder.newDocument();

			// doc has to be assigned before this call, because every node builder creates its
			// elements through doc.
			Node configNode = getConfigurationNode(sessionConfig);
			doc.appendChild(configNode);

			/* write the DOM to an XML file */
			DOMDocumentWriter docWriter = new DOMDocumentWriter(doc);
			// The target is the session's configFileName, which the reader stores as an
			// absolute file URI.
			docWriter.write(sessionConfig.getConfigFileName());

		} catch (Exception e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Returns the root node of the configuration {@link Document}.
	 */
	private Node getConfigurationNode(SessionConfig sessionConfig) {
		Element configurationNode = doc.createElement("configuration");

		/* get the database configuration */
		DBConfig dbConfig = sessionConfig.getDbConfig();

		if (dbConfig != null) {
			Element dbConfigNode = getDBConfigNode(dbConfig);
			configurationNode.appendChild(dbConfigNode);
		}

		/* get the containers and their table information */
		Collection<TableContainerConfig> tableContainerConfigs = sessionConfig.getTableContainerConfigs();

		for (TableContainerConfig tableContainerConfig : tableContainerConfigs) {
			Element tableContainerConfigNode = getTableContainerConfigNode(tableContainerConfig);
			configurationNode.appendChild(tableContainerConfigNode);
		}

		return configurationNode;
	}

	/**
	 * Returns the {@code dbConfig} node.
	 */
	private Element getDBConfigNode(DBConfig dbConfig) {
		Element dbConfigNode = doc.createElement("dbConfig");
		Element childElement = null;

		childElement = doc.createElement("dbUrl");
		// dbUrl, driverClassName and driverFileName are always written, while username and
		// password are written only when they are non-null.
		childElement.setTextContent(dbConfig.getDbURL());
		dbConfigNode.appendChild(childElement);

		String username = dbConfig.getUsername();

		if (username != null) {
			childElement = doc.createElement("username");
			childElement.setTextContent(username);
			dbConfigNode.appendChild(childElement);
		}

		String password = dbConfig.getPassword();

		if (password != null) {
			childElement = doc.createElement("password");
			childElement.setTextContent(password);
			dbConfigNode.appendChild(childElement);
		}

		childElement = doc.createElement("driverClassName");
		childElement.setTextContent(dbConfig.getDriverClassName());
		dbConfigNode.appendChild(childElement);

		childElement = doc.createElement("driverFileName");
		childElement.setTextContent(dbConfig.getDriverFileName());
		dbConfigNode.appendChild(childElement);

		return dbConfigNode;
	}

	/**
	 * Returns the root node of the specified {@code tableContainerConfig}. Depending on the type of
	 * the container, this node may be a {@code schema} node or a {@code catalog} node. In case the
	 * container type is {@link TableContainerType#NONE}, the {@code tableConfigs} of the container
	 * are returned as {@code tableInfo} node.
	 */
	private Element getTableContainerConfigNode(TableContainerConfig tableContainerConfig) {

		TableContainer tableContainer = tableContainerConfig.getTableContainer();
		TableContainerType type = tableContainer.getType();

		String tableContainerNodeName = null;

		switch (type) {
			case SCHEMA:
				tableContainerNodeName = "schema";
				break;

			case CATALOG:
				tableContainerNodeName = "catalog";
				break;

			case NONE:
				// NONE sets no element name, so its tables are written as a bare tableInfo under
				// the root, which is how the reader gives them back as NO_CONTAINER.
				tableContainerNodeName = null;
		}

		/* create the container element */
		Element tableContainerNode = null;

		if (tableContainerNodeName == null) {
			/* there is no container node, only a tableInfo node */
			tableContainerNode = getTableInfoNode(tableContainerConfig.getTableConfigs());

		} else {
			/* create the container node with the name attribute set */
			tableContainerNode = doc.createElement(tableContainerNodeName);
			tableContainerNode.setAttribute("name", tableContainer.getName());

			/* append the tableInfo node */
			Element tableInfoNode = getTableInfoNode(tableContainerConfig.getTableConfigs());
			// A container element always gets a tableInfo child, even when it has no tables.
			tableContainerNode.appendChild(tableInfoNode);
		}

		return tableContainerNode;
	}

	/**
	 * Returns the {@code tableInfo} node that contains all {@code tableConfigs} that are passed as
	 * parameter.
	 */
	private Element getTableInfoNode(Collection<TableConfig> tableConfigs) {
		Element tableInfoNode = doc.createElement("tableInfo");

		for (TableConfig tableConfig : tableConfigs) {
			Element tableNode = getTableNode(tableConfig);
			tableInfoNode.appendChild(tableNode);
		}

		return tableInfoNode;
	}

	/**
	 * Returns the {@code table} node that represents the passed {@code tableConfig}.
	 */
	private Element getTableNode(TableConfig tableConfig) {

		Element tableNode = doc.createElement("table");
		tableNode.setAttribute("name", tableConfig.getName());

		/* create the attribute information */
		Set<String> attributes = tableConfig.getAttributeSetConfig().getAttributes();

		// An attributes element is written only when there is at least one name, which keeps a
		// table without attributes valid beside a dbConfig.
		if (attributes.size() > 0) {
			Element attributesNode = getAttributesNode("attributes", attributes);
			tableNode.appendChild(attributesNode);
		}

		/* create the FD information */
		Collection<FDConfig> fdConfigs = tableConfig.getFdConfigs();

		if (fdConfigs.size() > 0) {
			Element fdsNode = getFDsNode(fdConfigs);
			tableNode.appendChild(fdsNode);
		}

		return tableNode;
	}

	/**
	 * Returns a node with the given {@code nodeName} that contains an {@code attribute} node for each
	 * of the passed {@code attributes}.
	 */
	private Element getAttributesNode(String nodeName, Set<String> attributes) {
		Element attributesNode = doc.createElement(nodeName);

		for (String attribute : attributes) {
			Element attributeNode = doc.createElement("attribute");
			attributeNode.setTextContent(attribute);

			attributesNode.appendChild(attributeNode);
		}
		return attributesNode;
	}

	/**
	 * Returns the {@code fds} node which corresponds to the passed {@code fdConfigs}.
	 */
	private Element getFDsNode(Collection<FDConfig> fdConfigs) {
		Element fdsNode = doc.createElement("fds");

		for (FDConfig fdConfig : fdConfigs) {
			Element fdNode = doc.createElement("fd");

			// Both lhs and rhs are always written, even when empty, matching the reader, which
			// expects both children.
			Element lhsNode = getAttributesNode("lhs", fdConfig.getLhs().getAttributes());
			Element rhsNode = getAttributesNode("rhs", fdConfig.getRhs().getAttributes());

			fdNode.appendChild(lhsNode);
			fdNode.appendChild(rhsNode);

			fdsNode.appendChild(fdNode);
		}

		return fdsNode;
	}
}
