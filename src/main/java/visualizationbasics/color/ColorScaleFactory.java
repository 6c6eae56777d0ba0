package visualizationbasics.color;

import java.awt.Color;

/**
 * The colour scales: CATEGORY_SCALE gives each of count classes its own hue, spread evenly.
 */
public class ColorScaleFactory {

    public enum ColorScaleType {
        CATEGORY_SCALE
    }

    /**
     * The colour of the class of rank index (0 to count - 1) among count distinct classes.
     */
    public static Color getColor(ColorScaleType type, int index, int count) {
        return Color.getHSBColor((float) index / count, 0.85f, 0.9f);
    }
}
