/*
 * Holds rows of values with a label per row and column names, leaving file reading and writing to
 * subclasses. rows and labels grow together through addRow, so index i of each refers to the same
 * row, and the column count comes from the first row added.
 */
package matrix;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A list of rows, each with its label, and the names of the columns.
 */
public abstract class AbstractMatrix {

    protected ArrayList<AbstractVector> rows = new ArrayList<>();
    protected ArrayList<String> labels = new ArrayList<>();
    protected ArrayList<String> attributes = new ArrayList<>();
    protected int dimensions = 0;

    public abstract void load(String filename) throws IOException;

    public abstract void save(String filename) throws IOException;

    public void addRow(AbstractVector row) {
        addRow(row, null);
    }

    public void addRow(AbstractVector row, String label) {
        if (rows.isEmpty()) {
            // Only the first row fixes the column count; later rows are stored whatever their
            // size.
            dimensions = row.size();
        }
        rows.add(row);
        labels.add(label);
    }

    public AbstractVector getRow(int row) {
        return rows.get(row);
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * The number of columns, 0 while the matrix has no row.
     */
    public int getDimensions() {
        return rows.isEmpty() ? 0 : dimensions;
    }

    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (AbstractVector row : rows) {
            ids.add(row.getId());
        }
        return ids;
    }

    public String getLabel(int row) {
        // Returns null past the end of labels, which can happen after setLabels with a shorter
        // list.
        return row < labels.size() ? labels.get(row) : null;
    }

    /**
     * The rows' labels, or an empty list when no row has one.
     */
    public ArrayList<String> getLabels() {
        for (String label : labels) {
            if (label != null) {
                return new ArrayList<>(labels);
            }
        }
        return new ArrayList<>();
    }

    public void setLabels(ArrayList<String> labels) {
        // Stores a copy, so later changes to the caller's list do not reach the matrix.
        this.labels = new ArrayList<>(labels);
    }

    public ArrayList<String> getAttributes() {
        // Returns the live list, unlike getLabels, which copies.
        return attributes;
    }

    public void setAttributes(ArrayList<String> attributes) {
        this.attributes = attributes;
    }

    public float[] getClassData() {
        float[] cdata = new float[rows.size()];
        for (int i = 0; i < cdata.length; i++) {
            cdata[i] = rows.get(i).getKlass();
        }
        return cdata;
    }

    public float[][] toMatrix() {
        float[][] matrix = new float[rows.size()][];
        for (int i = 0; i < matrix.length; i++) {
            // Each row is copied through toArray, so writing into the result leaves the rows
            // unchanged.
            matrix[i] = rows.get(i).toArray();
        }
        return matrix;
    }
}
