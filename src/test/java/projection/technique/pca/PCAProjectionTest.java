/*
 * Checks PCAProjection on six points that lie in a 2-D plane off the origin, split into two groups
 * 30 apart. The check runs with 3 and with 8 columns. Each time, the 2-D output must keep every
 * pairwise Euclidean distance within 1e-3 and carry each row's id, class and label.
 */
package projection.technique.pca;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

class PCAProjectionTest {

    @Test
    void recoversDistancesOfPlanarGroupsAndKeepsIdLabelClass() throws IOException {
        // two groups, 30 apart, on a plane off the origin; fewer and more columns than rows
        // (Jama's SVD is taken of the transpose then)
        for (int cols : new int[]{3, 8}) {
            DenseMatrix matrix = new DenseMatrix();
            for (int i = 0; i < 6; i++) {
                float a = (i * 3) % 4 + (i < 3 ? 0 : 30);
                float b = (i * 5) % 3;
                float[] v = new float[cols];
                for (int j = 0; j < cols; j++) {
                    // Each row is a fixed offset 5j plus a times all ones plus b on the odd
                    // columns, so all rows lie in one plane. For example, with 3 columns, i = 4
                    // gives a = 30 and b = 2, and the row (30, 37, 40).
                    v[j] = 5 * j + a + b * (j % 2);
                }
                matrix.addRow(new DenseVector(v, 10 + i, i / 3), "r" + i);
            }
            AbstractMatrix proj = new PCAProjection().project(matrix, new Euclidean());

            assertEquals(2, proj.getDimensions());
            for (int i = 0; i < 6; i++) {
                assertEquals(10 + i, proj.getRow(i).getId());
                assertEquals(i / 3, proj.getRow(i).getKlass());
                assertEquals("r" + i, proj.getLabel(i));
                for (int j = 0; j < i; j++) {
                    float d = new Euclidean().calculate(matrix.getRow(i), matrix.getRow(j));
                    // Distances kept within 1e-3 show that two components capture the whole plane.
                    assertEquals(d, new Euclidean().calculate(proj.getRow(i), proj.getRow(j)), 1e-3);
                }
            }
        }
    }
}
