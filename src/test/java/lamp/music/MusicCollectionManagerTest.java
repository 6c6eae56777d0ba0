/*
 * Tests importing a folder of mp3 files, loading the saved collection, and building the feature
 * matrix. Each test points user.dir at a temp folder whose properties file names the collection
 * file m.xml, the feature file f.xml and the matrix file f.data. The original user.dir is put back
 * afterwards. Loading without a prior import must fail with FileNotFoundException.
 */
package lamp.music;

import static org.junit.jupiter.api.Assertions.*;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The working folder (user.dir) is a temp folder with its own musicbrowser.properties. */
class MusicCollectionManagerTest {

    /**
     * Relies on the basedir system property to find the tone inside the project.
     */
    static final String TONE = System.getProperty("basedir") + "/src/test/resources/tone.mp3";
    @TempDir
    Path dir;
    String userdir = System.getProperty("user.dir");

    @BeforeEach
    void workInTempDir() throws Exception {
        // Written before user.dir is switched, so the manager finds these file names in the temp
        // folder.
        Files.writeString(dir.resolve("musicbrowser.properties"), "XML.FILE=m.xml\nFEATURE.FILE=f.xml\nFEATURE.MATRIX.FILE=f.data");
        System.setProperty("user.dir", dir.toString());
    }

    @AfterEach
    void restore() {
        System.setProperty("user.dir", userdir);
    }

    @Test
    void importedCollectionLoadsWithTagsAndTitleFallback() throws Exception {
        Path sub = Files.createDirectories(dir.resolve("music/sub"));
        Mp3File mp3 = new Mp3File(TONE);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setArtist("Abba");
        tag.setAlbum("A");
        mp3.setId3v2Tag(tag);
        // Saved before the title is set, so b.mp3 has artist and album but no title.
        mp3.save(sub.resolve("b.mp3").toString());
        tag.setTitle("Song");
        mp3.save(dir.resolve("music/a.mp3").toString());
        // Has the mp3 extension but not mp3 content; the expected set shows it is left out of the
        // collection.
        Files.writeString(sub.resolve("broken.mp3"), "no mp3");

        MusicCollectionManager.importCollection(dir.resolve("music").toString());
        MusicCollection collection = MusicCollectionManager.loadCollection();

        Set<String> found = new HashSet<>();
        for (Music m : collection.getMusics()) {
            // Joins artist, album, title and temp-relative path; b.mp3 has no title tag and gets
            // its file name as title.
            found.add(m.getArtist() + m.getAlbum() + m.getTitle() + m.getFile().replace(dir.toString(), ""));
            // Lookup by id must return the very same object.
            assertSame(m, collection.getMusicById(m.getId()));
        }
        assertEquals(Set.of("AbbaASong/music/a.mp3", "AbbaAb.mp3/music/sub/b.mp3"), found);
    }

    @Test
    void loadCollectionWithoutSavedCollectionThrowsFileNotFound() {
        assertThrows(FileNotFoundException.class, MusicCollectionManager::loadCollection);
    }

    @Test
    void featuresMatrixHasARowPerMusicWithFeaturesIdentifiedByItsId() throws Exception {
        String sets = "";
        // Each entry is a path followed by three values: two for feature F and one for feature G.
        for (String set : new String[]{"/x/y/a.mp3 1 2 3", "/x/nan.mp3 NaN 0 0", "/x/b.mp3 4 5 6"}) {
            String[] s = set.split(" ");
            sets += "<data_set><data_set_id>" + s[0] + "</data_set_id><feature><name>F</name><v>" + s[1] + "</v><v>" + s[2]
                    + "</v></feature><feature><name>G</name><v>" + s[3] + "</v></feature></data_set>";
        }
        // The DOCTYPE names a DTD file that does not exist in the temp folder.
        Files.writeString(dir.resolve("f.xml"), "<!DOCTYPE feature_vector_file SYSTEM \"no.dtd\">\n<feature_vector_file>" + sets + "</feature_vector_file>");
        // read maps each data_set_id to the values of F followed by those of G.
        assertArrayEquals(new float[]{1, 2, 3}, new MP3FeatureParser().read(dir.resolve("f.xml").toString()).get("/x/y/a.mp3"));

        List<Music> musics = new ArrayList<>();
        for (String file : new String[]{"a", "nan", "none", "b"}) {
            // Ids run 10, 9, 8, 7 for a, nan, none and b. Their /m/ paths differ from the /x/
            // paths in f.xml, yet a and b still get features.
            musics.add(new Music(10 - musics.size(), "/m/" + file + ".mp3", "", "", ""));
        }
        MusicCollectionManager.createFeaturesMatrix(new MusicCollection(new ArrayList<>(musics)));
        matrix.AbstractMatrix matrix = MusicCollectionManager.loadFeaturesMatrix();

        // Only a (10) and b (7) get rows: nan has a NaN value and none has no entry.
        assertEquals(List.of(10, 7), matrix.getIds());
        assertArrayEquals(new float[]{4, 5, 6}, matrix.getRow(1).toArray());
    }
}
