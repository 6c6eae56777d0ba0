/*
 * Drives the MultimodalBrowser window from the test thread. layOut writes the image and music
 * inputs once, start shows a fresh browser before each test, and close disposes it afterwards.
 * Tests press buttons, tick table cells and send mouse drags through the event thread. They then
 * poll windows, threads and the component tree until the expected state appears, and a time limit
 * fails the test otherwise. Components are found by type in the depth-first order of all.
 */
package lamp.multimodal;

import static java.awt.event.MouseEvent.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.*;
import javax.imageio.ImageIO;
import javax.swing.*;
import lamp.music.InitialMusicSelection;
import lamp.music.MusicCollectionManager;
import lamp.repositioning.image.ImageCollection;
import org.junit.jupiter.api.*;
import projection.model.ProjectionModel;

/** Needs a display. Inputs: 9 one-colour images in 3 classes; 5 long musics, m1, m0, m3 nearest m2. */
class MultimodalBrowserTest {

    static final Path DIR = Path.of(System.getProperty("user.dir"));
    static final Path IMAGES = DIR.resolve("D:/dados/LAMP");
    MultimodalBrowser browser;

    @BeforeAll
    static void layOut() throws Exception {
        String data = "DY\n9\n2\n\n";
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Files.createDirectories(IMAGES).resolve("imagens_reduzidas.zip")))) {
            for (int i = 0; i < 9; i++) {
                // Shift binds looser than plus, so the colour value is 150, 190 or 230 by i % 3,
                // shifted 8 bits per class i / 3. Class 0 therefore gives shades of blue, class 1
                // green and class 2 red; i = 5 gives 230 << 8, a green.
                int rgb = 150 + 40 * (i % 3) << 8 * (i / 3);
                BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, rgb);
                zip.putNextEntry(new ZipEntry("i" + i + ".png"));
                ImageIO.write(image, "png", zip);
                // Each line holds name, x, y and class. Class c starts at x = 200c, and at y = 0
                // or 300 by c's parity, with points 30 apart inside the class; i = 4 gives 230,
                // 330, class 1.
                data += "i" + i + ".png;" + (i / 3 * 200 + i % 3 * 30) + ";" + (i / 3 % 2 * 300 + i % 3 * 30) + ";" + i / 3 + "\n";
            }
        }
        Files.writeString(Files.createDirectories(IMAGES.resolve("matrizes/hist_global")).resolve("all_hist_global_pca_100dim_cdata_corrigido_red600.data"), data);

        byte[] tone = Files.readAllBytes(Path.of(System.getProperty("basedir"), "src/test/resources/tone.mp3"));
        // ISO-8859-1 maps every byte to one char and back, so the 1200 repeats join the tone's
        // bytes unaltered into one long music.
        byte[] mp3 = new String(tone, ISO_8859_1).repeat(1200).getBytes(ISO_8859_1);
        Path dir = Files.createDirectories(DIR.resolve("music"));
        String sets = "";
        for (int i = 0; i < 5; i++) {
            Files.write(dir.resolve("m" + i + ".mp3"), mp3);
            // Two feature values per music: m0 (0,1), m1 (1,2), m2 (2,1), m3 (3,3) and m4 (9,9).
            // From m2 the distances are sqrt 2 to m1, 2 to m0, sqrt 5 to m3, and far more to m4.
            sets += "<data_set><data_set_id>m" + i + ".mp3</data_set_id><v>" + "01239".charAt(i) + "</v><v>" + "12139".charAt(i) + "</v></data_set>";
        }
        Files.writeString(DIR.resolve("f.xml"), "<f>" + sets + "</f>");
        Files.writeString(DIR.resolve("musicbrowser.properties"), "XML.FILE=m.xml\nFEATURE.FILE=f.xml\nFEATURE.MATRIX.FILE=f.data");
        MusicCollectionManager.importCollection(dir.toString());
        MusicCollectionManager.createFeaturesMatrix(MusicCollectionManager.loadCollection());
    }

    @AfterEach
    void close() {
        edt(browser::dispose);
    }

    @Test
    void startsAndOpensWithoutItsInputs() throws Exception {
        // The browser from start already holds the nine image rows. It is disposed here because
        // start is called again below, and close disposes only the second one.
        assertEquals(9, browser.matriximage.getRowCount());
        browser.dispose();

        // Moving the image folder away removes the inputs. The finally moves it back even if start
        // throws, so later tests still find it.
        Files.move(IMAGES, DIR.resolve("moved"));
        try {
            start();
        } finally {
            Files.move(DIR.resolve("moved"), IMAGES);
        }
        assertNull(browser.matriximage);
    }

    @Test
    void completeViewLinesAllImagesUpWithTheArrangedSample() {
        var sample = openImages();
        // Moving one sample point means the complete view passes only if it takes over the
        // arranged sample positions.
        sample.getInstances().get(0).setY(-1);

        edt(() -> tabs().setSelectedIndex(1));
        var complete = view(1).getImageProjectionModel().getInstances();
        assertEquals(9, complete.size());
        for (var cp : sample.getInstances()) {
            // a name-labelled row's id is its index
            assertEquals(cp.getX(), complete.get(cp.getId()).getX(), 1e-4);
            assertEquals(cp.getY(), complete.get(cp.getId()).getY(), 1e-4);
        }
    }

    @Test
    void openMusicsLaysOutTheSeedAndItsNearest() {
        // Only m2 is ticked. Ids 0 to 3 are m2 and its nearest musics m1, m0 and m3; the distant
        // m4 is left out.
        assertEquals(List.of(0, 1, 2, 3), openMusics().getInstances().stream().map(i -> i.getId()).sorted().toList());
    }

    @Test
    void sampleListIsChosenAndCarriedOntoTheCompleteView() {
        var combo = drawLists();
        // After the strokes, the playlist pane holds four musics and the images pane holds three
        // images.
        assertEquals(4, pane(0));
        assertEquals(3, pane(1));
        edt(() -> combo.setSelectedIndex(0));
        assertEquals(0, pane(0));

        edt(() -> tabs().setSelectedIndex(1));
        // The list carried to the complete view must keep at least its four musics, all present in
        // that view's model, and must fill the playlist pane.
        var carried = (ElementsList) combo.getItemAt(1);
        assertTrue(carried.getMusicInstances().size() >= 4);
        assertTrue(view(1).getMusicProjectionModel().getInstances().containsAll(carried.getMusicInstances()));
        assertEquals(carried.getMusicInstances().size(), pane(0));
    }

    @Test
    void presentationPlaysTheListAndCloseStopsIt() {
        var list = (ElementsList) drawLists().getSelectedItem();
        // The click is queued rather than waited on, so this thread can keep polling while the
        // presentation opens.
        SwingUtilities.invokeLater(button(browser, "Slide Presentation")::doClick);
        var show = showing(ElementsPresenter.class);
        var title = list.getMusicInstances().get(0).getMusic().getTitle();

        // the music starts after 15 s; the null device plays it fast
        await(() -> playing(), 20000);
        assertTrue(all(show, JLabel.class).stream().anyMatch(l -> l.getText().startsWith("Playing: " + title)));
        SwingUtilities.invokeLater(button(show, "Close")::doClick);
        // Close must stop the player thread within half a second and end every lamp.util.Timer
        // thread within two seconds.
        await(() -> !playing(), 500);
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof lamp.util.Timer), 2000);

        // the close box stops it too
        SwingUtilities.invokeLater(button(browser, "Slide Presentation")::doClick);
        var again = showing(ElementsPresenter.class);
        edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof lamp.util.Timer), 2000);
    }

    @Test
    void notesToggleWithoutMusicsAndImageSelectionOfNoImages() throws Exception {
        edt(button(browser, "Change Music Labels")::doClick);
        var selection = InitialImageSelection.getInstance(browser, new ImageCollection("none.zip"));
        assertEquals(Boolean.class, all(selection, JTable.class).get(0).getColumnClass(0));
        assertTrue(selection.getWidth() > 0);
        selection.dispose();
    }

    @BeforeEach
    void start() {
        browser = new MultimodalBrowser();
        browser.setVisible(true);
    }

    ProjectionModel openImages() {
        SwingUtilities.invokeLater(button(browser, "Open Images")::doClick);
        return await(() -> view(0).getImageProjectionModel(), 9000);
    }

    /** Ticks m2. */
    ProjectionModel openMusics() {
        SwingUtilities.invokeLater(button(browser, "Open Musics")::doClick);
        // Waits for the music selection dialog, then ticks row 2 (m2) in the first column and
        // presses OK on the event thread.
        Window selection = showing(InitialMusicSelection.class);
        edt(() -> {
            all(selection, JTable.class).get(0).setValueAt(true, 2, 0);
            button(selection, "OK").doClick();
        });
        return await(() -> view(0).getMusicProjectionModel(), 9000);
    }

    /** Opens both; strokes the sample view's empty corner, then zigzags over it all. */
    JComboBox<?> drawLists() {
        openImages();
        openMusics();
        edt(() -> {
            // A 5-pixel stroke at the top-left corner, where no point lies.
            mouse(MOUSE_PRESSED, 0, 0);
            mouse(MOUSE_DRAGGED, 5, 0);
            mouse(MOUSE_RELEASED, 5, 0);
            mouse(MOUSE_PRESSED, 0, 0);
            for (int y = 0, w = view(0).getWidth(); y < view(0).getHeight(); y += 10) {
                // y % 20 is 0 or 10, so x alternates between 0 and the full width w. Row y = 0
                // runs from 0 to w, and row y = 10 runs from w back to 0, sweeping the whole view
                // every 10 pixels.
                mouse(MOUSE_DRAGGED, y % 20 * w / 10, y);
                mouse(MOUSE_DRAGGED, w - y % 20 * w / 10, y);
            }
            mouse(MOUSE_RELEASED, 0, 0);
        });
        return all(browser, JComboBox.class).get(0);
    }

    void mouse(int id, int x, int y) {
        view(0).dispatchEvent(new MouseEvent(view(0), id, 0, 0, x, y, 1, false, BUTTON1));
    }

    /** Playlist (0) or images (1) pane size. */
    int pane(int i) {
        return all(browser, JList.class).get(i).getModel().getSize();
    }

    JTabbedPane tabs() {
        return all(browser, JTabbedPane.class).get(0);
    }

    ViewPanelMultimodal view(int tab) {
        return (ViewPanelMultimodal) ((JScrollPane) tabs().getComponentAt(tab)).getViewport().getView();
    }

    static AbstractButton button(Container parent, String text) {
        // A button matches by its text or its tooltip. The first match in depth-first order wins,
        // and get throws when nothing matches.
        return all(parent, AbstractButton.class).stream().filter(b -> text.equals(b.getText()) || text.equals(b.getToolTipText())).findFirst().get();
    }

    static boolean playing() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("MusicPlayer"));
    }

    static Window showing(Class<?> type) {
        return await(() -> List.of(Window.getWindows()).stream().filter(w -> type.isInstance(w) && w.isShowing()).findFirst().orElse(null), 9000);
    }

    /** found's first value neither null nor false. */
    static <T> T await(Callable<T> found, long ms) {
        return assertTimeoutPreemptively(Duration.ofMillis(ms), () -> {
            T t;
            // Polls every 50 ms. assertTimeoutPreemptively runs this loop in another thread and
            // fails the test once ms has passed.
            while ((t = found.call()) == null || t.equals(false)) {
                Thread.sleep(50);
            }
            return t;
        });
    }

    /** On the event thread; a frozen window fails. */
    static void edt(Runnable task) {
        // invokeAndWait blocks until the task has run, and an exception thrown by the task reaches
        // the test as a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> SwingUtilities.invokeAndWait(task));
    }

    static <T> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first and pre-order: a container is listed before its children, and recursion into
        // each child reaches every nested component.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }
}
