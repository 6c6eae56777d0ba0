/*
 * Checks ClassicalMDSProjection on eight points that lie in a plane in 3-D, split into two groups
 * 30 apart. The 2-D output must keep every pairwise Euclidean distance within 1e-3 and carry each
 * row's id, class and label.
 */
package projection.technique.mds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import distance.DistanceMatrix;
import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

class ClassicalMDSProjectionTest {

    @Test
    void recoversDistancesOfPlanarGroupsAndKeepsIdLabelClass() throws IOException {
        // two groups, 30 apart, on a tilted plane in 3-D
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 8; i++) {
            // a takes values in 0..3, shifted by 30 for the second group, and b takes values in
            // 0..2. For example, i = 5 gives a = 3 + 30 = 33 and b = 1.
            float a = (i * 3) % 4 + (i < 4 ? 0 : 30);
            float b = (i * 5) % 3;
            // The third coordinate is a + 2b, so every point lies on the plane z = x + 2y, and a
            // 2-D layout can reproduce the distances exactly. For example, row 5 is (33, 1, 35).
            matrix.addRow(new DenseVector(new float[]{a, b, a + 2 * b}, 10 + i, i / 4), "r" + i);
        }
        // The reference distances come from the original 3-D rows.
        DistanceMatrix dmat = new DistanceMatrix(matrix, new Euclidean());
        AbstractMatrix proj = new ClassicalMDSProjection().project(matrix, new Euclidean());

        assertEquals(2, proj.getDimensions());
        for (int i = 0; i < 8; i++) {
            assertEquals(10 + i, proj.getRow(i).getId());
            assertEquals(i / 4, proj.getRow(i).getKlass());
            assertEquals("r" + i, proj.getLabel(i));
            for (int j = 0; j < i; j++) {
                float d = new Euclidean().calculate(proj.getRow(i), proj.getRow(j));
                assertEquals(dmat.getDistance(i, j), d, 1e-3);
            }
        }
    }
}
