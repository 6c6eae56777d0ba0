/*
 * Returns a new Euclidean dissimilarity for whatever type is passed.
 */
package distance.dissimilarity;

public class DissimilarityFactory {

    public static enum DissimilarityType {
        EUCLIDEAN
    }

    public static AbstractDissimilarity getInstance(DissimilarityType type) {
        return new Euclidean();
    }
}
