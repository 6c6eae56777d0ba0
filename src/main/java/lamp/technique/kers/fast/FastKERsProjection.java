/*
 * Projects feature vectors into two dimensions with a kernel, fitting on a subset of landmark
 * vectors and extending the fit to every row. project draws landmarks with Sampling, or uses ones
 * set through setSampleMatrix, and builds and double-centres their kernel matrix with
 * KernelDistance.kernel. It lays the landmarks out with IDMAP unless a layout was set through
 * setSampleProjection. From the layout and the pseudo-inverse of the centred kernel it derives a
 * 2×k map T, which ParallelSolver tasks apply to each row's centred kernel values against the
 * landmarks, each task filling its own range of a shared output array. sampledata, sampleproj and
 * samplesize persist across calls, and the tasks read them from the enclosing instance.
 */
package lamp.technique.kers.fast;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;
import distance.dissimilarity.KernelDistance;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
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


public class FastKERsProjection implements Projection{

    /**
     * PARALLEL splits the rows across a thread pool; SEQUENTIAL runs one solver on the calling
     * thread.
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
     * Eigenvalues at or below this are left out of the pseudo-inverse.
     */
    private final double EPSILON = 0.0001;
    /**
     * Landmark feature vectors, one per row; set by the first call or by setSampleMatrix.
     */
    private float[][] sampledata = null;
    /**
     * Landmark layout, one row per landmark in sampledata order; set by the first call or by
     * setSampleProjection.
     */
    private float[][] sampleproj = null;
    /**
     * Requested landmark count; zero selects the square-root default, and after a call it holds
     * the layout's row count, which the solver uses as k.
     */
    private int samplesize = 0;

    /**
     * Pool size; with the default of 8 the rows are split into 32 ranges.
     */
    private int nrthreads = 8;

    private Sampling.SampleType sampletype = Sampling.SampleType.RANDOM;

    private SolverType solvertype = SolverType.PARALLEL;

