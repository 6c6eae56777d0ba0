package datamining.sampling;

import java.io.IOException;

import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

/**
 * Takes a sample of the rows of a matrix.
 */
public class Sampling {

    public static enum SampleType {
        RANDOM, CLUSTERING_MEDOID
    }

    private SampleType sampletype;
    private int samplesize;

    public Sampling(SampleType sampletype, int samplesize) {
        this.sampletype = sampletype;
        this.samplesize = samplesize;
    }

    /**
     * Returns a matrix of the same class holding samplesize distinct rows of the input, with their
     * ids, labels and classes.
     */
    public AbstractMatrix execute(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }
}
