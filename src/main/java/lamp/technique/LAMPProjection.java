/*
 * Places every row of a matrix in 2-D by fitting, per row, a weighted orthogonal map from control
 * points to their layout. project picks the control points in a fixed order: a set sample matrix,
 * else the rows whose ids a set sample projection holds, else a Sampling draw; IDMAP lays them out
 * only when no sample projection was set. The static map does the per-row fitting and is also
 * called by LAMPNeighborhoodR2Projection with a smaller neighbour fraction. The setters only store
 * values, so they must be called before project.
 */
package lamp.technique;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;
import projection.util.ProjectionUtil;

/**
 * Local Affine Multidimensional Projection: a sample of the rows (given, taken by the ids of a
 * given sample projection, or taken with Sampling) is laid out in 2-D (with IDMAP unless given),
 * then every row is placed by the orthogonal map that best carries the control points, weighted by
 * their nearness to it, to their positions.
 */
public class LAMPProjection implements Projection {

    /**
     * Passed to IDMAP only when no sample projection was set, as is the iteration count below.
     */
    private float fractiondelta = 8.0f;
    private int nriterations = 50;
    /**
     * Zero means a sample of the square root of the row count, truncated.
     */
    private int samplesize = 0;
    private Sampling.SampleType sampletype = Sampling.SampleType.RANDOM;
    private AbstractMatrix samplematrix = null;
    private AbstractMatrix sampleproj = null;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        AbstractMatrix sample = samplematrix;
        // A set sample matrix wins even when a sample projection is also set; the projection's
        // rows must then follow the sample matrix's rows in order, since map pairs them by
        // position.
        if (sample == null && sampleproj != null) {
            // the control points are the rows whose ids the sample projection holds, in its order
            sample = MatrixFactory.getInstance(matrix.getClass());
            ArrayList<Integer> ids = matrix.getIds();
            for (int id : sampleproj.getIds()) {
                sample.addRow(matrix.getRow(ids.indexOf(id)));
            }
        } else if (sample == null) {
            // For example 10000 rows give a sample of 100, and 50 rows give 7.
            int size = (samplesize == 0) ? (int) Math.sqrt(matrix.getRowCount()) : samplesize;
            sample = new Sampling(sampletype, size).execute(matrix, diss);
        }

        AbstractMatrix proj = sampleproj;
        if (proj == null) {
            IDMAPProjection idmap = new IDMAPProjection();
            idmap.setFractionDelta(fractiondelta);
            idmap.setNumberIterations(nriterations);
            idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
            proj = idmap.project(sample, diss);
        }

