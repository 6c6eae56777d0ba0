/*
 * Supplies the Gaussian kernel to KernelDistance's feature-space distance, with width p set
 * through setParameters (default 1). Also computes the variance of a matrix's rows.
 */
package distance.dissimilarity;

import matrix.AbstractMatrix;

/**
 * The Gaussian kernel exp(-|a-b|^2 / (2p)).
 */
public class GaussianKernelDistance extends KernelDistance {

    private double parameter = 1.0;

    public void setParameters(double parameter) {
        this.parameter = parameter;
    }

    @Override
    public double kernel(float[] a, float[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            double diff = a[i] - b[i];
            sum += diff * diff;
        }
        // Since k(a,a) is 1, the distance becomes sqrt(2 - 2k(a,b)). For example, with p = 1 and
        // |a-b|^2 = 2, k = e^-1 ≈ 0.368 and the distance is ≈ 1.124.
        return Math.exp(-sum / (2 * parameter));
    }

    /**
     * The mean squared distance of the rows to their centroid.
     */
    public double variance(AbstractMatrix matrix) {
        float[][] rows = matrix.toMatrix();
        int dims = matrix.getDimensions();
        double[] centroid = new double[dims];
        for (float[] row : rows) {
            for (int j = 0; j < dims; j++) {
                // Adding each value already divided by the row count builds the mean in one pass.
                centroid[j] += row[j] / rows.length;
            }
        }
        double sum = 0;
        for (float[] row : rows) {
            for (int j = 0; j < dims; j++) {
                sum += (row[j] - centroid[j]) * (row[j] - centroid[j]);
            }
        }
        return sum / rows.length;
    }
}
