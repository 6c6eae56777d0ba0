package lamp.music;

import projection.model.ProjectionInstance;

/**
 * A point of a music projection, with the music it stands for.
 */
public class MusicProjectionInstance extends ProjectionInstance {

	private Music music;

	public MusicProjectionInstance(int id, float x, float y) {
		super(id, x, y);
	}

	public Music getMusic() {
		return music;
	}

	public void setMusic(Music music) {
		this.music = music;
	}
}
