/*
 * Plays a long mp3 made by repeating the test tone, checks that a thread named MusicPlayer is
 * alive 300 ms later, and checks that stop ends it within 2 s.
 */
package lamp.music;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a sound device: where there is none, stubs/asound.conf as ~/.asoundrc. */
class MusicPlayerTest {

    @Test
    void playRunsInTheBackgroundUntilStopped(@TempDir Path dir) throws Exception {
        byte[] tone = Files.readAllBytes(Path.of(MusicCollectionManagerTest.TONE));
        Path file = dir.resolve("long.mp3");
        try (OutputStream out = Files.newOutputStream(file)) {
            // 600 copies are joined so playback is still running when the thread is checked.
            for (int i = 0; i < 600; i++) {
                out.write(tone);
            }
        }

        MusicPlayer.getInstance().play(new Music(0, file.toString(), "", "", ""));
        Thread.sleep(300);
        // get throws if no thread by that name exists, which fails the test.
        Thread thread = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("MusicPlayer")).findFirst().get();
        assertTrue(thread.isAlive());

        MusicPlayer.getInstance().stop();
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
