package com.norlavik.babyskins;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.babyskins.data.dto.SkinsInfoData;
import com.norlavik.babyskins.data.network.ControllerApi;
import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.ui.fragments.PreviewSkin;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import skinserver.SkinServer;

/** The tests' shared launch: the stub skin server, MainActivity as the manifest starts it, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {
    private static SkinServer server;
    private static ActivityController<MainActivity> launched;

    /** Before any app class reads the server settings. */
    @BeforeClass
    public static void startServer() throws IOException {
        server();
    }

    /**
     * A test's activity ends with it, as only one runs in the app at a time; FileProvider's
     * static paths, kept across tests, would point at the last test's data folder.
     */
    @After
    public void finishActivity() {
        if (launched != null) {
            launched.pause().stop().destroy();
            launched = null;
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static synchronized SkinServer server() throws IOException {
        if (server == null) {
            server = new SkinServer(new File("stubs/skinserver/data"));
            server.start();
            System.setProperty("babyskins.skins.url", server.skinsUrl());
            System.setProperty("babyskins.content.url", server.contentUrl());
        }
        return server;
    }

    /** MainActivity, once its splash has closed and the grid shows the server's skins. */
    public static MainActivity launch() throws IOException {
        server();
        // Android starts the manifest's providers with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norlavik.babyskins.com.squareup.picasso");
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        idle(7000);
        waitFor(() -> grid(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    public static RecyclerView grid(MainActivity activity) {
        return activity.findViewById(R.id.main_grid);
    }

    /** Taps the picture of the grid's row and waits for the preview's skin to load. */
    public static PreviewSkin openPreview(MainActivity activity, int row) {
        waitFor(() -> grid(activity).findViewHolderForAdapterPosition(row) != null);
        grid(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_skin).performClick();
        idle(0);
        PreviewSkin preview = (PreviewSkin) activity.getSupportFragmentManager().findFragmentByTag("preview");
        waitFor(() -> preview.requireView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return preview;
    }

    /** The skin's figures on the stub server; the read counts a view there. */
    public static SkinsInfoData figures(int id) throws IOException {
        return ControllerApi.getInfo(id);
    }

    /** The colour at the middle of an image view's picture. */
    public static int color(ImageView image) {
        Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
    }

    public static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    /** Runs the main looper for ms of its clock. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while background work (network, jobs) goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
