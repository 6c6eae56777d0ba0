/*
 * Checks that the playlist filter accepts folders and files ending in .m3u in either case, and
 * rejects other extensions and names without the dot.
 */
package lamp.music;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class M3UFilterTest {

    @Test
    void acceptsFoldersAndPlaylistsOnly(@TempDir File dir) throws IOException {
        M3UFilter filter = new M3UFilter();
        assertTrue(filter.accept(dir));
        assertTrue(filter.accept(file(dir, "x.m3u")));
        assertTrue(filter.accept(file(dir, "Y.M3U")));
        assertFalse(filter.accept(file(dir, "x.mp3")));
        assertFalse(filter.accept(file(dir, "xm3u")));
    }

    private static File file(File dir, String name) throws IOException {
        File f = new File(dir, name);
        // Created on disk so each file exists when accept sees it.
        f.createNewFile();
        return f;
    }
}
