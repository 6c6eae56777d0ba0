package lamp.music;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

/**
 * Imports, saves and loads the music collection and its feature matrix, at the files that the
 * working folder's musicbrowser.properties names (relative paths are taken from that folder).
 */
public class MusicCollectionManager {

	/**
	 * Reads the saved collection; FileNotFoundException when none was saved.
	 */
	@SuppressWarnings("unchecked")
	public static MusicCollection loadCollection() throws IOException {
		try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(getFile(MusicBrowserConstants.XML_FILE))))) {
			return new MusicCollection((ArrayList<Music>) decoder.readObject());
		}
	}

	/**
	 * Reads the tags of the .mp3 files under dir and its subfolders, numbers the musics from 0 in
	 * path order and saves them as the collection. A file whose tags cannot be read is left out.
	 */
	public static void importCollection(String dir) throws IOException {
		final ArrayList<Path> files = new ArrayList<>();
		Files.walkFileTree(Paths.get(dir), new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
				if (file.toString().toLowerCase().endsWith(".mp3")) {
					files.add(file);
				}
				return FileVisitResult.CONTINUE;
			}
		});
		Collections.sort(files);

		ArrayList<Music> musics = new ArrayList<>();
		for (Path file : files) {
			try {
				Mp3File mp3 = new Mp3File(file);
				ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
				String artist = tag != null && tag.getArtist() != null ? tag.getArtist() : "";
				String album = tag != null && tag.getAlbum() != null ? tag.getAlbum() : "";
				String title = tag != null && tag.getTitle() != null && !tag.getTitle().isEmpty() ? tag.getTitle() : file.getFileName().toString();
				musics.add(new Music(musics.size(), file.toString(), artist, album, title));
			} catch (Exception ex) {
				// a broken file: mp3agic throws unchecked exceptions as well as its own
				Logger.getLogger(MusicCollectionManager.class.getName()).log(Level.SEVERE, file.toString(), ex);
			}
		}

		try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(getFile(MusicBrowserConstants.XML_FILE))))) {
			encoder.writeObject(musics);
		}
	}

	/**
	 * Saves the feature matrix: a row per music whose file name has a vector in the feature file,
	 * labelled with the music's id. As in JAudioToData, the first vector fixes the width, and a
	 * vector of another width or with a NaN or infinite value is left out.
	 */
	public static void createFeaturesMatrix(MusicCollection collection) throws IOException {
		HashMap<String, float[]> features = new HashMap<>();
		for (Map.Entry<String, float[]> entry : new MP3FeatureParser().read(getFile(MusicBrowserConstants.FEATURE_FILE)).entrySet()) {
			String path = entry.getKey();
			features.put(path.substring(path.lastIndexOf('/') + 1), entry.getValue());
		}

		DenseMatrix matrix = new DenseMatrix();
		for (Music music : collection.getMusics()) {
			float[] vector = features.get(Paths.get(music.getFile()).getFileName().toString());
			if (vector != null && (matrix.getDimensions() == 0 || matrix.getDimensions() == vector.length) && isFinite(vector)) {
				matrix.addRow(new DenseVector(vector, music.getId(), 0.0f), Integer.toString(music.getId()));
			}
		}
		matrix.save(getFile(MusicBrowserConstants.FEATURE_MATRIX_FILE));
	}

	public static AbstractMatrix loadFeaturesMatrix() throws IOException {
		return MatrixFactory.getInstance(getFile(MusicBrowserConstants.FEATURE_MATRIX_FILE));
	}

	private static boolean isFinite(float[] vector) {
		for (float value : vector) {
			if (!Float.isFinite(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The file that the settings name under key. The working folder is the user.dir property
	 * (the folder the program started in).
	 */
	private static String getFile(String key) throws IOException {
		Path dir = Paths.get(System.getProperty("user.dir"));
		Properties properties = new Properties();
		try (FileReader in = new FileReader(dir.resolve(MusicBrowserConstants.PROP_FILE).toFile())) {
			properties.load(in);
		}
		return dir.resolve(properties.getProperty(key)).toString();
	}
}
