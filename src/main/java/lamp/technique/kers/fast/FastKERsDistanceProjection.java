/*
 * Projects points known only through a kernel matrix into two dimensions by fitting on a subset of
 * landmark points and then extending that fit to every point. project reads the
 * landmark-to-landmark kernel values and double-centres them. It lays the landmarks out with IDMAP
 * on the feature-space distances they imply, then derives a 2×k map T from centred kernel rows to
 * that layout. ParallelSolver tasks apply T to each point's centred kernel row against the
 * landmarks, and each task writes its own rows of one shared output array. The landmark indices,
 * their layout and samplesize are fields kept after the first call, and the solver tasks read them
 * from the enclosing instance.
 */
package lamp.technique.kers.fast;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import lamp.technique.kers.KernelMatrix;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;

public class FastKERsDistanceProjection implements Projection{

    /**
     * Chooses whether project splits the points across a thread pool or runs one solver over all
     * of them on the calling thread; toString gives the display name.
     */
    public enum SolverType{

        PARALLEL("Parallel solver"), SEQUENTIAL("Sequential solver");


        private final String name;

        SolverType ( String s ){
            name = s;
        }

        @Override
        public String toString (){
            return name;
        }
        
    };

    /**
     * Threshold shared by two steps: eigenvalues at or below it are dropped from the
     * pseudo-inverse, and a candidate landmark whose squared feature-space distance to an already
     * chosen one is below it is skipped.
     */
    private final double EPSILON = 0.0001;
    /**
     * Landmark row indices into the kernel matrix; null until the first project call, which fills
     * it and keeps it for later calls.
     */
    private int[] sampledata = null;
    /**
     * Two-dimensional landmark layout, one row per landmark in sampledata order.
     */
    private float[][] sampleproj = null;
    /**
     * Requested landmark count; zero asks project for the square-root default, and after a call it
     * holds the landmark count that ParallelSolver reads as k.
     */
    private int samplesize = 0;

    /**
     * Pool size for the parallel solver; the rows are cut into four times this many ranges.
     */
    private int nrthreads = 10;

    private Sampling.SampleType sampletype =  Sampling.SampleType.RANDOM;

    private SolverType solvertype = SolverType.PARALLEL;

