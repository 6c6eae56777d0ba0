/*
 * Checks that MessageDialog.close, called from a worker while the event thread blocks in join on
 * that worker, finishes within five seconds instead of deadlocking. It also checks that the dialog
 * is no longer displayable once pending event work has drained.
 */
package visualizationbasics.view;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Needs a display (CI runs Xvfb and sets DISPLAY).
 */
class MessageDialogTest {

    @Test
    void closingFromAWorkerTheEventThreadJoinsDoesNotBlock() throws Exception {
        MessageDialog[] dialog = new MessageDialog[1];
        boolean[] finished = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = MessageDialog.show(null, "Working...");
            assertTrue(dialog[0].isVisible());
            Thread worker = new Thread(dialog[0]::close);
            worker.start();
            try {
                worker.join(5000);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
            // A worker still alive after the five-second join is the deadlock being tested for.
            finished[0] = !worker.isAlive();
        });
        assertTrue(finished[0]);
        SwingUtilities.invokeAndWait(() -> {
        });
        assertFalse(dialog[0].isDisplayable());
    }
}
