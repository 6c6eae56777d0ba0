package projection.technique.mds;

import java.io.IOException;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

import projection.technique.Projection;
import projection.util.ProjectionUtil;

/**
 * Classical (Torgerson) multidimensional scaling: double-centres the squared distances and lays
 * the elements out on the two leading eigenvectors, scaled by the square roots of their
 * eigenvalues.
 */
public class ClassicalMDSProjection implements Projection {

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        return project(new DistanceMatrix(matrix, diss));
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        int n = dmat.getElementCount();
        double[] rowmean = new double[n];
        double total = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                double d = dmat.getDistance(i, j);
                rowmean[i] += d * d / n;
            }
            total += rowmean[i] / n;
        }

        // B = -1/2 J D^2 J, filled from one value per pair so that Jama sees it as symmetric
        Matrix b = new Matrix(n, n);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j <= i; j++) {
                double d = dmat.getDistance(i, j);
                double value = -0.5 * (d * d - rowmean[i] - rowmean[j] + total);
                b.set(i, j, value);
                b.set(j, i, value);
            }
        }

        // for a symmetric matrix Jama gives the eigenvalues in ascending order
        EigenvalueDecomposition eig = b.eig();
        double[] values = eig.getRealEigenvalues();
        Matrix vectors = eig.getV();
        double sx = Math.sqrt(Math.max(values[n - 1], 0));
        double sy = Math.sqrt(Math.max(values[n - 2], 0));

        float[][] proj = new float[n][];
        for (int i = 0; i < n; i++) {
            proj[i] = new float[]{(float) (vectors.get(i, n - 1) * sx), (float) (vectors.get(i, n - 2) * sy)};
        }
        return ProjectionUtil.toProjection(proj, dmat.getIds(), dmat.getClassData(), dmat.getLabels());
    }
}
