// Stand-in for the ad SDK's ATRewardVideoAd (com.anythink, served by no registry): plain, no ad is
// shown. Readiness is kept per placement; load marks it loaded, show plays it through.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

import java.util.HashSet;
import java.util.Set;

public class ATRewardVideoAd {
    private static final Set<String> sLoaded = new HashSet<>();
    private final String mPlacementId;
    private ATRewardVideoListener mListener;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    /**
     * Marks the placement loaded and reports it on the main thread.
     */
    public void load() {
        synchronized (sLoaded) {
            sLoaded.add(mPlacementId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        synchronized (sLoaded) {
            return sLoaded.contains(mPlacementId);
        }
    }

    /**
     * Uses up the loaded ad: on the main thread, play start, play end, reward and closed.
     */
    public void show(Activity activity) {
        synchronized (sLoaded) {
            if (!sLoaded.remove(mPlacementId)) {
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                ATAdInfo info = new ATAdInfo();
                mListener.onRewardedVideoAdPlayStart(info);
                mListener.onRewardedVideoAdPlayEnd(info);
                mListener.onReward(info);
                mListener.onRewardedVideoAdClosed(info);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
