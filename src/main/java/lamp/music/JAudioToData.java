/*
 * Reads per-file feature vectors from a feature XML file through MP3FeatureParser and builds a
 * DenseMatrix with one labelled row per file. Vectors that contain NaN or infinite values are
 * skipped. A missing vector, or one whose length differs from the matrix's current dimension, is
 * reported as NOT FOUND. The matrix is saved next to the input with ".data" appended.
 */
package lamp.music;

import java.util.HashMap;
import java.util.Set;

import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

public class JAudioToData {

	public static void main(String[] args) throws java.io.IOException {

		String xmlfile = "/home/user/Desktop/jaudio_exe/feature_values_rock.xml";
		float cdata = 2.0f;

		MP3FeatureParser parser = new MP3FeatureParser();
		HashMap<String, float[]> features = parser.read(xmlfile);

		Set<String> filenames = features.keySet();
		DenseMatrix matrix = new DenseMatrix();
		for (String filename : filenames) {
			float[] vector = features.get(filename);
			if (vector != null && (matrix.getDimensions() == 0 || matrix.getDimensions() == vector.length)) {
				boolean add = true;
				for (int j = 0; j < vector.length; j++) {
					if (Float.isNaN(vector[j]) || Float.isInfinite(vector[j])) {
						System.out.println(">>>>REMOVED: " + filename);
						add = false;
						break;
					}
				}
				if (add) {
					// The row label is the part after the last '/', so "/a/b/song.mp3" becomes
					// "song.mp3".
					matrix.addRow(new DenseVector(vector, cdata), filename.substring(filename.lastIndexOf('/') + 1));
				}
			}
			else {
				System.out.println("NOT FOUND>>>>" + filename);
			}
		}
		matrix.save(xmlfile + ".data");
	}
}
