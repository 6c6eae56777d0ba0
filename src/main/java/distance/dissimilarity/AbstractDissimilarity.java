package distance.dissimilarity;

import matrix.AbstractVector;

/**
 * The dissimilarity between two vectors.
 */
public abstract class AbstractDissimilarity {

    public abstract float calculate(AbstractVector v1, AbstractVector v2);
}
