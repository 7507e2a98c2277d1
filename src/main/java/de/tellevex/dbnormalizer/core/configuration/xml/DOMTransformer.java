/*
 * Applies an XSLT stylesheet file to an in-memory DOM document and returns the output as a new DOM
 * document.
 */
package de.tellevex.dbnormalizer.core.configuration.xml;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class DOMTransformer {
	private String xsltFile = null;

	private Document inputDoc = null;

	public DOMTransformer(Document doc, String xsltFile) {
		this.inputDoc = doc;
		this.xsltFile = xsltFile;
	}

	/**
	 * Builds a new factory and transformer on each call, so the stylesheet file is read again
	 * every time.
	 */
	public Document transform() throws TransformerException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Source xsltSource = new StreamSource(xsltFile);
		Transformer transformer = tFactory.newTransformer(xsltSource);
		transformer.setErrorListener(new SimpleErrorListener());
		DOMSource source = new DOMSource(inputDoc);
		DOMResult result = new DOMResult();
		transformer.transform(source, result);
		// A DOMResult created without a node receives a new Document from the transformer, so this
		// cast holds.
		Document newDoc = (Document) result.getNode();
		return newDoc;
	}
}
