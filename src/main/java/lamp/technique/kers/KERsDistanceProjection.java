/*
 * Projects every element of a kernel matrix to 2D by laying out a small sample with IDMAP and then
 * fitting a linear map from centered kernel columns to that layout. project draws sample indices
 * (getSampleData), double-centers the sample kernel, lays the sample out (getSampleProjection) and
 * builds a 2×k map T from the leading eigenpairs of the centered kernel. ParallelSolver tasks then
 * apply T to each element's centered kernel row against the sample and write disjoint rows of one
 * shared output array. The sample indices and layout stay in fields, so a later call on the same
 * instance reuses them instead of sampling again.
 */
package lamp.technique.kers;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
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

public class KERsDistanceProjection implements Projection {

    /**
     * Chooses whether project splits the per-element work across a thread pool or runs it in the
     * calling thread; toString gives the display label.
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
    private int[] sampledata = null;
    /**
     * Two-column IDMAP layout of the sample, row i placed for sampledata[i]; once set it is reused
     * by later calls, and its row count becomes samplesize.
     */
    private float[][] sampleproj = null;

    /** Size of the sample set. */
    private int samplesize = 0;
    
    /** Number of threads. */
    private int nrthreads = 10;
    
    /** The type of sample technique. */
    private Sampling.SampleType sampletype = Sampling.SampleType.RANDOM;
    
