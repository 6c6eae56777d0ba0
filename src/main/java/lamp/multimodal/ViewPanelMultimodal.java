/*
 * Paints two projection models into a cached image and overlays element-list strokes on every
 * paint. Positions are kept in model space and mapped to pixels by pixel = model * scale + offset.
 * fit sets scale and offset whenever a model is set, zoom rescales them, and toPixel and toModel
 * convert in each direction. Mouse handling routes a press either to dragging a picked instance,
 * which moves it and notifies its model so this observer redraws, or to collecting a stroke. On
 * release, the stroke becomes an ElementsList announced to the browser through the list model.
 */
package lamp.multimodal;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JViewport;

import lamp.music.MusicProjectionModel;
import lamp.repositioning.image.ImageProjectionInstance;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;

/**
 * Draws a music and an image projection model and the strokes of its element lists. Model
 * positions map to pixels by a scale and an offset, fitted to both models when one is set.
 * Dragging an instance moves it (as MultimodalOptions allows); dragging elsewhere draws a stroke
 * that, on release, becomes a new element list of the instances near it.
 */
public class ViewPanelMultimodal extends JPanel implements Observer {

    /**
     * The colour of a list is chosen by the number of existing lists modulo 8, so the ninth list,
     * with 8 already present, gets RED again.
     */
    private static final Color[] COLORS = {Color.RED, Color.BLUE, new Color(0, 150, 0), Color.MAGENTA,
        Color.ORANGE, new Color(0, 150, 150), new Color(150, 75, 0), Color.BLACK};
    /**
     * Pixels left free on each side when fit scales the models into the view.
     */
    private static final int MARGIN = 30;
    /**
     * Images are drawn as 50x50 squares centred on their position; pressed picks them within half
     * that size, 25 pixels.
     */
    private static final int IMAGESIZE = 50;
    /**
     * Diameter of a music dot, and also the pick half-width for musics, so a press up to 8 pixels
     * away on either axis grabs one.
     */
    private static final int DOT = 8;
    // how many pixels from a stroke an instance is taken
    private static final float NEAR = 10;
    /**
     * Zoom-in multiplies the scale by 1.25 and zoom-out by 0.8, so one step of each restores it up
     * to float rounding.
     */
    private static final float ZOOM = 1.25f;

    private MusicProjectionModel musicmodel;
    private ProjectionModel imagemodel;
    private ElementsListModel elistmodel = new ElementsListModel();
    /**
     * The scale and the two offsets give pixel = model * scale + offset; toPixel, drawStroke,
     * toModel and dragged all rely on this one mapping.
     */
    private float scale = 1;
    private float offx;
    private float offy;
    /**
     * The models rendered once; cleared by cleanImage whenever positions, scale or offsets change,
     * and rebuilt in paintComponent.
     */
    private BufferedImage cache;
    /**
     * The model whose instance is being dragged; it is the one notified as that instance moves.
     */
    private ProjectionModel draggedmodel;
    private ProjectionInstance dragged;
    /**
     * The previous mouse point; each drag moves the instance by the pixel difference from it.
     */
    private Point last;
    /**
     * The stroke being drawn, in model units; null when no stroke is in progress.
     */
    private ArrayList<Point2D.Float> stroke;

