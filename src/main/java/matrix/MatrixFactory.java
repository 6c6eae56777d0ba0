/*
 * Creates matrices, either by checking a file's first line and loading the file as a DenseMatrix,
 * or by calling a class's no-argument constructor reflectively.
 */
package matrix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import matrix.dense.DenseMatrix;

/**
 * Creates matrices: read from a file, or empty of a given class.
 */
public class MatrixFactory {

    public static AbstractMatrix getInstance(String filename) throws IOException {
        String header;
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            header = in.readLine();
        } catch (FileNotFoundException ex) {
            throw new IOException("File " + filename + " does not exist!");
        }

        // Any first line starting with D after trimming passes, so both "DY" and "DN" files load;
        // an empty file gives a null header and is rejected.
        if (header == null || !header.trim().startsWith("D")) {
            throw new IOException("Unknown matrix format in " + filename);
        }

        AbstractMatrix matrix = new DenseMatrix();
        matrix.load(filename);
        return matrix;
    }

    public static AbstractMatrix getInstance(Class<?> type) throws IOException {
        try {
            return (AbstractMatrix) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException ex) {
            throw new IOException("Cannot create a matrix of " + type.getName(), ex);
        }
    }
}
