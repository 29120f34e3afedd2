/*
 * Tests the skin renderer at two levels: directly against a GL10 proxy that records every call,
 * and through a preview's on-screen render view. The proxy lets the test count texture uploads and
 * draw calls and read the right arm's vertex buffer. That way each frame is checked for the number
 * of parts drawn and the arm width for a full-size skin, an Alex skin and a 64x32 legacy skin. The
 * skin helper builds all three kinds of bitmap from one green fill, and SkinRender.isSteveSkin is
 * checked on the same bitmaps.
 */
package com.norlavik.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norlavik.babyskins.ui.fragments.FullSkinFragment;
import com.norlavik.babyskins.ui.fragments.PreviewSkin;
import com.norlavik.babyskins.ui.views.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.babyskins.ui.views.minecraftskinrender.SkinRender;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RendererTest extends TestApp {
    @Test
    public void steveAlexAndLegacySkinsAreTold() {
        // An opaque 64x64 skin counts as Steve, and clearing arm columns 54 and 55 makes it Alex.
        // A 32-high skin counts as Steve even though those pixels are cleared too, so its height
        // decides.
        assertTrue(SkinRender.isSteveSkin(skin(64, false)));
        assertFalse(SkinRender.isSteveSkin(skin(64, true)));
        assertTrue(SkinRender.isSteveSkin(skin(32, true)));
    }

    @Test
    public void frameBindsTheSkinAndDrawsEveryPart() {
        List<Object[]> calls = new ArrayList<>();
        // Every GL call is logged as its name and arguments and returns null; glGenTextures gets
        // id 7 written out so the later bind can be matched to it.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                ((int[]) args[1])[0] = 7;
            }
            calls.add(new Object[]{method.getName(), args});
            return null;
        });
        MinecraftSkinRenderer renderer = new MinecraftSkinRenderer(RuntimeEnvironment.getApplication(), R.raw.nullchar);
        // The calls come in the order a GL surface view makes them: created, then sized, then a
        // frame.
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 100, 200);
        renderer.onDrawFrame(gl);
        // One frame uploads the texture once and binds texture 7; this skin takes twelve
        // glDrawArrays calls.
        assertEquals(1, count(calls, "glTexImage2D"));
        assertTrue(calls.stream().anyMatch(c -> c[0].equals("glBindTexture") && ((Object[]) c[1])[1].equals(7)));
        assertEquals(12, count(calls, "glDrawArrays"));
        // The first skin's right arm spans 4 units on x.
        assertEquals(4f, armWidth(calls), 0f);

        calls.clear();
        // An Alex bitmap passed to updateTextureExtras narrows the arm to 3, and setRunning makes
        // the limbs swing.
        renderer.updateTextureExtras(skin(64, true));
        renderer.mCharacter.setRunning(true);
        renderer.onDrawFrame(gl);
        assertEquals(3f, armWidth(calls), 0f);
        List<Float> swings = new ArrayList<>();
        // The first three glRotatef calls are skipped; the next two must be a non-zero angle and
        // its negation.
        calls.stream().filter(c -> c[0].equals("glRotatef")).skip(3).forEach(c -> swings.add((Float) ((Object[]) c[1])[0]));
        assertNotEquals(0f, swings.get(0), 0f);
        assertEquals(-swings.get(0), swings.get(1), 0f);

        calls.clear();
        // A 64x32 skin loaded through updateTexture draws seven parts instead of twelve.
        renderer.updateTexture(skin(32, false));
        renderer.onDrawFrame(gl);
        assertEquals(7, count(calls, "glDrawArrays"));
    }

    @Test
    public void dragTurnsThePreviewsModel() throws Exception {
        PreviewSkin preview = openPreview(launch(), 0);
        MinecraftSkinRenderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        View skin = view(preview, R.id.skinRender);
        float y = renderer.getYRotation();
        // A 50 px horizontal drag must turn the model by 50 divided by the display density: 50 at
        // density 1, or 25 at density 2.
        skin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        skin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100, 0));
        assertEquals(y + 50 / preview.getResources().getDisplayMetrics().density, renderer.getYRotation(), 0.01f);
    }

    @Test
    public void zoomShowsTheSkinFullScreenAndCloseComesBack() throws Exception {
        PreviewSkin preview = openPreview(launch(), 1);
        // Zoom adds a FullSkinFragment tagged full_zoom under the preview and makes the small
        // render view invisible; 300 ms of looper time lets the fragment come in.
        view(preview, R.id.preview_zoom).performClick();
        idle(300);
        Fragment full = preview.getChildFragmentManager().findFragmentByTag("full_zoom");
        assertTrue(full instanceof FullSkinFragment);
        assertEquals(View.INVISIBLE, view(preview, R.id.skinRender).getVisibility());
        TextView type = view(full, R.id.preview_full_change_type);
        // For this skin the type button starts as TO STEVE, and one tap switches it to TO ALEX.
        assertEquals("TO STEVE", type.getText().toString());
        type.performClick();
        assertEquals("TO ALEX", type.getText().toString());
        view(full, R.id.close_full).performClick();
        idle(0);
        // Closing removes the full view and makes the small render visible again.
        assertEquals(View.VISIBLE, view(preview, R.id.skinRender).getVisibility());
        assertFalse(full.isAdded());
    }

    /** An opaque skin; an Alex one leaves the columns past its 3-pixel arms transparent. */
    private static Bitmap skin(int height, boolean alex) {
        // The width is always 64; a height of 64 gives the full layout and 32 the legacy one, and
        // with alex set, columns 54 and 55 of rows 16 to 31 are cleared.
        Bitmap skin = Bitmap.createBitmap(64, height, Bitmap.Config.ARGB_8888);
        skin.eraseColor(Color.GREEN);
        for (int y = 16; alex && y < 32; y++) {
            skin.setPixel(54, y, Color.TRANSPARENT);
            skin.setPixel(55, y, Color.TRANSPARENT);
        }
        return skin;
    }

    private static long count(List<Object[]> calls, String name) {
        return calls.stream().filter(c -> c[0].equals(name)).count();
    }

    /** The x extent of the fourth part drawn, the right arm. */
    private static float armWidth(List<Object[]> calls) {
        // The fourth argument of the fourth glVertexPointer call is the vertex buffer; its x
        // values sit at every third float, starting at index 0.
        FloatBuffer arm = (FloatBuffer) ((Object[]) calls.stream().filter(c -> c[0].equals("glVertexPointer")).skip(3).findFirst().get()[1])[3];
        // Both ends start at the extremes so the first x sets them, and the width is max minus
        // min.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < arm.capacity(); i += 3) {
            min = Math.min(min, arm.get(i));
            max = Math.max(max, arm.get(i));
        }
        return max - min;
    }
}
