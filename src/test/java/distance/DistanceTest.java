/*
 * Checks that a Euclidean distance matrix is symmetric with a zero diagonal. It must also survive
 * a save and reload with its ids, labels, class data and every distance intact. The Gaussian
 * kernel distance's variance, kernel and feature-space distance are checked on the same three
 * points.
 */
package distance;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;

import distance.dissimilarity.Euclidean;
import distance.dissimilarity.GaussianKernelDistance;

import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DistanceTest {

    /**
     * Rows (0,0), (3,4) and (0,4) with ids 4, 5 and 6; the first two form a 3-4-5 triangle with
     * the origin, so they are 5 apart.
     */
    private static DenseMatrix matrix() {
        DenseMatrix matrix = new DenseMatrix();
        matrix.addRow(new DenseVector(new float[]{0, 0}, 4, 1), "a");
        matrix.addRow(new DenseVector(new float[]{3, 4}, 5, 2), "b");
        matrix.addRow(new DenseVector(new float[]{0, 4}, 6, 1), "c");
        return matrix;
    }

    @Test
    void distanceMatrixIsSavedAndReadBack(@TempDir Path dir) throws IOException {
        DistanceMatrix dmat = new DistanceMatrix(matrix(), new Euclidean());
        assertEquals(5.0f, dmat.getDistance(0, 1));
        assertEquals(5.0f, dmat.getDistance(1, 0));
        assertEquals(0.0f, dmat.getDistance(2, 2));

        String file = dir.resolve("m.dmat").toString();
        // The file goes to a JUnit temporary folder, which is removed after the test.
        dmat.save(file);
        DistanceMatrix again = new DistanceMatrix(file);
        assertEquals(3, again.getElementCount());
        assertEquals(dmat.getIds(), again.getIds());
        assertEquals(dmat.getLabels(), again.getLabels());
        assertArrayEquals(dmat.getClassData(), again.getClassData());
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                assertEquals(dmat.getDistance(i, j), again.getDistance(i, j));
            }
        }
    }

    @Test
    void gaussianKernelAndVariance() {
        GaussianKernelDistance diss = new GaussianKernelDistance();
        // centroid (1, 8/3): squared distances 1+64/9, 4+16/9, 1+16/9
        assertEquals((6 + 96 / 9.0) / 3, diss.variance(matrix()), 1e-5);

        // With parameter 2, the points (0,0) and (3,4), at squared distance 25, are expected to
        // give exp(-25/4), and a point with itself is expected to give 1.
        diss.setParameters(2.0);
        float[] a = {0, 0};
        float[] b = {3, 4};
        assertEquals(Math.exp(-25 / 4.0), diss.kernel(a, b), 1e-12);
        assertEquals(1.0, diss.kernel(a, a), 1e-12);
        // the distance in feature space: sqrt(2 - 2k)
        DenseMatrix m = matrix();
        // Since each point's kernel with itself is 1, k(a,a) + k(b,b) - 2k(a,b) reduces to 2 - 2k.
        assertEquals(Math.sqrt(2 - 2 * Math.exp(-25 / 4.0)), diss.calculate(m.getRow(0), m.getRow(1)), 1e-6);
    }
}
