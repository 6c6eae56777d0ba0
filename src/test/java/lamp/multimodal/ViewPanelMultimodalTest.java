/*
 * Tests the multimodal view panel by painting it into an offscreen image, finding each instance by
 * the pixel colour it is drawn in, and sending synthetic mouse presses, drags and releases to it.
 * setUp builds a fresh panel for every test with three coloured musics and one yellow image, and
 * counts notifications from the panel's elements list model. The move options are static, so tests
 * that switch them off rely on tearDown to turn them back on. The tests cover lists built from a
 * stroke, dragging gated by the options, and zoom and fit restoring the view.
 */
package lamp.multimodal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import lamp.music.MusicProjectionInstance;
import lamp.music.MusicProjectionModel;
import lamp.repositioning.image.ImageProjectionInstance;
import matrix.AbstractMatrix;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;

/**
 * Needs a display (run under Xvfb). Musics 1 (pink), 2 (cyan), 3 (green) at (0,0), (10,10),
 * (20,0); a yellow image 4 at (10,0). Instances are found on screen by their colour.
 */
class ViewPanelMultimodalTest {

    /**
     * Created once in BeforeAll and shared by every panel, unlike the panel, which is rebuilt for
     * each test.
     */
    private static MultimodalBrowser browser;
    private ViewPanelMultimodal panel;
    /**
     * JUnit makes a new test instance per test, so this count starts at 0 in each test.
     */
    private int notified;

    @BeforeAll
    static void browser() {
        browser = new MultimodalBrowser();
    }

    @BeforeEach
    void setUp() {
        panel = new ViewPanelMultimodal(browser);
        panel.setSize(300, 300);
        // Every notification of the elements list model bumps the count; the stroke test expects
        // exactly one.
        panel.getElementsListModel().addObserver((o, arg) -> notified++);
        // Musics get ids 1, 2 and 3 in order: pink at (0,0), cyan at (10,10), green at (20,0).
        panel.setMusicProjectionModel(musics(new float[]{0, 0, 10, 10, 20, 0}, Color.PINK, Color.CYAN, Color.GREEN));
        ProjectionModel images = new ProjectionModel();
        ImageProjectionInstance image = new ImageProjectionInstance(4, 10, 0);
        // A solid 50x50 yellow reduced image gives the image a block of pixels that find can
        // locate.
        BufferedImage yellow = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics g = yellow.getGraphics();
        g.setColor(Color.YELLOW);
        g.fillRect(0, 0, 50, 50);
        image.setReducedImage(yellow);
        images.addInstance(image);
        panel.setImageProjectionModel(images);
    }

    @AfterEach
    void tearDown() {
        // Restored after each test because the options are static and would otherwise carry into
        // later tests.
        MultimodalOptions.setMoveMusics(true);
        MultimodalOptions.setMoveImages(true);
    }

    @Test
    void strokeMakesAListOfTheInstancesNearItInStrokeOrder() {
        // With music moving off, the press on green must not move music 3; its x is checked to
        // stay 20 below.
        MultimodalOptions.setMoveMusics(false);
        Point green = find(Color.GREEN);
        Point pink = find(Color.PINK);
        // The stroke runs from green through the yellow image to pink.
        drag(green, find(Color.YELLOW), pink);

        assertEquals(1, notified);
        ElementsList list = panel.getElementsListModel().getElementsLists().get(0);
        // Musics come in stroke order, 3 (green) before 1 (pink); cyan at (10,10) is off the path
        // and left out.
        assertEquals(List.of(3, 1), ids(list.getMusicInstances()));
        assertEquals(List.of(4), ids(list.getImageInstances()));
        assertEquals(20, panel.getMusicProjection().getRow(2).getValue(0));
        // The list is drawn in its own colour, and its centre lies within one pixel of pink's
        // height.
        assertEquals(pink.y, find(list.getColor()).y, 1);

        ElementsListModel complete = new ElementsListModel();
        // Rebuilds the lists against another music layout and with null images: the result keeps
        // colour and music order but holds no images.
        complete.generateElementsLists(panel.getElementsListModel(), musics(new float[]{5, 0, 10, 5, 15, 0}), null);
        ElementsList laid = complete.getElementsLists().get(0);
        assertEquals(list.getColor(), laid.getColor());
        assertEquals(List.of(3, 1), ids(laid.getMusicInstances()));
        assertTrue(laid.getImageInstances().isEmpty());
    }

