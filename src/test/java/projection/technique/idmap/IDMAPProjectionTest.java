/*
 * Checks IDMAPProjection on two groups of four rows, both from rows with a dissimilarity and from
 * a ready distance matrix of squared distances. It also measures the FastMap start alone and a
 * Force Scheme run by Kruskal stress. groups and rows build the inputs, and assertGroupsApart
 * compares the largest pair distance within a group to the smallest pair distance across groups.
 * stress compares a layout's 2-D distances with the rows' Euclidean distances.
 */
package projection.technique.idmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import distance.DistanceMatrix;
import distance.dissimilarity.DissimilarityFactory;
import distance.dissimilarity.Euclidean;

import java.util.Arrays;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

class IDMAPProjectionTest {

    /**
     * One Euclidean instance measures both the input rows and the 2-D layouts.
     */
    private static final Euclidean E = new Euclidean();

    /**
     * Rows 0-3 near the origin, rows 4-7 near (10,10,10), the first two of each group equal;
     * ids 100+i, class i/4, label "r"+i.
     */
    private static DenseMatrix groups() {
        DenseMatrix m = new DenseMatrix();
        for (int i = 0; i < 8; i++) {
            float c = i < 4 ? 0 : 10;
            // For i % 4 equal to 0, 1, 2 and 3, k is 0, 0, 1 and 2, so the first two rows of each
            // group are identical.
            int k = Math.max(i % 4 - 1, 0);
            // For example, i = 7 gives k = 2 and the row (12, 10, 10.6), and i = 2 gives k = 1 and
            // the row (1, 0.5, 0.3).
            float[] v = {c + k, c + (k % 2) * 0.5f, c + k * 0.3f};
            m.addRow(new DenseVector(v, 100 + i, i / 4), "r" + i);
        }
        return m;
    }

    private static float dist(AbstractMatrix p, int i, int j) {
        return E.calculate(p.getRow(i), p.getRow(j));
    }

    private static void assertGroupsApart(AbstractMatrix p) {
        float within = 0, cross = Float.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < i; j++) {
                // Rows i and j are in the same group when i / 4 equals j / 4.
                if (i / 4 == j / 4) {
                    within = Math.max(within, dist(p, i, j));
                } else {
                    cross = Math.min(cross, dist(p, i, j));
                }
            }
        }
        // The closest pair across groups must be more than twice as far apart as the farthest pair
        // within a group.
        assertTrue(cross > 2 * within, "within " + within + " cross " + cross);
    }

    @Test
    void projectKeepsGroupsApartAndCarriesIdLabelClass() throws Exception {
        AbstractMatrix p = new IDMAPProjection().project(groups(), E);
        assertEquals(8, p.getRowCount());
        assertEquals(Arrays.asList("x", "y"), p.getAttributes());
        for (int i = 0; i < 8; i++) {
            assertEquals(2, p.getRow(i).size());
            assertEquals(100 + i, p.getRow(i).getId());
            assertEquals("r" + i, p.getLabel(i));
            assertEquals(i / 4, p.getRow(i).getKlass());
        }
        assertGroupsApart(p);
    }

    /** As the KERs classes call it: ids 0..k-1, no labels, squared distances. */
    @Test
    void unlabelledDistanceMatrixGivesUnlabelledRows() throws Exception {
        DenseMatrix m = groups();
        DistanceMatrix dmat = new DistanceMatrix(8);
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < i; j++) {
                float d = E.calculate(m.getRow(i), m.getRow(j));
                // Squaring the distances keeps their order, so the groups must still come out
                // apart.
                dmat.setDistance(i, j, d * d);
            }
        }
        AbstractMatrix p = new IDMAPProjection().project(dmat);
        // A distance matrix with no labels gives a projection with no labels.
        assertTrue(p.getLabels().isEmpty());
        for (int i = 0; i < 8; i++) {
            // Each row's id is its index 0..7 in the distance matrix.
            assertEquals(i, p.getRow(i).getId());
        }
        assertGroupsApart(p);
    }

    private static DenseMatrix rows(float[][] pts) {
        DenseMatrix m = new DenseMatrix();
        for (int i = 0; i < pts.length; i++) {
            // Each row gets its index as id and class 0.
            m.addRow(new DenseVector(pts[i], i, 0));
        }
        return m;
    }

    /** Kruskal stress of a layout against the Euclidean distances of the rows. */
    private static double stress(AbstractMatrix m, AbstractMatrix p) {
        double num = 0, den = 0;
        for (int i = 0; i < m.getRowCount(); i++) {
            for (int j = 0; j < i; j++) {
                double d = E.calculate(m.getRow(i), m.getRow(j));
                num += (d - dist(p, i, j)) * (d - dist(p, i, j));
                den += d * d;
            }
        }
        // The stress is the square root of the summed squared differences between input and layout
        // distances over the summed squared input distances, so 0 means every distance is exact.
        return Math.sqrt(num / den);
    }

    /** FastMap alone (no iteration) lays points that lie in a plane out at their own distances. */
    @Test
    void fastmapLaysPlanarPointsOutAtTheirDistances() throws Exception {
        // These points are a 4 by 3 rectangle and two points inside it, all in a plane, so a 2-D
        // layout can hold every distance exactly.
        DenseMatrix m = rows(new float[][]{{0, 0}, {4, 0}, {0, 3}, {4, 3}, {1, 1}, {3, 2}});
        IDMAPProjection idmap = new IDMAPProjection();
        // Zero iterations leave only FastMap's layout.
        idmap.setNumberIterations(0);
        assertEquals(0.0, stress(m, idmap.project(m, E)), 1e-4);
    }

    /** The Force Scheme, run as the browser sets it up, lowers the stress FastMap leaves on 3-D points. */
    @Test
    void compForceSchemeLowersFastmapStress() throws Exception {
        // These eight points do not lie in a plane, so FastMap's 2-D layout cannot hold every
        // distance and leaves some stress.
        DenseMatrix m = rows(new float[][]{{0, 0, 0}, {4, 0, 0}, {0, 4, 0}, {0, 0, 4}, {4, 4, 4}, {2, 1, 3}, {1, 3, 2}, {3, 3, 0}});
        IDMAPProjection fastmap = new IDMAPProjection();
        fastmap.setNumberIterations(0);
        IDMAPProjectionComp comp = new IDMAPProjectionComp();
        comp.setDissimilarityType(DissimilarityFactory.DissimilarityType.EUCLIDEAN);
        comp.setFractionDelta(8.0f);
        comp.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
        comp.setNumberIterations(100);
        comp.input(m);
        comp.execute();
        // The comp's layout must have less than three quarters of the stress that FastMap alone
        // leaves.
        assertTrue(stress(m, comp.output()) < 0.75 * stress(m, fastmap.project(m, E)));
    }
}
