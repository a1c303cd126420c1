/*
 * Decides at start whether the cached game files are stale. checkGame fetches the version file
 * asynchronously and compares its two versions with those kept in the "setting" preferences. On
 * any difference it deletes the game's folder in H5Sdk's cache and stores the new pair. Whatever
 * the outcome, ready sets both start flags and calls GameActivity.checkReady from okhttp's thread.
 * init must be called first, because getMetaData and checkGame read the activity it stores.
 */
package com.veldetix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.h5sdk.H5Sdk;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the game's version file {game_url}{game_name}/version.json ({"gmx": ..., "gmc": ...}):
 * a new version drops the cached game files. The game starts when the check is done, also when
 * the server can't be reached.
 */
public class GameUpdate {
    private static GameUpdate sInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    private GameActivity mActivity;

    public static synchronized GameUpdate getInstance() {
        if (sInstance == null) {
            sInstance = new GameUpdate();
        }
        return sInstance;
    }

    public GameUpdate init(GameActivity activity) {
        mActivity = activity;
        return this;
    }

    /**
     * The configured value of a string resource (game_url, game_name).
     */
    public String getMetaData(int resId) {
        return mActivity.getString(resId);
    }

    public void checkGame() {
        // Copied to a local, so the callback uses the activity of this check even if init runs
        // again in the meantime.
        final GameActivity activity = mActivity;
        final String gameName = getMetaData(R.string.game_name);
        Request request = new Request.Builder().url(getMetaData(R.string.game_url) + gameName + "/version.json").build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(GameActivity.LOG_TAG, "version check: " + e);
                ready(activity);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        JSONObject version = new JSONObject(response.body().string());
                        // The parsed file is kept in GameActivity.gameVersion before the
                        // comparison.
                        GameActivity.gameVersion = version;
                        String gmx = version.optString("gmx");
                        String gmc = version.optString("gmc");
                        SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        // A missing key reads as "", and so does an unset preference, so a file
                        // without versions on a fresh install deletes nothing. With gmx "2"
                        // against a stored "1", the folder is deleted and "2" is stored.
                        if (!gmx.equals(setting.getString("gmx.version", "")) || !gmc.equals(setting.getString("gmc.version", ""))) {
                            H5Sdk.RecursionDeleteFile(new File(H5Sdk.shared().getCachePath(), gameName));
                            // Stored only after the delete, so the kept versions describe the
                            // files that remain.
                            setting.edit().putString("gmx.version", gmx).putString("gmc.version", gmc).apply();
                        }
                    }
                } catch (JSONException e) {
                    Log.e(GameActivity.LOG_TAG, "version file: " + e);
                } finally {
                    // The response is closed on both paths through the block, including after a
                    // JSON error.
                    response.close();
                }
                // An unsuccessful status or bad JSON still reaches ready and leaves the cache as
                // it was.
                ready(activity);
            }
        });
    }

    private static void ready(GameActivity activity) {
        GameActivity.newgmx = true;
        GameActivity.gamecode = true;
        activity.checkReady();
    }
}
