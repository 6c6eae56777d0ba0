/*
 * Stand-in for the missing look and feel, which no package registry serves: the Metal look and
 * feel under that name, with the static setters the browser calls; they only keep their values.
 */
package com.birosoft.liquid;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class LiquidLookAndFeel extends MetalLookAndFeel {

    private static boolean stipples;
    private static boolean showtablegrids;
    private static boolean toolbarflattedbuttons;
    private static boolean toolbarbuttonsfocusable;
    private static boolean toolbarflattedbuttonsrollover;

    public static void setStipples(boolean stipples) {
        LiquidLookAndFeel.stipples = stipples;
    }

    public static void setShowTableGrids(boolean showtablegrids) {
        LiquidLookAndFeel.showtablegrids = showtablegrids;
    }

    public static void setToolbarFlattedButtons(boolean toolbarflattedbuttons) {
        LiquidLookAndFeel.toolbarflattedbuttons = toolbarflattedbuttons;
    }

    public static void setToolbarButtonsFocusable(boolean toolbarbuttonsfocusable) {
        LiquidLookAndFeel.toolbarbuttonsfocusable = toolbarbuttonsfocusable;
    }

    public static void setToolbarFlattedButtonsRollover(boolean toolbarflattedbuttonsrollover) {
        LiquidLookAndFeel.toolbarflattedbuttonsrollover = toolbarflattedbuttonsrollover;
    }

    @Override
    public String getName() {
        return "Liquid";
    }

    @Override
    public String getID() {
        return "Liquid";
    }

    @Override
    public String getDescription() {
        return "Stand-in look and feel based on Metal";
    }
}
