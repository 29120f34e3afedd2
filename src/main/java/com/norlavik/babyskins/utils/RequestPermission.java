package com.norlavik.babyskins.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class RequestPermission {
    public static final int WRITE_EXTERNAL_REQUEST = 1;

    public static void setWriteExternalPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_REQUEST);
    }
}
