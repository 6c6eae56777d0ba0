package lamp.multimodal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;

import datamining.sampling.Sampling;
import distance.dissimilarity.AbstractDissimilarity;
import lamp.music.Music;
import lamp.repositioning.image.ImageInstance;
import matrix.AbstractMatrix;

/**
 * Chooses the rows of a matrix that make the sample view: each seed's row followed by its n
 * nearest rows, or without seeds sqrt(rows) medoids of a k-medoids clustering. Seeds without a
 * row are passed over.
 */
public class ControlPoints {

    /**
     * A music's row is the row whose id is the music's id.
     */
    public static ArrayList<Integer> createMusicControlpoints(AbstractMatrix matrix, AbstractDissimilarity diss, ArrayList<Music> seeds, int n) throws IOException {
        if (seeds == null) {
            return sample(matrix, diss);
        }
        ArrayList<Integer> ids = matrix.getIds();
        ArrayList<Integer> seedrows = new ArrayList<>();
        for (Music music : seeds) {
            seedrows.add(ids.indexOf(music.getId()));
        }
        return neighbourhoods(matrix, diss, seedrows, n);
    }

    /**
     * An image's row is the row labelled with the image's name.
     */
    public static ArrayList<Integer> createImageControlpoints(AbstractMatrix matrix, AbstractDissimilarity diss, ArrayList<ImageInstance> seeds, int n) throws IOException {
        if (seeds == null) {
            return sample(matrix, diss);
        }
        ArrayList<String> labels = matrix.getLabels();
        ArrayList<Integer> seedrows = new ArrayList<>();
        for (ImageInstance image : seeds) {
            seedrows.add(labels.indexOf(image.getName()));
        }
        return neighbourhoods(matrix, diss, seedrows, n);
    }

    private static ArrayList<Integer> neighbourhoods(AbstractMatrix matrix, AbstractDissimilarity diss, ArrayList<Integer> seedrows, int n) {
        LinkedHashSet<Integer> controlpoints = new LinkedHashSet<>();
        for (int seed : seedrows) {
            // a seed with no row (a music without features, an image that the matrix lacks) is
            // passed over
            if (seed == -1) {
                continue;
            }
            controlpoints.add(seed);
            float[] dists = new float[matrix.getRowCount()];
            ArrayList<Integer> others = new ArrayList<>();
            for (int i = 0; i < dists.length; i++) {
                dists[i] = diss.calculate(matrix.getRow(seed), matrix.getRow(i));
                if (i != seed) {
                    others.add(i);
                }
            }
            others.sort(new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return Float.compare(dists[a], dists[b]);
                }
            });
            controlpoints.addAll(others.subList(0, Math.min(n, others.size())));
        }
        return new ArrayList<>(controlpoints);
    }

    private static ArrayList<Integer> sample(AbstractMatrix matrix, AbstractDissimilarity diss) throws IOException {
        int samplesize = (int) Math.sqrt(matrix.getRowCount());
        AbstractMatrix sampledata = new Sampling(Sampling.SampleType.CLUSTERING_MEDOID, samplesize).execute(matrix, diss);
        ArrayList<Integer> ids = matrix.getIds();
        ArrayList<Integer> controlpoints = new ArrayList<>();
        for (int id : sampledata.getIds()) {
            controlpoints.add(ids.indexOf(id));
        }
        return controlpoints;
    }
}
