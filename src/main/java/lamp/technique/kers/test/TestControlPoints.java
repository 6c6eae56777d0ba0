/*
 * Projects one data set twice from the same inputs so the two KERs variants can be compared side
 * by side. The matrix is column-normalized, a random sample of about √n rows is drawn, and the
 * Gaussian kernel is tuned from that sample's variance. IDMAP lays out the sample in 2D.
 * KERsProjection and FastKERsProjection then each receive the same sample, sample layout and
 * kernel, and each result opens in its own window. The test helper prints sample positions beside
 * the rows of a projection with matching ids.
 */
package lamp.technique.kers.test;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import datamining.sampling.Sampling;

import distance.dissimilarity.Euclidean;
import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;

import lamp.technique.kers.KERsProjection;
import lamp.technique.kers.fast.FastKERsProjection;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;

import projection.model.ProjectionModelComp;
import projection.model.ProjectionModelComp.InstanceType;
import projection.technique.idmap.IDMAPProjection;
import projection.view.ProjectionFrameComp;

public class TestControlPoints {

    public static void main(String[] args) throws IOException {
        String dir = "C:/Users/jdoe/Dropbox/dados/";
        AbstractMatrix matrix;
        matrix = MatrixFactory.getInstance(dir + "segmentation-normcols.data");

        //normalize the data set
        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(matrix);
        norm.execute();
        matrix = norm.output();

        //sampling the initial data
        Sampling sampling = new Sampling(Sampling.SampleType.RANDOM, (int) Math.sqrt(matrix.getRowCount()));
        // Sample size is the truncated square root of the row count, e.g. 2310 rows give (int)
        // 48.06 = 48 rows.
        AbstractMatrix sampledata = sampling.execute(matrix, new Euclidean());

        //dissimilarity used in the high-dimensional space
        GaussianKernelDistance diss = new GaussianKernelDistance();
        // Variance is taken over the sample only, not the full matrix, so the kernel width depends
        // on which rows were drawn.
        double variance = diss.variance(sampledata);
        System.out.println("variance: " + variance);
        // Both projections below share this one diss object, so any difference between them comes
        // from the method and not from the kernel width.
        diss.setParameters(10 * variance);

        //projection of the sample data in the resulting 2D projection
        IDMAPProjection idmap = new IDMAPProjection();
        idmap.setFractionDelta(8.0f);       //determine the fraction (delta) of the total data size that will be moved
        idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);    //specify the initialization option
        idmap.setNumberIterations(100);     //set the number of iterations to run the ID-MAP projection
        // These 2D sample positions are the fixed layout that both KERs runs extend to the full
        // matrix.
        AbstractMatrix sampleproj = idmap.project(sampledata, diss);

        //kers
        KERsProjection kers = new KERsProjection();
        kers.setSampleMatrix(sampledata);
        kers.setSampleMatrix(sampledata);
        kers.setSampleProjection(sampleproj);
        AbstractMatrix projection = kers.project(matrix, diss);

        // Configured exactly like kers above, so the two projections differ only in the projection
        // class.
        FastKERsProjection kersab = new FastKERsProjection();
        kersab.setSampleMatrix(sampledata);
        kersab.setSampleMatrix(sampledata);
        kersab.setSampleProjection(sampleproj);
        AbstractMatrix projectionab = kersab.project(matrix, diss);

        // Each call opens its own frame, so both layouts are visible at once.
        show("Projection", InstanceType.POINT_INSTANCE, projection);
        show("Absurdo", InstanceType.POINT_INSTANCE, projectionab);
    }

    /**
     * The model must be executed before its output is handed to the frame, which then displays the
     * points under the given title.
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

    /**
     * For each sample row, scans projection linearly for the row with the same id, giving rows ×
     * samples comparisons. It relies on each sample id being present in projection and prints only
     * the first two coordinates of each pair.
     */
    private static void test(AbstractMatrix projection, AbstractMatrix sampleproj) {
        for (int i = 0; i < sampleproj.getRowCount(); i++) {
            AbstractVector row1 = sampleproj.getRow(i);
            AbstractVector row2 = null;
            for (int j = 0; j < projection.getRowCount(); j++) {
                if (projection.getRow(j).getId() == row1.getId()) {
                    row2 = projection.getRow(j);
                    break;
                }
            }

            System.out.print("(" + row1.getValue(0) + "," + row1.getValue(1) + ")");
            System.out.println(" == (" + row2.getValue(0) + "," + row2.getValue(1) + ")");

        }
    }
}
