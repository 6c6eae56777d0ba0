package projection.technique.idmap;

import java.io.IOException;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

import projection.technique.Projection;

/**
 * Interactive Document Map: FastMap lays the points out, then the Force Scheme moves them.
 */
public class IDMAPProjection implements Projection {

    public static enum InitializationType {
        FASTMAP
    }

    private float fractiondelta = 8.0f;
    private int nriterations = 50;
    private InitializationType initialization = InitializationType.FASTMAP;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("TODO");
    }

    public void setFractionDelta(float fractiondelta) {
        this.fractiondelta = fractiondelta;
    }

    public void setNumberIterations(int nriterations) {
        this.nriterations = nriterations;
    }

    public void setInitialization(InitializationType initialization) {
        this.initialization = initialization;
    }
}
