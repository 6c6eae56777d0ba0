/*
 * Checks that column normalization maps each column of a three-row matrix onto 0 to 1. The result
 * must be a new DenseMatrix, the input values must stay untouched, and ids, labels, class data and
 * attributes must carry over.
 */
package datamining.normalization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import org.junit.jupiter.api.Test;

class NormalizationCompTest {

    @Test
    void scalesEachColumnToUnitRangeInANewMatrix() throws Exception {
        // Column a (2, 4, 6) should become 0, 0.5, 1 and column c (-1, 3, 1) should become 0, 1,
        // 0.5. Column b is constant, so its zero range is expected to give 0 in every row.
        float[][] values = {{2, 5, -1}, {4, 5, 3}, {6, 5, 1}};
        AbstractMatrix matrix = new DenseMatrix();
        matrix.setAttributes(new ArrayList<>(List.of("a", "b", "c")));
        for (int i = 0; i < values.length; i++) {
            // The rows get copies of the arrays, so that values can later show the input matrix
            // was not changed.
            matrix.addRow(new DenseVector(values[i].clone(), 10 + i, i % 2), "r" + i);
        }

        NormalizationComp norm = new NormalizationComp();
        norm.setNormalizationType(NormalizationFactory.NormalizationType.NORMALIZE_COLUMNS);
        norm.input(matrix);
        norm.execute();
        AbstractMatrix output = norm.output();

        float[][] expected = {{0, 0, 0}, {0.5f, 0, 1}, {1, 0, 0.5f}};
        assertEquals(DenseMatrix.class, output.getClass());
        for (int i = 0; i < values.length; i++) {
            assertArrayEquals(expected[i], output.getRow(i).getValues(), 1e-6f);
            assertArrayEquals(values[i], matrix.getRow(i).getValues());
        }
        assertEquals(matrix.getIds(), output.getIds());
        assertEquals(matrix.getLabels(), output.getLabels());
        assertArrayEquals(matrix.getClassData(), output.getClassData());
        assertEquals(matrix.getAttributes(), output.getAttributes());
    }
}
