package com.norlavik.babyskins.data.recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/** Told by the skin pack's chooser that an app was chosen: the preview then counts a download. */
public class ApplicationSelectorReceiver extends BroadcastReceiver {
    private static final MutableLiveData<Boolean> downloadCount = new MutableLiveData<>(false);

    @Override
    public void onReceive(Context context, Intent intent) {
        downloadCount.setValue(true);
    }

    public static LiveData<Boolean> updateDownloadCount() {
        return downloadCount;
    }

    public static void resetDownloadCount() {
        downloadCount.setValue(false);
    }
}
