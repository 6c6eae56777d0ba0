package lamp.multimodal;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Map;

import lamp.music.MusicProjectionInstance;
import lamp.repositioning.image.ImageProjectionInstance;

import projection.model.ProjectionInstance;
import projection.model.ProjectionModel;

/**
 * A playlist drawn as a stroke on a view: the stroke (model space), its colour, and the musics
 * and images that lie within radius (model units) of it, in the order the stroke reaches them.
 */
public class ElementsList {

    private int number;
    private Color color;
    private ArrayList<Point2D.Float> stroke;
    private float radius;
    private ArrayList<MusicProjectionInstance> musicinstances;
    private ArrayList<ImageProjectionInstance> imageinstances;

    /**
     * Takes the instances of the two models (either may be null) near the stroke.
     */
    public ElementsList(int number, Color color, ArrayList<Point2D.Float> stroke, float radius,
            ProjectionModel musicmodel, ProjectionModel imagemodel) {
        this.number = number;
        this.color = color;
        this.stroke = stroke;
        this.radius = radius;
        musicinstances = near(musicmodel, MusicProjectionInstance.class);
        imageinstances = near(imagemodel, ImageProjectionInstance.class);
    }

    /**
     * The same list (number, colour, stroke) laid on other models.
     */
    public ElementsList layOn(ProjectionModel musicmodel, ProjectionModel imagemodel) {
        return new ElementsList(number, color, stroke, radius, musicmodel, imagemodel);
    }

    public Color getColor() {
        return color;
    }

    public ArrayList<Point2D.Float> getStroke() {
        return stroke;
    }

    public ArrayList<MusicProjectionInstance> getMusicInstances() {
        return musicinstances;
    }

    public ArrayList<ImageProjectionInstance> getImageInstances() {
        return imageinstances;
    }

    @Override
    public String toString() {
        return "List " + number + " (" + musicinstances.size() + " musics, " + imageinstances.size() + " images)";
    }

    private <T> ArrayList<T> near(ProjectionModel model, Class<T> type) {
        ArrayList<Map.Entry<Float, T>> found = new ArrayList<>();
        if (model != null) {
            for (ProjectionInstance instance : model.getInstances()) {
                float position = position(instance.getX(), instance.getY());
                if (position >= 0) {
                    found.add(Map.entry(position, type.cast(instance)));
                }
            }
        }
        found.sort(Map.Entry.comparingByKey());
        ArrayList<T> instances = new ArrayList<>();
        for (Map.Entry<Float, T> entry : found) {
            instances.add(entry.getValue());
        }
        return instances;
    }

    /**
     * Where the stroke passes nearest to (x, y), as segment index plus the fraction along that
     * segment; -1 when it never comes within the radius.
     */
    private float position(float x, float y) {
        float best = radius;
        float position = -1;
        for (int i = 0; i + 1 < stroke.size(); i++) {
            Point2D.Float a = stroke.get(i);
            Point2D.Float b = stroke.get(i + 1);
            float dx = b.x - a.x;
            float dy = b.y - a.y;
            float length = dx * dx + dy * dy;
            float t = length > 0 ? Math.max(0, Math.min(1, ((x - a.x) * dx + (y - a.y) * dy) / length)) : 0;
            float distance = (float) Point2D.distance(x, y, a.x + t * dx, a.y + t * dy);
            if (distance < best) {
                best = distance;
                position = i + t;
            }
        }
        return position;
    }
}