    public ViewPanelMultimodal(MultimodalBrowser browser) {
        // The browser learns of each new list through this model's notifyObservers call in
        // released.
        elistmodel.addObserver(browser);
        setBackground(Color.WHITE);
        // One adapter serves both press/release and motion events, so it is registered as both
        // listener kinds below.
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed(e.getPoint());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                dragged(e.getPoint());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                released();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public MusicProjectionModel getMusicProjectionModel() {
        return musicmodel;
    }

    public void setMusicProjectionModel(MusicProjectionModel model) {
        // The old model is detached first so that its changes no longer repaint this panel.
        if (musicmodel != null) {
            musicmodel.deleteObserver(this);
        }
        musicmodel = model;
        // The model must not be null, because modelSet registers this panel on it.
        modelSet(model);
    }

    public ProjectionModel getImageProjectionModel() {
        return imagemodel;
    }

    public void setImageProjectionModel(ProjectionModel model) {
        if (imagemodel != null) {
            imagemodel.deleteObserver(this);
        }
        imagemodel = model;
        modelSet(model);
    }

    public ElementsListModel getElementsListModel() {
        return elistmodel;
    }

    /**
     * The instances' current positions (model space) and ids, in model order.
     */
    public AbstractMatrix getMusicProjection() {
        return projection(musicmodel);
    }

    public AbstractMatrix getImageProjection() {
        return projection(imagemodel);
    }

    public void zoomIn() {
        zoom(ZOOM);
    }

    public void zoomOut() {
        zoom(1 / ZOOM);
    }

    /**
     * Gives the panel back the viewport's size and fits both models into it.
     */
    public void fitScreen() {
        // Clearing the preferred size undoes the enlargement that zoom set, so the layout gives
        // the panel the viewport's size again.
        setPreferredSize(null);
        revalidate();
        fit();
        cleanImage();
        repaint();
    }

    public void cleanImage() {
        cache = null;
    }

    /**
     * A model changed; this may run off the event thread.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Drops the cached drawing so the next paint redraws the models at their changed
        // positions.
        cleanImage();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Reads cache once into a local, so a cleanImage from update between the test and
        // drawImage cannot leave it null here.
        BufferedImage image = cache;
        // A resized panel also forces a redraw, since the cached image matches the old size.
        if (image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight()) {
            image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            draw(image.createGraphics());
            cache = image;
        }
        g.drawImage(image, 0, 0, null);
        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(new BasicStroke(2));
        // Strokes are drawn on every paint rather than cached, so a stroke in progress shows
        // without re-rendering the models.
        for (ElementsList list : elistmodel.getElementsLists()) {
            drawStroke(g2, list.getStroke(), list.getColor());
        }
        if (stroke != null) {
            // nextColor is the colour that released will give this stroke's list, so the stroke
            // keeps its colour when it becomes a list.
            drawStroke(g2, stroke, nextColor());
        }
    }

    private void modelSet(ProjectionModel model) {
        model.addObserver(this);
        fit();
        cleanImage();
        repaint();
    }

    private void draw(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Images are drawn first so that musics appear on top of them.
        if (imagemodel != null) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, imagemodel.getAlpha()));
            for (ProjectionInstance instance : imagemodel.getInstances()) {
                Point p = toPixel(instance);
                g.drawImage(((ImageProjectionInstance) instance).getReducedImage(), p.x - IMAGESIZE / 2, p.y - IMAGESIZE / 2,
                        IMAGESIZE, IMAGESIZE, null);
            }
            // Restores full opacity so the image model's alpha does not fade the musics.
            g.setComposite(AlphaComposite.SrcOver);
        }
        if (musicmodel != null) {
            for (ProjectionInstance instance : musicmodel.getInstances()) {
                Point p = toPixel(instance);
                g.setColor(instance.getColor());
                if (musicmodel.isDrawAsNote()) {
                    // head, stem and flag
                    g.fillOval(p.x - 5, p.y - 2, 8, 6);
                    g.drawLine(p.x + 2, p.y, p.x + 2, p.y - 12);
                    g.drawLine(p.x + 2, p.y - 12, p.x + 6, p.y - 8);
                } else {
                    // A filled dot in the instance colour with a black outline.
                    g.fillOval(p.x - DOT / 2, p.y - DOT / 2, DOT, DOT);
                    g.setColor(Color.BLACK);
                    g.drawOval(p.x - DOT / 2, p.y - DOT / 2, DOT, DOT);
                }
            }
        }
        // The graphics came from createGraphics in paintComponent and is disposed here once
        // drawing is done.
        g.dispose();
    }

    private void drawStroke(Graphics2D g, ArrayList<Point2D.Float> points, Color color) {
        int[] xs = new int[points.size()];
        int[] ys = new int[points.size()];
        for (int i = 0; i < xs.length; i++) {
            // Strokes stay in model space, so they follow the drawing through fit and zoom.
            xs[i] = Math.round(points.get(i).x * scale + offx);
            ys[i] = Math.round(points.get(i).y * scale + offy);
        }
        g.setColor(color);
        g.drawPolyline(xs, ys, xs.length);
    }

    private void pressed(Point p) {
        last = p;
        // Musics are tried first because they are drawn on top; images are tried only when no
        // music is hit.
        draggedmodel = musicmodel;
        dragged = pick(musicmodel, MultimodalOptions.isMoveMusics(), p, DOT);
        if (dragged == null) {
            draggedmodel = imagemodel;
            dragged = pick(imagemodel, MultimodalOptions.isMoveImages(), p, IMAGESIZE / 2);
        }
        // A press on no movable instance starts a stroke at the pressed point, converted to model
        // units.
        if (dragged == null) {
            stroke = new ArrayList<>();
            stroke.add(toModel(p));
        }
    }

    private void dragged(Point p) {
        if (dragged != null) {
            // The pixel movement is divided by scale to give model units; for example, at scale 2
            // a 10-pixel drag moves the instance 5 units.
            dragged.setX(dragged.getX() + (p.x - last.x) / scale);
            dragged.setY(dragged.getY() + (p.y - last.y) / scale);
            last = p;
            // Notifies the dragged model's observers, this panel among them, so the drawing
            // follows the instance.
            draggedmodel.notifyObservers();
        } else if (stroke != null) {
            stroke.add(toModel(p));
            repaint();
        }
    }

    private void released() {
        // A press and release with no drag leaves a single point, and no list is made from it.
        if (stroke != null && stroke.size() > 1) {
            // The list's number is the count of lists plus one. NEAR / scale turns 10 pixels into
            // model units at the current zoom; for example, at scale 5 the radius is 2 units. The
            // list keeps that radius when laid on other models.
            elistmodel.addInstance(new ElementsList(elistmodel.getElementsLists().size() + 1, nextColor(), stroke,
                    NEAR / scale, musicmodel, imagemodel));
            elistmodel.notifyObservers();
        }
        // Both are cleared so that the next press decides afresh between a drag and a stroke.
        stroke = null;
        dragged = null;
        repaint();
    }

    /**
     * The topmost instance of the model drawn within half pixels of p, when the model may move.
     */
    private ProjectionInstance pick(ProjectionModel model, boolean movable, Point p, int half) {
        if (model != null && movable) {
            ArrayList<ProjectionInstance> instances = model.getInstances();
            // Searches from last to first because later instances are drawn over earlier ones. The
            // test is a square box, not a circle.
            for (int i = instances.size() - 1; i >= 0; i--) {
                Point q = toPixel(instances.get(i));
                if (Math.abs(q.x - p.x) <= half && Math.abs(q.y - p.y) <= half) {
                    return instances.get(i);
                }
            }
        }
        return null;
    }

    private Color nextColor() {
        // nextColor is called before the new list is added, so it gives the colour for the list
        // about to be made.
        return COLORS[elistmodel.getElementsLists().size() % COLORS.length];
    }

    /**
     * Fits the bounds of both models, centred, into the viewport (or the panel) less a margin.
     */
    private void fit() {
        // The bounds start inverted, so minx <= maxx below holds only if at least one instance was
        // seen.
        float minx = Float.MAX_VALUE, miny = Float.MAX_VALUE;
        float maxx = -Float.MAX_VALUE, maxy = -Float.MAX_VALUE;
        for (ProjectionModel model : new ProjectionModel[]{musicmodel, imagemodel}) {
            if (model != null) {
                for (ProjectionInstance instance : model.getInstances()) {
                    minx = Math.min(minx, instance.getX());
                    miny = Math.min(miny, instance.getY());
                    maxx = Math.max(maxx, instance.getX());
                    maxy = Math.max(maxy, instance.getY());
                }
            }
        }
        // With no instances, the scale and offsets are left as they were.
        if (minx <= maxx) {
            // Uses the viewport's visible size, since the panel itself may have been enlarged by
            // zoom.
            Dimension size = getParent() instanceof JViewport ? getParent().getSize() : getSize();
            // The 1e-6 floor avoids dividing by zero when all x or all y values are equal; the
            // other axis then decides the scale. For example, with a 660x460 view, x in [0,10] and
            // y in [0,4], the scale is min(600/10, 400/4) = 60.
            scale = Math.min((size.width - 2 * MARGIN) / Math.max(maxx - minx, 1e-6f),
                    (size.height - 2 * MARGIN) / Math.max(maxy - miny, 1e-6f));
            // This centres the bounds. In the example above, offx = (660-600)/2 = 30 and offy =
            // (460-240)/2 = 110.
            offx = (size.width - (maxx - minx) * scale) / 2 - minx * scale;
            offy = (size.height - (maxy - miny) * scale) / 2 - miny * scale;
        }
    }

    /**
     * Scales the drawing about the panel's corner and grows the panel by as much, so that its
     * scroll pane scrolls over it.
     */
    private void zoom(float factor) {
        scale *= factor;
        // Scaling the offsets as well makes every pixel position exactly factor times its old
        // value.
        offx *= factor;
        offy *= factor;
        // The panel's size grows or shrinks by the same factor as the drawing.
        setPreferredSize(new Dimension(Math.round(getWidth() * factor), Math.round(getHeight() * factor)));
        revalidate();
        cleanImage();
        repaint();
    }

    private Point toPixel(ProjectionInstance instance) {
        return new Point(Math.round(instance.getX() * scale + offx), Math.round(instance.getY() * scale + offy));
    }

    private Point2D.Float toModel(Point p) {
        // The inverse of toPixel, without rounding, so stroke points land in the same model space
        // as the instances.
        return new Point2D.Float((p.x - offx) / scale, (p.y - offy) / scale);
    }

    /**
     * Each row holds an instance's x and y, its id, and its value of the model's selected scalar
     * as the class. The model must not be null.
     */
    private static AbstractMatrix projection(ProjectionModel model) {
        AbstractMatrix projection = new DenseMatrix();
        for (ProjectionInstance instance : model.getInstances()) {
            projection.addRow(new DenseVector(new float[]{instance.getX(), instance.getY()}, instance.getId(),
                    instance.getScalarValue(model.getSelectedScalar())));
        }
        return projection;
    }
}
