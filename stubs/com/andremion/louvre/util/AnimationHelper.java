// Stand-in for the Louvre picker library (com.andremion.louvre), written for this project.
package com.andremion.louvre.util;

import android.view.View;

public class AnimationHelper {

    /** Animates the view's scaleX and scaleY to the given value. */
    public static void scaleView(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).start();
    }
}
