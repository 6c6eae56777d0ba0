package lamp.repositioning.image;

import java.awt.Image;

import projection.model.ProjectionInstance;

/**
 * A projected point that shows an image; the reduced copy is the one drawn in the views.
 */
public class ImageProjectionInstance extends ProjectionInstance {

    private Image image;
    private Image reducedimage;

    public ImageProjectionInstance(int id, float x, float y) {
        super(id, x, y);
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getOriginalImage() {
        return image;
    }

    public void setReducedImage(Image reducedimage) {
        this.reducedimage = reducedimage;
    }

    public Image getReducedImage() {
        return reducedimage;
    }
}
