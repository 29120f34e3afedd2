/*
 * Shows a skin bitmap as a full-screen 3D model in a dialog and lets the user switch between the
 * Alex and Steve body types. The bitmap and the starting type arrive in the arguments bundle built
 * by newInstance; only the type is saved across recreation, and the bitmap is reread from the
 * arguments each time. onCreateView builds the renderer and sets up the GL view, a handler loop
 * requests frames between onResume and onPause, and touches turn the model's running animation on
 * and off. Closing by button or by cancel notifies the parent preview fragment and shows an ad
 * immediately.
 */
package com.norlavik.babyskins.ui.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.managers.AdShowManager;
import com.norlavik.babyskins.ui.views.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.babyskins.ui.views.minecraftskinrender.SkinGLSurfaceView;
import com.google.android.material.button.MaterialButton;

public class FullSkinFragment extends DialogFragment {

    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    private Bitmap mSkin;
    /**
     * Bound to the looper of the thread that constructs the fragment; it drives the render loop
     * below.
     */
    private Handler handler = new Handler();
    private boolean isAlex;
    private MaterialButton mChangeType;

    /**
     * Requests a frame and reposts itself after 1 ms, so in RENDERMODE_WHEN_DIRTY the model still
     * redraws continuously until removeCallbacks stops the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mGLSurfaceView.requestRender();
            handler.postDelayed(this, 1);
        }
    };

    /**
     * Key "id" carries the bitmap and "type" carries the Alex flag; onCreate reads both back.
     */
    public static FullSkinFragment newInstance(Bitmap skin, boolean isAlex) {
        FullSkinFragment myFragment = new FullSkinFragment();

        Bundle args = new Bundle();
        args.putParcelable("id", skin);
        args.putBoolean("type", isAlex);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);

        // getArguments is dereferenced directly, so the fragment has to be created through
        // newInstance.
        mSkin = getArguments().getParcelable("id");
        isAlex = getArguments().getBoolean("type");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the toggled flag lets recreation restore the user's choice instead of the
        // starting value from the arguments.
        outState.putBoolean("type", isAlex);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart, once the dialog window exists, to stretch the window to the full
            // screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A cancel, such as back press, runs the same notification and ad step as the close
        // button.
        onCancelFragment();
        super.onCancel(dialog);
    }

    private void onCancelFragment() {
        // The cast assumes any parent is a PreviewSkin; without a parent fragment this is null and
        // the call is skipped.
        PreviewSkin previewSkin = (PreviewSkin) getParentFragment();
        if (previewSkin != null) {
            previewSkin.onInvisibleEnd();
        }
        AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.full_screen_skin, container, false);
        mGLSurfaceView = v.findViewById(R.id.full_skin);
        mChangeType = v.findViewById(R.id.preview_full_change_type);

        v.findViewById(R.id.close_full).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelFragment();
                dismissAllowingStateLoss();
            }
        });
        // A restored flag overrides the argument value, and it has to be applied before the
        // renderer below is built with isAlex.
        if (savedInstanceState != null){
            isAlex = savedInstanceState.getBoolean("type");
            mChangeType.setText(currentTypeName(isAlex));
        } else {
            mChangeType.setText(currentTypeName(isAlex));
        }

        mChangeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAlex = !isAlex;
                mChangeType.setText(currentTypeName(isAlex));
                // Reapplies the same bitmap with the new body type, so no reload is needed.
                mRenderer.updateTextureExtras(mSkin, isAlex);
            }
        });
        mRenderer = new MinecraftSkinRenderer(getContext(),
                    R.raw.nullchar,
                    isAlex);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, with a matching
        // RGBA_8888 holder format so the surface can be transparent.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderMediaOverlay(true);
        // Puts the GL surface above the window so its transparent areas blend over the dialog.
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
        // The model starts still and runs only while a finger is down or moving; it stops on up or
        // cancel.
        mRenderer.mCharacter.setRunning(false);
        mRenderer.updateTexture(mSkin);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRenderer.mCharacter.setRunning(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mRenderer.mCharacter.setRunning(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mRenderer.mCharacter.setRunning(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        mRenderer.mCharacter.setRunning(false);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still gets it.
                return false;
            }
        });
        // The pop-in from 10% to full scale over 250 ms runs only on first creation, not after
        // recreation.
        if (savedInstanceState == null) {
            PropertyValuesHolder propertyValuesHolderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1f);
            PropertyValuesHolder propertyValuesHolderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mGLSurfaceView, propertyValuesHolderX, propertyValuesHolderY);
            objectAnimator.setDuration(250);
            objectAnimator.start();
        }
        return v;
    }

    @Override
    public void onPause() {
        // Stops the frame loop while the dialog is not in the foreground; onResume restarts it.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(runnable);
    }

    @Override
    public void onDetach() {
        // Removing again is harmless, because removeCallbacks ignores a runnable that is not
        // queued.
        handler.removeCallbacks(runnable);
        super.onDetach();
    }

    /**
     * The label names the type the button switches to, so an Alex model shows "TO STEVE".
     */
    private String currentTypeName(boolean type){
        return type ? "TO STEVE" : "TO ALEX";
    }

}
