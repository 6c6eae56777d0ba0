/*
 * Exercises ProjectionFactory.getTechnique on a fixed 24-row data set made of two groups. Each
 * named technique projects it, and the checks require every output row to keep its id and class,
 * to have two coordinates, and to show the groups apart in the plane. Further checks cover three
 * points: options in the list must reach the technique, unknown names give null, and a sample
 * projection file must pin LAMP's control points whether the points file is passed with -f or not.
 */
package welvania.technique;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import lsp.technique.LSPProjection2D;

import distance.dissimilarity.Euclidean;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;

class ProjectionFactoryTest {

    /** Two groups of 12 rows in 4-D, 20 apart; row i has id 100+i and class i/12. */
    private static DenseMatrix groups() {
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 24; i++) {
            float base = i < 12 ? 0 : 20;
            // Within a group a coordinate spreads by at most 2, so row 0 is (0, 0, 0, 0) and row
            // 12 is (20, 20, 20.6, 20), and the groups sit 20 apart on every axis.
            float[] values = {base + i % 3, base + (i % 4) * 0.5f, base + (i % 5) * 0.3f, base};
            matrix.addRow(new DenseVector(values, 100 + i, i / 12), Integer.toString(100 + i));
        }
        return matrix;
    }

    private static double dist(AbstractMatrix proj, int a, int b) {
        float[] p = proj.getRow(a).getValues();
        float[] q = proj.getRow(b).getValues();
        // Only the first two coordinates count, matching the two-value rows assertGroupsApart
        // requires.
        return Math.hypot(p[0] - q[0], p[1] - q[1]);
    }

    private static void assertGroupsApart(AbstractMatrix proj) {
        assertEquals(24, proj.getRowCount());
        double within = 0;
        // within keeps the largest same-group distance and across the smallest cross-group one;
        // the groups count as apart only when the closest cross pair is farther than the widest
        // pair inside a group.
        double across = Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            assertEquals(100 + i, proj.getRow(i).getId());
            assertEquals(i / 12, proj.getRow(i).getKlass());
            assertEquals(2, proj.getRow(i).getValues().length);
            for (int j = 0; j < i; j++) {
                if (i / 12 == j / 12) {
                    within = Math.max(within, dist(proj, i, j));
                } else {
                    across = Math.min(across, dist(proj, i, j));
                }
            }
        }
        assertTrue(across > within, "groups overlap: " + across + " <= " + within);
    }

    @Test
    void eachNamedTechniqueLaysOutEveryRowWithGroupsApart() throws IOException {
        List<String> params = List.of("-iterations", "30", "-fractiondelta", "4", "-neighbors", "5", "-samplesize", "6");
        // Names vary in case (IDMAP here, idmap later), so the lookup must not depend on case.
        for (String name : List.of("IDMAP", "lamp", "pca", "mds", "Sammon")) {
            Projection technique = ProjectionFactory.getTechnique(name, params);
            assertGroupsApart(technique.project(groups(), new Euclidean()));
        }
        // LSP is only checked for its type, not run.
        assertInstanceOf(LSPProjection2D.class, ProjectionFactory.getTechnique("Lsp", params));
        assertNull(ProjectionFactory.getTechnique("tsne", List.of()));
    }

    @Test
    void optionsAreReadFromTheList() throws IOException {
        // no Force Scheme iteration leaves IDMAP's FastMap layout, which a default run would move
        IDMAPProjection fastmap = new IDMAPProjection();
        fastmap.setNumberIterations(0);
        Projection idmap = ProjectionFactory.getTechnique("idmap", List.of("-fractiondelta", "2", "-iterations", "0"));
        // Exact array equality requires the factory-built technique to match the one configured by
        // setter, element for element.
        assertArrayEquals(fastmap.project(groups(), new Euclidean()).toMatrix(), idmap.project(groups(), new Euclidean()).toMatrix());
    }

    @Test
    void sampleProjectionFileFixesTheControlPoints(@TempDir Path dir) throws IOException {
        String points = dir.resolve("points.data").toString();
        groups().save(points);

        // the sample projection names its rows by the points' ids, in another order
        int[] sample = {13, 2, 20, 7};
        DenseMatrix sampleproj = new DenseMatrix();
        for (int k = 0; k < sample.length; k++) {
            // Group 0 samples get x 0 and group 1 samples x 10, and each y is the sample's
            // position k, so every control point has a distinct expected place.
            float x = sample[k] < 12 ? 0 : 10;
            sampleproj.addRow(new DenseVector(new float[]{x, k}), Integer.toString(100 + sample[k]));
        }
        String spfile = dir.resolve("sample.data").toString();
        sampleproj.save(spfile);

        // without -f, LAMP takes the control points from the matrix it projects
        for (List<String> params : List.of(List.of("-sampleprojection", spfile, "-f", points), List.of("-sampleprojection", spfile))) {
            Projection lamp = ProjectionFactory.getTechnique("lamp", params);
            // Reloading the saved file gives LAMP the same rows, ids and classes that groups()
            // built.
            AbstractMatrix proj = lamp.project(MatrixFactory.getInstance(points), new Euclidean());
            for (int k = 0; k < sample.length; k++) {
                // Rows are indexed by sample[k], which relies on the loaded matrix keeping the
                // saved row order.
                float[] p = proj.getRow(sample[k]).getValues();
                assertEquals(sample[k] < 12 ? 0 : 10, p[0], 1e-4, params.toString());
                assertEquals(k, p[1], 1e-4, params.toString());
            }
            // Beyond separation, this also confirms that ids and classes survived the save and
            // reload.
            assertGroupsApart(proj);
        }
    }
}
