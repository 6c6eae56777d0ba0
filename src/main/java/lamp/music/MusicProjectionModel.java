package lamp.music;

import projection.model.ProjectionModel;

/**
 * A projection model of musics, drawn as notes or as dots.
 */
public class MusicProjectionModel extends ProjectionModel {

	private boolean drawasnote = true;

	public boolean isDrawAsNote() {
		return drawasnote;
	}

	public void setDrawAsNote(boolean drawasnote) {
		this.drawasnote = drawasnote;
	}
}
