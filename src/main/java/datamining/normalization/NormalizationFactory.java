package datamining.normalization;

/**
 * The normalizations that NormalizationComp applies.
 */
public class NormalizationFactory {

    public static enum NormalizationType {
        NORMALIZE_COLUMNS
    }
}
