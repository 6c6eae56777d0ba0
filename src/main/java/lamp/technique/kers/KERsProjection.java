/*
 * Projects vector rows into 2-D through a kernel: the sample's kernel matrix is double-centred,
 * its eigenvectors with eigenvalues above a tolerance and the centred sample layout build a 2-by-k
 * matrix T, and each row's centred kernel values to the sample, times T, give its x and y. The
 * sample comes from setSampleMatrix or Sampling, its layout from setSampleProjection or IDMAP on
 * feature-space distances. sampledata, sampleproj and samplesize are filled on the first call and
 * kept, so later calls reuse that sample and layout.
 */
package lamp.technique.kers;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.KernelDistance;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;

/**
 * Projects vector data into 2D using a KernelDistance. A sample (given or drawn with Sampling) is
 * laid out (given or with IDMAP); each row is then placed by a linear map of its centered kernel
 * values to the sample, fitted through the eigendecomposition of the sample's centered kernel.
 */
public class KERsProjection implements Projection {

    /**
     * PARALLEL spreads row ranges over a pool of nrthreads threads; SEQUENTIAL maps all rows on
     * the calling thread.
     */
    public static enum SolverType {
        PARALLEL("Parallel solver"),
        SEQUENTIAL("Sequential solver");

        private final String name;

        SolverType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    // numerical tolerance for the rank of the kernel matrix
    private final double EPSILON = 1e-4;

