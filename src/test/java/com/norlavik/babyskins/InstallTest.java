/*
 * Drives the install dialog, opened from a skin's preview in a launched MainActivity, through four
 * actions: building a .mcpack and offering it through a chooser, saving the PNG to MediaStore,
 * handing the skin to an editor app or to a store page, and the seven-picture how-to pager. Each
 * test launches through TestApp, which starts the skin server and waits for the grid. It then
 * reaches the dialog with openInstall, which goes through openPreview and the preview's download
 * button. The static helpers openInstall, installPack and saveToGallery assert as they go, so a
 * caller gets back a dialog, chooser or saved file that has already been checked.
 */
package com.norlavik.babyskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norlavik.babyskins.data.network.ControllerApi;
import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.ui.fragments.InstallFragment;
import com.norlavik.babyskins.ui.fragments.PreviewSkin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

public class InstallTest extends TestApp {
    /**
     * Row 1 is opened, so the pack is expected at packs/Baby1.mcpack in the cache folder. Only the
     * user's pick in the chooser, fired here by hand, should raise the preview's download count.
     */
    @Test
    public void installBuildsASkinPackOnceAndItsChoiceCountsADownload() throws Exception {
        MainActivity activity = launch();
        InstallFragment install = openInstall(activity, 1);
        // With tapTwice set, installPack also checks that a second tap during the build starts no
        // second chooser.
        Intent chooser = installPack(install, true);
        ZipFile pack = new ZipFile(new File(activity.getCacheDir(), "packs/Baby1.mcpack"));
        JSONObject manifest = new JSONObject(read(pack, "manifest.json"));
        assertEquals("Baby1", manifest.getJSONObject("header").getString("name"));
        // The header name must match the file name, and the first module must be of type
        // skin_pack.
        assertEquals("skin_pack", manifest.getJSONArray("modules").getJSONObject(0).getString("type"));
        // Only the first skin entry is checked; its texture field names the zip entry that holds
        // the PNG decoded next.
        JSONObject skin = new JSONObject(read(pack, "skins.json")).getJSONArray("skins").getJSONObject(0);
        assertEquals("geometry.humanoid.customSlim", skin.getString("geometry"));
        Bitmap png = BitmapFactory.decodeStream(pack.getInputStream(pack.getEntry(skin.getString("texture"))));
        // sameAs compares pixels, so the packed texture must be the very skin the API returns for
        // id 1 from Skins/.
        assertTrue(png.sameAs(ControllerApi.getBitmap("Skins/", 1)));

        PreviewSkin preview = (PreviewSkin) install.getParentFragment();
        // The server's count is read before the pick is sent, so the card must then show one more;
        // for example, 41 on the server means the card must read 42.
        int downloads = Integer.parseInt(figures(1).downloads);
        // The system fires this sender when the user picks a chooser target; sending it here
        // stands for that pick, and that is what reports the download.
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        chosen.sendIntent(activity, 0, new Intent(), null, null);
        // waitFor pumps the main looper while the network call returns, until the preview's
        // download card shows the new count.
        waitFor(() -> String.valueOf(downloads + 1).equals(((TextView) view(preview, R.id.count_download_card_item)).getText().toString()));
    }

    @Test
    public void downloadSavesThePngThenOpensTheGallery() throws Exception {
        MainActivity activity = launch();
        // Row 0 must be saved under the display name Masha.png.
        saveToGallery(openInstall(activity, 0), "Masha.png");
    }

