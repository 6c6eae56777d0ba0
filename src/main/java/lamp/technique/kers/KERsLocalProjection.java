/*
 * Projects every row of a data matrix to 2D under a kernel distance, fitting a separate local map
 * for each row. project obtains or reuses a sample and its IDMAP layout, then ParallelSolver tasks
 * call transformation over ranges of rows. transformation picks the sample rows with the highest
 * kernel to the target, builds their centered kernel, and maps the target's centered kernel column
 * through a linear map fitted to those neighbors' layout. sampledata and sampleproj are only read
 * by the tasks, and each task writes only its own rows of the output.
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
import java.util.Arrays;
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

public class KERsLocalProjection implements Projection {

    /**
     * Labelled solver choice; project itself selects its mode through KERsProjection.SolverType.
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

    // numerical tolerance for computing the teste of rank of kernel matrix
    private final double EPSILON = 1e-4;    

    // control usage for sample
    private float[][] sampledata = null;
    /**
     * IDMAP layout of the sample, row i placed for sampledata[i]; either field can be preset
     * through its setter before project.
     */
    private float[][] sampleproj = null;

    /** Size of the sample set. */
    private int samplesize = 0;
    
    /** Number of threads. */
    private int nrthreads = 8;
    
    /** The type of sample technique. */
    private Sampling.SampleType sampletype = Sampling.SampleType.RANDOM;

    /**
     * Sequential by default, so rows are projected in the calling thread unless this is changed.
     */
    private KERsProjection.SolverType solvertype = KERsProjection.SolverType.SEQUENTIAL;
            
    /**
     * Fraction of the sample forming each row's neighborhood: n = (int)(k·percentage), e.g. 31
     * samples at 0.5 give 15; n must be at least 1 because transformation reads the last slot of
     * its list.
     */
    private float percentage = 1f;
    
    /**
     * Requires a KernelDistance because transformation needs raw kernel values rather than
     * distances.
     */
    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss_aux) throws IOException {
        
        if(!(diss_aux instanceof KernelDistance)){
            throw new IOException("Wrong type of dissimilarity. It is expected a KernelDistance");
        }
        
        KernelDistance diss = (KernelDistance) diss_aux;
        
        long start = System.currentTimeMillis();
        
        // Three cases: no sample means sample and lay out both; a preset sample without a layout
        // is laid out here; both preset are used as given. A layout preset without a sample is
        // replaced in the first case.
        if(sampledata == null){
            if(samplesize == 0){
                // With no preset size the sample has floor(sqrt(rows)) rows, e.g. 1000 rows give
                // 31.
                samplesize = (int) Math.sqrt(matrix.getRowCount());
            }
            
            //select the sample matrix
            AbstractMatrix sampledata_aux = getSampleData(matrix, diss, samplesize);
            
            //select the projection on the sample data
            AbstractMatrix sampleproj_aux = getSampleProjection(sampledata_aux, diss);
            
            // Both are kept as plain arrays whose rows line up by index.
            sampledata = sampledata_aux.toMatrix();
            sampleproj = sampleproj_aux.toMatrix();
        }else if(sampleproj == null){
            // The preset sample is wrapped as a DenseMatrix so IDMAP can lay it out with the
            // kernel distance.
            DenseMatrix sampledata_aux = new DenseMatrix();
            for(int i=0; i < sampledata.length; i++){
                sampledata_aux.addRow(new DenseVector(sampledata[i]));
            }
            
            //select the projection on the sample data
            sampleproj = getSampleProjection(sampledata_aux, diss).toMatrix();
            
            samplesize = sampleproj.length;
        }else{
            samplesize = sampleproj.length;
        }
                                                                        
        float[][] proj_aux = new float[matrix.getRowCount()][];
        for(int i=0;i < proj_aux.length;i++){
            proj_aux[i] = new float[2];
        }

        if(solvertype == KERsProjection.SolverType.PARALLEL){
            // Ranges are inclusive: with 8 threads there are 32 partitions; 100 rows give step 3
            // and ranges [0,3], [4,6], … [94,96], plus [97,99] from the extra task below; with
            // fewer than 32 rows only [0,0] and the extra task carry work.
            int nrpartitions = nrthreads*4;
            int step = proj_aux.length/nrpartitions;
            int begin, end;
            begin = end = 0;
            
            ArrayList <ParallelSolver> threads = new ArrayList<ParallelSolver>();
            for(int i=0; i < nrpartitions; i++){
                end = end+step;
                end = (end > proj_aux.length-1)?proj_aux.length-1:end;

                //create the thread
                ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, begin, end);
                threads.add(ps);

                begin = end+1;
            }
            if(end < proj_aux.length-1){
                ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, end+1, proj_aux.length-1);
                threads.add(ps);
            }
            
            ExecutorService executor = Executors.newFixedThreadPool(nrthreads);
            try {
                // invokeAll waits for every task; each writes only the rows of its range.
                executor.invokeAll(threads);
            } catch (InterruptedException ex) {
                Logger.getLogger(KERsLocalProjection.class.getName()).log(Level.SEVERE, null, ex);
                // Restores the interrupt flag before reporting the interruption as an
                // InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            } finally {
                executor.shutdown();
            }
        }else{
            try {
                // One solver covers all rows in the calling thread; any failure is wrapped in an
                // IOException.
                ParallelSolver ps = new ParallelSolver(proj_aux, matrix, diss, 0, matrix.getRowCount()-1);
                ps.call();
            } catch (Exception ex) {
                Logger.getLogger(KERsLocalProjection.class.getName()).log(Level.SEVERE, null, ex);
                throw new IOException(ex);
            }
        }

        long finish = System.currentTimeMillis();
        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Kers Multidimentional Projection (Kers) time: {0}s", ((float) (finish-start))/1000f);

        // build the projection
        DenseMatrix projection = new DenseMatrix();
        
        ArrayList<String> attributes = new ArrayList<String>();
        attributes.add("x");
        attributes.add("y");
        projection.setAttributes(attributes);
        
        // Row i keeps the id and class value of input row i; labels are attached only when the
        // matrix has any.
        float[] cdata = matrix.getClassData();
        ArrayList<Integer> ids = matrix.getIds();
        ArrayList<String> labels = matrix.getLabels();
        for(int i=0; i < proj_aux.length; i++){
            if(labels.size() > 0){
                projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]), labels.get(i));
            }else{
                projection.addRow(new DenseVector(proj_aux[i], ids.get(i), cdata[i]));
            }
        }        
        
        //return projection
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
     * Presetting the layout only takes effect when a sample matrix is also preset, since project
     * resamples whenever sampledata is null.
     */
    public void setSampleProjection(AbstractMatrix sampleproj) {
        this.sampleproj = sampleproj.toMatrix();
    }

    public void setSampleMatrix(AbstractMatrix samplematrix) {
        this.sampledata = samplematrix.toMatrix();
    }

    public void setPercentageNeighborhood(float percentage){
        this.percentage = percentage;
    }
    
    /**
     * Delegates to Sampling with the configured sample type and size, measuring rows with the
     * given dissimilarity.
     */
    private AbstractMatrix getSampleData(AbstractMatrix matrix, AbstractDissimilarity diss, int samplesize) throws IOException {
          
        Sampling sampling = new Sampling(sampletype, samplesize);
        return sampling.execute(matrix, diss);
    }
    
    /**
     * Lays the sample out with IDMAP from a FastMap start, fraction delta 8 and 100 iterations,
     * using the kernel distance.
     */
    private AbstractMatrix getSampleProjection(AbstractMatrix sample, AbstractDissimilarity diss) throws IOException {
        IDMAPProjection idmap = new IDMAPProjection(); 
        idmap.setFractionDelta(8);
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
        idmap.setNumberIterations(100);
        
        return idmap.project(sample, diss);
    }
    
    /**
     * Computes the 2D position of row ins from its n most similar sample rows and writes it into
     * proj_aux[ins]; it touches no other row, so tasks can run it concurrently.
     */
    private void transformation(AbstractMatrix matrix, KernelDistance diss,float[][] proj_aux, int ins){

        float[] target = matrix.getRow(ins).toArray();

        int k = sampledata.length;
        int n = (int)(k * percentage);
        //find the sample instances with the highest kernel values to the target
        int[] similar_index = new int[n];
        double[] similar_kernel = new double[n];

        double val = Double.NEGATIVE_INFINITY;
        // Slots start at negative infinity so the first n finite kernels always enter the list.
        Arrays.fill( similar_kernel, val);

        for(int i = 0; i < sampledata.length; i++){
            float[] va = sampledata[i];
            double ker = diss.kernel(va, target);
            // Keeps the list sorted descending by insertion: with n=3 and [0.9, 0.5, −∞], a kernel
            // of 0.7 beats the last slot, fails against 0.9, beats 0.5 at j=1, shifts 0.5 down and
            // yields [0.9, 0.7, 0.5]. A value equal to the last slot is not inserted.
            if(ker > similar_kernel[n-1]){
                for(int j = 0; j < n; j++){
                    if(similar_kernel[j] < ker){
                        for(int m = n - 1; m > j; m--){
                            similar_kernel[m] = similar_kernel[m-1];
                            similar_index[m] = similar_index[m-1];
                        }
                        // insert sample i at position j, keeping the list in descending order
                        similar_kernel[j] = ker;
                        similar_index[j] = i;
                        break;
                    }
                }
            }
        }


        //compute the kernel
        Matrix K = new Matrix(n, n);
        // Km gathers row sums of the neighbors' kernel and sum_K their total, for centering K and
        // the target column.
        double Km[]  = new double[n];
        double sum_K = 0;

        for(int i=0;i < n; i++){                        
            for(int j=0; j < n; j++){                
                double ker = diss.kernel(sampledata[similar_index[i]], sampledata[similar_index[j]]);
                K.set(i, j, ker);
                Km[i] += ker;
            }
            sum_K = sum_K+Km[i];
        }

        //center the kernel matrix
        for(int i=0;i < n; i++){
            // Km[i] becomes mean of K minus mean of row i, the constant term when centering the
            // target's column.
            val = (sum_K/(n*n))-(Km[i]/n);
            Km[i] = val;            
        }
        Matrix In = new Matrix(n,n, 1.0/n);
        // Double centering with the n×n matrix of 1/n, as for the global sample kernel.
        K = K.minus(In.times(K)).minus(K.times(In)).plus(In.times(K).times(In));
        
        //fixing the symmetric property
        for(int i=0;i < n; i++){                        
            for(int j=i+1; j < n; j++){                
                // Jama's eig uses its symmetric solver only for an exactly symmetric matrix, so
                // the upper triangle is copied down to undo round-off.
                K.set(j, i, K.get(i, j));                    
            }
        }                                                   


        //Obtain the eigenvalues and eigenvectors of the centered kernel matrix
        EigenvalueDecomposition eigec = K.eig();
        // Columns are unit-normalized below, then ordered by descending eigenvalue through Pair.
        Matrix eignvect = eigec.getV();
        double[] eignval = eigec.getRealEigenvalues();                

        //normilize eigenvector
        for(int j=0;j<n;j++){
            double norm = 0;
            for(int i=0;i<n;i++){
                norm = norm+((eignvect.get(i, j))*(eignvect.get(i, j)));
            }
            norm = Math.sqrt(norm);
            for(int i=0;i<n;i++){
                 eignvect.set(i, j, ((eignvect.get(i, j))/norm));
            }
        }

        //Order eignvalues
        ArrayList<Pair> ordevals = new ArrayList<Pair>();
        for(int i=0;i<n;i++){
            ordevals.add(new Pair(i, eignval[i]));
        }
        Collections.sort(ordevals);

        //compute the number of dimensions
        int p=0;
        // Counts the leading eigenvalues above EPSILON, stopping at the first that is not, so no
        // near-zero or negative eigenvalue is divided by.
        for(int i=0;i<n;i++){
            int index = ordevals.get(i).index;
            if(eignval[index] > EPSILON){
                p++;
            }else{
                break;
            }
        }

        //scale the eigenvectors by the inverse square root of their eigenvalues
        Matrix Alpha = new Matrix(n, p);
        for(int j=0;j < p;j++){
            int index = ordevals.get(j).index;
            for(int i=0;i<n;i++){
                // Kept eigenvectors scaled by 1/sqrt(λ); D1 below holds n/λ on its diagonal.
                val = (eignvect.get(i, index)) / (Math.sqrt(eignval[index]));
                Alpha.set(i, j, val);
            }
        }

        Matrix D1 = new Matrix(p, p);
        for(int i=0;i < p;i++){
            int index = ordevals.get(i).index;
            D1.set(i, i, (n)/eignval[index]);
        }
          
        Matrix Y = new Matrix(2, n);
        double mean_x = 0, mean_y = 0;
        for(int i=0; i < n; i++){
            // Averages the neighbors' layout positions; Y gets the positions minus these means.
            mean_x = mean_x + sampleproj[similar_index[i]][0];
            mean_y = mean_y + sampleproj[similar_index[i]][1];
        }        

        mean_x = mean_x/n;
        mean_y = mean_y/n;
        // The neighborhood layout is centered; its mean is added back to the result.
        for(int i=0;i < Y.getColumnDimension();i++){
            Y.set(0, i, sampleproj[similar_index[i]][0]-mean_x);
            Y.set(1, i, sampleproj[similar_index[i]][1]-mean_y);
        }

        //Compute the matrix T
        double T[][] = ((Y.times(K).times(Alpha).times(D1).times(Alpha.transpose())).times(1.0/n)).getArray();
                                         
        // T from the line above equals Y K Alpha D1 Alphaᵀ / n, which reduces to Y times the
        // pseudo-inverse of K over the kept eigenvectors; Kx is the target's kernel column against
        // the neighbors.
        double[]  Kx = new double[n];
        double sum_kx = 0;

        for(int i=0; i < n; i++){                                                
            val = diss.kernel(sampledata[similar_index[i]], target);
            sum_kx = sum_kx + val;
            Kx[i] = val;
        }
        for(int i=0; i<n; i++){
            // Centers the target's column: subtract its own mean and add Km[i], matching the
            // double centering of K.
            Kx[i] = (Kx[i]-(sum_kx/n)) + Km[i];
        }

        //compute the projection
        double x = 0, y = 0;
        for(int i=0; i<n; i++){
            x += T[0][i]*Kx[i];
            y += T[1][i]*Kx[i];
        }                                        

        // The neighbors' mean position is added back, so the row lands near the layout of its
        // neighbors.
        proj_aux[ins][0] = (float) (x + mean_x);
        proj_aux[ins][1] = (float) (y + mean_y);                    
    }              


    /**
     * Couples an eigenvalue with its column index so sorting keeps track of the eigenvector.
     */
    class Pair implements Comparable<Pair>{
        public int index;
        public double value;

        public Pair(int index, double value) {
            this.index = index;
            this.value = value;
        }
        
        @Override
        public int compareTo(Pair o) {
            // The arguments are swapped, so larger values sort first.
            return Double.compare(o.value, value);                
        }        
    }        

    /**
     * Runs transformation for each row of the inclusive range [begin, end] in proj_aux.
     */
    class ParallelSolver implements Callable<Integer>{
        private KernelDistance diss;
        private AbstractMatrix matrix;
        private float[][] proj_aux;        
        private int begin,end;

        public ParallelSolver(float[][] proj_aux, AbstractMatrix matrix, KernelDistance diss, int begin, int end) {

            this.proj_aux = proj_aux;
            this.matrix = matrix;
            this.diss = diss;

            this.begin = begin;
            this.end = end;
        }            
        
        @Override
        public Integer call() throws Exception {
            // Rows past end are left to other tasks; an empty range, begin greater than end, does
            // nothing.
            for(int i = begin; i <= end; i++){
                transformation(matrix, diss, proj_aux, i);
            }
            return 0;
        }
    }
}
