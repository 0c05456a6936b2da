/*
 * Converts between dp and pixels with the display density, and reads the default display's size
 * from the window manager.
 */
package com.belveza.yeeplane.activity.fpvHT.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.WindowManager;

public class UIUtil {

    public static int dp2pix(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to nearest; at density 1.5, 3
        // dp gives 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pix2dp(Context ctx, float pix) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (pix / density + 0.5f);
    }


    /**
     * Returns {width, height} in pixels; getScreenRect reports the same size as a rectangle
     * anchored at 0,0.
     */
    public static int[] getScreenSize(Context ctx) {
        int[] size = new int[2];
        WindowManager wm = (WindowManager) (ctx.getSystemService(Context.WINDOW_SERVICE));
        Point ptSize = new Point();
        wm.getDefaultDisplay().getSize(ptSize);
        size[0] = ptSize.x;
        size[1] = ptSize.y;
        return size;
    }

    public static Rect getScreenRect(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        wm.getDefaultDisplay().getSize(p);
        Rect rect = new Rect(0, 0, p.x, p.y);
        return rect;
    }
}
