/*
 * Builds a four-point model whose one scalar alternates between 0 and 1, shows it through
 * ProjectionFrameComp, finds the visible frame by its title, paints its content pane into an image
 * and checks that both instance colours appear among the painted pixels. It opens a real window,
 * so it needs a display.
 */
package projection.view;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;
import projection.model.Scalar;

/**
 * Needs a display (CI runs Xvfb and sets DISPLAY).
 */
class ProjectionFrameCompTest {

    @Test
    void executeOpensAFrameDrawingTheColouredPoints() throws Exception {
        ProjectionModel model = new ProjectionModel();
        Scalar cdata = model.addScalar("cdata");
        for (int i = 0; i < 4; i++) {
            ProjectionInstance instance = new ProjectionInstance(i, i * 100, -i * 50);
            // The values run 0, 1, 0, 1, so the four points should take exactly two colours, which
            // the size check on colours asserts.
            instance.setScalarValue(cdata, i % 2);
            model.addInstance(instance);
        }
        ProjectionFrameComp comp = new ProjectionFrameComp();
        comp.setTitle("viewer test");
        comp.input(model);
        comp.execute();
        // An empty task returns only after everything queued earlier on the event thread has run,
        // so anything execute posted there is finished before the frames are searched.
        SwingUtilities.invokeAndWait(() -> {
        });

        JFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if ("viewer test".equals(f.getTitle()) && f.isVisible()) {
                frame = (JFrame) f;
            }
        }
        assertNotNull(frame);
        JFrame shown = frame;
        BufferedImage image = new BufferedImage(shown.getContentPane().getWidth(),
                shown.getContentPane().getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting runs on the event thread, as Swing components expect.
        SwingUtilities.invokeAndWait(() -> shown.getContentPane().paint(image.getGraphics()));
        shown.dispose();

        HashSet<Integer> colours = new HashSet<>();
        for (ProjectionInstance instance : model.getInstances()) {
            // OR-ing in 0xff000000 forces full alpha, because getRGB on a TYPE_INT_RGB image
            // always reports opaque pixels and the two sets must compare equal.
            colours.add(instance.getColor().getRGB() | 0xff000000);
        }
        assertEquals(2, colours.size());
        HashSet<Integer> drawn = new HashSet<>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                drawn.add(image.getRGB(x, y));
            }
        }
        assertTrue(drawn.containsAll(colours));
    }
}
