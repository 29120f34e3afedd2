/*
 * Packs bitmaps into a Minecraft Bedrock .mcpack zip and offers it through a chooser. makePack
 * runs writePack on a new thread, then on the main looper either opens the pack or shows an error
 * toast, and in both cases clears the jobDoing flag that callers set through setJobDoing.
 * writePack fills the zip with one PNG per bitmap plus manifest.json, skins.json and
 * texts/en_US.lang. openPack shares the file through FileProvider and reports the chosen app to
 * ApplicationSelectorReceiver.
 */
package com.norlavik.babyskins.jobs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.babyskins.ui.views.minecraftskinrender.SkinRender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds a Minecraft Bedrock skin pack (.mcpack) of the skins and opens it with Minecraft. */
public class MakeSkinPack {
    /**
     * getUriForFile needs a FileProvider declared with this authority whose paths cover the cache
     * folder "packs".
     */
    public static final String AUTHORITY = "com.norlavik.babyskins.fileprovider";
    /**
     * volatile, so a read on any thread sees the latest set or clear.
     */
    private static volatile boolean jobDoing;

    /** True from setJobDoing() until the pack is handed on or has failed. */
    public static boolean isJobDoing() {
        return jobDoing;
    }

    public static void setJobDoing() {
        jobDoing = true;
    }

    public static void makePack(final String name, final String id, final Context context, final ArrayList<Bitmap> bitmaps) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The zip write, which compresses every bitmap to PNG, runs on this thread; only
                // the hand-off and the toast go back to the main looper, because they start UI.
                final File pack = writePack(name, id, context, bitmaps);
                main.post(() -> {
                    openPack(context, pack);
                    jobDoing = false;
                });
            } catch (IOException | JSONException e) {
                main.post(() -> {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
                    jobDoing = false;
                });
            }
        }).start();
    }

    private static File writePack(String name, String id, Context context, ArrayList<Bitmap> bitmaps) throws IOException, JSONException {
        // Name and id are joined with no separator: name "Baby" and id "42" give "Baby42", which
        // serves as the file name, the header name and the localization key.
        String packName = name + id;
        File folder = new File(context.getCacheDir(), "packs");
        // An existing folder is reused; this fails only when the folder is missing and cannot be
        // created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("no folder " + folder);
        }
        // The same name and id give the same file, and FileOutputStream truncates it, so a later
        // pack replaces the earlier one.
        File pack = new File(folder, packName + ".mcpack");
        // A single [1, 0, 0] array serves both the header and the module.
        JSONArray version = new JSONArray().put(1).put(0).put(0);
        // Two new random UUIDs on every call, so no two built packs share header or module ids.
        JSONObject manifest = new JSONObject()
                .put("format_version", 1)
                .put("header", new JSONObject()
                        .put("name", packName)
                        .put("uuid", UUID.randomUUID().toString())
                        .put("version", version))
                .put("modules", new JSONArray().put(new JSONObject()
                        .put("type", "skin_pack")
                        .put("uuid", UUID.randomUUID().toString())
                        .put("version", version)));
        JSONArray skins = new JSONArray();
        StringBuilder lang = new StringBuilder("skinpack." + packName + "=" + name + " " + id + "\n");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            // Entry names follow list position: three bitmaps give skin0.png, skin1.png and
            // skin2.png, each with a matching skins.json entry and lang line.
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap skin = bitmaps.get(i);
                String skinName = "skin" + i;
                skins.put(new JSONObject()
                        .put("localization_name", skinName)
                        .put("geometry", SkinRender.isSteveSkin(skin) ? "geometry.humanoid.custom" : "geometry.humanoid.customSlim")
                        .put("texture", skinName + ".png")
                        .put("type", "free"));
                // For packName "Baby42" and i = 0, this appends "skin.Baby42.skin0=Baby 42", so
                // every skin in the pack gets the same display text.
                lang.append("skin.").append(packName).append('.').append(skinName).append('=')
                        .append(name).append(' ').append(id).append('\n');
                zip.putNextEntry(new ZipEntry(skinName + ".png"));
                skin.compress(Bitmap.CompressFormat.PNG, 100, zip);
                zip.closeEntry();
            }
            JSONObject skinsJson = new JSONObject()
                    .put("skins", skins)
                    .put("serialize_name", packName)
                    .put("localization_name", packName);
            // skins.json can only be written after the loop has filled the skins array.
            putText(zip, "manifest.json", manifest.toString(2));
            putText(zip, "skins.json", skinsJson.toString(2));
            putText(zip, "texts/en_US.lang", lang.toString());
        }
        // Returned only after try-with-resources has closed the zip and written its central
        // directory, so the file is complete when it is shared.
        return pack;
    }

    private static void putText(ZipOutputStream zip, String path, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** ACTION_VIEW on the pack in a chooser; ApplicationSelectorReceiver hears which app was chosen. */
    private static void openPack(Context context, File pack) {
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, pack);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "application/octet-stream");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every pack;
        // FLAG_MUTABLE lets the system add the chosen component to it.
        PendingIntent chosen = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ApplicationSelectorReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Intent chooser = Intent.createChooser(view, null, chosen.getIntentSender());
        // NEW_TASK is required because context may be an application context, which cannot start
        // an activity without it.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
