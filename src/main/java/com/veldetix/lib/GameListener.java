/*
 * Carries out the page's requests with platform intents and the ad library: share sheets, a web
 * link, picture pickers whose results come back through GameActivity.onActivityResult, and
 * rewarded video ads. Payment reaches no billing service and always reports failure back to
 * GameActivity. The static picture helpers turn a picked picture into a Bitmap, and a Bitmap into
 * base64 text.
 */
package com.veldetix.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What the game asks of the platform: sharing, paying, ads, the group link and the picture
 * pickers. This build has no billing or sign-in service.
 */
public class GameListener {

    public String channel() {
        return "android";
    }

    public void Share(GameActivity activity, String title, String url, String desc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body holds desc and url on two lines, because a plain text share has no separate
        // link field; title also names the chooser.
        intent.putExtra(Intent.EXTRA_TEXT, desc + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the picture's address, which the page sends encoded.
     */
    public void picShare(GameActivity activity, String pic) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, Uri.decode(pic));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * No billing service exists here: every order is reported unpaid.
     */
    public void Pay(GameActivity activity, String orderId, String mtOrderId) {
        activity.onPayResult(orderId, mtOrderId, false);
    }

    public void JoinQQGroup(GameActivity activity, String key) {
        // key is appended as it stands, without encoding, to a fixed web address that opens in
        // whatever app handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://qm.qq.com/cgi-bin/qm/qr?k=" + key)));
    }

    public void showRewardedAd(GameActivity activity, String place) {
        // All three ad kinds go through the same rewarded video path in showAd.
        showAd(activity, place);
    }

    public void showInsertAd(GameActivity activity, String place) {
        showAd(activity, place);
    }

    public void showBannerAd(GameActivity activity, String place) {
        showAd(activity, place);
    }

    /**
     * Shows the ad of place now when it is loaded, else as soon as it is.
     */
    private static void showAd(final Activity activity, final String place) {
        // Each call makes a new ad object. The listener is set before load, so
        // onRewardedVideoAdLoaded shows the ad as soon as loading ends.
        final ATRewardVideoAd ad = new ATRewardVideoAd(activity, place);
        ad.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                ad.show(activity);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                // Load and play failures are only logged and the game is told nothing; the
                // playback, close, click and reward events do nothing.
                Log.e(GameActivity.LOG_TAG, "ad " + place + ": " + error.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo info) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info) {
                Log.e(GameActivity.LOG_TAG, "ad " + place + ": " + error.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo info) {
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo info) {
            }

            @Override
            public void onReward(ATAdInfo info) {
            }
        });
        // An ad the library already has ready shows at once; otherwise load starts, and the loaded
        // callback shows it.
        if (ad.isAdReady()) {
            ad.show(activity);
        } else {
            ad.load();
        }
    }

    /**
     * Page changes are only logged.
     */
    public void pageStart(String pageName, String pageArg) {
        Log.i(GameActivity.LOG_TAG, "pageStart " + pageName + " " + pageArg);
    }

    public void pageEnd(String pageName) {
        Log.i(GameActivity.LOG_TAG, "pageEnd " + pageName);
    }

    /**
     * Picks a picture; GameActivity.onActivityResult gets it with request code 103.
     */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Takes a photo; GameActivity.onActivityResult gets its thumbnail with request code 101.
     */
    public static void openCamera(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 101);
    }

    public static String BitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 80. NO_WRAP leaves out the line breaks that Base64.DEFAULT
        // inserts every 76 characters, so the text stays on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The picked picture, or null when it can't be read.
     */
    public static Bitmap handleImageOnKitKat(Activity activity, Intent data) {
        // try-with-resources closes the stream. A FileNotFoundException from openInputStream is an
        // IOException and also ends in the catch; decodeStream returns null for data it can't
        // decode.
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(GameActivity.LOG_TAG, "picture: " + e);
            return null;
        }
    }

    public static Bitmap handleImageBeforeKitKat(Activity activity, Intent data) {
        // Same read as handleImageOnKitKat.
        return handleImageOnKitKat(activity, data);
    }
}
