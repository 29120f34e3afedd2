/*
 * Binds layout splash_loading by hand. inflate inflates it without a parent and looks up the three
 * dot views once, and getRoot returns the inflated root for the caller to attach or show.
 */
package com.norlavik.babyskins.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlavik.babyskins.R;

/** The binding of layout splash_loading: its root and the three loading dots. */
public final class SplashLoadingBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final View addNewCommunityLoad1;
    @NonNull
    public final View addNewCommunityLoad2;
    @NonNull
    public final View addNewCommunityLoad3;

    private SplashLoadingBinding(@NonNull View rootView) {
        this.rootView = rootView;
        addNewCommunityLoad1 = rootView.findViewById(R.id.add_new_community_load_1);
        addNewCommunityLoad2 = rootView.findViewById(R.id.add_new_community_load_2);
        addNewCommunityLoad3 = rootView.findViewById(R.id.add_new_community_load_3);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root view's XML layout params are ignored until a container
        // attaches it.
        return new SplashLoadingBinding(inflater.inflate(R.layout.splash_loading, null, false));
    }
}
