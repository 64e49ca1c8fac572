/*
 * Turns colour strings from screen settings into Android colour ints; Color.parseColor throws
 * IllegalArgumentException on one it can't read.
 */
package com.minonor;

import android.graphics.Color;

public class BT_color {

    /**
     * The colour of a "#RRGGBB" string, as the screen settings give it.
     */
    public static int getColorFromHexString(String theHexString) {
        return Color.parseColor(theHexString);
    }
}
