package com.norlavik.babyskins.ui.views.ads;

import android.content.Context;

import com.yandex.mobile.ads.nativeads.NativeAd;

/** A Yandex native ad, in the preview. */
public class TemplateViewYandex extends TemplateView {
    public TemplateViewYandex(Context context) {
        super(context, null);
    }

    public void setNativeAd(NativeAd ad) {
        show(ad.getTitle(), ad.getBody());
    }
}
