/*
 * Hands the default list renderer the text "title - artist" of each entry, so selection and focus
 * styling stay standard; each list value must be a Music.
 */
package lamp.music;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a music in a list as "title - artist".
 */
public class MyCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		Music music = (Music) value;
		return super.getListCellRendererComponent(list, music.getTitle() + " - " + music.getArtist(), index, isSelected, cellHasFocus);
	}
}
