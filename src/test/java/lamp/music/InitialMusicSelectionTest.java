/*
 * Runs the initial music selection dialog on its own thread, because display blocks until the
 * dialog closes, and waits up to 5 s for it to show. It then reads and edits the table on the
 * event thread and clicks OK. The test checks that rows are sorted by artist, album and title,
 * that search is case-insensitive, and that only the ticked music comes back.
 */
package lamp.music;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Needs a display (CI runs Xvfb and sets DISPLAY). */
class InitialMusicSelectionTest {

    @Test
    void listsSortedFiltersAndGivesTheTickedMusicsAfterOk() throws Exception {
        // The only music whose title contains "help", so it is the one row left after the search.
        Music b = new Music(2, "", "Abba", "Y", "Help");
        InitialMusicSelection dialog = InitialMusicSelection.getInstance(null, new MusicCollection(new ArrayList<>(List.of(
                new Music(0, "", "Cure", "X", "A"), b, new Music(1, "", "Abba", "X", "Zoo"), new Music(3, "", "Abba", "X", "Bee")))));
        int[] result = {-1};
        Thread display = new Thread(() -> result[0] = dialog.display());
        display.start();
        // Polls up to 100 times at 50 ms intervals.
        for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
            Thread.sleep(50);
        }

        JTable table = (JTable) find(dialog, JTable.class, null);
        // Swing components are read and changed on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> {
            List<String> rows = new ArrayList<>();
            for (int r = 0; r < 4; r++) {
                rows.add("" + table.getValueAt(r, 1) + table.getValueAt(r, 2) + table.getValueAt(r, 3));
            }
            // Each row joins the artist, album and title columns; the Abba rows sort by album,
            // then by title.
            assertEquals(List.of("AbbaXBee", "AbbaXZoo", "AbbaYHelp", "CureXA"), rows);
            ((JTextField) find(dialog, JTextField.class, null)).setText("hELP");
            ((AbstractButton) find(dialog, AbstractButton.class, "Search...")).doClick();
            assertEquals(1, table.getRowCount());
            // Ticks column 0 of the single filtered row.
            table.setValueAt(true, 0, 0);
            ((AbstractButton) find(dialog, AbstractButton.class, "OK")).doClick();
        });
        // Waits up to 5 s for display to return its code.
        display.join(5000);

        assertEquals(InitialMusicSelection.OK, result[0]);
        assertEquals(List.of(b), dialog.getSelectedMusics());
        dialog.dispose();
    }

    /**
     * Depth-first search that returns the first component of the type, or null. Text is compared
     * only when given, and it is read through an AbstractButton cast.
     */
    static Component find(Container container, Class<?> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return component;
            }
            Component found = component instanceof Container ? find((Container) component, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
