/*
 * Tests kernel-based projections. The vector variants (plain, fast and local) get a given sample,
 * its layout and a Gaussian kernel dissimilarity; the distance variants get a KernelMatrix and
 * pick their own sample. assertLayout checks shape, ids, classes and group separation for both
 * kinds. Other tests check the fast variant's centring, kernel matrix values, distances kept for
 * far points, and the error messages for wrong input types.
 */
package lamp.technique.kers;

import static org.junit.jupiter.api.Assertions.*;

import distance.DistanceMatrix;
import distance.dissimilarity.Euclidean;
import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import lamp.technique.kers.fast.FastKERsDistanceProjection;
import lamp.technique.kers.fast.FastKERsProjection;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

import projection.technique.Projection;

class KERsProjectionTest {

    /** Two groups of 20 rows in 3-D, around 0 (class 0) and around 10 (class 1); ids 100+i. */
    private static AbstractMatrix data() {
        // A fixed seed makes the data the same on every run.
        Random random = new Random(7);
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 40; i++) {
            float[] v = new float[3];
            for (int j = 0; j < 3; j++) {
                // Each coordinate is the group base plus a value in [0,1).
                v[j] = (i < 20 ? 0 : 10) + random.nextFloat();
            }
            matrix.addRow(new DenseVector(v, 100 + i, i < 20 ? 0 : 1));
        }
        return matrix;
    }

    /** Every row laid out finite in 2-D, ids and classes kept, each nearer its own group's centroid. */
    private static void assertLayout(AbstractMatrix matrix, AbstractMatrix proj) {
        assertEquals(matrix.getRowCount(), proj.getRowCount());
        assertEquals(matrix.getIds(), proj.getIds());
        assertArrayEquals(matrix.getClassData(), proj.getClassData());
        float[][] p = proj.toMatrix();
        double[][] c = new double[2][2];
        for (int i = 0; i < p.length; i++) {
            assertEquals(2, p[i].length);
            assertTrue(Float.isFinite(p[i][0]) && Float.isFinite(p[i][1]));
            // i/20 picks the group, and each row adds a twentieth of its position to that group's
            // centroid.
            c[i / 20][0] += p[i][0] / 20;
            c[i / 20][1] += p[i][1] / 20;
        }
        for (int i = 0; i < p.length; i++) {
            double own = Math.hypot(p[i][0] - c[i / 20][0], p[i][1] - c[i / 20][1]);
            double other = Math.hypot(p[i][0] - c[1 - i / 20][0], p[i][1] - c[1 - i / 20][1]);
            assertTrue(own < other, "row " + i + " strays to the other group");
        }
    }

    @Test
    void vectorTechniquesLayOutEveryRowFromAGivenSample() throws IOException {
        AbstractMatrix matrix = data();
        DenseMatrix sample = new DenseMatrix();
        DenseMatrix sampleproj = new DenseMatrix();
        // Four rows from each group form the sample, laid out by their first two coordinates.
        for (int i : new int[]{0, 1, 2, 3, 20, 21, 22, 23}) {
            float[] v = matrix.getRow(i).toArray();
            sample.addRow(new DenseVector(v));
            sampleproj.addRow(new DenseVector(new float[]{v[0], v[1]}));
        }
        GaussianKernelDistance diss = new GaussianKernelDistance();
        // The kernel parameter is twice the value that diss.variance gives for the sample.
        diss.setParameters(2 * diss.variance(sample));

        KERsProjection kers = new KERsProjection();
        FastKERsProjection fast = new FastKERsProjection();
        KERsLocalProjection local = new KERsLocalProjection();
        // The local variant uses half of the sample as each point's neighbourhood.
        local.setPercentageNeighborhood(0.5f);
        kers.setSampleMatrix(sample);
        kers.setSampleProjection(sampleproj);
        fast.setSampleMatrix(sample);
        fast.setSampleProjection(sampleproj);
        local.setSampleMatrix(sample);
        local.setSampleProjection(sampleproj);
        assertLayout(matrix, kers.project(matrix, diss));
        assertLayout(matrix, fast.project(matrix, diss));
        assertLayout(matrix, local.project(matrix, diss));
    }

    @Test
    void distanceTechniquesLayOutAKernelMatrix() throws IOException {
        AbstractMatrix matrix = data();
        DistanceMatrix dmat = new DistanceMatrix(matrix, new Euclidean());
        KERsDistanceProjection kers = new KERsDistanceProjection();
        FastKERsDistanceProjection fast = new FastKERsDistanceProjection();
        kers.setSampleSize(10);
        fast.setSampleSize(10);
        assertLayout(matrix, kers.project(new KernelMatrix(dmat, 75f)));
        assertLayout(matrix, fast.project(new KernelMatrix(dmat, 75f)));
    }

    @Test
    void fastTechniqueMapsAGivenSampleOntoItsCentredLayout() throws IOException {
        DenseMatrix sample = new DenseMatrix();
        DenseMatrix sampleproj = new DenseMatrix();
        for (int i = 0; i < 6; i++) {
            // The sample is a 3x2 grid, (0,0) through (2,1), laid out at (i², 3-i).
            sample.addRow(new DenseVector(new float[]{i % 3, i / 3}));
            sampleproj.addRow(new DenseVector(new float[]{i * i, 3 - i}));
        }
        FastKERsProjection fast = new FastKERsProjection();
        fast.setSampleMatrix(sample);
        fast.setSampleProjection(sampleproj);
        float[][] p = fast.project(sample, new GaussianKernelDistance()).toMatrix();
        for (int i = 0; i < 6; i++) {
            // The expected layout minus its mean: the i² values sum to 55, giving a mean of 55/6,
            // and 3-i has mean 0.5, leaving 2.5-i.
            assertEquals(i * i - 55 / 6f, p[i][0], 1e-3);
            assertEquals(2.5f - i, p[i][1], 1e-3);
        }
    }

    /** A far point has kernel values 0 yet is sampled; the sample is laid out by feature-space distance. */
    @Test
    void distanceTechniquesSampleFarPointsAndKeepFeatureSpaceDistances() {
        DenseMatrix matrix = new DenseMatrix();
        // 1000 is so far from 0 and 1 that its kernel values with them are 0 at parameter 2.
        for (float x : new float[]{0, 1, 1000}) {
            matrix.addRow(new DenseVector(new float[]{x}));
        }
        KernelMatrix kmat = new KernelMatrix(new DistanceMatrix(matrix, new Euclidean()), 2f);
        KERsDistanceProjection kers = new KERsDistanceProjection();
        FastKERsDistanceProjection fast = new FastKERsDistanceProjection();
        kers.setSampleSize(3);
        fast.setSampleSize(3);
        for (Projection technique : new Projection[]{kers, fast}) {
            // The preemptive 10 s timeout turns a hang into a failure.
            float[][] p = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> technique.project(kmat)).toMatrix();
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < i; j++) {
                    // With self-kernel 1, the feature-space distance is sqrt(2-2k), so points with
                    // kernel 0 lie sqrt(2) apart.
                    double d = Math.sqrt(2 - 2 * kmat.getDistance(i, j));
                    assertEquals(d, Math.hypot(p[i][0] - p[j][0], p[i][1] - p[j][1]), 1e-3);
                }
            }
        }
    }

    @Test
    void kernelMatrixHoldsTheGaussianOfEachDistance() {
        DenseMatrix matrix = new DenseMatrix();
        float[] xs = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            // Ids 5, 6, 7, classes 0, 1, 1 and labels a, b, c, all expected to carry into the
            // kernel matrix.
            matrix.addRow(new DenseVector(new float[]{xs[i]}, 5 + i, i == 0 ? 0 : 1), "abc".substring(i, i + 1));
        }
        DistanceMatrix dmat = new DistanceMatrix(matrix, new Euclidean());
        // At 0.5 the values match exp(-d²): distance 2 gives e^-4, 1 gives e^-1, 3 gives e^-9, and
        // a point with itself gives 1.
        KernelMatrix kmat = new KernelMatrix(dmat, 0.5f);
        assertEquals(1f, kmat.getDistance(1, 1));
        assertEquals((float) Math.exp(-4), kmat.getDistance(1, 0), 1e-7);
        assertEquals((float) Math.exp(-1), kmat.getDistance(1, 2), 1e-7);
        assertEquals((float) Math.exp(-9), kmat.getDistance(0, 2), 1e-7);
        assertEquals(dmat.getIds(), kmat.getIds());
        assertArrayEquals(dmat.getClassData(), kmat.getClassData());
        assertEquals(dmat.getLabels(), kmat.getLabels());
    }

    @Test
    void techniquesRejectTheWrongInputType() {
        AbstractMatrix matrix = data();
        for (Projection p : new Projection[]{new KERsProjection(), new FastKERsProjection(), new KERsLocalProjection()}) {
            // Plain Euclidean is refused with an IOException, since these techniques need a kernel
            // dissimilarity.
            IOException ex = assertThrows(IOException.class, () -> p.project(matrix, new Euclidean()));
            assertEquals("Wrong type of dissimilarity. It is expected a KernelDistance", ex.getMessage());
        }
        DistanceMatrix dmat = new DistanceMatrix(matrix, new Euclidean());
        for (Projection p : new Projection[]{new KERsDistanceProjection(), new FastKERsDistanceProjection()}) {
            // A plain DistanceMatrix is refused, since these techniques need a KernelMatrix.
            IOException ex = assertThrows(IOException.class, () -> p.project(dmat));
            assertEquals("Wrong type of input matrix. It is expected a KernelMatrix", ex.getMessage());
        }
    }
}
