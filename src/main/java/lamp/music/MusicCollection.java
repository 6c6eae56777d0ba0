package lamp.music;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The musics of a collection, found by their ids.
 */
public class MusicCollection {

	private ArrayList<Music> musics;
	private HashMap<Integer, Music> musicsbyid = new HashMap<>();

	public MusicCollection(ArrayList<Music> musics) {
		this.musics = musics;
		for (Music music : musics) {
			musicsbyid.put(music.getId(), music);
		}
	}

	/**
	 * The collection's own list: the selection dialog sorts it in place.
	 */
	public ArrayList<Music> getMusics() {
		return musics;
	}

	/**
	 * The music of that id, null when there is none.
	 */
	public Music getMusicById(int id) {
		return musicsbyid.get(id);
	}
}
