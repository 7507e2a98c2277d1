package de.tellevex.dbnormalizer.core.configuration.xml;

import java.io.File;
import java.net.URI;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes one DOM document as indented XML to a file.
 */
public class DOMDocumentWriter {

	private Document doc = null;

	public DOMDocumentWriter(Document doc) {
		this.doc = doc;
	}

	/**
	 * @param fileName a {@code file:} URI or a plain file path.
	 */
	public void write(String fileName) throws TransformerException {
		// A file: URI is turned into a path by URI rules, with percent escapes decoded. A
		// malformed or relative URI throws IllegalArgumentException. Anything else is taken as a
		// path.
		File file = fileName.startsWith("file:") ? new File(URI.create(fileName)) : new File(fileName);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// With the JDK's Xalan-based transformer, INDENT alone breaks lines but indents by
		// nothing. This property sets two spaces.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}
}
