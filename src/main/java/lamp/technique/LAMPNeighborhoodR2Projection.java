package lamp.technique;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;

import matrix.AbstractMatrix;

import projection.technique.Projection;

/**
 * LAMP from a given sample and its layout, each row placed by the mapping fitted to only its
 * nearest fraction of the control points.
 */
public class LAMPNeighborhoodR2Projection implements Projection {

    private float percneighbors = 1.0f;
    private AbstractMatrix samplematrix = null;
    private AbstractMatrix sampleproj = null;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        return LAMPProjection.map(matrix, samplematrix, sampleproj, percneighbors);
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("LAMP needs the rows' vectors.");
    }

    public void setPercentageLocalNeighrbors(float percneighbors) {
        this.percneighbors = percneighbors;
    }

    public void setSampleMatrix(AbstractMatrix samplematrix) {
        this.samplematrix = samplematrix;
    }

    public void setSampleProjection(AbstractMatrix sampleproj) {
        this.sampleproj = sampleproj;
    }
}
