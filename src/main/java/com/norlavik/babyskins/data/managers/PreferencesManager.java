package com.norlavik.babyskins.data.managers;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;

import com.norlavik.babyskins.MyApp;
import com.norlavik.babyskins.data.dto.FavoritesItems;

import java.util.ArrayList;
import java.util.List;

/** What the app keeps in MyApp's preferences: the liked skins, the likes sent, the top list. */
public class PreferencesManager {
    private static final String FAVORITES = "favorites";
    private static final String LIKES_FOR_SERVER = "likes_for_server";
    private static final String TOP = "top";
    private static PreferencesManager instance;

    public static PreferencesManager getInstance() {
        if (instance == null || instance.prefs != MyApp.getSharedPreferences()) {
            instance = new PreferencesManager(MyApp.getSharedPreferences());
        }
        return instance;
    }

    private final SharedPreferences prefs;

    private PreferencesManager(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean checkFavoritesLike(int id) {
        return readIds(FAVORITES).contains(id);
    }

    /** The newest like comes first. */
    public void setFavoritesLike(int id) {
        List<Integer> ids = readIds(FAVORITES);
        ids.remove(Integer.valueOf(id));
        ids.add(0, id);
        writeIds(FAVORITES, ids);
    }

    public void setFavoritesDislike(int id) {
        List<Integer> ids = readIds(FAVORITES);
        ids.remove(Integer.valueOf(id));
        writeIds(FAVORITES, ids);
    }

    /** A new list each call, since the grid's adapter clears the list it is given. */
    public ArrayList<FavoritesItems> getFavorites() {
        ArrayList<FavoritesItems> items = new ArrayList<>();
        for (int id : readIds(FAVORITES)) {
            items.add(new FavoritesItems(id));
        }
        return items;
    }

    public boolean checkLikesForServer(int id) {
        return readIds(LIKES_FOR_SERVER).contains(id);
    }

    public void setLikesForServer(int id) {
        List<Integer> ids = readIds(LIKES_FOR_SERVER);
        ids.add(id);
        writeIds(LIKES_FOR_SERVER, ids);
    }

    /** The top list as last received from the server, most liked first. */
    public void setTop(List<Integer> ids) {
        writeIds(TOP, ids);
    }

    public ArrayList<Integer> getTop() {
        return readIds(TOP);
    }

    /** Whether the skin is in the top list, and its 0-based rank there. */
    public Pair<Boolean, Integer> ifSkinInTop100(int id) {
        int rank = readIds(TOP).indexOf(id);
        return new Pair<>(rank >= 0, rank);
    }

    /** MODE_NIGHT_YES while the app shows its night configuration, else MODE_NIGHT_NO. */
    public int getCurrentNightMode() {
        int uiMode = MyApp.getAppContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO;
    }

    private ArrayList<Integer> readIds(String key) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : prefs.getString(key, "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    private void writeIds(String key, List<Integer> ids) {
        StringBuilder joined = new StringBuilder();
        for (int id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        prefs.edit().putString(key, joined.toString()).apply();
    }
}
