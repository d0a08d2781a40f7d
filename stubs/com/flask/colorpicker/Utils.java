/* Stand-in for QuadFlask's colour picker utilities (com.flask.colorpicker, not served by any
 * registry here): only the lightness helper the text mark editor calls. */
package com.flask.colorpicker;

import android.graphics.Color;

public class Utils {

    /**
     * Lightness of a colour as the picker measures it (the HSV value), from 0 (black) to 1.
     */
    public static float lightnessOfColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }
}
