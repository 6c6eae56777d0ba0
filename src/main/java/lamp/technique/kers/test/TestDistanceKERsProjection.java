/*
 * Projects items known only through pairwise distances, with no feature vectors. A distance matrix
 * is read from a .dmat file, wrapped in a KernelMatrix with a fixed parameter, projected by
 * KERsDistanceProjection and shown. createNCDDistanceMatrix writes a file of that kind from a text
 * corpus, using compression-based distances with BZIP2.
 */
package lamp.technique.kers.test;

import distance.DistanceMatrix;

import java.io.IOException;

import lamp.technique.kers.KERsDistanceProjection;
import lamp.technique.kers.KernelMatrix;

import matrix.AbstractMatrix;

import ncd.NcdDistanceMatrixFactory;

import projection.model.ProjectionModelComp;
import projection.model.ProjectionModelComp.InstanceType;
import projection.view.ProjectionFrameComp;

import textprocessing.corpus.Corpus;
import textprocessing.corpus.CorpusFactory;

public class TestDistanceKERsProjection {

    public static void main(String[] args) throws IOException {
        String dir = "D:/Meus Documentos/Dropbox/corpora/";

        DistanceMatrix dmat = new DistanceMatrix(dir + "cbrilpirson_EUCLIDEAN.dmat");

        KERsDistanceProjection kers = new KERsDistanceProjection();
        // The kernel parameter is a fixed constant here, not derived from a variance as in the
        // vector-based tests.
        AbstractMatrix projection = kers.project(new KernelMatrix(dmat, 4.5f));

        show("Projection", InstanceType.POINT_INSTANCE, projection);
    }

    private static void createNCDDistanceMatrix(String filename, String fdmat) throws IOException {
        Corpus corpus = CorpusFactory.getInstance(filename, 1);
        DistanceMatrix dmat = NcdDistanceMatrixFactory.getInstance(NcdDistanceMatrixFactory.CompressorType.BZIP2, corpus);
        // Writes to fdmat, the kind of .dmat file that main loads through the DistanceMatrix
        // constructor.
        dmat.save(fdmat);
    }

    /**
     * The model is executed before its output goes to the frame.
     */
    private static void show(String title, InstanceType type, AbstractMatrix projection) throws IOException {
        ProjectionModelComp model = new ProjectionModelComp();
        model.setInstanceType(type);
        model.input(projection);
        model.execute();

        ProjectionFrameComp frame = new ProjectionFrameComp();
        frame.setTitle(title);
        frame.input(model.output());
        frame.execute();
    }

}
