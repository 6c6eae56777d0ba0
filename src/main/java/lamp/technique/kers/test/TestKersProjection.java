package lamp.technique.kers.test;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import datamining.sampling.Sampling;

import distance.dissimilarity.Euclidean;
import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;

import lamp.technique.kers.KERsProjection;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.model.ProjectionModelComp;
import projection.model.ProjectionModelComp.InstanceType;
import projection.technique.idmap.IDMAPProjection;
import projection.view.ProjectionFrameComp;

/**
 * Runs the whole pipeline on one data set: normalize, sample medoids, lay out the sample with
 * ID-MAP, extend it to every row with KERs, then display.
 */
public class TestKersProjection {
    
    public static void main(String[] args) throws IOException {
        //Read files
        String dir = "D:/Meus Documentos/Dropbox/dados/"; 
        
        //objects in the high-dimensional space
        AbstractMatrix matrix;
        matrix = MatrixFactory.getInstance(dir+"iris-std.data");
        
        //normalize the data set
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(matrix);
        norm.execute();
        matrix = norm.output();
        
        //sampling the initial data
        Sampling sampling = new Sampling(Sampling.SampleType.CLUSTERING_MEDOID, (int)Math.sqrt(matrix.getRowCount()));
        // The sample size is floor(sqrt(n)); a 150-row set gives 12 control points.
        AbstractMatrix sampledata = sampling.execute(matrix, new Euclidean());
        
        //dissimilarity used in the high-dimensional space
        GaussianKernelDistance diss = new GaussianKernelDistance();
        // The variance is taken over the sample only, not the full matrix.
        double variance = diss.variance(sampledata);
        System.out.println("variance: "+variance);
        // The Gaussian width is twice the variance, the narrowest kernel among these tests.
        diss.setParameters(2*variance);
        
        //projection of the sample data in the resulting 2D projection
        IDMAPProjection idmap = new IDMAPProjection();        
        idmap.setFractionDelta(8.0f);       //determine the fraction (delta) of the total data size that will be moved
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);    //specify the initialization option
        idmap.setNumberIterations(100);     //set the number of iterations to run the ID-MAP projection
        // The sample is laid out with the same Gaussian dissimilarity KERs uses next, so both
        // stages share one metric.
        AbstractMatrix sampleproj = idmap.project(sampledata, diss);            
        
        //kers
        KERsProjection kers = new KERsProjection();
        kers.setSampleMatrix(sampledata);
        // Both setters must be called before project; together they pair each sample row with its
        // 2D position.
        kers.setSampleProjection(sampleproj);
        
        // The full normalized matrix is projected, not only the sample.
        AbstractMatrix projection = kers.project(matrix, diss);
        
        show("Projection", InstanceType.POINT_INSTANCE, projection);
    }
    
    private static void show(String title, InstanceType type, AbstractMatrix projection) throws IOException {
        ProjectionModelComp model = new ProjectionModelComp();
        model.setInstanceType(type);
        model.input(projection);
        model.execute();
        
        ProjectionFrameComp frame = new ProjectionFrameComp();
        frame.setTitle(title);
        frame.input(model.output());
        frame.execute();
    }
}
