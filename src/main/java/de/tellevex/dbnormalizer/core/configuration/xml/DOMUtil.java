package de.tellevex.dbnormalizer.core.configuration.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper methods for reading elements of a DOM tree.
 */
public final class DOMUtil {

	private DOMUtil() {
		// prevent instantiation
	}

	/**
	 * @return the first descendant element of {@code parent} with the given tag name, or
	 *         {@code null} if there is none.
	 */
	public static Element getFirstElement(Element parent, String tagName) {
		// Searches all descendants in document order, not only children, so a nested element of
		// the same name deeper down can be returned.
		NodeList nodes = parent.getElementsByTagName(tagName);
		return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
	}

	/**
	 * @return the first direct child element of {@code parent} with the given tag name, or
	 *         {@code null} if there is none.
	 */
	public static Element getFirstChildElement(Element parent, String tagName) {
		// Direct children only. Text, comment and other non-element nodes are skipped.
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * @return the text of the first descendant element of {@code parent} with the given tag name,
	 *         or {@code null} if there is none.
	 */
	public static String getSimpleElementText(Element parent, String tagName) {
		Element element = getFirstElement(parent, tagName);
		// getTextContent joins the text of all descendants. An empty element gives an empty
		// string, not null.
		return element == null ? null : element.getTextContent();
	}
}
