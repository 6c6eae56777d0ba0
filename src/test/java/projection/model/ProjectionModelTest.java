/*
 * Checks ProjectionModel in three ways. ProjectionModelComp must turn each projection row into a
 * point with its id, position and class. Selecting a scalar must recolour instances by that
 * scalar's values. Each notifyObservers call must reach an observer. The comp is used in the order
 * setInstanceType, input, execute, output.
 */
package projection.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import matrix.AbstractMatrix;
import matrix.dense.DenseMatrix;
import matrix.dense.DenseVector;
import org.junit.jupiter.api.Test;

class ProjectionModelTest {

    @Test
    void compBuildsAPointPerRowColouredByClass() {
        AbstractMatrix projection = new DenseMatrix();
        // The three rows have ids 7, 8 and 9 and classes 0, 1 and 0, so the first and last share a
        // class.
        projection.addRow(new DenseVector(new float[]{1, 2}, 7, 0));
        projection.addRow(new DenseVector(new float[]{3, 4}, 8, 1));
        projection.addRow(new DenseVector(new float[]{5, 6}, 9, 0));
        ProjectionModelComp comp = new ProjectionModelComp();
        comp.setInstanceType(ProjectionModelComp.InstanceType.POINT_INSTANCE);
        comp.input(projection);
        comp.execute();
        ProjectionModel model = comp.output();

        ArrayList<ProjectionInstance> instances = model.getInstances();
        assertEquals(3, instances.size());
        ProjectionInstance second = instances.get(1);
        assertEquals(8, second.getId());
        assertEquals(3, second.getX());
        // The point's x and y come from the row's first and second columns.
        assertEquals(4, second.getY());
        Scalar cdata = model.getSelectedScalar();
        // After execute, the selected scalar is named cdata and holds each row's class.
        assertEquals("cdata", cdata.getName());
        assertEquals(1, second.getScalarValue(cdata));
        // Rows of the same class get the same colour, and a different class gets a different
        // colour.
        assertEquals(instances.get(0).getColor(), instances.get(2).getColor());
        assertNotEquals(instances.get(0).getColor(), second.getColor());
    }

    @Test
    void selectingAScalarColoursByItsValues() {
        ProjectionModel model = new ProjectionModel();
        Scalar cdata = model.addScalar("cdata");
        Scalar dots = model.addScalar("...");
        // Adding a name that already exists returns the existing scalar, so the model still has 2
        // scalars.
        assertSame(cdata, model.addScalar("cdata"));
        assertEquals(2, model.getScalars().size());
        for (int i = 0; i < 3; i++) {
            ProjectionInstance instance = new ProjectionInstance(i, i, i);
            // The cdata values 0, 10 and 20 all differ, while dots is 0 for every instance.
            instance.setScalarValue(cdata, i * 10);
            instance.setScalarValue(dots, 0);
            model.addInstance(instance);
        }
        ArrayList<ProjectionInstance> instances = model.getInstances();
        model.setSelectedScalar(cdata);
        assertNotEquals(instances.get(0).getColor(), instances.get(1).getColor());
        assertNotEquals(instances.get(1).getColor(), instances.get(2).getColor());
        assertNotEquals(instances.get(0).getColor(), instances.get(2).getColor());
        model.setSelectedScalar(dots);
        // When every instance has the same value, all instances get one colour.
        assertEquals(instances.get(0).getColor(), instances.get(1).getColor());
        assertEquals(instances.get(0).getColor(), instances.get(2).getColor());
    }

    @Test
    void notifyingAlwaysReachesObservers() {
        ProjectionModel model = new ProjectionModel();
        int[] calls = {0};
        model.addObserver((o, arg) -> calls[0]++);
        // No setChanged call comes before these, yet each call must still reach the observer, so
        // the count is 2.
        model.notifyObservers();
        model.notifyObservers();
        assertEquals(2, calls[0]);
    }
}
