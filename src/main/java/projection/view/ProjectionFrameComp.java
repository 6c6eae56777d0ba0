/*
 * Shows a ProjectionModel in its own window. execute queues the creation of a frame holding a
 * ProjectionPanel on the event thread, and registers the panel as an observer of the model so that
 * every notification repaints it. Each paint reads the model's instances and alpha at that moment
 * and fits their bounding box to the panel's current size. Each instance is drawn as a dot filled
 * with its own colour and outlined in black.
 */
package projection.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;

/**
 * Opens a window that draws a projection model's points, fitted to the window and coloured by
 * the selected scalar; it repaints whenever the model notifies.
 */
public class ProjectionFrameComp {

    private static final int MARGIN = 15;
    private static final int SIZE = 8;
    private String title = "";
    private ProjectionModel model;

    public void setTitle(String title) {
        this.title = title;
    }

    public void input(ProjectionModel model) {
        this.model = model;
    }

    /**
     * Opens the window on the event thread; each call opens another one.
     */
    public void execute() {
        // The model and title are read now, so setTitle or input calls made before the queued task
        // runs do not change this window.
        final ProjectionModel shown = model;
        final String frametitle = title;
        if (shown.getSelectedScalar() != null) {
            // Passes the current scalar back through the model's setter before the window opens;
            // this is skipped when no scalar is selected.
            shown.setSelectedScalar(shown.getSelectedScalar());
        }
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame(frametitle);
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                ProjectionPanel panel = new ProjectionPanel(shown);
                shown.addObserver(panel);
                frame.add(panel);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    static class ProjectionPanel extends JPanel implements Observer {

        private ProjectionModel model;

        ProjectionPanel(ProjectionModel model) {
            this.model = model;
            setBackground(Color.WHITE);
            setPreferredSize(new Dimension(600, 600));
        }

        @Override
        public void update(Observable o, Object arg) {
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // With no instances the bounds would stay at plus and minus Float.MAX_VALUE, so only
            // the background is painted.
            if (model.getInstances().isEmpty()) {
                return;
            }
            float minx = Float.MAX_VALUE, maxx = -Float.MAX_VALUE;
            float miny = Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
            for (ProjectionInstance instance : model.getInstances()) {
                minx = Math.min(minx, instance.getX());
                maxx = Math.max(maxx, instance.getX());
                miny = Math.min(miny, instance.getY());
                maxy = Math.max(maxy, instance.getY());
            }
            // SIZE is subtracted because a dot's corner sits at the point. On a 600-pixel panel,
            // width is 600 - 30 - 8 = 562, so the rightmost dot starts at 15 + 562 = 577 and ends
            // at 585, keeping the 15-pixel margin.
            float width = getWidth() - 2 * MARGIN - SIZE;
            float height = getHeight() - 2 * MARGIN - SIZE;
            // When all points share one coordinate the scale is 0, and they are drawn at the
            // middle of that axis.
            float scalex = maxx > minx ? width / (maxx - minx) : 0;
            float scaley = maxy > miny ? height / (maxy - miny) : 0;
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, model.getAlpha()));
            for (ProjectionInstance instance : model.getInstances()) {
                int x = MARGIN + (int) (scalex > 0 ? (instance.getX() - minx) * scalex : width / 2);
                // Larger y values are drawn lower, because screen y grows downward.
                int y = MARGIN + (int) (scaley > 0 ? (instance.getY() - miny) * scaley : height / 2);
                g2.setColor(instance.getColor());
                g2.fillOval(x, y, SIZE, SIZE);
                g2.setColor(Color.BLACK);
                g2.drawOval(x, y, SIZE, SIZE);
            }
        }
    }
}