    public FastKERsProjection() {
    }
    
    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss_aux) throws IOException {

        // Only KernelDistance exposes the kernel method that the whole computation uses.
        if(!(diss_aux instanceof KernelDistance))
            throw new IOException("Wrong type of dissimilarity. It is expected a KernelDistance");

        KernelDistance diss = (KernelDistance)diss_aux;

        long start = System.currentTimeMillis();

        if(sampledata == null)
        {
            // For example, 2500 rows give 50 landmarks.
            if(samplesize == 0)
                samplesize = (int)Math.sqrt(matrix.getRowCount());

            // Sampling uses the configured sample type and the same KernelDistance.
            sampledata = getSampleData(matrix, diss, samplesize).toMatrix();

        }else if(sampleproj == null)
        {

            DenseMatrix sampledata_aux = new DenseMatrix();

            for(int i = 0; i < sampledata.length ; i++){
                sampledata_aux.addRow(new DenseVector(sampledata[i]));
            }

        }else{

            // With both landmarks and layout preset, the layout's row count sets samplesize. The
            // layout must therefore have one row per landmark, in the same order, because the
            // solver indexes sampledata and T's columns up to that count.
            samplesize = sampleproj.length;
        }

        int k = sampledata.length;

        Matrix K = new Matrix(k, k);
        double[] Km = new double[k];
        double sum_K = 0.0;

        // Km first collects the row sums of the landmark kernel; the loop after this one replaces
        // them with centring terms.
        for(int i = 0; i < k ; i++)
        {
            float[] va = sampledata[i];
            
            for(int j = 0; j < k ; j++)
            {
                float[] vb = sampledata[j];
                double ker = diss.kernel(va, vb);

                K.set(i, j, ker);
                Km[i] += ker;
            }

            sum_K += Km[i];
        }

        // centring terms used later for the out-of-sample kernel rows
        for(int i = 0; i < k; i++)
            Km[i] = sum_K/(k*k)-Km[i]/k;

            // Subtracting the column means and row means and adding back the grand mean centres
            // the landmark kernel in feature space. For k = 2 and K = [[2,0],[0,1]], row sums 2
            // and 1 and total 3 give Km = -0.25 and 0.25.
            Matrix Ik = new Matrix(k, k, 1.0 / k);
            // double-centre the sample kernel matrix
            K = K.minus(Ik.times(K)).minus(K.times(Ik)).plus(Ik.times(K).times(Ik));

            // Making K exactly symmetric lets Jama's eig use its symmetric solver, so the
            // eigenvectors come out orthonormal.
            for(int i = 0 ; i < k; i++){

                for(int j = i + 1; j < k; j++ )
                {
                    K.set(j, i, K.get(i, j));
                }
            }

            // A layout set through setSampleProjection is kept; otherwise IDMAP computes one and
            // samplesize follows its row count.
            if(sampleproj == null)
            {
                sampleproj = getSampleProjection(K).toMatrix();
                samplesize = sampleproj.length;
            }

            Matrix Y = new Matrix(2,k);

            // The layout is shifted to zero mean in both coordinates before T is fitted to it.
            double mean_x = 0;
            double mean_y = 0;

            for(int i = 0 ; i < k ; i++)
            {
                mean_x += sampleproj[i][0];
                mean_y += sampleproj[i][1];
            }

            mean_x /= k;
            mean_y /= k;

            for(int i = 0 ; i < k; i++)
            {
                Y.set(0, i, sampleproj[i][0] - mean_x);
                Y.set(1, i, sampleproj[i][1] - mean_y);
            }


            // T is Y times the pseudo-inverse of the centred K, the sum of v·vᵀ/λ over the
            // eigenpairs above EPSILON, so each landmark's centred kernel row maps onto its layout.
            EigenvalueDecomposition eigec = K.eig();
            double[] eignval = eigec.getRealEigenvalues();
            Matrix Kinv = new Matrix(k, k);

            for(int j = 0; j < k; j++)
            {
                // Negative and near-zero eigenvalues are skipped, so 1/λ stays bounded.
                if(eignval[j] > EPSILON)
                {
                    Matrix v = eigec.getV().getMatrix(0, k - 1, j, j);
                    Kinv.plusEquals(v.times(v.transpose()).times(1.0 / eignval[j]));
                }
            }

            double[][] T = Y.times(Kinv).getArray();


            // Output rows are allocated up front so that tasks write into them in place, each
            // within its own index range.
            float[][] proj_aux = new float[matrix.getRowCount()][];

            for(int i = 0; i < proj_aux.length ; i++)
            {
                proj_aux[i] = new float[2];
            }

            if(solvertype == SolverType.PARALLEL)
            {

                // With 8 threads this makes 32 ranges of n/32 rows. For n = 100, step is 3, giving
                // ranges 0-3, 4-6 and so on up to end 96, and the tail task covers rows 97 to 99.
                int nrpartitions = 4 * nrthreads;
                int step = proj_aux.length / nrpartitions;

                int begin = 0;
                int end = 0;

                ArrayList<ParallelSolver> threads = new ArrayList<ParallelSolver>();

                for(int i = 0 ; i < nrpartitions ; i++)
                {
                    end += step;

                    end = end > proj_aux.length - 1 ? proj_aux.length - 1 : end;

                    ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, T, Km, begin, end);
                    threads.add(ps);

                    begin = end + 1;

                }

                // For fewer than 32 rows step is 0, so the first range holds only row 0, the other
                // ranges are empty, and this tail task takes rows 1 onward.
                if(end < proj_aux.length - 1)
                {
                    ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, T, Km, end + 1, proj_aux.length - 1);
                    threads.add(ps);
                }

                ExecutorService executor = Executors.newFixedThreadPool(nrthreads);

                try {

                    // Blocks until all tasks finish.
                    executor.invokeAll(threads);

                } catch (InterruptedException ex) {
                    Logger.getLogger(FastKERsProjection.class.getName()).log(Level.SEVERE, null, ex);
                    // The interrupt flag is restored before an InterruptedIOException is raised in
                    // place of the InterruptedException.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                } finally {
                    executor.shutdown();
                }

            }else{

                try {

                    // A single solver covers every row on the calling thread; its exceptions are
                    // logged and wrapped in IOException.
                    ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, T, Km, 0, matrix.getRowCount()-1);
                    ps.call();

                } catch (Exception ex) {
                    Logger.getLogger(FastKERsProjection.class.getName()).log(Level.SEVERE, null, ex);
                    throw new IOException(ex);
                }
            }

            long finish = System.currentTimeMillis();

                    Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Fast Kers Multidimentional Projection (Fast-Kers) time: {0}s", (finish-start)/1000.0f);

                    DenseMatrix projection = new DenseMatrix();

                    ArrayList<String> attributes = new ArrayList<String>();
                    attributes.add("x");
                    attributes.add("y");

                    projection.setAttributes(attributes);

                    float[] cdata = matrix.getClassData();
                    ArrayList<Integer> ids = matrix.getIds();
                    ArrayList<String> labels = matrix.getLabels();

                    for(int i = 0 ; i < proj_aux.length; i++)
                    {
                        // Labels are added only when the input has any; ids and class values are
                        // taken by row index.
                        if(labels.size() > 0)
                            projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]), labels.get(i));
                        else
                            projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]));
                    }

                    return projection;
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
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

    public void setSampleSize(int samplesize) {
    this.samplesize = samplesize;
    }

    /**
     * Takes a precomputed landmark layout; project then skips IDMAP and uses the layout's row
     * count as samplesize.
     */
    public void setSampleProjection( AbstractMatrix sampleprojection )
    {
        this.sampleproj = sampleprojection.toMatrix();
    }

    /**
     * Takes the landmark vectors to use in place of sampling; any preset layout must list the same
     * landmarks in the same order.
     */
    public void setSampleMatrix( AbstractMatrix samplematrix)
    {
        this.sampledata = samplematrix.toMatrix();
    }

    private AbstractMatrix getSampleData( AbstractMatrix matrix, AbstractDissimilarity diss, int samplesize) throws IOException {

        Sampling sampling = new Sampling(sampletype, samplesize);

        return sampling.execute( matrix, diss );

    }

    private AbstractMatrix getSampleProjection(Matrix K) throws IOException {

            // Feature-space distances between landmarks, which the centring leaves unchanged
            // because every point is shifted by the same mean.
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

            // IDMAP, starting from FastMap and running 50 iterations, places the landmarks.
            IDMAPProjection idmap = new IDMAPProjection();
            
            idmap.setFractionDelta(8.0f);
            idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
            idmap.setNumberIterations(50);

            return idmap.project(dmat);
    }


    /**
     * Sorting puts larger values first, since compareTo swaps the arguments to Double.compare.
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
     * Fills proj_aux rows begin to end inclusive, reading sampledata and samplesize from the
     * enclosing instance.
     */
    class ParallelSolver implements Callable<Integer>{


        private KernelDistance diss;
        private AbstractMatrix matrix;

        private double[][] T;
        private double[] Km;

        private float[][] proj_aux;

        private int begin;
        private int end;


        public ParallelSolver( float[][] proj_aux, AbstractMatrix matrix, KernelDistance diss, double[][] T, double[] Km, int begin, int end){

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

            for(int i = begin ; i <= end ; i++)
            {
                // Each row is converted to an array once and then paired with every landmark.
                float[] va = matrix.getRow(i).toArray();

                double[] Kx = new double[k];
                double sum_kx = 0.0;

                for(int j = 0 ; j < k; j++)
                {
                    float[] vb = sampledata[j];

                    double val = diss.kernel(va, vb);

                    sum_kx += val;

                    Kx[j] = val;
                }

                // Same centring as the landmark kernel: subtract this row's mean kernel value and
                // add Km[j], which is the grand mean minus landmark j's mean.
                for(int j = 0 ; j < k ; j++)
                {
                    Kx[j] = Kx[j] - (sum_kx / k) + Km[j];
                }

                double x = 0.0;
                double y = 0.0;

                // The coordinates are the dot products of T's two rows with the centred kernel
                // values.
                for(int j = 0 ; j < k; j++)
                {
                    x += T[0][j]*Kx[j];
                    y += T[1][j]*Kx[j];
                }

                proj_aux[i][0] = (float)x;
                proj_aux[i][1] = (float)y;
            }
            return 0;
        }

    }

}
