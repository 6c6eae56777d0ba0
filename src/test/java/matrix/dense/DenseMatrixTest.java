/*
 * Exercises the dense matrix text format through MatrixFactory, MatrixUtils.getMinMax and
 * DenseMatrixSanityCheck. write puts the given lines into a JUnit temporary folder, and check
 * captures what the sanity check prints by swapping System.out. In the files written here, the
 * layout is a header (DY with a class column, DN without), the row count, the column count, the
 * semicolon-separated attribute names, and then one row per line as label, values and, with DY,
 * the class.
 */
package matrix.dense;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import matrix.AbstractMatrix;
import matrix.MatrixFactory;
import matrix.util.MatrixUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DenseMatrixTest {

    @TempDir
    Path dir;

    private String write(String name, String... lines) throws IOException {
        Path file = dir.resolve(name);
        Files.write(file, List.of(lines));
        return file.toString();
    }

    @Test
    void readsAHandWrittenFileAndSavesItTheSame() throws IOException {
        // For example, the row "7;3.5;-1.0;2" has label 7, values 3.5 and -1.0, and class 2.
        String file = write("a.data", "DY", "3", "2", "x;y", "cat.jpg;1.0;2.0;1", "7;3.5;-1.0;2", "dog.jpg;0;0;1");
        AbstractMatrix matrix = MatrixFactory.getInstance(file);

        assertEquals(List.of("cat.jpg", "7", "dog.jpg"), matrix.getLabels());
        // a label that is an integer is the row's id, otherwise the id is the row index
        assertEquals(List.of(0, 7, 2), matrix.getIds());
        assertEquals(List.of("x", "y"), matrix.getAttributes());
        assertArrayEquals(new float[]{3.5f, -1.0f}, matrix.getRow(1).getValues());
        // getClassData gives one class per row, in row order.
        assertArrayEquals(new float[]{1, 2, 1}, matrix.getClassData());

        String copy = dir.resolve("b.data").toString();
        matrix.save(copy);
        AbstractMatrix again = MatrixFactory.getInstance(copy);
        assertEquals(matrix.getLabels(), again.getLabels());
        assertEquals(matrix.getIds(), again.getIds());
        // Saving and reading back must keep labels, ids, values and classes unchanged.
        assertArrayEquals(matrix.toMatrix(), again.toMatrix());
        assertArrayEquals(matrix.getClassData(), again.getClassData());
    }

    @Test
    void readsRowsWithoutClassAndRefusesBadFiles() throws IOException {
        // In the DN format the attribute line is empty and the rows carry no class field.
        AbstractMatrix matrix = MatrixFactory.getInstance(write("n.data", "DN", "1", "2", "", "r;4;5"));
        assertArrayEquals(new float[]{4, 5}, matrix.getRow(0).getValues());
        // A row read without a class column gets class 0.
        assertEquals(0.0f, matrix.getRow(0).getKlass());

        // A header starting with S is refused with an IOException.
        assertThrows(IOException.class, () -> MatrixFactory.getInstance(write("s.data", "S", "1")));
        // The header declares 2 rows but only one follows, which must fail.
        assertThrows(IOException.class, () -> MatrixFactory.getInstance(write("short.data", "DY", "2", "1", "a", "r;1;1")));
        // A file that does not exist also gives an IOException.
        assertThrows(IOException.class, () -> MatrixFactory.getInstance(dir.resolve("none.data").toString()));
    }

    @Test
    void minMaxGivesColumnMinimaThenMaxima() {
        DenseMatrix matrix = new DenseMatrix();
        matrix.addRow(new DenseVector(new float[]{1, -2}));
        matrix.addRow(new DenseVector(new float[]{-3, 4}));
        // The result is two lists, per-column minima first and maxima second. For example, column
        // 0 holds 1 and -3, so its minimum is -3 and its maximum is 1.
        List<? extends List<Float>> minmax = MatrixUtils.getMinMax(matrix);
        assertEquals(List.of(-3f, -2f), minmax.get(0));
        assertEquals(List.of(1f, 4f), minmax.get(1));
    }

    private String check(String file) throws IOException {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is restored in the finally block, so later output goes to the console even if
        // the check throws.
        System.setOut(new PrintStream(out));
        try {
            DenseMatrixSanityCheck.check(file);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    void sanityCheckPrintsEachMismatchAndNothingForASavedMatrix() throws IOException {
        DenseMatrix matrix = new DenseMatrix();
        matrix.addRow(new DenseVector(new float[]{1, 2}, 3, 1), "a");
        String good = dir.resolve("good.data").toString();
        matrix.save(good);
        // A file written by save must draw no complaint, so the captured output is empty.
        assertEquals("", check(good));

        // The header DNX is malformed, 3 attribute names are given for 2 columns, row r has 3
        // values, and only 2 rows follow the 3 declared. Each fault gives one line, in the order
        // asserted next.
        String bad = check(write("bad.data", "DNX", "3", "2", "a;b;c", "r;1;2;3", "s;1;2"));
        assertEquals(List.of("Wrong format of header information.",
                "WRONG NUMBER LABELS: 3 == 2",
                "VECTOR WRONG SIZE: 3 == 2",
                "WRONG NUMBER ELEMENTS: 2 == 3"), bad.lines().toList());
        // A sparse header gets a single message, compared after trimming the line break.
        assertEquals("Wrong matrix format. It is not the dense format.", check(write("s.data", "SY", "0", "0", "")).trim());
    }
}
