/*
 * Converts density-independent sizes to whole pixels using the display density read once at
 * construction; 20 at density 2.75 gives 55.
 */
package yt.DeepHost.NumberProgressBar;

import android.content.Context;
import android.util.DisplayMetrics;

public class design_size {
    DisplayMetrics display;
    private final float density;

    public design_size(Context context){
        display = context.getResources().getDisplayMetrics();
        density = display.density;
    }

    public int getPixels(int size){
        return (int) (size * density);
    }
}
