/*
 * Rescales every column of the input matrix by that column's minimum and maximum into a new
 * matrix. input() must be called before execute(), which builds the result that output() then
 * returns; output() is null until execute has run.
 */
package datamining.normalization;

import java.io.IOException;
import java.util.ArrayList;

import matrix.AbstractMatrix;
import matrix.AbstractVector;
import matrix.MatrixFactory;
import matrix.dense.DenseVector;
import matrix.util.MatrixUtils;

/**
 * Normalizes a matrix into a new one of the same class, keeping the rows' ids, labels and classes:
 * NORMALIZE_COLUMNS scales each column to [0,1], a constant column to 0.
 */
public class NormalizationComp {

    private NormalizationFactory.NormalizationType normalizationtype;
    private AbstractMatrix input;
    private AbstractMatrix output;

    public void execute() throws IOException {
        // Row 0 of the result is read as each column's minimum and row 1 as its maximum, indexed
        // by column.
        ArrayList<ArrayList<Float>> minmax = MatrixUtils.getMinMax(input);
        // The output is a fresh instance of the input's own matrix class, so each execute replaces
        // any earlier output.
        output = MatrixFactory.getInstance(input.getClass());
        output.setAttributes(new ArrayList<>(input.getAttributes()));
        for (int i = 0; i < input.getRowCount(); i++) {
            AbstractVector row = input.getRow(i);
            float[] values = row.toArray();
            for (int j = 0; j < values.length; j++) {
                float min = minmax.get(0).get(j);
                float range = minmax.get(1).get(j) - min;
                // For example, with min 2 and max 6, the value 5 becomes (5-2)/4 = 0.75; a column
                // with zero range maps every value to 0.
                values[j] = range > 0 ? (values[j] - min) / range : 0;
            }
            // The new row keeps the source row's id and class, and the input's label at the same
            // index.
            output.addRow(new DenseVector(values, row.getId(), row.getKlass()), input.getLabel(i));
        }
    }

    public void setNormalizationType(NormalizationFactory.NormalizationType normalizationtype) {
        this.normalizationtype = normalizationtype;
    }

    public void input(AbstractMatrix input) {
        this.input = input;
    }

    public AbstractMatrix output() {
        return output;
    }
}
