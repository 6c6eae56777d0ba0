/*
 * Checks LSPProjection2D on two well-separated groups of 40 rows. The first test gives fixed
 * positions for four control rows, and the second lets the projection pick its own sample. groups
 * builds the rows, and assertGroupsApart compares each projected row with the 2-D means of both
 * groups using dist. The first test also checks that ids, classes, labels and the x and y
 * attribute names carry through to the output.
 */
package lsp.technique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

class LSPProjection2DTest {

    // Two groups of 20 rows in 4-D, 10 apart; row i has id 100 + i, class i / 20 and label "r" + i.
    private static AbstractMatrix groups() {
        Random random = new Random(7);
        AbstractMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 40; i++) {
            float[] values = new float[4];
            for (int d = 0; d < 4; d++) {
                // nextFloat lies in [0, 1), so group 0 values lie in [0, 1) and group 1 values in
                // [10, 11).
                values[d] = (i / 20) * 10 + random.nextFloat();
            }
            matrix.addRow(new DenseVector(values, 100 + i, i / 20), "r" + i);
        }
        return matrix;
    }

    // Every row lies nearer to the 2-D mean of its own group than to the other group's.
    private static void assertGroupsApart(AbstractMatrix proj) {
        float[][] mean = new float[2][2];
        for (int i = 0; i < 40; i++) {
            // Adding each coordinate divided by 20 builds each group's mean, which holds because
            // both groups have 20 rows.
            mean[i / 20][0] += proj.getRow(i).getValue(0) / 20;
            mean[i / 20][1] += proj.getRow(i).getValue(1) / 20;
        }
        for (int i = 0; i < 40; i++) {
            float[] p = proj.getRow(i).getValues();
            float own = dist(p, mean[i / 20]);
            // 1 - i / 20 gives the index of the other group: 1 for group 0 and 0 for group 1.
            float other = dist(p, mean[1 - i / 20]);
            // A row must be less than a third as far from its own mean as from the other. For
            // example, own 1 with other 14 passes, while own 5 with other 14 fails.
            assertTrue(own < other / 3, "row " + i + " strays from its group");
        }
    }

    private static float dist(float[] a, float[] b) {
        return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    @Test
    void controlPointsKeepTheirGivenPositions() throws Exception {
        AbstractMatrix matrix = groups();
        // Ids out of row order: rows 25, 3, 30, 11 (ids 125, 103, 130, 111).
        int[] rows = {25, 3, 30, 11};
        // Positions pair with rows by index: row 25 goes to (10, 10), row 3 to (0, 0), row 30 to
        // (10, 11) and row 11 to (0, 1). Each group's control rows therefore sit 1 apart, and the
        // two groups sit about 14 apart.
        float[][] pos = {{10, 10}, {0, 0}, {10, 11}, {0, 1}};
        AbstractMatrix sampleproj = new DenseMatrix();
        for (int c = 0; c < rows.length; c++) {
            // Each control row carries id 100 + row and is listed out of row order. The later
            // check of proj.getRow(rows[c]) against pos[c] therefore relies on the ids, not the
            // order, to tie each position to its row.
            sampleproj.addRow(new DenseVector(pos[c], 100 + rows[c], 0));
        }

        LSPProjection2D lsp = new LSPProjection2D();
        lsp.setSampleMatrix(null);
        lsp.setSampleProjection(sampleproj);
        lsp.setSampleSize(-1);
        lsp.setNumberNeighbors(5);
        AbstractMatrix proj = lsp.project(matrix, new Euclidean());

        assertEquals(40, proj.getRowCount());
        assertEquals("[x, y]", proj.getAttributes().toString());
        for (int c = 0; c < rows.length; c++) {
            float[] p = proj.getRow(rows[c]).getValues();
            // Each control row must land within 0.5 of the position it was given.
            assertTrue(dist(p, pos[c]) < 0.5f, "control row " + rows[c] + " at " + p[0] + "," + p[1]);
        }
        for (int i = 0; i < 40; i++) {
            assertEquals(100 + i, proj.getRow(i).getId());
            assertEquals(i / 20, proj.getRow(i).getKlass());
            assertEquals("r" + i, proj.getLabel(i));
        }
        assertGroupsApart(proj);
    }

    @Test
    void withoutSampleProjectionSamplesAndKeepsGroupsApart() throws Exception {
        AbstractMatrix matrix = groups();
        LSPProjection2D lsp = new LSPProjection2D();
        // Uses the same settings as the first test but sets no sample projection, so the
        // projection chooses its own sample.
        lsp.setSampleSize(-1);
        lsp.setNumberNeighbors(5);
        AbstractMatrix proj = lsp.project(matrix, new Euclidean());

        assertEquals(40, proj.getRowCount());
        assertEquals(2, proj.getDimensions());
        assertGroupsApart(proj);
    }
}
