package lamp.music;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

/**
 * Plays one music at a time, in the background.
 */
public class MusicPlayer {

	private static MusicPlayer instance;
	private Player player;

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	/**
	 * Stops the music playing and starts this one on a thread of its own, then returns.
	 */
	public synchronized void play(Music music) throws JavaLayerException {
		stop();
		try {
			player = new Player(new BufferedInputStream(new FileInputStream(music.getFile())));
		} catch (FileNotFoundException ex) {
			throw new JavaLayerException(ex.getMessage(), ex);
		}
		final Player playing = player;
		Thread thread = new Thread("MusicPlayer") {
			@Override
			public void run() {
				try {
					playing.play();
				} catch (JavaLayerException ex) {
					Logger.getLogger(MusicPlayer.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Ends the music playing, if any: its thread ends at the next frame.
	 */
	public synchronized void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
