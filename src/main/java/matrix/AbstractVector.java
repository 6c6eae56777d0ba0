package matrix;

/**
 * A row of a matrix: an id, its values and a class.
 */
public abstract class AbstractVector {

    protected int id;
    protected float klass;
    protected float[] values;

    public int getId() {
        return id;
    }

    public float getKlass() {
        return klass;
    }

    public float getValue(int index) {
        return values[index];
    }

    /**
     * Returns the row's own array: writing into it changes the row.
     */
    public float[] getValues() {
        return values;
    }

    /**
     * Returns a copy of the row's values.
     */
    public float[] toArray() {
        return values.clone();
    }

    public int size() {
        return values.length;
    }
}
