package com.norlavik.babyskins.ui.views.minecraftskinrender;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MinecraftUtils {
    public static final String MINECRAFT_PACKAGE = "com.mojang.minecraftpe";

    /** Stops Minecraft's background process, so that it reads the new skin pack when it opens. */
    public static void killMinecraft(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(MINECRAFT_PACKAGE);
    }
}
