/*
 * Holds the settings for an IDMAP run and the matrix to project. execute builds a fresh
 * IDMAPProjection, hands it the fraction delta, initialization and iteration count, and stores the
 * layout it returns for the input under a dissimilarity obtained from the factory for the chosen
 * type. Setters and input take effect only at the next execute, output stays null until execute
 * has run, and each run replaces the earlier result.
 */
package projection.technique.idmap;

import java.io.IOException;

import distance.dissimilarity.DissimilarityFactory;

import matrix.AbstractMatrix;

/**
 * Runs IDMAP on an input matrix under the chosen dissimilarity and keeps the 2-D layout.
 */
public class IDMAPProjectionComp {

    private DissimilarityFactory.DissimilarityType disstype = DissimilarityFactory.DissimilarityType.EUCLIDEAN;
    private float fractiondelta = 8.0f;
    private IDMAPProjection.InitializationType initialization = IDMAPProjection.InitializationType.FASTMAP;
    private int nriterations = 50;
    private AbstractMatrix input;
    private AbstractMatrix output;

    public void execute() throws IOException {
        IDMAPProjection idmap = new IDMAPProjection();
        idmap.setFractionDelta(fractiondelta);
        idmap.setInitialization(initialization);
        idmap.setNumberIterations(nriterations);
        // A new projection object is made for each run, so nothing carries over from one run to
        // the next.
        output = idmap.project(input, DissimilarityFactory.getInstance(disstype));
    }

    public void input(AbstractMatrix input) {
        this.input = input;
    }

    public AbstractMatrix output() {
        return output;
    }

    public void setDissimilarityType(DissimilarityFactory.DissimilarityType disstype) {
        this.disstype = disstype;
    }

    public void setFractionDelta(float fractiondelta) {
        this.fractiondelta = fractiondelta;
    }

    public void setInitialization(IDMAPProjection.InitializationType initialization) {
        this.initialization = initialization;
    }

    public void setNumberIterations(int nriterations) {
        this.nriterations = nriterations;
    }
}
