/*
 * Copies the classical MDS layout of the distance matrix into double arrays, refines it for
 * nriterations sweeps, and writes the final positions back into the rows of that MDS result, which
 * is then returned. Within a sweep, every point's new position is computed only from the previous
 * sweep's positions. Results go to next, and the two buffers are swapped after the sweep, so the
 * order in which points are visited does not matter.
 */
package projection.technique.sammon;

import java.io.IOException;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

import projection.technique.Projection;
import projection.technique.mds.ClassicalMDSProjection;

/**
 * Sammon's mapping: starts from the classical MDS layout and lowers Sammon's stress by his
 * pseudo-Newton rule, each coordinate moving by the magic factor times its gradient over the
 * absolute second derivative. Pairs at distance zero carry no stress and are left out.
 */
public class SammonMappingProjection implements Projection {

    /**
     * Floor on the layout distance d. Two elements placed on the same spot with a nonzero
     * dissimilarity give a large but finite term instead of a division by zero.
     */
    private static final double EPSILON = 1.0e-9;
    private float magicfactor = 0.3f;
    private int nriterations = 50;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        return project(new DistanceMatrix(matrix, diss));
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        AbstractMatrix projection = new ClassicalMDSProjection().project(dmat);
        int n = dmat.getElementCount();
        double[][] y = new double[n][2];
        for (int i = 0; i < n; i++) {
            y[i][0] = projection.getRow(i).getValue(0);
            y[i][1] = projection.getRow(i).getValue(1);
        }

        double[][] next = new double[n][2];
        // With zero iterations, the MDS layout is returned unchanged.
        for (int it = 0; it < nriterations; it++) {
            for (int p = 0; p < n; p++) {
                double[] grad = new double[2];
                double[] hess = new double[2];
                for (int j = 0; j < n; j++) {
                    double dstar = dmat.getDistance(p, j);
                    if (j == p || dstar == 0) {
                        continue;
                    }
                    double d = Math.max(Math.hypot(y[p][0] - y[j][0], y[p][1] - y[j][1]), EPSILON);
                    double diff = dstar - d;
                    for (int q = 0; q < 2; q++) {
                        double delta = y[p][q] - y[j][q];
                        grad[q] += diff * delta / (dstar * d);
                        hess[q] += (diff - delta * delta / d * (1 + diff / d)) / (dstar * d);
                    }
                }
                for (int q = 0; q < 2; q++) {
                    // A zero second derivative, as for a point whose pairs all have zero
                    // dissimilarity, leaves that coordinate where it was.
                    next[p][q] = y[p][q] + (hess[q] != 0 ? magicfactor * grad[q] / Math.abs(hess[q]) : 0);
                }
            }
            // After the swap, next holds the old positions, and each one is overwritten in the
            // following sweep before it is read.
            double[][] swap = y;
            y = next;
            next = swap;
        }

        for (int i = 0; i < n; i++) {
            projection.getRow(i).getValues()[0] = (float) y[i][0];
            projection.getRow(i).getValues()[1] = (float) y[i][1];
        }
        return projection;
    }

    public void setMagicFactor(float magicfactor) {
        this.magicfactor = magicfactor;
    }

    public void setNumberIterations(int nriterations) {
        this.nriterations = nriterations;
    }
}
