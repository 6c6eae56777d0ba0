package distance.dissimilarity;

import matrix.AbstractVector;

/**
 * A kernel; as a dissimilarity it is the distance in the kernel's feature space,
 * sqrt(k(a,a) - 2k(a,b) + k(b,b)).
 */
public abstract class KernelDistance extends AbstractDissimilarity {

    public abstract double kernel(float[] a, float[] b);

    @Override
    public float calculate(AbstractVector v1, AbstractVector v2) {
        float[] a = v1.getValues();
        float[] b = v2.getValues();
        double dist = kernel(a, a) - 2 * kernel(a, b) + kernel(b, b);
        return (float) Math.sqrt(Math.max(0, dist));
    }
}