        return map(matrix, sample, proj, 1.0f);
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("LAMP needs the rows' vectors.");
    }

    /**
     * Places each row of matrix by the orthogonal mapping fitted to the nearest fraction (at
     * least one) of the control points, the rows of sample, whose positions are the rows of
     * proj in the same order.
     */
    static AbstractMatrix map(AbstractMatrix matrix, AbstractMatrix sample, AbstractMatrix proj, float fraction) {
        float[][] xs = sample.toMatrix();
        int nrsamples = xs.length;
        int dims = xs[0].length;
        // Truncates, then keeps at least one: fraction 0.1 of 55 control points gives 5, and 0.01
        // of 55 gives 0, raised to 1; sample needs at least one row, as xs[0] is read.
        int nrneighbors = Math.max(1, (int) (fraction * nrsamples));

        float[][] projection = new float[matrix.getRowCount()][];
        for (int r = 0; r < matrix.getRowCount(); r++) {
            float[] x = matrix.getRow(r).getValues();

            double[] dist = new double[nrsamples];
            Integer[] order = new Integer[nrsamples];
            int equal = -1;
            // dist holds squared Euclidean distances, enough for ordering and weighting; when a
            // row equals several control points, the last one wins.
            for (int i = 0; i < nrsamples; i++) {
                order[i] = i;
                for (int j = 0; j < dims; j++) {
                    double d = x[j] - xs[i][j];
                    dist[i] += d * d;
                }
                if (dist[i] == 0) {
                    equal = i;
                }
            }

            float[] y = projection[r] = new float[2];
            // A row on a control point takes that point's position directly, which also keeps the
            // weight 1/dist below from dividing by zero.
            if (equal != -1) {
                y[0] = proj.getRow(equal).getValue(0);
                y[1] = proj.getRow(equal).getValue(1);
            } else {
                // Sorts control point indices by rising distance, so the first nrneighbors entries
                // of order are the nearest.
                Arrays.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        return Double.compare(dist[a], dist[b]);
                    }
                });

                // weights and weighted centroids of the neighbors
                double[] alpha = new double[nrneighbors];
                double alphasum = 0;
                double[] xt = new double[dims];
                double[] yt = new double[2];
                for (int k = 0; k < nrneighbors; k++) {
                    int i = order[k];
                    // Inverse squared distance: a neighbour at distance 2 (dist 4) weighs 0.25,
                    // one at distance 1 weighs 1.
                    alpha[k] = 1.0 / dist[i];
                    alphasum += alpha[k];
                    for (int j = 0; j < dims; j++) {
                        xt[j] += alpha[k] * xs[i][j];
                    }
                    for (int j = 0; j < 2; j++) {
                        yt[j] += alpha[k] * proj.getRow(i).getValue(j);
                    }
                }
                // Dividing by the weight sum turns the sums into the neighbours' weighted
                // centroids in data space and in the layout.
                for (int j = 0; j < dims; j++) {
                    xt[j] /= alphasum;
                }
                for (int j = 0; j < 2; j++) {
                    yt[j] /= alphasum;
                }

                Matrix a = new Matrix(nrneighbors, dims);
                Matrix b = new Matrix(nrneighbors, 2);
                for (int k = 0; k < nrneighbors; k++) {
                    int i = order[k];
                    // Scaling each centred row by the square root of its weight makes a transposed
                    // times b the weighted sum of (x_i - xt) outer (y_i - yt).
                    double w = Math.sqrt(alpha[k]);
                    for (int j = 0; j < dims; j++) {
                        a.set(k, j, w * (xs[i][j] - xt[j]));
                    }
                    for (int j = 0; j < 2; j++) {
                        b.set(k, j, w * (proj.getRow(i).getValue(j) - yt[j]));
                    }
                }

                // Jama's SVD wants rows >= columns, so a 1-column data set is decomposed transposed
                Matrix atb = a.transpose().times(b);
                boolean transposed = dims < 2;
                SingularValueDecomposition svd = (transposed ? atb.transpose() : atb).svd();
                // U times V transposed from that product's SVD is the dims-by-2 matrix with
                // orthonormal columns that best carries the weighted centred neighbours onto their
                // centred positions (orthogonal Procrustes).
                Matrix m = svd.getU().times(svd.getV().transpose());
                // For one data column the product is 1 by 2, so the result comes out 2 by 1 and is
                // turned back to fit m.get(j, c).
                if (transposed) {
                    m = m.transpose();
                }

                for (int c = 0; c < 2; c++) {
                    // Each coordinate is yt plus the row's offset from xt carried through m.
                    double v = yt[c];
                    for (int j = 0; j < dims; j++) {
                        v += (x[j] - xt[j]) * m.get(j, c);
                    }
                    y[c] = (float) v;
                }
            }
        }
        return ProjectionUtil.toProjection(projection, matrix.getIds(), matrix.getClassData(), matrix.getLabels());
    }

    public void setFractionDelta(float fractiondelta) {
        this.fractiondelta = fractiondelta;
    }

    public void setNumberIterations(int nriterations) {
        this.nriterations = nriterations;
    }

    public void setSampleSize(int samplesize) {
        this.samplesize = samplesize;
    }

    public void setSampleType(Sampling.SampleType sampletype) {
        this.sampletype = sampletype;
    }

    public void setSampleMatrix(AbstractMatrix samplematrix) {
        this.samplematrix = samplematrix;
    }

    public void setSampleProjection(AbstractMatrix sampleproj) {
        this.sampleproj = sampleproj;
    }
}
