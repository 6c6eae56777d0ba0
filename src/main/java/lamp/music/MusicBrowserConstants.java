/*
 * Names the properties file and the keys for the XML, feature and feature-matrix file settings.
 */
package lamp.music;

public interface MusicBrowserConstants {
	
	public static final String PROP_FILE = "musicbrowser.properties";
	
	public static final String XML_FILE = "XML.FILE";
	public static final String FEATURE_FILE = "FEATURE.FILE";
	public static final String FEATURE_MATRIX_FILE = "FEATURE.MATRIX.FILE";

}
