/*
 * Projects each listed data set with KERsProjection, letting the projection pick its own control
 * points. Each file is loaded and column-normalized, and the Gaussian kernel parameter is set to
 * ten times the variance of the whole normalized matrix. The result is shown in a window titled
 * with the file path. No sample matrix or sample layout is supplied; only the sampling type is
 * set.
 */
package lamp.technique.kers.test;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import datamining.sampling.Sampling;

import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;
import java.util.ArrayList;

import lamp.technique.kers.KERsProjection;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.model.ProjectionModelComp;
import projection.model.ProjectionModelComp.InstanceType;
import projection.util.ProjectionUtil;
import projection.view.ProjectionFrameComp;

public class TestControlPointsProjection {

    public static void main(String[] args) throws IOException {
        String dir = "C:/Users/jdoe/Dropbox/dados/";

        ArrayList<String> files = new ArrayList<>();
        files.add(dir + "segmentation-normcols.data");

        // Turned on once before the loop, so it applies to every file processed.
        ProjectionUtil.log(true, false);

        for (int i = 0; i < files.size(); i++) {
            System.out.println("##########################################");
            System.out.println(files.get(i));
            System.out.println("##########################################");

            AbstractMatrix matrix;
            matrix = MatrixFactory.getInstance(files.get(i));

            //normalize the data set
            NormalizationComp norm = new NormalizationComp();
            norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
            norm.input(matrix);
            norm.execute();
            matrix = norm.output();

            //dissimilarity used in the high-dimensional space
            GaussianKernelDistance diss = new GaussianKernelDistance();
            // Variance is computed over every row here, unlike the tests that derive it from a
            // drawn sample.
            double variance = diss.variance(matrix);
            diss.setParameters(10 * variance);

            //projection of the data set in the resulting 2D projection
            KERsProjection kers = new KERsProjection();
            // Only the sampling strategy is configured; the sample and its 2D layout are produced
            // inside project.
            kers.setSampleType(Sampling.SampleType.CLUSTERING_MEDOID);
            AbstractMatrix project = kers.project(matrix, diss);

            // Titling by file path keeps the windows apart when several files are listed.
            show(files.get(i), InstanceType.POINT_INSTANCE, project);
            
        }
    }

    /**
     * Builds a point-instance model from the projection and executes it before passing its output
     * to the frame that displays it.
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
