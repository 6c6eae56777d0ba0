/*
 * Runs the distance-based projection on a distance matrix loaded from a file and shows the result
 * in a window.
 */
package lamp.technique.kers.fast;

import distance.DistanceMatrix;

import java.io.IOException;

import lamp.technique.kers.KernelMatrix;

import matrix.AbstractMatrix;

import ncd.NcdDistanceMatrixFactory;

import projection.model.ProjectionModelComp;
import projection.view.ProjectionFrameComp;

import textprocessing.corpus.Corpus;
import textprocessing.corpus.CorpusFactory;


public class TestDistanceFastKERsProjection {

    public TestDistanceFastKERsProjection() {
    }

    public static void main(String[] args) throws IOException {

        String dir = "D:/Meus Documentos/Dropbox/corpora/";


        DistanceMatrix dmat = new DistanceMatrix(dir + "cbrilpirson_EUCLIDEAN.dmat");

        FastKERsDistanceProjection kers = new FastKERsDistanceProjection();

        // project rejects any DistanceMatrix that is not a KernelMatrix, hence the wrapper.
        AbstractMatrix projection1 = kers.project(new KernelMatrix(dmat, 5.0f));

        show("Projection", ProjectionModelComp.InstanceType.POINT_INSTANCE, projection1);



    }

    /**
     * Builds a distance matrix over a corpus through NcdDistanceMatrixFactory with the BZIP2
     * compressor and saves it to fdmat.
     */
    private static void createNCDDistanceMatrix(String filename, String fdmat) throws IOException {

        Corpus corpus = CorpusFactory.getInstance(filename, 1);

        DistanceMatrix dmat = NcdDistanceMatrixFactory.getInstance(NcdDistanceMatrixFactory.CompressorType.BZIP2, corpus);

        dmat.save(fdmat);

    }

    /**
     * The model must run execute before its output is handed to the frame, which then runs its own
     * execute to display it.
     */
    private static void show ( String title, ProjectionModelComp.InstanceType type, AbstractMatrix projection1 ) throws IOException {

        ProjectionModelComp model = new ProjectionModelComp();
        model.setInstanceType(type);
        model.input(projection1);
        model.execute();

        ProjectionFrameComp frame = new ProjectionFrameComp();
        frame.setTitle(title);
        frame.input(model.output());
        frame.execute();
    }
}
