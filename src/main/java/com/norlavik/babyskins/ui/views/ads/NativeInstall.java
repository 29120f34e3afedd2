package com.norlavik.babyskins.ui.views.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.nativead.NativeAd;

/** Google's native ad, in the install dialog. */
public class NativeInstall extends TemplateView {
    public NativeInstall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd ad) {
        show(ad.getHeadline(), ad.getBody());
    }
}
