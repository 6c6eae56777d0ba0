/*
 * Writes one small synthetic data set, and its distance matrix, to the data paths that the KERs
 * demo programs read. It then runs each demo's main and checks the frames the demo opened. groups
 * builds the rows, and layOut joins each demo path to the working directory and creates its
 * folders. takeFrames collects the titles of the visible frames, passes each frame's projection
 * model to assertClassesApart through reflection, and disposes the frame. The demos run one after
 * another because takeFrames disposes every frame it lists, so each list holds only what the
 * latest demo opened.
 */
package lamp.technique.kers.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;

import java.awt.Frame;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import distance.DistanceMatrix;
import distance.dissimilarity.Euclidean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lamp.technique.kers.fast.TestDistanceFastKERsProjection;

import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import org.junit.jupiter.api.Test;

import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;

/**
 * Runs the demo programs whose data paths are relative, with their files laid out under the
 * working folder (surefire's, outside the repository). Needs a display.
 */
class KERsDemosTest {

    /** Three groups of 20 rows in 4-D, 1.5 apart, class 0, 1, 2. */
    private static DenseMatrix groups() {
        // The fixed seed gives the same rows on every run.
        Random random = new Random(7);
        DenseMatrix matrix = new DenseMatrix();
        for (int i = 0; i < 60; i++) {
            float[] values = new float[4];
            for (int j = 0; j < 4; j++) {
                // Column j of row i is lifted by 1.5 only when j equals the group i / 20, plus
                // noise with standard deviation 0.1. For example, row 25 is near (0, 1.5, 0, 0),
                // and column 3 is never lifted.
                values[j] = (j == i / 20 ? 1.5f : 0) + 0.1f * (float) random.nextGaussian();
            }
            // The row index serves as the id and, as a string, as the label, and the group 0, 1 or
            // 2 is the class.
            matrix.addRow(new DenseVector(values, i, i / 20), Integer.toString(i));
        }
        return matrix;
    }

    private static String layOut(String file) throws IOException {
        // The demo path is joined to the working directory, so a demo that opens it as a relative
        // path finds the file there.
        Path path = Path.of(System.getProperty("user.dir"), file);
        // Only the folders are created here. The caller writes the file at the returned path.
        Files.createDirectories(path.getParent());
        return path.toString();
    }

    /**
     * The titles of the visible frames, which are then closed. Each must show every row at a
     * finite point, and all but a tenth of them nearer the centre of their own class than of
     * another (TestControlPoints samples at random, and a poor sample strays a few).
     */
    private static ArrayList<String> takeFrames() throws Exception {
        // The empty task is queued on the event thread, and invokeAndWait returns only after the
        // tasks queued before it have run. Frames that a demo scheduled for showing are therefore
        // visible before they are listed.
        SwingUtilities.invokeAndWait(() -> {
        });
        ArrayList<String> titles = new ArrayList<>();
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible()) {
                titles.add(frame.getTitle());
                // Each visible frame is cast to JFrame, and its first content component must
                // declare a field named model. Otherwise the cast or the field lookup throws and
                // fails the test.
                Component panel = ((JFrame) frame).getContentPane().getComponent(0);
                // getDeclaredField searches only the panel's own class, not its superclasses.
                Field field = panel.getClass().getDeclaredField("model");
                field.setAccessible(true);
                assertClassesApart(frame.getTitle(), (ProjectionModel) field.get(panel));
                // Disposing the frame hides it, so the next call to takeFrames lists only frames
                // opened after this one.
                frame.dispose();
            }
        }
        return titles;
    }

    private static void assertClassesApart(String title, ProjectionModel model) {
        List<ProjectionInstance> points = model.getInstances();
        assertEquals(60, points.size(), title);
        // Holds one 2-D centre per class, indexed by the class value 0, 1 or 2.
        float[][] centres = new float[3][2];
        for (ProjectionInstance p : points) {
            assertTrue(Float.isFinite(p.getX()) && Float.isFinite(p.getY()), title);
            // The class comes from the model's selected scalar, cast to int. A value outside 0..2
            // would index past centres and throw.
            int c = (int) p.getScalarValue(model.getSelectedScalar());
            // Adding each coordinate divided by 20 builds each class's mean, which holds because
            // every class has 20 rows.
            centres[c][0] += p.getX() / 20;
            centres[c][1] += p.getY() / 20;
        }
        int astray = 0;
        for (ProjectionInstance p : points) {
            int own = (int) p.getScalarValue(model.getSelectedScalar());
            double d = Math.hypot(p.getX() - centres[own][0], p.getY() - centres[own][1]);
            for (int c = 0; c < 3; c++) {
                // A row counts once as astray if any other class's centre is at least as near as
                // its own, so ties count against it.
                if (c != own && Math.hypot(p.getX() - centres[c][0], p.getY() - centres[c][1]) <= d) {
                    astray++;
                    break;
                }
            }
        }
        // With 60 rows, the limit is 60 / 10 = 6, so at most 5 rows may stray.
        assertTrue(astray < points.size() / 10, title + ": " + astray + " rows lie in another class");
    }

    @Test
    void demosShowTheirProjections() throws Exception {
        DenseMatrix matrix = groups();
        // The same rows are saved under both data-file paths the demos read.
        matrix.save(layOut("D:/Meus Documentos/Dropbox/dados/iris-std.data"));
        String segmentation = "C:/Users/jdoe/Dropbox/dados/segmentation-normcols.data";
        matrix.save(layOut(segmentation));
        // The distance matrix holds the Euclidean distances of the same 60 rows, for the demos
        // that project from distances.
        new DistanceMatrix(matrix, new Euclidean()).save(layOut("D:/Meus Documentos/Dropbox/corpora/cbrilpirson_EUCLIDEAN.dmat"));

        TestKersProjection.main(new String[0]);
        assertEquals(List.of("Projection"), takeFrames());
        TestControlPoints.main(new String[0]);
        // TestControlPoints must leave exactly two visible frames, with these titles in this
        // order.
        assertEquals(List.of("Projection", "Absurdo"), takeFrames());
        TestControlPointsProjection.main(new String[0]);
        // This demo's frame is titled with the data path it loaded.
        assertEquals(List.of(segmentation), takeFrames());
        TestDistanceKERsProjection.main(new String[0]);
        assertEquals(List.of("Projection"), takeFrames());
        TestDistanceFastKERsProjection.main(new String[0]);
        assertEquals(List.of("Projection"), takeFrames());
    }
}
