/*
 * Checks how control points are picked from seeds. Each seed's row, matched by id for musics and
 * by label for images, is followed by its nearest rows, with no row listed twice. Seeds that match
 * no row are skipped. Without seeds, the medoids of sqrt(rows) clusters are taken.
 */
package lamp.multimodal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import distance.dissimilarity.Euclidean;
import lamp.music.Music;
import lamp.repositioning.image.ImageInstance;
import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import org.junit.jupiter.api.Test;

class ControlPointsTest {

    // one row per x; row i has id 50 - i and label "img" + i
    private static AbstractMatrix line(float... xs) {
        AbstractMatrix matrix = new DenseMatrix();
        for (int i = 0; i < xs.length; i++) {
            matrix.addRow(new DenseVector(new float[]{xs[i]}, 50 - i, 0), "img" + i);
        }
        return matrix;
    }

    @Test
    void seedsComeWithTheirNearestRowsOnce() throws Exception {
        // row 0's two nearest are rows 1 and 2; row 2's are rows 3 and 1
        AbstractMatrix matrix = line(0, 1, 3, 4.5f, 20, 40);

        // Seed 50 is row 0 and seed 48 is row 2. Row 0 adds rows 1 and 2; row 2 is already listed,
        // so it adds only row 3, giving 0, 1, 2, 3.
        ArrayList<Music> musics = new ArrayList<>(List.of(new Music(50, "", "", "", ""), new Music(48, "", "", "", "")));
        assertEquals(List.of(0, 1, 2, 3), ControlPoints.createMusicControlpoints(matrix, new Euclidean(), musics, 2));

        // Label img5 is row 5 at x = 40, whose single nearest row is row 4 at x = 20.
        ArrayList<ImageInstance> images = new ArrayList<>(List.of(new ImageInstance("img5", null)));
        assertEquals(List.of(5, 4), ControlPoints.createImageControlpoints(matrix, new Euclidean(), images, 1));
    }

    @Test
    void seedsWithoutARowArePassedOver() throws Exception {
        AbstractMatrix matrix = line(0, 1, 3, 4.5f, 20, 40);
        Music nofeatures = new Music(7, "", "", "", "");

        // No row has id 7, so this seed yields nothing.
        assertEquals(List.of(), ControlPoints.createMusicControlpoints(matrix, new Euclidean(), new ArrayList<>(List.of(nofeatures)), 2));
        ArrayList<Music> musics = new ArrayList<>(List.of(nofeatures, new Music(48, "", "", "", "")));
        assertEquals(List.of(2, 3, 1), ControlPoints.createMusicControlpoints(matrix, new Euclidean(), musics, 2));

        ArrayList<ImageInstance> images = new ArrayList<>(List.of(new ImageInstance("other.png", null), new ImageInstance("img5", null)));
        assertEquals(List.of(5, 4), ControlPoints.createImageControlpoints(matrix, new Euclidean(), images, 1));
    }

    @Test
    void withoutSeedsTheMedoidsOfSqrtRowsClustersAreTaken() throws Exception {
        // Three groups of three rows give sqrt 9 = 3 clusters, whose medoids are the middle rows
        // 1, 4 and 7. The size check rules out repeats that the set would hide.
        AbstractMatrix matrix = line(0, 1, 2, 10, 11, 12, 20, 21, 22);

        ArrayList<Integer> controlpoints = ControlPoints.createImageControlpoints(matrix, new Euclidean(), null, 3);

        assertEquals(Set.of(1, 4, 7), new HashSet<>(controlpoints));
        assertEquals(3, controlpoints.size());
    }
}
