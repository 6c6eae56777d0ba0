package projection.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;
import visualizationbasics.color.ColorScaleFactory;
import visualizationbasics.color.ColorScaleFactory.ColorScaleType;
import visualizationbasics.model.AbstractModel;

/**
 * The instances of a projection, the scalars they carry and the one that colours them, and the
 * alpha their images are drawn with.
 */
public class ProjectionModel extends AbstractModel<ProjectionInstance> {

    protected ArrayList<Scalar> scalars = new ArrayList<>();
    protected Scalar selectedscalar;
    protected ColorScaleType colorscaletype = ColorScaleType.CATEGORY_SCALE;
    protected float alpha = 1.0f;

    /**
     * Returns the scalar of that name, added if there was none.
     */
    public Scalar addScalar(String name) {
        for (Scalar scalar : scalars) {
            if (scalar.getName().equals(name)) {
                return scalar;
            }
        }
        Scalar scalar = new Scalar(name);
        scalars.add(scalar);
        return scalar;
    }

    public ArrayList<Scalar> getScalars() {
        return scalars;
    }

    /**
     * The scalar that colours the instances: the one last selected, else the first added.
     */
    public Scalar getSelectedScalar() {
        if (selectedscalar == null && !scalars.isEmpty()) {
            return scalars.get(0);
        }
        return selectedscalar;
    }

    /**
     * Selects the scalar and colours each instance by the rank of its value among the distinct
     * values of that scalar.
     */
    public void setSelectedScalar(Scalar scalar) {
        selectedscalar = scalar;
        TreeSet<Float> values = new TreeSet<>();
        for (ProjectionInstance instance : instances) {
            values.add(instance.getScalarValue(scalar));
        }
        ArrayList<Float> ranks = new ArrayList<>(values);
        for (ProjectionInstance instance : instances) {
            int rank = Collections.binarySearch(ranks, instance.getScalarValue(scalar));
            instance.setColor(ColorScaleFactory.getColor(colorscaletype, rank, ranks.size()));
        }
        notifyObservers();
    }

    public void changeColorScaleType(ColorScaleType type) {
        colorscaletype = type;
        if (selectedscalar != null) {
            setSelectedScalar(selectedscalar);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
