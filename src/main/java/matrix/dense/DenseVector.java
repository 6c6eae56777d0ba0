/*
 * A dense row that keeps the given array without copying; the shorter constructors give id 0.
 */
package matrix.dense;

import matrix.AbstractVector;

public class DenseVector extends AbstractVector {

    public DenseVector(float[] values) {
        this(values, 0, 0.0f);
    }

    public DenseVector(float[] values, float klass) {
        this(values, 0, klass);
    }

    public DenseVector(float[] values, int id, float klass) {
        this.values = values;
        this.id = id;
        this.klass = klass;
    }
}
