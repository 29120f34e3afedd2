package com.norlavik.babyskins.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimHelper {
    /**
     * start=true pulses the view between its size and scale, each way in ms, until called with
     * start=false, which stops the pulse and brings the view to scale in ms.
     */
    public static void setScaleAnim(boolean start, View view, int ms, float scale) {
        if (view.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) view.getTag()).cancel();
            view.setTag(null);
        }
        if (start) {
            ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale));
            pulse.setDuration(ms);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            view.setTag(pulse);
            pulse.start();
        } else {
            view.animate().scaleX(scale).scaleY(scale).setDuration(ms).start();
        }
    }
}
