/*
 * Checks SammonMappingProjection on two unlabelled groups of 3-D points plus one duplicate row.
 * Its result must have under 0.8 of the Sammon stress of a classical MDS layout of the same
 * distances. It must also keep the ids and classes, leave the labels null, and place same-group
 * pairs closer than 10 and cross-group pairs 10 or more apart.
 */
package projection.technique.sammon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import distance.DistanceMatrix;
import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

import projection.technique.mds.ClassicalMDSProjection;

class SammonMappingProjectionTest {

    /**
     * The stress sums (d* - d)² / d* over pairs and divides by the sum of d*. Pairs at distance
     * zero are skipped, so the duplicate row causes no division by zero.
     */
    private static double stress(DistanceMatrix dmat, AbstractMatrix proj) {
        double stress = 0;
        double sum = 0;
        for (int i = 0; i < dmat.getElementCount(); i++) {
            for (int j = 0; j < i; j++) {
                double dstar = dmat.getDistance(i, j);
                double d = new Euclidean().calculate(proj.getRow(i), proj.getRow(j));
                if (dstar > 0) {
                    stress += (dstar - d) * (dstar - d) / dstar;
                    sum += dstar;
                }
            }
        }
        return stress / sum;
    }

    @Test
    void lowersStressOfItsStartAndKeepsTwoGroupsApart() throws IOException {
        // two unlabelled groups of 3-D points, 20 apart, with a duplicate row (distance zero)
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 10; i++) {
            float o = i < 5 ? 0 : 20;
            // The first two coordinates are offset by 0 or 20 by group. Rows get ids 10..19 and
            // classes i / 5.
            matrix.addRow(new DenseVector(new float[]{o + i % 3, o + (i * 7) % 4, (i * 5) % 6}, 10 + i, i / 5));
        }
        // Row 10 copies row 0, with id 20 and class 0, so the pair has a distance of zero.
        matrix.addRow(new DenseVector(matrix.getRow(0).toArray(), 20, 0));
        DistanceMatrix dmat = new DistanceMatrix(matrix, new Euclidean());

        SammonMappingProjection sammon = new SammonMappingProjection();
        sammon.setMagicFactor(0.3f);
        sammon.setNumberIterations(50);
        AbstractMatrix proj = sammon.project(matrix, new Euclidean());

        // The classical MDS layout of the same distance matrix gives the baseline stress.
        double start = stress(dmat, new ClassicalMDSProjection().project(dmat));
        double end = stress(dmat, proj);
        assertTrue(end < 0.8 * start, end + " vs " + start);
        for (int i = 0; i < 11; i++) {
            assertEquals(10 + i, proj.getRow(i).getId());
            // i % 10 / 5 maps row 10 to class 0, the class of the row 0 it copies.
            assertEquals(i % 10 / 5, proj.getRow(i).getKlass());
            // The rows were added without labels, so every label is null.
            assertNull(proj.getLabel(i));
            for (int j = 0; j < i; j++) {
                double d = new Euclidean().calculate(proj.getRow(i), proj.getRow(j));
                // j / 5 suffices for j because j < i ≤ 10, so j is never the copied row 10.
                // Same-group pairs must lie under 10 apart and cross-group pairs 10 or more apart.
                assertTrue((i % 10 / 5 == j / 5) == (d < 10), i + "," + j + ": " + d);
            }
        }
    }
}
