package datamining.sampling;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;

/**
 * Takes a sample of the rows of a matrix: rows drawn at random, or the medoids of a k-medoids
 * clustering (farthest-first seeds, then alternate assigning rows and taking each group's medoid).
 */
public class Sampling {

    public static enum SampleType {
        RANDOM, CLUSTERING_MEDOID
    }

    private SampleType sampletype;
    private int samplesize;
    private int nriterations = 10;

    public Sampling(SampleType sampletype, int samplesize) {
        this.sampletype = sampletype;
        this.samplesize = samplesize;
    }

    /**
     * Returns a matrix of the same class holding samplesize distinct rows of the input, with their
     * ids, labels and classes.
     */
    public AbstractMatrix execute(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        int[] indexes;
        if (sampletype == SampleType.CLUSTERING_MEDOID) {
            indexes = medoids(matrix, diss);
        } else {
            ArrayList<Integer> all = new ArrayList<>();
            for (int i = 0; i < matrix.getRowCount(); i++) {
                all.add(i);
            }
            Collections.shuffle(all);
            indexes = new int[samplesize];
            for (int i = 0; i < samplesize; i++) {
                indexes[i] = all.get(i);
            }
        }

        AbstractMatrix sampledata = MatrixFactory.getInstance(matrix.getClass());
        sampledata.setAttributes(new ArrayList<>(matrix.getAttributes()));
        for (int index : indexes) {
            sampledata.addRow(matrix.getRow(index), matrix.getLabel(index));
        }
        return sampledata;
    }

    private int[] medoids(AbstractMatrix matrix, AbstractDissimilarity diss) {
        int n = matrix.getRowCount();
        int[] medoids = new int[samplesize];

        //farthest-first seeds: each next seed is the row farthest from the seeds taken
        float[] mindist = new float[n];
        Arrays.fill(mindist, Float.POSITIVE_INFINITY);
        for (int c = 1; c < samplesize; c++) {
            int farthest = 0;
            for (int i = 0; i < n; i++) {
                mindist[i] = Math.min(mindist[i], diss.calculate(matrix.getRow(i), matrix.getRow(medoids[c - 1])));
                if (mindist[i] > mindist[farthest]) {
                    farthest = i;
                }
            }
            medoids[c] = farthest;
        }

        int[] cluster = new int[n];
        boolean changed = true;
        for (int it = 0; it < nriterations && changed; it++) {
            //each row joins its nearest medoid; a medoid stays in its own group
            for (int i = 0; i < n; i++) {
                float best = Float.POSITIVE_INFINITY;
                for (int c = 0; c < samplesize; c++) {
                    float dist = diss.calculate(matrix.getRow(i), matrix.getRow(medoids[c]));
                    if (dist < best) {
                        best = dist;
                        cluster[i] = c;
                    }
                }
            }
            ArrayList<ArrayList<Integer>> groups = new ArrayList<>();
            for (int c = 0; c < samplesize; c++) {
                cluster[medoids[c]] = c;
                groups.add(new ArrayList<>());
            }
            for (int i = 0; i < n; i++) {
                groups.get(cluster[i]).add(i);
            }

            //each group's new medoid: its row with the least total dissimilarity to the group
            changed = false;
            for (int c = 0; c < samplesize; c++) {
                int best = medoids[c];
                double bestsum = Double.POSITIVE_INFINITY;
                for (int a : groups.get(c)) {
                    double sum = 0;
                    for (int b : groups.get(c)) {
                        sum += diss.calculate(matrix.getRow(a), matrix.getRow(b));
                    }
                    if (sum < bestsum) {
                        bestsum = sum;
                        best = a;
                    }
                }
                changed |= best != medoids[c];
                medoids[c] = best;
            }
        }
        return medoids;
    }
}
