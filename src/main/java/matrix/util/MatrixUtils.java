/*
 * Computes the smallest and largest value of each column over all rows of a matrix.
 */
package matrix.util;

import java.util.ArrayList;

import matrix.AbstractMatrix;

public class MatrixUtils {

    /**
     * Index 0 holds the per-column minima, index 1 the maxima.
     */
    public static ArrayList<ArrayList<Float>> getMinMax(AbstractMatrix matrix) {
        ArrayList<Float> min = new ArrayList<>();
        ArrayList<Float> max = new ArrayList<>();
        // The column count comes from getDimensions, so an empty matrix yields two empty lists.
        for (int j = 0; j < matrix.getDimensions(); j++) {
            // Starting at the infinities lets the first row set both bounds; a column holding 3, 7
            // and 5 ends with min 3 and max 7.
            min.add(Float.POSITIVE_INFINITY);
            max.add(Float.NEGATIVE_INFINITY);
        }
        for (int i = 0; i < matrix.getRowCount(); i++) {
            float[] values = matrix.getRow(i).getValues();
            for (int j = 0; j < min.size(); j++) {
                min.set(j, Math.min(min.get(j), values[j]));
                max.set(j, Math.max(max.get(j), values[j]));
            }
        }
        ArrayList<ArrayList<Float>> minmax = new ArrayList<>();
        minmax.add(min);
        minmax.add(max);
        return minmax;
    }
}
