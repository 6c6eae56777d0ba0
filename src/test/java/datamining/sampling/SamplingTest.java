/*
 * Checks both sample types on fifteen rows in three well-separated clusters. Medoid clustering
 * must pick exactly each cluster's centre. Random sampling must return distinct rows that differ
 * between draws.
 */
package datamining.sampling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import distance.dissimilarity.Euclidean;
import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import org.junit.jupiter.api.Test;

class SamplingTest {

    // three clusters of five rows; the centre of each is its third row (ids 102, 107, 112)
    private static AbstractMatrix clusters() {
        // The offsets form a plus shape around each centre. The third offset is zero, so row 2 of
        // each cluster is its centre. The centre's distances to the other four sum to 4, while an
        // arm's sum to 1 + 2 + 2·sqrt 2, about 5.83, which makes the centre the medoid.
        float[][] offsets = {{1, 0}, {0, 1}, {0, 0}, {-1, 0}, {0, -1}};
        float[][] centres = {{0, 0}, {20, 0}, {0, 20}};
        AbstractMatrix matrix = new DenseMatrix();
        matrix.setAttributes(new ArrayList<>(List.of("x", "y")));
        for (int c = 0; c < 3; c++) {
            for (float[] o : offsets) {
                int id = 100 + matrix.getRowCount();
                float[] v = {centres[c][0] + o[0], centres[c][1] + o[1]};
                matrix.addRow(new DenseVector(v, id, c), "r" + id);
            }
        }
        return matrix;
    }

    /**
     * Every sampled row must be a distinct row of matrix, found by its id, and must carry that
     * row's label and class. The ids are returned for further checks.
     */
    private static Set<Integer> checkRows(AbstractMatrix matrix, AbstractMatrix sample, int size) {
        assertEquals(DenseMatrix.class, sample.getClass());
        assertEquals(size, sample.getRowCount());
        assertEquals(matrix.getAttributes(), sample.getAttributes());
        Set<Integer> ids = new HashSet<>(sample.getIds());
        assertEquals(size, ids.size());
        for (int i = 0; i < size; i++) {
            int index = matrix.getIds().indexOf(sample.getRow(i).getId());
            assertEquals(matrix.getLabel(index), sample.getLabel(i));
            assertEquals(matrix.getRow(index).getKlass(), sample.getRow(i).getKlass());
        }
        return ids;
    }

    @Test
    void clusteringMedoidTakesTheCentreOfEachCluster() throws Exception {
        AbstractMatrix matrix = clusters();
        AbstractMatrix sample = new Sampling(Sampling.SampleType.CLUSTERING_MEDOID, 3).execute(matrix, new Euclidean());
        assertEquals(Set.of(102, 107, 112), checkRows(matrix, sample, 3));
    }

    @Test
    void randomTakesDistinctRowsAtRandom() throws Exception {
        AbstractMatrix matrix = clusters();
        Set<Integer> taken = new HashSet<>();
        for (int k = 0; k < 20; k++) {
            taken.addAll(checkRows(matrix, new Sampling(Sampling.SampleType.RANDOM, 5).execute(matrix, new Euclidean()), 5));
        }
        // Twenty draws of 5 from 15 rows; more than 5 distinct ids in total shows that the draws
        // differ.
        assertTrue(taken.size() > 5, "the same rows every time: " + taken);
    }
}