    @Test
    void draggingMovesAnInstanceOnlyWhenTheOptionsAllow() {
        MultimodalOptions.setMoveImages(false);
        Point cyan = find(Color.CYAN);
        // Moves cyan 30 pixels right; with music moving on, its data x then grows past 10.
        drag(cyan, new Point(cyan.x + 30, cyan.y));
        assertEquals(new Point(cyan.x + 30, cyan.y), find(Color.CYAN));
        assertTrue(panel.getMusicProjection().getRow(1).getValue(0) > 10);

        Point yellow = find(Color.YELLOW);
        drag(yellow, new Point(yellow.x, yellow.y + 30));
        // The image's y stays 0 while image moving is off; the same drag moves it once the option
        // is on.
        assertEquals(0, panel.getImageProjection().getRow(0).getValue(1));
        MultimodalOptions.setMoveImages(true);
        drag(yellow, new Point(yellow.x, yellow.y + 30));
        assertTrue(panel.getImageProjection().getRow(0).getValue(1) > 0);
    }

    @Test
    void zoomAndFitScreenChangeAndRestoreTheView() {
        Point pink = find(Color.PINK);
        // Kept so the image projection can be compared after fitScreen.
        AbstractMatrix before = panel.getImageProjection();
        panel.zoomIn();
        assertNotEquals(pink, find(Color.PINK));
        panel.zoomOut();
        assertEquals(pink, find(Color.PINK));
        panel.zoomIn();
        // fitScreen after a zoom puts pink back on its first pixel and leaves the image projection
        // unchanged.
        panel.fitScreen();
        assertEquals(pink, find(Color.PINK));
        assertArrayEquals(before.toMatrix(), panel.getImageProjection().toMatrix());
    }

    private static MusicProjectionModel musics(float[] xy, Color... colors) {
        MusicProjectionModel model = new MusicProjectionModel();
        // xy holds x,y pairs, so pair i becomes music i+1; without colours each music keeps its
        // default colour.
        for (int i = 0; i < xy.length / 2; i++) {
            MusicProjectionInstance music = new MusicProjectionInstance(i + 1, xy[2 * i], xy[2 * i + 1]);
            if (colors.length > 0) {
                music.setColor(colors[i]);
            }
            model.addInstance(music);
        }
        return model;
    }

    private static List<Integer> ids(ArrayList<? extends ProjectionInstance> instances) {
        return instances.stream().map(ProjectionInstance::getId).toList();
    }

    private void drag(Point... points) {
        // Press at the first point, a drag event at every point including the first, then release
        // at the last.
        dispatch(MouseEvent.MOUSE_PRESSED, points[0]);
        for (Point p : points) {
            dispatch(MouseEvent.MOUSE_DRAGGED, p);
        }
        dispatch(MouseEvent.MOUSE_RELEASED, points[points.length - 1]);
    }

    private void dispatch(int id, Point p) {
        // A left-button event in panel coordinates, with no modifiers and a click count of 1.
        panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * The centre of the pixels drawn in that colour.
     */
    private Point find(Color color) {
        // Repaints into a new 300x300 image on every call, so the result reflects the current
        // view. For example, matching pixels (10,10) and (12,10) give sums 22 and 20 with n 2, so
        // the result is (11,10).
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        panel.paint(image.getGraphics());
        int sx = 0, sy = 0, n = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        // Fails when the colour is not on screen, instead of dividing by zero.
        assertTrue(n > 0);
        return new Point(Math.round((float) sx / n), Math.round((float) sy / n));
    }
}
