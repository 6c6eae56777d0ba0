package lamp.technique.kers;

import distance.DistanceMatrix;

/**
 * A DistanceMatrix holding the Gaussian kernel exp(-d^2/(2s)) of the distances d of another
 * matrix (1 on the diagonal), with that matrix's ids, classes and labels.
 */
public class KernelMatrix extends DistanceMatrix {

    public KernelMatrix(DistanceMatrix dmat, float s) {
        super(dmat.getElementCount());
        ids = dmat.getIds();
        cdata = dmat.getClassData();
        labels = dmat.getLabels();
        for (int i = 1; i < nrelements; i++) {
            for (int j = 0; j < i; j++) {
                float d = dmat.getDistance(i, j);
                distmatrix[i][j] = (float) Math.exp(-d * d / (2 * s));
            }
        }
    }

    @Override
    public float getDistance(int i, int j) {
        return (i == j) ? 1.0f : super.getDistance(i, j);
    }
}
