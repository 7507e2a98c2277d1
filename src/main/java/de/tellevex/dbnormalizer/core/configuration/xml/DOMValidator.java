package de.tellevex.dbnormalizer.core.configuration.xml;

import java.io.File;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Validates one DOM document against an XML schema file.
 */
public class DOMValidator {

	private Document doc = null;

	private String schemaFile = null;

	public DOMValidator(Document doc, String schemaFile) {
		this.doc = doc;
		this.schemaFile = schemaFile;
	}

	/**
	 * @throws SAXException if the document does not conform to the schema.
	 */
	public void validate() throws SAXException, IOException {
		SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// The schema file is read again on every call. A missing or broken schema file fails here
		// with a SAXException or IOException.
		Validator validator = factory.newSchema(new File(schemaFile)).newValidator();
		// Warnings are logged, while errors end validation with the thrown SAXParseException.
		validator.setErrorHandler(new SimpleErrorHandler());
		validator.validate(new DOMSource(doc));
	}
}
