package com.norlavik.babyskins.ui.views.ads;

import android.content.Context;

import com.appodeal.ads.NativeAd;

/** An Appodeal native ad, in the preview. */
public class TemplateViewAppodeal extends TemplateView {
    public TemplateViewAppodeal(Context context) {
        super(context, null);
    }

    public void setNativeAd(NativeAd ad) {
        show(ad.getTitle(), ad.getDescription());
    }
}
