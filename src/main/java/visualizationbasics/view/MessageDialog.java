package visualizationbasics.view;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A small non-modal window showing a message while work goes on. It may be closed from any
 * thread: closing never waits for the event thread.
 */
public class MessageDialog extends JDialog {

    private MessageDialog(JFrame parent, String text) {
        super(parent, false);
        JLabel label = new JLabel(text);
        label.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
        add(label);
        pack();
        setLocationRelativeTo(parent);
    }

    public static MessageDialog show(JFrame parent, String text) {
        MessageDialog dialog = new MessageDialog(parent, text);
        dialog.setVisible(true);
        return dialog;
    }

    public void close() {
        // dispose() off the event thread waits for it, and the caller's event thread may be
        // joining this thread, so the dispose is only queued.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dispose();
            }
        });
    }
}
