package projection.technique.idmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

import projection.technique.Projection;
import projection.util.ProjectionUtil;

/**
 * Interactive Document Map: FastMap lays the points out, then the Force Scheme moves them. In each
 * Force Scheme iteration every point, in random order, pushes or pulls each other point along the
 * line between them by a 1/fractiondelta part of the error between their distance and their 2-D
 * distance.
 */
public class IDMAPProjection implements Projection {

    public static enum InitializationType {
        FASTMAP
    }

    private static final float EPSILON = 1.0e-6f;

    private float fractiondelta = 8.0f;
    private int nriterations = 50;
    private InitializationType initialization = InitializationType.FASTMAP;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        return project(new DistanceMatrix(matrix, diss));
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        long start = System.currentTimeMillis();

        int n = dmat.getElementCount();
        float[][] proj = fastmap(dmat);

        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            order.add(i);
        }
        for (int iter = 0; iter < nriterations; iter++) {
            Collections.shuffle(order);
            for (int i : order) {
                for (int j = 0; j < n; j++) {
                    if (i == j) {
                        continue;
                    }
                    float vx = proj[j][0] - proj[i][0];
                    float vy = proj[j][1] - proj[i][1];
                    float dr2 = Math.max((float) Math.sqrt(vx * vx + vy * vy), EPSILON);
                    float delta = (dmat.getDistance(i, j) - dr2) / fractiondelta;
                    proj[j][0] += delta * vx / dr2;
                    proj[j][1] += delta * vy / dr2;
                }
            }
        }

        long finish = System.currentTimeMillis();
        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Interactive Document Map (IDMAP) time: {0}s", (finish - start) / 1000.0f);

        return ProjectionUtil.toProjection(proj, dmat.getIds(), dmat.getClassData(), dmat.getLabels());
    }

    /**
     * FastMap in two axes: each axis takes two far-apart pivots and places every point by the
     * cosine law; the second axis works on the distances left after the first.
     */
    private float[][] fastmap(DistanceMatrix dmat) {
        int n = dmat.getElementCount();
        float[][] proj = new float[n][2];
        for (int axis = 0; axis < 2; axis++) {
            int a = farthest(dmat, proj, axis, 0);
            int b = farthest(dmat, proj, axis, a);
            float dab = residual(dmat, proj, axis, a, b);
            if (dab == 0.0f) {
                continue;
            }
            for (int i = 0; i < n; i++) {
                float dai = residual(dmat, proj, axis, a, i);
                float dbi = residual(dmat, proj, axis, b, i);
                proj[i][axis] = (dai * dai + dab * dab - dbi * dbi) / (2 * dab);
            }
        }
        return proj;
    }

    private int farthest(DistanceMatrix dmat, float[][] proj, int axis, int from) {
        int far = from;
        for (int i = 0; i < dmat.getElementCount(); i++) {
            if (residual(dmat, proj, axis, from, i) > residual(dmat, proj, axis, from, far)) {
                far = i;
            }
        }
        return far;
    }

    /**
     * The distance between i and j with the axes before the given one taken out.
     */
    private float residual(DistanceMatrix dmat, float[][] proj, int axis, int i, int j) {
        float d = dmat.getDistance(i, j);
        float res = d * d;
        for (int k = 0; k < axis; k++) {
            res -= (proj[i][k] - proj[j][k]) * (proj[i][k] - proj[j][k]);
        }
        return (float) Math.sqrt(Math.max(res, 0.0f));
    }

    public void setFractionDelta(float fractiondelta) {
        this.fractiondelta = fractiondelta;
    }

    public void setNumberIterations(int nriterations) {
        this.nriterations = nriterations;
    }

    public void setInitialization(InitializationType initialization) {
        this.initialization = initialization;
    }
}
