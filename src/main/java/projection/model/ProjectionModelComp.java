package projection.model;

import matrix.AbstractMatrix;
import matrix.AbstractVector;

/**
 * Builds a projection model from a 2-D projection: one point a row, at the row's first two
 * values, with the row's id and its class as the selected "cdata" scalar.
 */
public class ProjectionModelComp {

    public enum InstanceType {
        POINT_INSTANCE
    }

    private InstanceType type = InstanceType.POINT_INSTANCE;
    private AbstractMatrix input;
    private ProjectionModel model;

    public void setInstanceType(InstanceType type) {
        this.type = type;
    }

    public void input(AbstractMatrix input) {
        this.input = input;
    }

    public void execute() {
        model = new ProjectionModel();
        Scalar cdata = model.addScalar("cdata");
        for (int i = 0; i < input.getRowCount(); i++) {
            AbstractVector row = input.getRow(i);
            ProjectionInstance instance = new ProjectionInstance(row.getId(), row.getValue(0), row.getValue(1));
            instance.setScalarValue(cdata, row.getKlass());
            model.addInstance(instance);
        }
        model.setSelectedScalar(cdata);
    }

    public ProjectionModel output() {
        return model;
    }
}
