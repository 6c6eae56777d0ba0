/*
 * Tests LAMP projections. With a given sample and its layout, control points stay where they were
 * laid out and other points follow them. One-column data is checked, and sampling by clustering
 * medoid keeps two distant groups apart. For the neighbourhood variant, using only the nearest
 * control points changes where a point lands.
 */
package lamp.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import datamining.sampling.Sampling;

import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

class LAMPProjectionTest {

    /**
     * Row i gets id 10+i, class i%2 and label "r"+i.
     */
    private static DenseMatrix matrix(float[][] rows) {
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < rows.length; i++) {
            matrix.addRow(new DenseVector(rows[i], 10 + i, i % 2), "r" + i);
        }
        return matrix;
    }

    /**
     * Euclidean distance in the layout between row's first two values and (x,y).
     */
    private static double dist(AbstractMatrix proj, int row, float x, float y) {
        return Math.hypot(proj.getRow(row).getValue(0) - x, proj.getRow(row).getValue(1) - y);
    }

    @Test
    void givenSampleKeepsControlPointsAndGroups() throws IOException {
        // Three control points near the origin and three near (10,10,10), plus one extra point
        // near each group.
        float[][] points = {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {10, 10, 10}, {11, 10, 10}, {10, 11, 10},
            {0.3f, 0.3f, 0}, {10.3f, 10.3f, 10}};
        // The first group's layout is its x,y rotated 90°, so (1,0) goes to (0,1) and (0,1) to
        // (-1,0). The second group uses the same rotation around (20,20).
        float[][] pos = {{0, 0}, {0, 1}, {-1, 0}, {20, 20}, {20, 21}, {19, 20}};
        float[][] cps = new float[6][];
        // The first six data rows are the control points themselves.
        System.arraycopy(points, 0, cps, 0, 6);
        LAMPProjection lamp = new LAMPProjection();
        lamp.setSampleMatrix(matrix(cps));
        lamp.setSampleProjection(matrix(pos));
        AbstractMatrix proj = lamp.project(matrix(points), new Euclidean());

        assertEquals(8, proj.getRowCount());
        // The layout's first attribute is "x", and row 7 carries its input id 17, class 1 and
        // label r7.
        assertEquals("x", proj.getAttributes().get(0));
        assertEquals(17, proj.getRow(7).getId());
        assertEquals(1.0f, proj.getRow(7).getKlass());
        assertEquals("r7", proj.getLabel(7));
        for (int i = 0; i < 6; i++) {
            assertEquals(0, dist(proj, i, pos[i][0], pos[i][1]), 1e-6);
        }
        // Following the rotation, (0.3,0.3) is expected near (-0.3,0.3), and (10.3,10.3) near
        // (19.7,20.3).
        assertTrue(dist(proj, 6, -0.3f, 0.3f) < 0.2);
        assertTrue(dist(proj, 7, 19.7f, 20.3f) < 0.2);
    }

    @Test
    void oneColumnDataIsMapped() throws IOException {
        LAMPProjection lamp = new LAMPProjection();
        // 1-D sample laid on the y axis at 0, 1 and 10, so 0.5 and 9 should land at y 0.5 and y 9.
        lamp.setSampleMatrix(matrix(new float[][]{{0}, {1}, {10}}));
        lamp.setSampleProjection(matrix(new float[][]{{0, 0}, {0, 1}, {0, 10}}));
        AbstractMatrix proj = lamp.project(matrix(new float[][]{{0.5f}, {9}}), new Euclidean());
        assertEquals(0, dist(proj, 0, 0, 0.5f), 0.1);
        assertEquals(0, dist(proj, 1, 0, 9), 0.1);
    }

    @Test
    void withoutSampleItSamplesAndLaysOut() throws IOException {
        float[][] points = new float[20][];
        for (int i = 0; i < 20; i++) {
            // The first 10 points lie near 0 and the last 10 are offset by 50 in every coordinate.
            float c = (i < 10) ? 0 : 50;
            points[i] = new float[]{c + i % 3, c + (i * 7) % 5, c + (i * 3) % 4};
        }
        LAMPProjection lamp = new LAMPProjection();
        // No sample is set, so the projection picks 6 medoids by clustering.
        lamp.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);
        lamp.setSampleSize(6);
        AbstractMatrix proj = lamp.project(matrix(points), new Euclidean());

        float[][] centers = new float[2][2];
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 2; j++) {
                float v = proj.getRow(i).getValue(j);
                assertTrue(Float.isFinite(v));
                // i/10 picks the group, and each row adds a tenth of its value to its group's
                // mean.
                centers[i / 10][j] += v / 10;
            }
        }
        for (int i = 0; i < 20; i++) {
            float[] own = centers[i / 10], other = centers[1 - i / 10];
            // Each point must lie nearer its own group's mean than the other's.
            assertTrue(dist(proj, i, own[0], own[1]) < dist(proj, i, other[0], other[1]));
        }
    }

    @Test
    void neighborhoodUsesOnlyNearestControlPoints() throws IOException {
        // the first three control points, far away, are laid out unlike the data; the last three
        // are laid out as the data itself
        float[][] cps = {{6, 0}, {7, 0}, {6, 1}, {0, 0}, {1, 0}, {0, 1}};
        float[][] pos = {{-40, 30}, {-40, 31}, {-39, 30}, {0, 0}, {1, 0}, {0, 1}};
        DenseMatrix data = matrix(new float[][]{{0.4f, 0.3f}});
        LAMPNeighborhoodR2Projection lamp = new LAMPNeighborhoodR2Projection();
        lamp.setSampleMatrix(matrix(cps));
        lamp.setSampleProjection(matrix(pos));

        // With half of the six control points, (0.4,0.3) is placed where its coordinates are,
        // within 1e-5.
        lamp.setPercentageLocalNeighrbors(0.5f);
        assertEquals(0, dist(lamp.project(data, new Euclidean()), 0, 0.4f, 0.3f), 1e-5);
        // Using all six control points pulls it more than 0.05 away.
        lamp.setPercentageLocalNeighrbors(1.0f);
        assertTrue(dist(lamp.project(data, new Euclidean()), 0, 0.4f, 0.3f) > 0.05);
    }
}
