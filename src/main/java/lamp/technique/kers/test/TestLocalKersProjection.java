/*
 * Compares the local and global KERs projections on the same normalized data and kernel. The
 * matrix is column-normalized, and the Gaussian kernel parameter is set to twelve times the
 * variance of the full matrix. KERsLocalProjection and KERsProjection are each configured with
 * clustering-medoid sampling and project the whole matrix. The only inputs they share are matrix
 * and diss, and each result opens in its own window.
 */
package lamp.technique.kers.test;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import datamining.sampling.Sampling;

import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;

import lamp.technique.kers.KERsLocalProjection;
import lamp.technique.kers.KERsProjection;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.model.ProjectionModelComp;
import projection.model.ProjectionModelComp.InstanceType;
import projection.view.ProjectionFrameComp;

public class TestLocalKersProjection {

    public static void main(String[] args) throws IOException {
        //Read file
        String dir = "/home/jdoe/Dropbox/dados/";

        //object in the high-dimensional space
        AbstractMatrix matrix;
        matrix = MatrixFactory.getInstance(dir + "segmentation-normcols.data");

        //normalize the data set
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(matrix);
        norm.execute();
        matrix = norm.output();

        //dissimilarity used in the high-dimensional space
        GaussianKernelDistance diss = new GaussianKernelDistance();
        // Variance is measured over the full normalized matrix because no sample exists yet.
        double variance = diss.variance(matrix);
        System.out.println("variance: " + variance);
        diss.setParameters(12*variance);
        
        //kers
        KERsLocalProjection kers1 = new KERsLocalProjection();
        // Sampling type and neighborhood share are set before project, which builds the sample
        // internally.
        kers1.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);
        kers1.setPercentageNeighborhood(1.0f);
        AbstractMatrix projection1 = kers1.project(matrix, diss);

        show("Local Projection", InstanceType.POINT_INSTANCE, projection1);

        //kers
        KERsProjection kers2 = new KERsProjection();
        kers2.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);
        AbstractMatrix projection2 = kers2.project(matrix, diss);
        
        show("Projection", InstanceType.POINT_INSTANCE, projection2);
    }

    /**
     * Executes the point-instance model first, then hands its output to a titled frame for
     * display.
     */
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
