package com.norlavik.babyskins.ui.views.ads;

import android.content.Context;

/** An Appodeal native ad with video, in the preview: its headline and body, as no video plays here. */
public class TemplateViewAppodealVideo extends TemplateViewAppodeal {
    public TemplateViewAppodealVideo(Context context) {
        super(context);
    }
}
