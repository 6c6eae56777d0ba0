package projection.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;

public class ProjectionUtil {

    private static FileHandler filehandler = null;

    /**
     * Turns the techniques' INFO log lines on or off; the second flag sends the log to
     * "projection.log" in the working folder as well.
     */
    public static void log(boolean info, boolean tofile) {
        Logger root = Logger.getLogger("");
        root.setLevel(info ? Level.INFO : Level.WARNING);

        if (tofile && filehandler == null) {
            try {
                filehandler = new FileHandler("projection.log", true);
                filehandler.setFormatter(new SimpleFormatter());
                root.addHandler(filehandler);
            } catch (IOException ex) {
                Logger.getLogger(ProjectionUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (!tofile && filehandler != null) {
            root.removeHandler(filehandler);
            filehandler.close();
            filehandler = null;
        }
    }

    /**
     * The layout as a matrix with attributes x and y: row i holds proj[i] with element i's id,
     * class and label (no labels when there are none).
     */
    public static AbstractMatrix toProjection(float[][] proj, ArrayList<Integer> ids, float[] cdata, ArrayList<String> labels) {
        DenseMatrix projection = new DenseMatrix();
        projection.setAttributes(new ArrayList<>(Arrays.asList("x", "y")));
        for (int i = 0; i < proj.length; i++) {
            projection.addRow(new DenseVector(proj[i], ids.get(i), cdata[i]), labels.isEmpty() ? null : labels.get(i));
        }
        return projection;
    }
}
