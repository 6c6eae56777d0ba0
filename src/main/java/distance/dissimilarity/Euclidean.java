/*
 * Computes the Euclidean distance, summed in double over v1's length; v2 must have at least that
 * many values.
 */
package distance.dissimilarity;

import matrix.AbstractVector;

public class Euclidean extends AbstractDissimilarity {

    @Override
    public float calculate(AbstractVector v1, AbstractVector v2) {
        float[] a = v1.getValues();
        float[] b = v2.getValues();
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            double diff = a[i] - b[i];
            sum += diff * diff;
        }
        return (float) Math.sqrt(sum);
    }
}
