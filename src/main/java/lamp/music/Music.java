package lamp.music;

import java.beans.ConstructorProperties;

/**
 * A music of the collection: its id, its mp3 file and the artist, album and title of its tag.
 * Musics sort by artist, then album, then title.
 */
public class Music implements Comparable<Music> {

	private int id;
	private String file;
	private String artist;
	private String album;
	private String title;

	// The names let XMLEncoder save a music through this constructor.
	@ConstructorProperties({"id", "file", "artist", "album", "title"})
	public Music(int id, String file, String artist, String album, String title) {
		this.id = id;
		this.file = file;
		this.artist = artist;
		this.album = album;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getFile() {
		return file;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int compareTo(Music music) {
		int cmp = artist.compareTo(music.artist);
		if (cmp == 0) {
			cmp = album.compareTo(music.album);
		}
		if (cmp == 0) {
			cmp = title.compareTo(music.title);
		}
		return cmp;
	}
}
