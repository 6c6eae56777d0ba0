/*
 * Projects the rows of a vector matrix to 2-D by least squares. project first obtains
 * control-point positions: the sample projection if one was set, otherwise an IDMAP layout of a
 * sample that was given or is drawn here. It matches those positions to matrix rows by id. It then
 * builds one equation per row, asking each point to sit at the mean of its k nearest neighbours,
 * and one per matched control point fixing its position, and solves for x and y together. The
 * setters only store options, so they must be called before project.
 */
package lsp.technique;

import Jama.Matrix;

import datamining.sampling.Sampling;

import distance.DistanceMatrix;
import distance.dissimilarity.AbstractDissimilarity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import matrix.AbstractMatrix;

import projection.technique.Projection;
import projection.technique.idmap.IDMAPProjection;
import projection.util.ProjectionUtil;

/**
 * Least Square Projection to 2-D: the control points (the rows whose ids the sample projection
 * holds, or a sample laid out with IDMAP) keep their positions, and every row is placed at the
 * mean of its k nearest neighbours, both solved together in the least-squares sense.
 */
public class LSPProjection2D implements Projection {

    private AbstractMatrix samplematrix = null;
    private AbstractMatrix sampleprojection = null;
    private int samplesize = -1;
    private int nrneighbors = 10;
    private Sampling.SampleType sampletype = Sampling.SampleType.CLUSTERING_MEDOID;

    @Override
    public AbstractMatrix project(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        int n = matrix.getRowCount();

        // Without a sample projection, the sample (given or taken here) is laid out with IDMAP.
        AbstractMatrix sampleproj = sampleprojection;
        if (sampleproj == null) {
            AbstractMatrix sample = samplematrix;
            if (sample == null) {
                // With no size set, the sample holds the square root of the row count, e.g. 100
                // rows for 10,000.
                int size = samplesize > 0 ? samplesize : (int) Math.sqrt(n);
                sample = new Sampling(sampletype, size).execute(matrix, diss);
            }
            IDMAPProjection idmap = new IDMAPProjection();
            idmap.setFractionDelta(8.0f);
            idmap.setNumberIterations(50);
            idmap.setInitialization(IDMAPProjection.InitializationType.FASTMAP);
            sampleproj = idmap.project(sample, diss);
        }

        // Maps ids to row indices; with duplicate ids the last row wins, and sample rows whose id
        // matches no row are not used as controls.
        HashMap<Integer, Integer> index = new HashMap<>();
        for (int i = 0; i < n; i++) {
            index.put(matrix.getRow(i).getId(), i);
        }
        ArrayList<Integer> controls = new ArrayList<>();
        ArrayList<float[]> positions = new ArrayList<>();
        for (int c = 0; c < sampleproj.getRowCount(); c++) {
            Integer row = index.get(sampleproj.getRow(c).getId());
            if (row != null) {
                controls.add(row);
                // Only the first two values of each sample-projection row are read as its
                // position.
                positions.add(sampleproj.getRow(c).getValues());
            }
        }

        // One equation a row, x_i - mean of its k nearest neighbours = 0, then x_c = its position
        // for each control point.
        DistanceMatrix dmat = new DistanceMatrix(matrix, diss);
        // With a single row k is 0, so no neighbour term is added and the division by k below
        // never runs.
        int k = Math.min(nrneighbors, n - 1);
        Matrix a = new Matrix(n + controls.size(), n);
        Matrix b = new Matrix(n + controls.size(), 2);
        for (int i = 0; i < n; i++) {
            final int row = i;
            Integer[] order = new Integer[n];
            for (int j = 0; j < n; j++) {
                order[j] = j;
            }
            // Sorting all indices by distance costs O(n log n) per row; row i itself is skipped
            // below rather than assumed to come first, since other rows may tie with it at
            // distance 0.
            Arrays.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer p, Integer q) {
                    return Float.compare(dmat.getDistance(row, p), dmat.getDistance(row, q));
                }
            });
            a.set(i, i, 1.0);
            int taken = 0;
            for (int j = 0; taken < k; j++) {
                if (order[j] != i) {
                    // For k = 10 each row reads 1 on the diagonal and -0.1 for each of its ten
                    // nearest neighbours, so its right-hand side of 0 asks x_i to equal their
                    // mean.
                    a.set(i, order[j], a.get(i, order[j]) - 1.0 / k);
                    taken++;
                }
            }
        }
        for (int c = 0; c < controls.size(); c++) {
            a.set(n + c, controls.get(c), 1.0);
            b.set(n + c, 0, positions.get(c)[0]);
            b.set(n + c, 1, positions.get(c)[1]);
        }
        // The system has n rows plus one per control but only n columns, so Jama's solve returns
        // the least-squares solution rather than an exact one.
        Matrix x = a.solve(b);

        float[][] proj = new float[n][];
        for (int i = 0; i < n; i++) {
            proj[i] = new float[]{(float) x.get(i, 0), (float) x.get(i, 1)};
        }
        return ProjectionUtil.toProjection(proj, matrix.getIds(), matrix.getClassData(), matrix.getLabels());
    }

    @Override
    public AbstractMatrix project(DistanceMatrix dmat) throws IOException {
        throw new UnsupportedOperationException("LSP projects vector data only.");
    }

    public void setSampleMatrix(AbstractMatrix samplematrix) {
        this.samplematrix = samplematrix;
    }

    public void setSampleProjection(AbstractMatrix sampleprojection) {
        this.sampleprojection = sampleprojection;
    }

    public void setSampleSize(int samplesize) {
        this.samplesize = samplesize;
    }

    public void setNumberNeighbors(int nrneighbors) {
        this.nrneighbors = nrneighbors;
    }

    public void setSampleType(Sampling.SampleType sampletype) {
        this.sampletype = sampletype;
    }
}
