/*
 * Builds a zip with two PNG entries and one text entry, then checks that the collection keeps only
 * the images, sorted by name. The full images keep their size and the reduced ones are 50x50. A
 * missing zip gives an empty list and null lookups.
 */
package lamp.repositioning.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageCollectionTest {

    @Test
    void readsTheImageEntriesOfTheZip(@TempDir Path dir) throws Exception {
        String zipfile = dir.resolve("images.zip").toString();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipfile))) {
            // b comes before a in the zip, with a non-image between them; the expected order is a,
            // then b.
            for (String name : new String[]{"b.png", "notes.txt", "a.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (name.endsWith(".png")) {
                    // a is 3 pixels wide and b is 7, both 4 tall, so their widths tell them apart.
                    ImageIO.write(new BufferedImage(name.equals("a.png") ? 3 : 7, 4, BufferedImage.TYPE_INT_RGB), "png", zip);
                } else {
                    zip.write("not an image".getBytes());
                }
            }
        }
        ImageCollection collection = new ImageCollection(zipfile);

        assertEquals(2, collection.getImages().size());
        assertEquals("a.png", collection.getImages().get(0).getName());
        assertEquals("b.png", collection.getImages().get(1).getName());
        assertEquals(7, collection.getImage("b.png").getWidth(null));
        // The reduced image is 50x50 even though b is 7x4.
        assertEquals(50, collection.getReducedImage("b.png").getWidth(null));
        assertEquals(50, collection.getReducedImage("b.png").getHeight(null));
    }

    @Test
    void aMissingZipGivesNoImages(@TempDir Path dir) {
        ImageCollection collection = new ImageCollection(dir.resolve("none.zip").toString());

        assertTrue(collection.getImages().isEmpty());
        assertNull(collection.getImage("a.png"));
    }
}
