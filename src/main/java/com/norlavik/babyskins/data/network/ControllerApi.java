package com.norlavik.babyskins.data.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlavik.babyskins.data.dto.SkinsInfoData;
import com.norlavik.babyskins.utils.MyConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The skin server's calls. All but setLikes block, so they run off the main thread. */
public class ControllerApi {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Sends a like for the skin in the background; nothing waits for the answer. */
    public static void setLikes(int id) {
        CLIENT.newCall(post("like/" + id)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /** The skin's figures and author; the server counts the read as a view. */
    public static SkinsInfoData getInfo(int id) throws IOException {
        return parseInfo(call(get("info/" + id)));
    }

    /** Counts a like and answers the skin's new figures. */
    public static SkinsInfoData like(int id) throws IOException {
        return parseInfo(call(post("like/" + id)));
    }

    /** Counts a download and answers the skin's new figures. */
    public static SkinsInfoData download(int id) throws IOException {
        return parseInfo(call(post("download/" + id)));
    }

    /** The ids of the most liked skins, most first. */
    public static ArrayList<Integer> getTop() throws IOException {
        try {
            JSONArray array = new JSONArray(call(get("top")));
            ArrayList<Integer> ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getInt(i));
            }
            return ids;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static int getCount() throws IOException {
        return Integer.parseInt(call(get("count")).trim());
    }

    /** The skin's texture ("Skins/") or its 2D front picture ("Skins2d/b"). */
    public static Bitmap getBitmap(String folder, int id) throws IOException {
        byte[] png = fetch(get(folder + id + ".png"));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        return bitmap;
    }

    private static Request post(String path) {
        return new Request.Builder().url(MyConfig.SKINS_URL + path).post(RequestBody.create(null, new byte[0])).build();
    }

    private static Request get(String path) {
        return new Request.Builder().url(MyConfig.SKINS_URL + path).build();
    }

    private static String call(Request request) throws IOException {
        return new String(fetch(request), StandardCharsets.UTF_8);
    }

    private static byte[] fetch(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().bytes();
        }
    }

    private static SkinsInfoData parseInfo(String body) throws IOException {
        try {
            JSONObject json = new JSONObject(body);
            SkinsInfoData data = new SkinsInfoData();
            data.likes = json.getString("likes");
            data.downloads = json.getString("downloads");
            data.views = json.getString("views");
            data.author = json.optString("author", null);
            return data;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