    private float[][] sampledata = null;
    private float[][] sampleproj = null;
    /**
     * Zero means the square root of the row count; once a layout is set or computed it holds the
     * layout's row count, which the solvers use as k.
     */
    private int samplesize = 0;
    private int nrthreads = 8;
    private Sampling.SampleType sampletype = Sampling.SampleType.RANDOM;
    private SolverType solvertype = SolverType.PARALLEL;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss_aux) throws IOException {
        if (!(diss_aux instanceof KernelDistance)) {
            throw new IOException("Wrong type of dissimilarity. It is expected a KernelDistance");
        }
        KernelDistance diss = (KernelDistance) diss_aux;

        long start = System.currentTimeMillis();

        if (sampledata == null) {
            if (samplesize == 0) {
                samplesize = (int) Math.sqrt(matrix.getRowCount());
            }
            Sampling sampling = new Sampling(sampletype, samplesize);
            sampledata = sampling.execute(matrix, diss).toMatrix();
        } else if (sampleproj != null) {
            // The solvers' k comes from here, so a given layout must have as many rows as the
            // sample.
            samplesize = sampleproj.length;
        }

        int k = sampledata.length;

        //compute the kernel
        Matrix K = new Matrix(k, k);
        double Km[] = new double[k];
        double sum_K = 0;
        // Km[i] first gathers row i's sum, and sum_K the total of all k*k values.
        for (int i = 0; i < k; i++) {
            for (int j = 0; j < k; j++) {
                double ker = diss.kernel(sampledata[i], sampledata[j]);
                K.set(i, j, ker);
                Km[i] = Km[i] + ker;
            }
            sum_K = sum_K + Km[i];
        }

        //center the kernel matrix
        for (int i = 0; i < k; i++) {
            // Km[i] becomes the grand mean minus row i's mean, the fixed part of centring a new
            // row's kernel value against sample row i in the solvers.
            Km[i] = (sum_K / (k * k)) - (Km[i] / k);
        }
        Matrix Ik = new Matrix(k, k, 1.0 / k);
        // With Ik full of 1/k this is K - Ik K - K Ik + Ik K Ik: each entry minus its row and
        // column means plus the grand mean, so rows and columns sum to about zero.
        K = K.minus(Ik.times(K)).minus(K.times(Ik)).plus(Ik.times(K).times(Ik));

        //fixing the symmetric property
        for (int i = 0; i < k; i++) {
            // Copies the upper triangle onto the lower, since the products can leave rounding
            // differences and Jama's eig takes its symmetric solver only for exact symmetry.
            for (int j = i + 1; j < k; j++) {
                K.set(j, i, K.get(i, j));
            }
        }

        if (sampleproj == null) {
            sampleproj = getSampleProjection(K).toMatrix();
            samplesize = sampleproj.length;
        }

        //eigenvalues and eigenvectors of the centered kernel matrix
        EigenvalueDecomposition eigec = K.eig();
        Matrix eignvect = eigec.getV();
        double[] eignval = eigec.getRealEigenvalues();

        //normalize the eigenvectors
        for (int j = 0; j < k; j++) {
            double norm = 0;
            for (int i = 0; i < k; i++) {
                norm = norm + eignvect.get(i, j) * eignvect.get(i, j);
            }
            norm = Math.sqrt(norm);
            for (int i = 0; i < k; i++) {
                eignvect.set(i, j, eignvect.get(i, j) / norm);
            }
        }

        //order the eigenvalues, largest first
        ArrayList<Pair> ordevals = new ArrayList<Pair>();
        for (int i = 0; i < k; i++) {
            ordevals.add(new Pair(i, eignval[i]));
        }
        // Pair sorts by value descending, so ordevals starts with the largest eigenvalue.
        Collections.sort(ordevals);

        //number of dimensions: the leading eigenvalues above EPSILON
        int p = 0;
        for (int i = 0; i < k; i++) {
            // p counts leading eigenvalues up to the first not above EPSILON: 5, 2, 3e-5 and -1e-9
            // give p = 2; centring gives the all-ones vector an eigenvalue near zero.
            if (eignval[ordevals.get(i).index] > EPSILON) {
                p++;
            } else {
                break;
            }
        }

        //scale the eigenvectors by the inverse square root of their eigenvalues
        Matrix Alpha = new Matrix(k, p);
        // Each kept eigenvector is divided by the square root of its eigenvalue, and D1 holds k
        // over it: eigenvalue 4 with k = 100 gives divisor 2 and D1 entry 25.
        Matrix D1 = new Matrix(p, p);
        for (int j = 0; j < p; j++) {
            int index = ordevals.get(j).index;
            for (int i = 0; i < k; i++) {
                Alpha.set(i, j, eignvect.get(i, index) / Math.sqrt(eignval[index]));
            }
            D1.set(j, j, k / eignval[index]);
        }

        //the centered sample layout
        Matrix Y = new Matrix(2, k);
        // The layout is centred to match the centred kernel, so T needs no constant term.
        double mean_x = 0, mean_y = 0;
        for (int i = 0; i < k; i++) {
            mean_x = mean_x + sampleproj[i][0];
            mean_y = mean_y + sampleproj[i][1];
        }
        mean_x = mean_x / k;
        mean_y = mean_y / k;
        for (int i = 0; i < k; i++) {
            Y.set(0, i, sampleproj[i][0] - mean_x);
            Y.set(1, i, sampleproj[i][1] - mean_y);
        }

        //compute the matrix T
        double T[][] = ((Y.times(K).times(Alpha).times(D1).times(Alpha.transpose())).times(1.0 / k)).getArray();

        // T, just above, is (1/k) Y K Alpha D1 Alpha transposed, 2 by k; proj_aux gets one x, y
        // pair per row, and the solver ranges never overlap, so each entry has one writer.
        float[][] proj_aux = new float[matrix.getRowCount()][2];

        if (solvertype == SolverType.PARALLEL) {
            int nrpartitions = nrthreads * 4;
            // With nrthreads 8 and 100 rows, step is 3 and the 32 ranges are 0-3, 4-6, ..., 94-96;
            // the remainder range then adds 97-99.
            int step = proj_aux.length / nrpartitions;
            int begin, end;
            begin = end = 0;

            ArrayList<ParallelSolver> threads = new ArrayList<ParallelSolver>();
            for (int i = 0; i < nrpartitions; i++) {
                end = end + step;
                // end is clamped to the last row; when step is 0 (fewer rows than ranges) every
                // range after the first is empty and the remainder range takes the rest.
                end = (end > proj_aux.length - 1) ? proj_aux.length - 1 : end;
                threads.add(new ParallelSolver(proj_aux, matrix, diss, T, Km, begin, end));
                begin = end + 1;
            }
            if (end < proj_aux.length - 1) {
                threads.add(new ParallelSolver(proj_aux, matrix, diss, T, Km, end + 1, proj_aux.length - 1));
            }

            ExecutorService executor = Executors.newFixedThreadPool(nrthreads);
            try {
                executor.invokeAll(threads);
            } catch (InterruptedException ex) {
                Logger.getLogger(KERsProjection.class.getName()).log(Level.SEVERE, null, ex);
                // Restores the interrupt flag before reporting the interruption as an
                // InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            } finally {
                executor.shutdown();
            }
        } else {
            try {
                // One solver over all rows on this thread; any failure is logged and rethrown as
                // an IOException.
                new ParallelSolver(proj_aux, matrix, diss, T, Km, 0, proj_aux.length - 1).call();
            } catch (Exception ex) {
                Logger.getLogger(KERsProjection.class.getName()).log(Level.SEVERE, null, ex);
                throw new IOException(ex);
            }
        }

        long finish = System.currentTimeMillis();
        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Kers Multidimentional Projection (Kers) time: {0}s", ((float) (finish - start)) / 1000f);

        // build the projection
        DenseMatrix projection = new DenseMatrix();
        ArrayList<String> attributes = new ArrayList<String>();
        attributes.add("x");
        attributes.add("y");
        projection.setAttributes(attributes);

        float[] cdata = matrix.getClassData();
        ArrayList<Integer> ids = matrix.getIds();
        ArrayList<String> labels = matrix.getLabels();
        // Output row i keeps input row i's id and class value; labels are copied only when the
        // input has any.
        for (int i = 0; i < proj_aux.length; i++) {
            if (labels.size() > 0) {
                projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]), labels.get(i));
            } else {
                projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]));
            }
        }

        return projection;
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setSampleType(Sampling.SampleType sampletype) {
        this.sampletype = sampletype;
    }

    /**
     * Row i must be the layout of row i of the sample matrix.
     */
    public void setSampleProjection(AbstractMatrix sampleproj) {
        this.sampleproj = sampleproj.toMatrix();
    }

    public void setSampleMatrix(AbstractMatrix samplematrix) {
        this.sampledata = samplematrix.toMatrix();
    }

    private AbstractMatrix getSampleProjection(Matrix K) throws IOException {
        // feature-space distances from the centered kernel
        DistanceMatrix dmat = new DistanceMatrix(K.getRowDimension());
        for (int i = 0; i < dmat.getElementCount(); i++) {
            for (int j = 0; j < dmat.getElementCount(); j++) {
                dmat.setDistance(i, j, (float) Math.sqrt(K.get(i, i) - 2 * K.get(i, j) + K.get(j, j)));
            }
        }

        // Lays the sample out with fixed IDMAP settings (fraction delta 8, FASTMAP start, 50
        // iterations) that no setter of this class changes.
        IDMAPProjection idmap = new IDMAPProjection();
        idmap.setFractionDelta(8.0f);
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
        idmap.setNumberIterations(50);

        return idmap.project(dmat);
    }

    /**
     * Orders by value descending.
     */
    class Pair implements Comparable<Pair> {
        public int index;
        public double value;

        public Pair(int index, double value) {
            this.index = index;
            this.value = value;
        }

        @Override
        public int compareTo(Pair o) {
            // Arguments are swapped for descending order: values 5 and 2 sort as 5, 2.
            return Double.compare(o.value, value);
        }
    }

    /**
     * Maps rows begin to end, both inclusive.
     */
    class ParallelSolver implements Callable<Integer> {
        /**
         * The fields are shared with the other solvers and only read, except proj_aux, whose rows
         * begin to end this solver writes.
         */
        private AbstractMatrix matrix;
        private KernelDistance diss;
        private double[][] T;
        private double[] Km;
        private float[][] proj_aux;
        private int begin, end;

        public ParallelSolver(float[][] proj_aux, AbstractMatrix matrix, KernelDistance diss, double[][] T, double[] Km, int begin, int end) {
            this.proj_aux = proj_aux;
            this.matrix = matrix;
            this.diss = diss;
            this.T = T;
            this.Km = Km;
            this.begin = begin;
            this.end = end;
        }

        @Override
        public Integer call() throws Exception {
            int k = samplesize;
            for (int i = begin; i <= end; i++) {
                float[] va = matrix.getRow(i).toArray();
                double[] Kx = new double[k];
                double sum_kx = 0;
                // Kernel values from the row to each sample row, and their sum; k and sampledata
                // are read from the outer instance.
                for (int j = 0; j < k; j++) {
                    Kx[j] = diss.kernel(va, sampledata[j]);
                    sum_kx += Kx[j];
                }

                //center against the sample, then map
                double x = 0, y = 0;
                for (int j = 0; j < k; j++) {
                    // Kx_j minus the mean of Kx, minus sample row j's mean, plus the grand mean,
                    // the last two held together in Km[j].
                    double kx = Kx[j] - (sum_kx / k) + Km[j];
                    // x and y are the dot products of T's two rows with the centred values.
                    x += T[0][j] * kx;
                    y += T[1][j] * kx;
                }
                proj_aux[i][0] = (float) x;
                proj_aux[i][1] = (float) y;
            }
            return 0;
        }
    }
}
