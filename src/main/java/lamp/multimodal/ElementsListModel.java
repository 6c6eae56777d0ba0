package lamp.multimodal;

import java.util.ArrayList;

import lamp.music.MusicProjectionModel;

import projection.model.ProjectionModel;

import visualizationbasics.model.AbstractModel;

/**
 * The element lists of a view. Its notifyObservers() always reaches the observers (the browser).
 */
public class ElementsListModel extends AbstractModel<ElementsList> {

    public ArrayList<ElementsList> getElementsLists() {
        return instances;
    }

    public void clear() {
        instances.clear();
    }

    /**
     * Replaces the lists by one for each list of from, with its colour and stroke, holding the
     * instances of the given models (either may be null) on that stroke.
     */
    public void generateElementsLists(ElementsListModel from, MusicProjectionModel musicmodel, ProjectionModel imagemodel) {
        instances.clear();
        for (ElementsList list : from.getElementsLists()) {
            instances.add(list.layOn(musicmodel, imagemodel));
        }
    }
}
