package lamp.technique.kers.fast;

import datamining.normalization.NormalizationComp;
import datamining.normalization.NormalizationFactory;
import datamining.sampling.Sampling;

import distance.dissimilarity.Euclidean;
import distance.dissimilarity.GaussianKernelDistance;

import java.io.IOException;
import java.util.ArrayList;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

import projection.technique.idmap.IDMAPProjection;
import projection.util.ProjectionUtil;

/**
 * Runs the FastKERs pipeline on each listed data set in turn, printing the file name as a header
 * before each run.
 */
public class TestStress {

    public static void main(String[] args) throws IOException {
        //Read files
        String dir = "/home/jdoe/Dropbox/dados/";

        ArrayList<String> files = new ArrayList<>();
        files.add(dir + "wdbc-std.data");
        files.add(dir + "segmentation-normcols.data");
        files.add(dir + "winequality-red-std.data");
        files.add(dir + "winequality-white-std.data");
        files.add(dir + "us-counties-normcols.data");
        files.add(dir + "diabetes-normcols.data");

        ProjectionUtil.log(true, false);

        for (int i = 0; i < files.size(); i++) {
            System.out.println("##########################################");
            System.out.println(files.get(i));
            System.out.println("##########################################");

            //objects in the high-dimensional space
            AbstractMatrix matrix;
            // Each pass reloads the matrix, so no state carries over from the previous data set.
            matrix = MatrixFactory.getInstance(files.get(i));

            //normalize the data set
            NormalizationComp norm = new NormalizationComp();
            norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
            norm.input(matrix);
            norm.execute();
            // From here on, matrix is the normalized copy; sampling and projection must use it so
            // sample rows match rows of the projected set.
            matrix = norm.output();

            //sampling the initial data
            Sampling sampling = new Sampling(Sampling.SampleType.CLUSTERING_MEDOID, (int) Math.sqrt(matrix.getRowCount()));
            // The sample size is floor(sqrt(n)); a 2310-row set gives 48 control points.
            AbstractMatrix sampledata = sampling.execute(matrix, new Euclidean());

            //dissimilarity used in the high-dimensional space
            GaussianKernelDistance diss = new GaussianKernelDistance();
            // The kernel width comes from the variance of the sample only, so it changes with the
            // sample drawn.
            double variance = diss.variance(sampledata);
            System.out.println("variance: " + variance);
            // The width is 100 times the variance, much wider than the other tests use.
            diss.setParameters(100 * variance);

            //projection of the sample data in the resulting 2D projection
            IDMAPProjection idmap = new IDMAPProjection();
            idmap.setFractionDelta(8.0f);       //determine the fraction (delta) of the total data size that will be moved
            idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);    //specify the initialization option
            idmap.setNumberIterations(100);     //set the number of iterations to run the ID-MAP projection
            AbstractMatrix sampleproj = idmap.project(sampledata, diss);

            //run kers
            FastKERsProjection fast = new FastKERsProjection();
            fast.setSampleMatrix(sampledata);
            fast.setSampleProjection(sampleproj);
            // The result is neither shown nor saved; each pass only runs the projection.
            fast.project(matrix, diss);

        }

    }
}
