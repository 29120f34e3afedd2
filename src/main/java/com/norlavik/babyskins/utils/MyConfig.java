package com.norlavik.babyskins.utils;

import java.util.Locale;

/** The app's settings: the server addresses (each a system property away from another server) and the figures' format. */
public class MyConfig {
    /** The skin server: skins, their 2D pictures, figures, likes, downloads, the top list. */
    public static final String SKINS_URL = System.getProperty("babyskins.skins.url", "https://skins.example/babyskins/");
    /** The content server: the how-to pictures. */
    public static final String CONTENT_URL = System.getProperty("babyskins.content.url", "https://content.example/sfm/");
    public static final String APPODEAL_KEY = "appodeal-app-key";

    /** 999 stays "999", 1234 gives "1.2K", 1250000 gives "1.3M". */
    public static String format(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 999_950) {
            return String.format(Locale.US, "%.1fK", count / 1000.0);
        }
        return String.format(Locale.US, "%.1fM", count / 1_000_000.0);
    }
}
