package com.norlavik.babyskins.utils;

import android.widget.ImageView;

public class AnimUtils {
    /** Shrinks the button away, swaps its image for the drawable and grows it back. */
    public static void AnimZooming(final ImageView button, final int drawable) {
        button.animate().scaleX(0f).scaleY(0f).setDuration(150).withEndAction(new Runnable() {
            @Override
            public void run() {
                button.setImageResource(drawable);
                button.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
            }
        }).start();
    }
}