    @Test
    public void editSendsTheSkinToTheEditorOrOffersTheStore() throws Exception {
        MainActivity activity = launch();
        // The first tap runs with activity checks off, so the editor intent is recorded even
        // though no app answers it.
        InstallFragment install = openInstall(activity, 0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        view(install, R.id.edit_card).performClick();
        Intent edit = app.getNextStartedActivity();
        assertEquals("com.norlavik.skineditorforminecraftpe.Skins", edit.getAction());
        // The skin travels as a base64 PNG in the from_other_b64 extra; decoded, it must match
        // skin 0 from the API pixel for pixel.
        byte[] png = Base64.decode(edit.getStringExtra("from_other_b64"), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).sameAs(ControllerApi.getBitmap("Skins/", 0)));

        // From here on, startActivity throws for any intent that no registered activity resolves,
        // and the editor action has none.
        app.checkActivities(true);
        Uri store = Uri.parse("market://details?id=com.norlavik.skineditorforminecraftpe");
        // Only the store's VIEW intent gets a resolving activity, so the dialog's store link is
        // the only thing that can start.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), storeApp);
        // This tap cannot start the editor and must show an AlertDialog instead; its positive
        // button opens the store link.
        view(install, R.id.edit_card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before the started intent is read.
        idle(0);
        assertEquals(store, app.getNextStartedActivity().getData());
    }

    @Test
    public void howToOpensTheSevenPictures() throws Exception {
        InstallFragment install = openInstall(launch(), 0);
        // The shimmer card opens a child fragment tagged preview_photo that holds a ViewPager2
        // with seven pages.
        view(install, R.id.shimmer_install_card).performClick();
        idle(0);
        Fragment photos = install.getChildFragmentManager().findFragmentByTag("preview_photo");
        ViewPager2 pager = view(photos, R.id.photo_pager);
        assertEquals(7, pager.getAdapter().getItemCount());
        // ViewPager2's first child is its RecyclerView; waiting for the first page to have a
        // drawable checks that the pictures load, not only that the adapter counts seven.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        view(photos, R.id.photo_close).performClick();
        idle(0);
        // After close, the fragment is either still being removed or already detached; both count
        // as closed.
        assertTrue(photos.isRemoving() || !photos.isAdded());
    }

    /** Opens the install dialog from the preview of the grid's row; no native ad shows. */
    static InstallFragment openInstall(MainActivity activity, int row) {
        // The preview and then the dialog are both checked to show no native ad, since every
        // native ad load here reports no fill.
        PreviewSkin preview = openPreview(activity, row);
        assertEquals(View.GONE, view(preview, R.id.container_for_native_ads).getVisibility());
        view(preview, R.id.preview_button_download).performClick();
        // The button's click commits the install fragment; running the looper applies that commit
        // so that findFragmentByTag can see it.
        idle(0);
        // The dialog is a child of the preview, not of the activity, so it is looked up through
        // the preview's child manager.
        InstallFragment install = (InstallFragment) preview.getChildFragmentManager().findFragmentByTag("install_fragment");
        assertEquals(View.GONE, view(install, R.id.native_ad_container).getVisibility());
        return install;
    }

    /** Taps install twice: the second tap, while the pack is built, starts nothing more. */
    static Intent installPack(InstallFragment install, boolean tapTwice) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Both taps come with no looper run between them, so the second lands while the first
        // build is still going.
        view(install, R.id.install_card).performClick();
        if (tapTwice) {
            view(install, R.id.install_card).performClick();
        }
        // The build runs off the main thread; peek waits until the first started activity is
        // recorded, without taking it.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent chooser = app.getNextStartedActivity();
        // A further 100 ms of looper time gives any second build from a double tap room to start
        // something; nothing may be found.
        idle(100);
        assertNull(app.getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent whose data ends in .mcpack, so the target app opens the
        // pack itself.
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(".mcpack"));
        return chooser;
    }

    /** Saves the skin: the PNG goes to MediaStore, then the button opens it. */
    static void saveToGallery(InstallFragment install, String fileName) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The first tap saves. Once the save is done, the same card's label turns to the
        // open-gallery text and a second tap opens the image instead.
        view(install, R.id.download_card).performClick();
        TextView label = view(install, R.id.card_skin_install_text);
        waitFor(() -> label.getText().toString().equals(install.getString(R.string.open_gallery)));
        // The first insert recorded by the shadow resolver is taken as the saved image, so nothing
        // else may insert earlier in the test.
        ContentValues saved = shadowOf(install.requireContext().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(fileName, saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        view(install, R.id.download_card).performClick();
        Intent open = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened URI must lie under the external images collection.
        assertTrue(open.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    private static String read(ZipFile zip, String name) throws Exception {
        // Reads one zip entry whole and decodes it as UTF-8, which is how the JSON files above are
        // parsed.
        return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }
}
