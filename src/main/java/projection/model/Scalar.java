package projection.model;

/**
 * A named value that every instance of a projection model may carry, such as its class.
 */
public class Scalar {

    private String name;

    public Scalar(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
