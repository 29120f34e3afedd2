/*
 * Opens skin previews from the launched grid and checks what they show and send. This covers the
 * author title or a numbered fallback, the view, like and top figures, a like that reaches the
 * server at most once per skin, retrying while the server is down, and the run and rotate buttons
 * acting on the renderer. Figures are compared with fresh reads from the server through figures.
 * PreviewSkin's private state is read by field name with ReflectionHelpers, so renaming mModeRun
 * or mRenderer breaks these tests.
 */
package com.norlavik.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.ui.fragments.PreviewSkin;
import com.norlavik.babyskins.ui.views.minecraftskinrender.MinecraftSkinRenderer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PreviewTest extends TestApp {
    @Test
    public void previewShowsAuthorFiguresAndTopPlace() throws Exception {
        MainActivity activity = launch();
        int views = Integer.parseInt(figures(0).views);
        PreviewSkin preview = openPreview(activity, 0);
        // The figures become visible only once the preview's data has arrived.
        waitFor(() -> this.<TextView>view(preview, R.id.count_views_card_item).getVisibility() == View.VISIBLE);
        assertEquals("Masha", text(preview, R.id.title_preview_name));
        // Opening the preview counts one view, so a server value of 5 read beforehand must show as
        // 6.
        assertEquals(String.valueOf(views + 1), text(preview, R.id.count_views_card_item));
        assertEquals(View.VISIBLE, view(preview, R.id.content_top_skin).getVisibility());
        int rank = com.norlavik.babyskins.data.managers.PreferencesManager.getInstance().getTop().indexOf(0);
        // The badge shows the one-based place: index 0 in the top list reads TOP 1.
        assertEquals("TOP " + (rank + 1), text(preview, R.id.content_top_skin));
        assertEquals(View.GONE, view(preview, R.id.container_for_native_ads).getVisibility());

        view(preview, R.id.close_preview_skin).performClick();
        idle(0);
        PreviewSkin unknown = openPreview(activity, 1);
        waitFor(() -> this.<TextView>view(unknown, R.id.count_views_card_item).getVisibility() == View.VISIBLE);
        // Skin 1 has no author name, so the title falls back to Skin number followed by its id.
        assertEquals("Skin number 1", text(unknown, R.id.title_preview_name));
    }

    @Test
    public void likeIsSentToTheServerOncePerSkin() throws Exception {
        MainActivity activity = launch();
        PreviewSkin preview = openPreview(activity, 3);
        waitFor(() -> this.<TextView>view(preview, R.id.count_likes_card_item).getVisibility() == View.VISIBLE);
        // The likes are read only after the figures show, as the baseline for the single
        // increment.
        int likes = Integer.parseInt(figures(3).likes);
        View like = view(preview, R.id.preview_set_like);
        like.performClick();
        waitFor(() -> text(preview, R.id.count_likes_card_item).equals(String.valueOf(likes + 1)));
        // Two more taps must send nothing; both looper time and real time then run on, so any late
        // request would land before the server is read again.
        like.performClick();
        like.performClick();
        idle(500);
        Thread.sleep(300);
        assertEquals(likes + 1, Integer.parseInt(figures(3).likes));
    }

    @Test
    public void previewRetriesUntilTheServerAnswers() throws Exception {
        MainActivity activity = launch();
        // With the server stopped, a like tap gives the upload error toast, and after 5 s of
        // looper time the progress bar still shows, so loading keeps being retried.
        server().stop();
        try {
            // openPreview waits for the progress bar to go, which cannot happen while the server
            // is down, so the tap is done by hand.
            grid(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_skin).performClick();
            idle(0);
            PreviewSkin preview = (PreviewSkin) activity.getSupportFragmentManager().findFragmentByTag("preview");
            view(preview, R.id.preview_set_like).performClick();
            assertEquals(activity.getString(R.string.error_action_upload_skin), ShadowToast.getTextOfLatestToast());
            idle(5000);
            assertEquals(View.VISIBLE, view(preview, R.id.progressBar).getVisibility());
        } finally {
            // The server is restarted even when an assertion fails, because TestApp shares it with
            // every test.
            server().start();
        }
        PreviewSkin preview = (PreviewSkin) activity.getSupportFragmentManager().findFragmentByTag("preview");
        // Once the server is back, the same preview, without being reopened, must hide its
        // progress bar and show its figures.
        waitFor(() -> view(preview, R.id.progressBar).getVisibility() != View.VISIBLE
                && view(preview, R.id.count_likes_card_item).getVisibility() == View.VISIBLE);
    }

    @Test
    public void runCyclesThreeModesAndRotateTogglesTheSpin() throws Exception {
        PreviewSkin preview = openPreview(launch(), 0);
        View run = view(preview, R.id.preview_button_run);
        // Each tap on run advances mModeRun from 0 to 1 to 2 and back to 0.
        for (int mode : new int[]{1, 2, 0}) {
            run.performClick();
            assertEquals(mode, (int) ReflectionHelpers.getField(preview, "mModeRun"));
        }
        MinecraftSkinRenderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        View rotate = view(preview, R.id.preview_button_rotate);
        // The first tap starts the spin, so 100 ms of looper time changes the Y rotation; the
        // second tap stops it, so the angle then holds.
        rotate.performClick();
        float y = renderer.getYRotation();
        idle(100);
        assertNotEquals(y, renderer.getYRotation(), 0f);
        rotate.performClick();
        y = renderer.getYRotation();
        idle(100);
        assertEquals(y, renderer.getYRotation(), 0f);
        assertTrue(preview.isAdded());
    }

    private static String text(PreviewSkin preview, int id) {
        return ((TextView) view(preview, id)).getText().toString();
    }
}
