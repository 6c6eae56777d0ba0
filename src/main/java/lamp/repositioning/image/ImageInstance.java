package lamp.repositioning.image;

import java.awt.Image;

/**
 * An image of a collection with its name, the name of its zip entry; ordered by name.
 */
public class ImageInstance implements Comparable<ImageInstance> {

    private String name;
    private Image image;

    public ImageInstance(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public Image getOriginalImage() {
        return image;
    }

    @Override
    public int compareTo(ImageInstance other) {
        return name.compareTo(other.name);
    }
}