    private SolverType solvertype = SolverType.PARALLEL;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss_aux) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    /**
     * Expects a KernelMatrix whose getDistance returns kernel values K(a,b), not distances; every
     * step below treats them as similarities.
     */
    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        if(!(dmat instanceof KernelMatrix)){
            throw new IOException("Wrong type of input matrix. It is expected a KernelMatrix");
        }
        
        long start = System.currentTimeMillis();
        
        if(sampledata == null){
            // With no preset size the sample has floor(sqrt(n)) elements, e.g. 1000 elements give
            // 31.
            if(samplesize == 0){
                samplesize = (int) Math.sqrt(dmat.getElementCount());
            }
            
             
            //select the sample matrix
            ArrayList<Integer> sampledata_aux = getSampleData(dmat, samplesize);
            sampledata = new int[samplesize];
            for(int i=0; i < samplesize; i++){
                sampledata[i] = sampledata_aux.get(i);
            }  
            
        }else{
            // Reuse path: the stored layout fixes the sample size.
            samplesize = sampleproj.length;
        }
        
        int k = sampledata.length;
            
        //compute the kernel
        Matrix K = new Matrix(k, k);
        // Km first collects the row sums of the sample kernel and sum_K their total; both feed the
        // centering below and are reused for every out-of-sample row.
        double Km[]  = new double[k];
        double sum_K = 0;

        for(int i=0;i < k; i++){                        
            for(int j=0; j < k; j++){                
                    double ker = dmat.getDistance(sampledata[i], sampledata[j]);
                    K.set(i, j, ker);
                    Km[i] = Km[i]+ker;
            }
            sum_K = sum_K+Km[i];
        }
        
        //center the kernel matrix
        for(int i=0;i < k; i++){
            // Km[i] becomes mean of K minus mean of row i, the constant part of centering a new
            // kernel column; e.g. k=2 with K=[[1,0.5],[0.5,1]] gives row sums 1.5 and total 3, so
            // Km[i] = 3/4 − 1.5/2 = 0.
            Km[i] = (sum_K/(k*k))-(Km[i]/k);            
        }
        Matrix Ik = new Matrix(k,k, 1.0/k);
        // Double centering K − 1K − K1 + 1K1, with 1 the k×k matrix filled with 1/k, gives the
        // Gram matrix of the sample after subtracting its feature-space mean.
        K = K.minus(Ik.times(K)).minus(K.times(Ik)).plus(Ik.times(K).times(Ik));
        
        //fixing the symmetric property
        for(int i=0;i < k; i++){                        
            for(int j=i+1; j < k; j++){                
                // Jama's eig uses its symmetric solver only when the matrix is exactly symmetric,
                // so copying the upper triangle down keeps round-off from the products above from
                // sending it to the general decomposition.
                K.set(j, i, K.get(i, j));                    
            }
        }                                                        
                                                
        // The layout is computed once, from the centered kernel; centering leaves K_ii − 2K_ij +
        // K_jj unchanged, so the distances match those of the raw kernel.
        if(sampleproj == null){
            //select the projection on the sample data
            sampleproj = getSampleProjection(K).toMatrix();
            samplesize = sampleproj.length;
        }

        //Obtain the eigenvalues and eigenvectors of the centered kernel matrix
        EigenvalueDecomposition eigec = K.eig();
        
        Matrix eignvect = eigec.getV();
        double[] eignval = eigec.getRealEigenvalues();                
               
        //normilize eigenvector
        for(int j=0;j<k;j++){
            // Each eigenvector column is rescaled to unit length so the 1/sqrt(eigenvalue) scaling
            // below yields consistent coefficients.
            double norm = 0;
            for(int i=0;i<k;i++){
                norm = norm+((eignvect.get(i, j))*(eignvect.get(i, j)));
            }
            norm = Math.sqrt(norm);
            for(int i=0;i<k;i++){
                 eignvect.set(i, j, ((eignvect.get(i, j))/norm));
            }
        }

        //Order eignvalues
        ArrayList<Pair> ordevals = new ArrayList<Pair>();
        for(int i=0;i<k;i++){
            ordevals.add(new Pair(i, eignval[i]));
        }
        // Pair sorts by descending value, so ordevals starts at the largest eigenvalue.
        Collections.sort(ordevals);

        //compute the number of dimensions
        int p=0;
        // Because the list is descending, p counts the leading eigenvalues above EPSILON and stops
        // at the first that is not, so near-zero and negative ones are dropped and never divided
        // by below.
        for(int i=0;i<k;i++){
            int index = ordevals.get(i).index;
            if(eignval[index] > EPSILON){
                p++;
            }else{
                break;
            }
        }
        
        //scale the eigenvectors by the inverse square root of their eigenvalues
        Matrix Alpha = new Matrix(k, p);
        for(int j=0;j < p;j++){
            int index = ordevals.get(j).index;
            for(int i=0;i<k;i++){
                // Column j of Alpha is the j-th largest eigenvector divided by the square root of
                // its eigenvalue.
                double val = (eignvect.get(i, index)) / (Math.sqrt(eignval[index]));
                Alpha.set(i, j, val);
            }
        }

        Matrix D1 = new Matrix(p, p);
        for(int i=0;i < p;i++){
            int index = ordevals.get(i).index;
            // D1 is diagonal with k/λ for each kept eigenvalue λ.
            D1.set(i, i, (k)/eignval[index]);
        }

        Matrix Y = new Matrix(2, k);
        double mean_x = 0, mean_y = 0;
        // Y holds the sample layout as columns, column i for sampledata[i].
        for(int i=0; i < sampleproj.length; i++){
            Y.set(0, i, sampleproj[i][0]);
            Y.set(1, i, sampleproj[i][1]);            
            mean_x = mean_x + sampleproj[i][0];
            mean_y = mean_y + sampleproj[i][1];
        }        

        // Both coordinates are centered to zero mean over the sample.
        mean_x = mean_x/k;
        mean_y = mean_y/k;
        for(int i=0;i < Y.getColumnDimension();i++){
            Y.set(0, i,Y.get(0, i)-mean_x);
            Y.set(1, i,Y.get(1, i)-mean_y);
        }
        
        //Compute the matrix T
        double T[][] = ((Y.times(K).times(Alpha).times(D1).times(Alpha.transpose())).times(1.0/k)).getArray();
        
        // T, built on the line above, equals Y K Alpha D1 Alphaᵀ / k; since K V = V Λ on the kept
        // pairs this reduces to Y V Λ⁻¹ Vᵀ, Y times the pseudo-inverse of K over the p kept
        // eigenvectors, so a sample point's own centered column maps to its layout position
        // projected onto that subspace. proj_aux gets one two-float row per element.
        float[][] proj_aux = new float[dmat.getElementCount()][];
        for(int i=0;i < proj_aux.length;i++){
            proj_aux[i] = new float[2];
        }

        if(solvertype == SolverType.PARALLEL){
            // Ranges are inclusive: with 100 elements and 10 threads, 40 partitions and step 2
            // give [0,2], [3,4], … [79,80]; with fewer than 40 elements step is 0, so only [0,0]
            // is non-empty and later ranges have begin greater than end, which call skips.
            int nrpartitions = nrthreads*4;
            int step = proj_aux.length/nrpartitions;
            int begin, end;
            begin = end = 0;
            
            ArrayList <ParallelSolver> threads = new ArrayList<ParallelSolver>();
            for(int i=0; i < nrpartitions; i++){
                end = end+step;
                end = (end > proj_aux.length-1)?proj_aux.length-1:end;

                //create the thread
                ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T, Km, begin, end);
                threads.add(ps);

                begin = end+1;
            }
            // Whatever the fixed partitions did not reach, e.g. [81,99] above, goes to one extra
            // task.
            if(end < proj_aux.length-1){
                ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T,Km, end+1, proj_aux.length-1);
                threads.add(ps);
            }
            
            ExecutorService executor = Executors.newFixedThreadPool(nrthreads);
            try {
                // invokeAll blocks until every task has finished; tasks write disjoint rows of
                // proj_aux, so they need no locking.
                executor.invokeAll(threads);
            } catch (InterruptedException ex) {
                Logger.getLogger(KERsDistanceProjection.class.getName()).log(Level.SEVERE, null, ex);
                // Restores the interrupt flag before reporting the interruption as an
                // InterruptedIOException.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            } finally {
                executor.shutdown();
            }
        }else{
            try {
                // Sequential mode runs one solver over every element in the calling thread and
                // wraps any failure in an IOException.
                ParallelSolver ps = new ParallelSolver(proj_aux, dmat, T, Km, 0, dmat.getElementCount()-1);
                ps.call();
            } catch (Exception ex) {
                Logger.getLogger(KERsDistanceProjection.class.getName()).log(Level.SEVERE, null, ex);
                throw new IOException(ex);
            }
        }

        long finish = System.currentTimeMillis();
        // Logs the elapsed seconds for the whole call, including sampling and the sample layout.
        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Kers Multidimentional Projection (Kers) time: {0}s", ((float) (finish-start))/1000f);

        // build the projection
        DenseMatrix projection = new DenseMatrix();
        
        ArrayList<String> attributes = new ArrayList<String>();
        attributes.add("x");
        attributes.add("y");
        projection.setAttributes(attributes);
        
        // Row i keeps the id and class value of element i; labels are attached only when the
        // matrix has any.
        float[] cdata = dmat.getClassData();
        ArrayList<Integer> ids = dmat.getIds();
        ArrayList<String> labels = dmat.getLabels();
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
     * Draws random indices until size are accepted, rejecting repeats and any candidate whose
     * squared feature-space distance K(c,c) − 2K(c,j) + K(j,j) to an accepted index j is below
     * EPSILON; it returns only once size indices are accepted, and they come back in HashSet
     * iteration order, not draw order.
     */
    private ArrayList<Integer> getSampleData(DistanceMatrix dmat, int size) throws IOException {
          
        //select the sample matrix
        int dim = dmat.getElementCount();
        
        ArrayList<Integer> landmarks = new ArrayList<Integer>();                
        HashSet<Integer> sample = new HashSet<Integer>();                
        // Seeded from the clock, so each run can pick a different sample.
        Random random = new Random( System.currentTimeMillis() );                        
        while(sample.size() < size){
            // nextFloat is in [0,1), so index falls in [0, dim).
            int index = (int) (random.nextFloat()*dim);
            if(index < dmat.getElementCount() && !sample.contains(index)){  
                boolean add = true;                
                for(Iterator<Integer> iterator = sample.iterator(); iterator.hasNext();) {
                    int j = iterator.next();
                    float dist = dmat.getDistance(index, index) - 2 * dmat.getDistance(index, j) + dmat.getDistance(j, j);
                    // A candidate is rejected if its squared feature-space distance to any already
                    // chosen index is below EPSILON.
                    if(dist < EPSILON){
                        add = false;                         
                    }
                }
                
                if(add){
                    sample.add(index);
                }
            }
        }
        
        for(Iterator<Integer> iterator = sample.iterator(); iterator.hasNext();) {
            int index = iterator.next();        
            landmarks.add(index);
        }
                    
        return landmarks;
    }

    /**
     * Turns the centered sample kernel into a distance matrix and lays it out in 2D with IDMAP
     * from a FastMap start.
     */
    private AbstractMatrix getSampleProjection(Matrix K) throws IOException {
    
        DistanceMatrix dmat = new DistanceMatrix(K.getRowDimension());
        for(int i=0; i < dmat.getElementCount(); i++){
            for(int j=0; j < dmat.getElementCount(); j++){
                // K_ii - 2K_ij + K_jj is the squared feature-space distance; its square root is
                // stored.
                double val = Math.sqrt(K.get(i, i)-2*K.get(i, j)+K.get(j, j));
                dmat.setDistance(i, j, (float) val);
            }
        }

        IDMAPProjection idmap = new IDMAPProjection(); 
        // Fraction delta 8 and 50 iterations fix the force-scheme refinement of the sample layout.
        idmap.setFractionDelta(8.0f);
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
        idmap.setNumberIterations(50);
        
        return idmap.project(dmat);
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
     * Projects the inclusive element range [begin, end] into proj_aux using the shared T and Km.
     */
    class ParallelSolver implements Callable<Integer>{
        
        private DistanceMatrix dmat;
        private double[][] T;
        private double[] Km;
        private float[][] proj_aux;
        
        private int begin,end;

        public ParallelSolver(float[][] proj_aux, DistanceMatrix dmat, double[][] T, double[] Km, int begin, int end) {

            this.proj_aux = proj_aux;
            this.dmat = dmat;
            this.T = T;
            this.Km = Km;

            this.begin = begin;
            this.end = end;
        }            
        
        @Override
        public Integer call() throws Exception {
            // Reads samplesize and sampledata of the enclosing instance; project sets both before
            // any task is created.
            int k = samplesize;
            for(int i=begin; i <= end; i++){
                double[] Kx  = new double[k];
                double sum_kx = 0;
                for(int j=0; j < k; j++){                        
                    // Kx[j] is the kernel between element i and sample j.
                    double val = dmat.getDistance(i,sampledata[j]);
                    sum_kx += val;
                    Kx[j] = val;
                }

                for(int j=0; j<k; j++){
                    // Centers the new column against the sample: subtract its own mean and add
                    // Km[j] (overall mean minus row-j mean), matching the double centering applied
                    // to K.
                    Kx[j] = (Kx[j]-(sum_kx/k))+Km[j];
                }

                //compute the projection
                double x = 0, y = 0;
                for(int j=0; j<k; j++){
                    // Each coordinate is a row of T dotted with the centered column; the sample
                    // means removed from Y are not added back, so sample points land around the
                    // origin.
                    x += T[0][j]*Kx[j];
                    y += T[1][j]*Kx[j];
                }
                proj_aux[i][0] = (float) x;
                proj_aux[i][1] = (float) y;                    
            }
            return 0;
        }
        
    }

}
