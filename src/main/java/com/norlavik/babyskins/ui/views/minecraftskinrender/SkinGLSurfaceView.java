package com.norlavik.babyskins.ui.views.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Shows a MinecraftSkinRenderer; a drag turns the model, horizontally around Y, vertically around X. */
public class SkinGLSurfaceView extends GLSurfaceView {
    private MinecraftSkinRenderer mRenderer;
    private float mDensity = 1f;
    private float mLastX, mLastY;

    public SkinGLSurfaceView(Context context) {
        super(context);
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRenderer == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mRenderer.setYRotate(mRenderer.getYRotation() + (event.getX() - mLastX) / mDensity);
            mRenderer.setXRotate(mRenderer.getXRotation() + (event.getY() - mLastY) / mDensity);
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
