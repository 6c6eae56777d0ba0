package visualizationbasics.model;

import java.util.ArrayList;
import java.util.Observable;

/**
 * An observable list of instances. Notifying always reaches the observers: the model marks
 * itself changed first.
 */
public abstract class AbstractModel<T> extends Observable {

    protected ArrayList<T> instances = new ArrayList<>();

    public void addInstance(T instance) {
        instances.add(instance);
    }

    public ArrayList<T> getInstances() {
        return instances;
    }

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
