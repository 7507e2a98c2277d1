package de.tellevex.dbnormalizer.core.configuration.xml;

import java.io.File;

/**
 * Provides the path to the DBNormalizer XML schema file.
 */
public final class DBNormalizerXMLPathUtil {

	private static final String DBNORMALIZER_SCHEMA_FILENAME = "xsd/configuration.xsd";

	private static final String TANEJAVA2DBN_XSL_FILENAME = "xsl/transform_tanejava2dbn.xsl";

	private DBNormalizerXMLPathUtil() {
		// prevent instantiation
	}

	/**
	 * @return DBNormalizer XML schema file path.
	 */
	public static String getDBNormalizerSchemaFilename() {
		// Resolved against the process working directory, not the classpath, so the schema is
		// found only when the program starts from the folder that holds "xsd".
		return new File(DBNORMALIZER_SCHEMA_FILENAME).getAbsolutePath();
	}

	/**
	 * @return the XSL filename that transforms a TaneJava XML file into a
	 *         DBNormalizer XML file.
	 */
	public static String getTaneJava2DBNormalizerXSLFilename() {
		// Like the schema path, this depends on the working directory at call time; starting
		// elsewhere yields a path to a file that does not exist.
		return new File(TANEJAVA2DBN_XSL_FILENAME).getAbsolutePath();
	}

}
