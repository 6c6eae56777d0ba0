/*
 * Describes M3U playlist files to the AbstractFilter base, under the property key M3U.DIR.
 */
package lamp.music;

import visualizationbasics.util.filter.AbstractFilter;

public class M3UFilter extends AbstractFilter {

	public String getDescription() {
		return "M3U playlist file (*.m3u)";
	}

	public String getProperty() {
		return "M3U.DIR";
	}

	public String getFileExtension() {
		return "m3u";
	}
}
