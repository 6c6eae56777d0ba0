package projection.technique.pca;

import java.io.IOException;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

import projection.technique.Projection;
import projection.util.ProjectionUtil;

/**
 * Principal Component Analysis: centres the columns and projects the rows onto the two leading
 * principal axes. It needs the rows themselves, so it cannot work from a distance matrix.
 */
public class PCAProjection implements Projection {

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        int n = matrix.getRowCount();
        int d = matrix.getDimensions();
        Matrix x = new Matrix(n, d);
        for (int j = 0; j < d; j++) {
            double mean = 0;
            for (int i = 0; i < n; i++) {
                mean += matrix.getRow(i).getValue(j);
            }
            mean /= n;
            for (int i = 0; i < n; i++) {
                x.set(i, j, matrix.getRow(i).getValue(j) - mean);
            }
        }

        // The scores are the left singular vectors times the singular values; Jama's SVD wants
        // no fewer rows than columns, so a wide matrix is decomposed transposed.
        boolean tall = n >= d;
        SingularValueDecomposition svd = (tall ? x : x.transpose()).svd();
        Matrix left = tall ? svd.getU() : svd.getV();
        double[] s = svd.getSingularValues();

        float[][] proj = new float[n][];
        for (int i = 0; i < n; i++) {
            proj[i] = new float[]{(float) (left.get(i, 0) * s[0]), (float) (left.get(i, 1) * s[1])};
        }
        return ProjectionUtil.toProjection(proj, matrix.getIds(), matrix.getClassData(), matrix.getLabels());
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("PCA needs the points, not their distances.");
    }
}