    public FastKERsDistanceProjection() {
    }
    
    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {

        // Kernel values are read through getDistance, so only a KernelMatrix is accepted.
        if(!(dmat instanceof KernelMatrix))
            throw new IOException("Wrong type of input matrix. It is expected a KernelMatrix");

        long start = System.currentTimeMillis();

        if(sampledata == null)
        {
            // Default landmark count is the integer square root of the point count; for example,
            // 10000 points give 100 landmarks.
            if(samplesize == 0)
                samplesize = (int)Math.sqrt(dmat.getElementCount());

            ArrayList<Integer> sampledata_aux = getSampleData(dmat, samplesize);

            sampledata = new int[samplesize];

            for(int i = 0; i < samplesize; i++)
            {
                sampledata[i] = sampledata_aux.get(i);
            }
        }else{
            // On a later call the landmarks and layout from the first call are reused.
            samplesize = sampleproj.length;
        }

        int k = sampledata.length;

        Matrix K = new Matrix(k, k);
        double[] Km = new double[k];
        double sum_K = 0.0;

        // Fill the k×k landmark kernel; Km collects row sums here, and the next loop overwrites
        // them with centring terms.
        for(int i = 0; i < k ; i++)
        {
            for(int j = 0; j < k ; j++)
            {
                double ker = dmat.getDistance(sampledata[i], sampledata[j]);
                K.set(i, j, ker);
                Km[i] += ker;
            }
            sum_K += Km[i];
        }

        // centring terms used later for the out-of-sample kernel rows
        for(int i = 0; i < k; i++)
            Km[i] = sum_K/(k*k)-Km[i]/(k);

            // Every entry is 1/k, so Ik times K puts column means in every row and K times Ik puts
            // row means in every column. For k = 2 and K = [[2,0],[0,1]], row sums 2 and 1 and
            // total 3 give Km = 3/4 - 2/2 = -0.25 and 3/4 - 1/2 = 0.25, the grand mean minus each
            // row mean.
            Matrix Ik = new Matrix(k, k, 1.0 / k);

            // double-centre the sample kernel matrix
            K = K.minus(Ik.times(K)).minus(K.times(Ik)).plus(Ik.times(K).times(Ik));

            // Copy the upper triangle onto the lower so the matrix is exactly symmetric; Jama's
            // eig takes its symmetric path only then, and that path gives the orthonormal
            // eigenvectors the pseudo-inverse below relies on.
            for(int i = 0 ; i < k; i++){

                for(int j = i + 1; j < k; j++ )
                {
                    K.set(j, i, K.get(i, j));
                }
            }

            // The layout is computed once; samplesize is reset to its row count so the solver's k
            // matches the landmark count.
            if(sampleproj == null)
            {
                sampleproj = getSampleProjection(K).toMatrix();
                samplesize = sampleproj.length;
            }

            // Y is the 2-D landmark layout centred to zero mean. Each output point is T times its
            // centred kernel row.
            Matrix Y = new Matrix(2,k);

            // The layout mean is subtracted so both rows of Y have zero mean, matching the centred
            // kernel rows they are paired with.
            double mean_x = 0;
            double mean_y = 0;

            for(int i = 0 ; i < sampleproj.length ; i++)
            {
                Y.set(0, i, sampleproj[i][0]);
                Y.set(1, i, sampleproj[i][1]);


                mean_x += sampleproj[i][0];
                mean_y += sampleproj[i][1];
            }

            mean_x /= k;
            mean_y /= k;

            for(int i = 0 ; i < Y.getColumnDimension(); i++)
            {
                Y.set(0, i, Y.get(0, i) - mean_x);
                Y.set(1, i, Y.get(1, i) - mean_y);
            }


            // T is Y times the pseudo-inverse of the centred K, the sum of v·vᵀ/λ over the
            // eigenpairs above EPSILON, so each landmark's centred kernel row maps onto its layout.
            EigenvalueDecomposition eigec = K.eig();
            double[] eignval = eigec.getRealEigenvalues();
            Matrix Kinv = new Matrix(k, k);

            for(int j = 0; j < k; j++)
            {
                // Eigenvalues at or below EPSILON, negative ones included, contribute nothing,
                // which keeps 1/λ bounded.
                if(eignval[j] > EPSILON)
                {
                    Matrix v = eigec.getV().getMatrix(0, k - 1, j, j);
                    Kinv.plusEquals(v.times(v.transpose()).times(1.0 / eignval[j]));
                }
            }

            // T has two rows and k columns: row 0 holds the x weights and row 1 the y weights over
            // a centred kernel row.
            double[][] T = Y.times(Kinv).getArray();


            // One two-float row per point, shared by all solver tasks; each task writes only its
            // own index range.
            float[][] proj_aux = new float[dmat.getElementCount()][];

            for(int i = 0; i < proj_aux.length ; i++)
            {
                proj_aux[i] = new float[2];
            }

            if(solvertype == SolverType.PARALLEL)
            {

                // With 10 threads this makes 40 ranges of n/40 rows each, and the first range
                // takes one extra row because begin starts at 0 while end starts at step. For n =
                // 1003, step is 25, the ranges reach row 1000, and a last task covers rows 1001 to
                // 1002.
                int nrpartitions = 4 * nrthreads;
                int step = proj_aux.length / nrpartitions;

                int begin = 0;
                int end = 0;

                ArrayList<ParallelSolver> threads = new ArrayList<ParallelSolver>();

                for(int i = 0 ; i < nrpartitions ; i++)
                {
                    end += step;

                    // Clamping keeps end inside the array when the ranges would run past it.
                    end = end > proj_aux.length - 1 ? proj_aux.length - 1 : end;

                    ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T, Km, begin, end);
                    threads.add(ps);

                    begin = end + 1;

                }

                // Rows left after the fixed ranges go to one extra task. For n below 40, step is
                // 0, so the first range holds only row 0, the rest are empty because begin exceeds
                // end, and this task takes rows 1 to n-1.
                if(end < proj_aux.length - 1)
                {
                    ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T, Km, end + 1, proj_aux.length - 1);
                    threads.add(ps);
                }

