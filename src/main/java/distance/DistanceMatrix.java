/*
 * Stores symmetric distances as a lower triangle, so row i holds only the distances to the
 * elements before it. The triangle is filled from a dissimilarity over matrix rows, from a file in
 * the format that save writes, or pair by pair through setDistance. getDistance and setDistance
 * map any pair of indexes onto that triangle.
 */
package distance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import distance.dissimilarity.AbstractDissimilarity;

import matrix.AbstractMatrix;

/**
 * The symmetric distances between n elements, with their ids, classes and labels. Saved as plain
 * text: the element count; the ids, the classes and the labels, each a line joined by ';'; then,
 * for each element i from 1 on, its distances to elements 0 to i-1 joined by ';'.
 */
public class DistanceMatrix {

    protected int nrelements;
    /**
     * distmatrix[i] has length i, and the distance between i and j (i > j) sits at
     * distmatrix[i][j]; the diagonal is not stored. For 4 elements that is 0+1+2+3 = 6 floats
     * instead of 16.
     */
    protected float[][] distmatrix;
    protected ArrayList<Integer> ids = new ArrayList<>();
    /**
     * One class value per element; all zeros when the matrix is built from a bare count.
     */
    protected float[] cdata;
    protected ArrayList<String> labels = new ArrayList<>();

    /**
     * The ids are 0 to n-1, the labels are empty and every distance is 0 until it is set.
     */
    public DistanceMatrix(int nrelements) {
        create(nrelements);
        for (int i = 0; i < nrelements; i++) {
            ids.add(i);
        }
    }

    /**
     * Taking j < i computes each pair once, so n rows cost n(n-1)/2 calls to calculate.
     */
    public DistanceMatrix(AbstractMatrix matrix, AbstractDissimilarity diss) {
        create(matrix.getRowCount());
        ids = matrix.getIds();
        cdata = matrix.getClassData();
        labels = matrix.getLabels();
        for (int i = 0; i < nrelements; i++) {
            for (int j = 0; j < i; j++) {
                distmatrix[i][j] = diss.calculate(matrix.getRow(i), matrix.getRow(j));
            }
        }
    }

    public DistanceMatrix(String filename) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            // At end of file readLine returns null, and the resulting NullPointerException is
            // turned into the format IOException below.
            create(Integer.parseInt(in.readLine().trim()));
            String[] idtokens = split(in.readLine());
            String[] ctokens = split(in.readLine());
            for (int i = 0; i < nrelements; i++) {
                ids.add(Integer.parseInt(idtokens[i]));
                cdata[i] = Float.parseFloat(ctokens[i]);
            }
            labels.addAll(Arrays.asList(split(in.readLine())));
            // Starts at 1 because element 0 has no earlier elements and so has no distance line.
            for (int i = 1; i < nrelements; i++) {
                String[] tokens = split(in.readLine());
                for (int j = 0; j < i; j++) {
                    distmatrix[i][j] = Float.parseFloat(tokens[j]);
                }
            }
        } catch (FileNotFoundException ex) {
            throw new IOException("File " + filename + " does not exist!");
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException ex) {
            throw new IOException("Wrong format of " + filename + ": " + ex.getMessage());
        }
    }

    private void create(int nrelements) {
        this.nrelements = nrelements;
        this.cdata = new float[nrelements];
        this.distmatrix = new float[nrelements][];
        for (int i = 0; i < nrelements; i++) {
            distmatrix[i] = new float[i];
        }
    }

    private static String[] split(String line) {
        // The -1 limit keeps trailing empty tokens, so "a;;" yields three tokens ("a", "", ""). An
        // empty line yields no tokens rather than one empty token, which lets a file with zero
        // elements be read back.
        return line.isEmpty() ? new String[0] : line.split(";", -1);
    }

    public void save(String filename) throws IOException {
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
            out.write(nrelements + "\n");
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < nrelements; i++) {
                line.append(i > 0 ? ";" : "").append(ids.get(i));
            }
            out.write(line + "\n");
            line.setLength(0);
            for (int i = 0; i < nrelements; i++) {
                line.append(i > 0 ? ";" : "").append(cdata[i]);
            }
            out.write(line + "\n");
            out.write(String.join(";", labels) + "\n");
            for (int i = 1; i < nrelements; i++) {
                line.setLength(0);
                for (int j = 0; j < i; j++) {
                    line.append(j > 0 ? ";" : "").append(distmatrix[i][j]);
                }
                out.write(line + "\n");
            }
        }
    }

    public int getElementCount() {
        return nrelements;
    }

    public float getDistance(int i, int j) {
        // The diagonal is not stored, so it is answered before any array access.
        if (i == j) {
            return 0.0f;
        }
        return i > j ? distmatrix[i][j] : distmatrix[j][i];
    }

    /**
     * When i == j, neither branch runs and nothing is stored.
     */
    public void setDistance(int i, int j, float distance) {
        if (i > j) {
            distmatrix[i][j] = distance;
        } else if (j > i) {
            distmatrix[j][i] = distance;
        }
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public float[] getClassData() {
        return cdata;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }
}
