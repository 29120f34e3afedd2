/*
 * Hands a bitmap to a WorkManager job that stores it in the shared images collection.
 * startDownload runs on the caller's thread: it writes the PNG to a cache file and enqueues a
 * one-time job whose input holds the display name and that file's path. doWork inserts a
 * MediaStore row, copies the file into it and deletes the cache file, whatever the outcome.
 */
package com.norlavik.babyskins.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Saves a skin's PNG in the gallery as a WorkManager job; its output "uriString" is the saved picture. */
public class DownloadBitmapToGallery extends Worker {
    private static final String NAME = "name";
    private static final String PATH = "path";

    public DownloadBitmapToGallery(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** Enqueues the unique work "baby_skins_for_minecraft_2" + timeStamp, which InstallFragment watches. */
    public static void startDownload(String name, Context context, Bitmap bitmap, String timeStamp) {
        // The PNG goes to the job through a file, as work data is too small for a picture.
        File png = new File(context.getCacheDir(), "gallery_" + timeStamp + ".png");
        // If writing the file fails, PATH is overwritten with null, so the job still runs and
        // reports failure at once.
        Data.Builder input = new Data.Builder().putString(NAME, name).putString(PATH, png.getPath());
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            input.putString(PATH, null);
        }
        // KEEP ignores a second call with the same timeStamp while that job is pending or running,
        // although the cache file of the same name has already been rewritten.
        WorkManager.getInstance(context).enqueueUniqueWork("baby_skins_for_minecraft_2" + timeStamp,
                ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(DownloadBitmapToGallery.class).setInputData(input.build()).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        String path = getInputData().getString(PATH);
        if (path == null) {
            return Result.failure();
        }
        File png = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getInputData().getString(NAME) + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists only from Android 10 on, so before that the column is left unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/BabySkins");
        }
        try {
            Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return Result.failure();
            }
            try (OutputStream out = getApplicationContext().getContentResolver().openOutputStream(uri)) {
                Files.copy(png.toPath(), out);
            }
            return Result.success(new Data.Builder().putString("uriString", uri.toString()).build());
        } catch (IOException e) {
            return Result.failure();
        } finally {
            // Runs on every exit after the path check, success or failure, so the cache files do
            // not pile up.
            png.delete();
        }
    }
}
