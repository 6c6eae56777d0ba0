/*
 * Reads and writes the text format described below. load replaces the current contents, reads the
 * header, then reads one line per row, turning a numeric label into the row's id and falling back
 * on the row index otherwise. Parse errors become IOExceptions. save writes the same format but
 * always with a class column.
 */
package matrix.dense;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import matrix.AbstractMatrix;
import matrix.AbstractVector;

/**
 * A matrix read from and saved to the ".data" format: "DY" (rows end with a class) or "DN", the
 * row count, the column count, the column names joined by ';', then "label;v1;...;vn[;class]" a
 * row.
 */
public class DenseMatrix extends AbstractMatrix {

    @Override
    public void load(String filename) throws IOException {
        rows.clear();
        labels.clear();
        attributes = new ArrayList<>();

        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            // Any header other than "DY" means rows carry no class and each gets class 0; a
            // missing line gives a NullPointerException, reported below as a format error.
            boolean hasclass = in.readLine().trim().equals("DY");
            int nrrows = Integer.parseInt(in.readLine().trim());
            int nrdims = Integer.parseInt(in.readLine().trim());

            StringTokenizer tokenizer = new StringTokenizer(in.readLine(), ";");
            while (tokenizer.hasMoreTokens()) {
                attributes.add(tokenizer.nextToken().trim());
            }

            for (int i = 0; i < nrrows; i++) {
                String line = in.readLine();
                if (line == null) {
                    throw new IOException("Missing rows in " + filename);
                }
                tokenizer = new StringTokenizer(line, ";");
                String label = tokenizer.nextToken().trim();

                float[] values = new float[nrdims];
                for (int j = 0; j < nrdims; j++) {
                    // Tokens after the nrdims values and the class are ignored; too few raise
                    // NoSuchElementException.
                    values[j] = Float.parseFloat(tokenizer.nextToken().trim());
                }
                float klass = hasclass ? Float.parseFloat(tokenizer.nextToken().trim()) : 0.0f;

                int id;
                try {
                    // A label such as "17" becomes id 17, while "doc3" on the fourth row gets id
                    // 3.
                    id = Integer.parseInt(label);
                } catch (NumberFormatException ex) {
                    id = i;
                }
                addRow(new DenseVector(values, id, klass), label);
            }
            // Set even with zero rows, though getDimensions still reports 0 until a row exists.
            dimensions = nrdims;
        } catch (FileNotFoundException ex) {
            throw new IOException("File " + filename + " does not exist!");
        } catch (NumberFormatException | java.util.NoSuchElementException | NullPointerException ex) {
            throw new IOException("Wrong format of " + filename + ": " + ex.getMessage());
        }
    }

    @Override
    public void save(String filename) throws IOException {
        try (BufferedWriter out = new BufferedWriter(new FileWriter(filename))) {
            // The header is always "DY" with each row's class written last, so a "DN" file saved
            // again gains a class column of 0.
            out.write("DY\n");
            out.write(getRowCount() + "\n");
            out.write(getDimensions() + "\n");
            out.write(String.join(";", attributes) + "\n");

            for (int i = 0; i < getRowCount(); i++) {
                AbstractVector row = getRow(i);
                String label = getLabel(i);
                // A row without a label is written under its id, so loading the file back yields
                // the same id.
                out.write(label != null ? label : Integer.toString(row.getId()));
                for (float value : row.getValues()) {
                    out.write(";" + value);
                }
                out.write(";" + row.getKlass() + "\n");
            }
        }
    }
}
