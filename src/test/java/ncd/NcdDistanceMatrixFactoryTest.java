/*
 * Builds a zip corpus of random lowercase texts in which two entries are identical, then checks
 * the distance matrix that NcdDistanceMatrixFactory computes with BZIP2. The corpus lists only the
 * file entries, with ids 0..2 in zip order. The test also checks that identical texts come out
 * nearer than unrelated ones from both sides, and that unrelated texts of unequal length score
 * near 1.
 */
package ncd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import distance.DistanceMatrix;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import textprocessing.corpus.CorpusFactory;

class NcdDistanceMatrixFactoryTest {

    @Test
    void equalTextsAreNearerThanDifferentOnes(@TempDir Path dir) throws IOException {
        // Text a has 2000 letters from seed 1, and text b has 1000 letters from seed 2, so the two
        // are unrelated and b is half as long.
        String a = text(1, 2000), b = text(2, 1000);
        String file = dir.resolve("corpus.zip").toString();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // "sub/" is a folder entry with no data, and c.txt repeats a. The folder's absence
            // from the labels shows that folders are skipped.
            String[][] entries = {{"a.txt", a}, {"sub/", null}, {"sub/b.txt", b}, {"c.txt", a}};
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                if (e[1] != null) {
                    zip.write(e[1].getBytes());
                }
                zip.closeEntry();
            }
        }

        DistanceMatrix dmat = NcdDistanceMatrixFactory.getInstance(NcdDistanceMatrixFactory.CompressorType.BZIP2,
                CorpusFactory.getInstance(file, 1));

        assertEquals(List.of("a.txt", "sub/b.txt", "c.txt"), dmat.getLabels());
        // Ids follow the order of the file entries, with the folder not counted.
        assertEquals(List.of(0, 1, 2), dmat.getIds());
        // Two identical texts compress together almost as well as one alone, so their distance is
        // smaller, whichever index is taken first.
        assertTrue(dmat.getDistance(0, 2) < dmat.getDistance(0, 1));
        assertTrue(dmat.getDistance(2, 0) < dmat.getDistance(2, 1));
        // b is half as long as a: near 1 only if C(ab) less the smaller size is divided by the larger
        assertEquals(1f, dmat.getDistance(0, 1), 0.15f);
    }

    private static String text(long seed, int length) {
        Random random = new Random(seed);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Letters drawn uniformly at random leave the compressor little to share between
            // different texts.
            text.append((char) ('a' + random.nextInt(26)));
        }
        return text.toString();
    }
}
