package lamp.music;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads a jAudio feature values file: each data_set gives its data_set_id (the music file's path)
 * and, in order, every v value of its features as the file's feature vector.
 */
public class MP3FeatureParser {

	public HashMap<String, float[]> read(String xmlfile) throws IOException {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// The DOCTYPE names a DTD that is not loaded: it is read as empty.
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicid, String systemid) {
					return new InputSource(new StringReader(""));
				}
			});
			NodeList datasets = builder.parse(new File(xmlfile)).getElementsByTagName("data_set");

			HashMap<String, float[]> features = new HashMap<>();
			for (int i = 0; i < datasets.getLength(); i++) {
				Element dataset = (Element) datasets.item(i);
				String filename = dataset.getElementsByTagName("data_set_id").item(0).getTextContent().trim();
				NodeList values = dataset.getElementsByTagName("v");
				float[] vector = new float[values.getLength()];
				for (int j = 0; j < vector.length; j++) {
					vector[j] = Float.parseFloat(values.item(j).getTextContent().trim());
				}
				features.put(filename, vector);
			}
			return features;
		} catch (ParserConfigurationException | SAXException | NumberFormatException ex) {
			throw new IOException("Wrong format of " + xmlfile + ": " + ex.getMessage(), ex);
		}
	}
}
