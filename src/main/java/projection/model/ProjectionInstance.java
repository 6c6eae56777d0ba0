package projection.model;

import java.awt.Color;
import java.util.HashMap;

/**
 * A point of a projection model: its id, position, colour and scalar values.
 */
public class ProjectionInstance {

    protected int id;
    protected float x;
    protected float y;
    protected Color color = Color.GRAY;
    protected HashMap<Scalar, Float> scalarvalues = new HashMap<>();

    public ProjectionInstance(int id, float x, float y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getId() {
        return id;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * The value of the scalar, 0 when it was never set.
     */
    public float getScalarValue(Scalar scalar) {
        Float value = scalarvalues.get(scalar);
        return value == null ? 0.0f : value;
    }

    public void setScalarValue(Scalar scalar, float value) {
        scalarvalues.put(scalar, value);
    }
}
