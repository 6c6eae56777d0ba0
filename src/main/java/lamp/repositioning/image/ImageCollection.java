package lamp.repositioning.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;

/**
 * The images held in a zip file, labelled by their entry names. The zip is read the first time
 * images are asked for, and the images and their reduced copies are kept.
 */
public class ImageCollection {

    private String zipfile;
    private ArrayList<ImageInstance> images;
    private HashMap<String, Image> imagesbylabel = new HashMap<>();
    private HashMap<String, Image> reducedimages = new HashMap<>();

    public ImageCollection(String zipfile) {
        this.zipfile = zipfile;
    }

    /**
     * One instance per image entry, sorted by name; empty when the zip cannot be read.
     */
    public ArrayList<ImageInstance> getImages() {
        if (images == null) {
            images = new ArrayList<>();
            try (ZipFile zip = new ZipFile(zipfile)) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    BufferedImage image = entry.isDirectory() ? null : ImageIO.read(zip.getInputStream(entry));
                    if (image != null) {
                        images.add(new ImageInstance(entry.getName(), image));
                        imagesbylabel.put(entry.getName(), image);
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(ImageCollection.class.getName()).log(Level.SEVERE, null, ex);
            }
            Collections.sort(images);
        }
        return images;
    }

    /**
     * The image of the entry with that name, or null.
     */
    public Image getImage(String label) {
        getImages();
        return imagesbylabel.get(label);
    }

    /**
     * A 50 by 50 copy of the image of the entry with that name, or null.
     */
    public Image getReducedImage(String label) {
        Image reduced = reducedimages.get(label);
        Image image = getImage(label);
        if (reduced == null && image != null) {
            BufferedImage copy = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = copy.createGraphics();
            g2.drawImage(image, 0, 0, 50, 50, null);
            g2.dispose();
            reduced = copy;
            reducedimages.put(label, reduced);
        }
        return reduced;
    }
}
