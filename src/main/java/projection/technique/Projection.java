package projection.technique;

import java.io.IOException;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

/**
 * A projection technique: lays the rows of a matrix, or the elements of a distance matrix, out in
 * 2-D. Output row i carries input row i's id, label and class, with attributes x and y. A
 * technique that cannot work from one kind of input throws UnsupportedOperationException there.
 */
public interface Projection {

    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException;

    public AbstractMatrix project(DistanceMatrix dmat) throws IOException;
}