                ExecutorService executor = Executors.newFixedThreadPool(nrthreads);

                try {

                    // invokeAll blocks until every task has finished.
                    executor.invokeAll(threads);

                } catch (InterruptedException ex) {
                    Logger.getLogger(FastKERsDistanceProjection.class.getName()).log(Level.SEVERE, null, ex);
                    // The interrupt flag is set again before the error becomes an
                    // InterruptedIOException, which fits the IOException-only signature.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                } finally {
                    // The pool is shut down on both the normal path and the interrupted path.
                    executor.shutdown();
                }

            }else{

                try {
                    
                    // A single solver over all rows runs on the calling thread; any exception it
                    // throws is logged and rethrown as an IOException.
                    ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T, Km, 0, dmat.getElementCount()-1);
                    ps.call();

                } catch (Exception ex) {
                    Logger.getLogger(FastKERsDistanceProjection.class.getName()).log(Level.SEVERE, null, ex);
                    throw new IOException(ex);
                }
            }
            
            long finish = System.currentTimeMillis();

                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Kers Multidimentional Projection (Kers) time: {0}s", (finish-start)/1000.0f);

                    DenseMatrix projection = new DenseMatrix();

                    ArrayList<String> attributes = new ArrayList<String>();
                    attributes.add("x");
                    attributes.add("y");

                    projection.setAttributes(attributes);
                    
                    float[] cdata = dmat.getClassData();
                    ArrayList<Integer> ids = dmat.getIds();
                    ArrayList<String> labels = dmat.getLabels();

                    for(int i = 0 ; i < proj_aux.length; i++)
                    {
                        // Labels are attached only when the input carries any; ids and class
                        // values are copied by row index.
                        if(labels.size() > 0)
                            projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]), labels.get(i));
                        else
                            projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]));
                    }

                    return projection;
    }

    public Sampling.SampleType getSampleType() {
    return sampletype;
    }

    public void setSampleType(Sampling.SampleType sampletype) {
    this.sampletype = sampletype;
    }

    public int getSampleSize() {
    return samplesize;
    }

    
    /**
     * A non-zero value replaces the square-root default on the first call; later calls keep the
     * first call's landmarks, and project overwrites this field with their count.
     */
    public void setSampleSize(int samplesize) {
    this.samplesize = samplesize;
    }

    /**
     * Loops until size indices are chosen. A candidate is skipped if its squared feature-space
     * distance to any chosen index is below EPSILON, so fewer than size qualifying points keeps the
     * loop running forever.
     */
    private ArrayList<Integer> getSampleData(DistanceMatrix dmat, int size) throws IOException {

            ArrayList<Integer> landmarks = new ArrayList<Integer>();

            HashSet<Integer> sample = new HashSet<Integer>();

            // Seeded from the clock, so the landmarks differ between runs.
            Random random = new Random(System.currentTimeMillis());

            // random samples, skipping points that coincide with an already chosen one
            while(sample.size() < size)
            {
                int index = (int)(random.nextFloat() * dmat.getElementCount());

                // nextFloat stays below 1, but for large counts the float product can round up to
                // the count itself, which this check excludes; indices already chosen are skipped
                // too.
                if(index < dmat.getElementCount() && !sample.contains(index))
                {
                    boolean add = true;

                    for(Iterator<Integer> iterator = sample.iterator(); iterator.hasNext(); ) {

                        int j = iterator.next();
                        // K(i,i) - 2K(i,j) + K(j,j) is the squared feature-space distance between
                        // the two points; for example, 1 - 2*1 + 1 = 0 marks an exact duplicate.
                        float dist = dmat.getDistance(index, index) - 2 * dmat.getDistance(index, j) + dmat.getDistance(j, j);

                        if(dist < EPSILON)
                            add = false;
                    }

                    if(add)
                        sample.add(index);
                }
            }

            // Landmark order follows HashSet iteration, not the order of drawing; every later step
            // uses this one order.
            for(Iterator<Integer> iterator = sample.iterator(); iterator.hasNext(); ) {

                int index = iterator.next();
                landmarks.add(index);
            }

            return landmarks;
        }

    private AbstractMatrix getSampleProjection(Matrix K) throws IOException {

            // Double-centring shifts every point by the same feature-space mean, so the distances
            // computed here equal those of the uncentred kernel.
            DistanceMatrix dmat = new DistanceMatrix(K.getRowDimension());

            // feature-space distance derived from the kernel values
            for(int i = 0 ; i < dmat.getElementCount(); i++)
                for(int j = 0 ; j < dmat.getElementCount(); j++)
                {
                    // The square root of K(i,i) - 2K(i,j) + K(j,j); for example, 2 - 2*0.5 + 1 = 2
                    // gives sqrt(2).
                    double val = Math.sqrt(K.get(i, i) - (2.0 * K.get(i, j)) + K.get(j, j));

                    dmat.setDistance(i, j, (float)val);
                }

            // IDMAP starts from a FastMap placement and runs 50 iterations on the landmark
            // distances.
            IDMAPProjection idmap = new IDMAPProjection();

            idmap.setFractionDelta(8.0f);
            idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
            idmap.setNumberIterations(50);

            return idmap.project(dmat);
    }


    /**
     * Orders by value, largest first, because the arguments to Double.compare are swapped.
     */
    class Pair implements Comparable<Pair>{


        public int index;
        public double value;


        public Pair(int index, double value){
            this.index = index;
            this.value = value;
        }

        @Override
        public int compareTo(Pair o) {
            return Double.compare(o.value, value);
        }
    }

    /**
     * Projects rows begin to end inclusive; it reads samplesize and sampledata from the enclosing
     * instance, which project sets before creating any task.
     */
    class ParallelSolver implements Callable<Integer>{


        private DistanceMatrix dmat;

        private double[][] T;
        private double[] Km;

        private float[][] proj_aux;

        private int begin;
        private int end;


        public ParallelSolver( float[][] proj_aux, DistanceMatrix dmat, double[][] T, double[] Km, int begin, int end){

            this.proj_aux = proj_aux;
            this.dmat = dmat;
            this.T = T;
            this.Km = Km;

            this.begin = begin;
            this.end = end;

        }

        @Override
        public Integer call() throws Exception {


            int k = samplesize;

            for(int i = begin ; i <= end ; i++)
            {

                double[] Kx = new double[k];
                double sum_kx = 0.0;

                for(int j = 0 ; j < k; j++)
                {

                    double val = dmat.getDistance(i, sampledata[j]);

                    sum_kx += val;

                    Kx[j] = val;
                }

                // Subtract the point's mean kernel value and add Km[j]. The result is the kernel
                // against landmark j, minus the point's row mean, minus landmark j's mean, plus
                // the grand mean, which is the same centring applied to K.
                for(int j = 0 ; j < k ; j++)
                {
                    Kx[j] = Kx[j] - (sum_kx / k) + Km[j];
                }

                double x = 0.0;
                double y = 0.0;

                // x and y are the dot products of T's two rows with the centred kernel row.
                for(int j = 0 ; j < k; j++)
                {
                    x += T[0][j]*Kx[j];                                
                    y += T[1][j]*Kx[j];
                }

                proj_aux[i][0] = (float)x;
                proj_aux[i][1] = (float)y;
            }
            // The return value carries nothing; the results are written into proj_aux.
            return 0;
        }

    }
}
