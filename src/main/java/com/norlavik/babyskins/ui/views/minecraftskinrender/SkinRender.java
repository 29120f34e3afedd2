package com.norlavik.babyskins.ui.views.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SkinRender {
    /**
     * False for an Alex skin: its 3-pixel arms leave the arm texture's last columns (x 54 and 55
     * of a 64x64 skin) transparent. A 64x32 legacy skin is always Steve.
     */
    public static boolean isSteveSkin(Bitmap skin) {
        return skin.getHeight() < 64 || Color.alpha(skin.getPixel(54, 20)) != 0;
    }
}
