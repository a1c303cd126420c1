/*
 * Base activity for a game page shown in the shared H5Sdk web view. On create it makes the window
 * full screen, stops if there is no network, and on API 23+ may ask for permissions first. It then
 * runs initSdk and checkRes, which sets up the H5Sdk cache and registers a listener. That listener
 * routes action strings sent by the page to abstract hooks, to the GameListener in mListener, or
 * to handlers in this class. Native results such as pictures, shares, payments and reward ads go
 * back to the page by evaluating JavaScript through H5Sdk.shared(). Live2d data arrives in
 * separate page actions in any order; fields hold each piece until enough have arrived to combine
 * them.
 */
package com.veldetix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldetix.game.qwls.R;
import com.veldetix.lib.activity.Live2dActivity;
import com.veldetix.lib.activity.NormalLive2dActivity;
import com.veldetix.lib.bean.BgBean;
import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.dialog.ConfirmDialogFragment;
import com.veldetix.lib.h5sdk.H5Sdk;
import com.veldetix.lib.h5sdk.H5SdkListener;
import com.veldetix.lib.notch.NotchTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import live2d.framework.MotionBean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameActivity extends NotchBaseActivity {
    static public String LOG_TAG = "qwlsLog";
    /**
     * These flags are static, so every instance shares them. When the page sends dyjs, shared,
     * goodlist, uSwitch and sList become window globals, while picshared and sJoinQQGroup decide
     * whether helper functions are added to the page.
     */
    static protected boolean shared = true;
    static protected boolean goodlist = false;
    static protected String sList = "";
    static protected boolean picshared = false;
    static protected boolean uSwitch = true;
    /**
     * newgmx, gamecode and appzip are the three readiness conditions checkReady waits on before it
     * starts login.
     */
    static protected boolean newgmx = false;
    static protected boolean appzip = false;
    static protected boolean gamecode = false;
    static protected boolean sJoinQQGroup = true;
    /**
     * Set to the latest created instance in onCreate; the static getShareUrl reads its listener's
     * channel through it.
     */
    static protected GameActivity activity;
    /**
     * On API 23+ this routes start-up through checkAndRequestPermission instead of starting the
     * SDK directly.
     */
    static protected boolean needPermission = true;
    protected GameListener mListener = null;
    static protected JSONObject gameMd5;
    /**
     * getShareUrl looks for a key of the form "_r" plus the channel in this object to choose
     * review mode.
     */
    static protected JSONObject gameVersion;
    /**
     * Loading overlay; it is removed from its parent and set to null on pageFinished or in
     * hideGifLoad, so each removal happens at most once.
     */
    View mLoadView;
    /**
     * The single progress dialog; waitDialog dismisses any previous one before it creates a new
     * one.
     */
    ProgressDialog mDialog;
    AlertDialog mAuthDialog;
    /**
     * True from a showRewardAd request until the ad fails, ends, fails to play or is closed; while
     * it is true, further showRewardAd actions are ignored.
     */
    private boolean isShow;
    /**
     * Can be called from any thread because login is posted to the UI thread. If the manifest
     * lacks the appzip flag, appzip is forced true and only newgmx and gamecode must both be set.
     */
    protected void checkReady() {
        // Without the appzip meta flag there is no zip to wait for
        appzip = isAppzip() ? appzip : true;
        if (newgmx && gamecode && appzip) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAutoLoginAndLogin();
                }
            });
        }
    }

    /**
     * Each layout set on this activity triggers showGifLoad, an empty hook here that subclasses
     * fill in to show their loading view.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        showGifLoad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content view is set, so this runs before
        // subclasses install their layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        // With no network a dialog that finishes the activity is shown, and neither the SDK nor
        // the reward ad is started.
        if (!checkNetWorkState()) {
            return;
        }

        // Both paths end by running initSdk and checkRes. When permissions are already granted,
        // checkAndRequestPermission runs them at once but in the reverse order; otherwise they
        // wait for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && needPermission) {
            checkAndRequestPermission();
        } else {
            initSdk();
            checkRes();
        }
        // Preloads a reward ad only, so a later showRewardAd can play it without waiting for a
        // load.
        loadRewardAd(true);


    }

    /**
     * Replaced by a new instance with a new listener on every loadRewardAd call.
     */
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * Builds JavaScript that calls window._ad[index][name] only if that function exists. For index
     * "3" and name "play" it gives window["_ad"]["3"]["play"] && window["_ad"]["3"]["play"]().
     * JSONObject.quote turns the index into an escaped string literal, and a null index becomes
     * "null".
     */
    private static String adCallbackJs(String index, String name) {
        String fn = "window[\"_ad\"][" + JSONObject.quote(String.valueOf(index)) + "][\"" + name + "\"]";
        return fn + " && " + fn + "()";
    }

    /**
     * With loadOnly true it only loads the ad. With false it plays at once when an ad is ready;
     * otherwise it loads, and onRewardedVideoAdLoaded plays it if isShow is still true. Every
     * callback reads mAdIndex when it fires, so events report to the most recent requested index.
     */
    private void loadRewardAd(final boolean loadOnly) {
        mRewardVideoAd = new ATRewardVideoAd(this, "YOUR_TOPON_PLACEMENT_ID");
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // a show that waited for the load plays now
                if (!loadOnly && isShow) {
                    H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "play"));
                    mRewardVideoAd.show(GameActivity.this);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(final AdError adError) {
                // Clearing isShow lets the page ask again after a failed load; the page's err
                // callback is told.
                isShow=false;
                Log.e("AD FAILED", "onRewardedVideoAdFailed:" + adError.getFullErrorInfo());
                H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "err"));
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                isShow=false;
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                isShow=false;
                H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "err"));
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // Starts loading the next ad right away so the following request can play without
                // delay, then tells the page the ad closed.
                isShow=false;
                mRewardVideoAd.load();
                H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "close"));
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            }

            @Override
            public void onReward(ATAdInfo entity) {
                // Only the reward event sends finish, so the page can tell a watched ad from one
                // that was merely closed.
                H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "finish"));

            }
        });
        if (!loadOnly && mRewardVideoAd.isAdReady()) {
            H5Sdk.shared().evalJs(adCallbackJs(mAdIndex, "play"));
            mRewardVideoAd.show(this);
        } else {
            mRewardVideoAd.load();
        }
    }

    /**
     * Full screen is applied again each time focus returns, since dialogs and other activities can
     * bring the system bars back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            NotchTools.getFullScreenTools().fullScreenDontUseStatusForOnWindowFocusChanged(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Points the H5Sdk cache at the external cache dir, or at the internal one when external
     * storage gives null. It then checks for game updates, initialises H5Sdk, installs the page
     * action listener and registers the game URL.
     */
    protected void checkRes() {
        H5Sdk.shared().setCacheEnabled(true);
        if (getExternalCacheDir() != null) {
            H5Sdk.shared().setCachePath(getExternalCacheDir().getPath());
        } else {
            H5Sdk.shared().setCachePath(getCacheDir().getPath());
        }
        GameUpdate.getInstance().init(this).checkGame();
        H5Sdk.shared().init(this);
        H5Sdk.shared().setBackgroundColor(Color.WHITE);
        H5Sdk.shared().addListener(new H5SdkListener() {
            // strList holds the page's arguments for the action. Each branch reads the positions
            // it needs; unmatched actions do nothing.
            @Override
            public void onHandler(String action, String[] strList) {
                Log.i("js", action + "..." + Arrays.toString(strList));
                if (action.equals("share")) {
                    // Share runs only when at least three arguments arrive. They are URL-decoded
                    // and passed to the listener in the order 0, 2, 1.
                    if (strList.length >= 3) {
                        try {
                            mListener.Share(GameActivity.this, URLDecoder.decode(strList[0], "UTF-8"), URLDecoder.decode(strList[2], "UTF-8"), URLDecoder.decode(strList[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals("picshare")) {
                    mListener.picShare(GameActivity.this, strList[0]);
                } else if (action.equals("switch")) {
                    H5Sdk.shared().dismiss();
                    onSwitchUser();
                } else if (action.equals("pay")) {
                    mListener.Pay(GameActivity.this, strList[0], strList[1]);
                } else if (action.equals("pic")) {
                    // "0" opens the album; any other value opens the camera.
                    if (strList[0].equals("0")) {
                        GameListener.openAlbum(GameActivity.this);
                    } else {
                        GameListener.openCamera(GameActivity.this);
                    }

                } else if (action.equals("pageFinished")) {
                    // The parent check skips removal when the overlay is already detached;
                    // clearing mLoadView afterwards turns a later hideGifLoad into a no-op.
                    if (mLoadView != null && mLoadView.getParent() != null) {
                        ((ViewGroup) mLoadView.getParent()).removeView(mLoadView);
                    }
                    onPageFinish();
                    mLoadView = null;
                } else if (action.equals("dyjs")) {
                    // Booleans print as true or false. For example, uSwitch true and goodlist
                    // false give window.__uswitch=true;window.__goodlist=false. sList is placed
                    // inside double quotes, so an empty list makes getServerList return "".
                    H5Sdk.shared().evalJs(
                            String.format("window.__uswitch=%s;" +
                                    "window.__goodlist=%s;" +
                                    "window.__shared=%s;" +
                                    "window.getServerList=function(){return \"%s\"}", uSwitch, goodlist, shared, sList)
                    );

                    if (sJoinQQGroup)
                        H5Sdk.shared().evalJs("window.adapt.isCanJoinQQGroup = true;window.adapt.JoinQQGroup = function(idkey){ location.href = 'gmcall://JoinQQGroup?' + (idkey||''); };");

                    if (picshared)
                        H5Sdk.shared().evalJs("window.isSharePic = function(){return true;}");

                    H5Sdk.shared().evalJs("window.noNotch = true;");
                    H5Sdk.shared().evalJs(String.format("window.adapt.app_channel = \"%s\";", mListener.channel()));

                    // Device info is injected five seconds later through a Handler on the current
                    // thread's looper. getDeviceInfo's result is concatenated unquoted, so an
                    // override must return a JavaScript expression such as a JSON object.
                    Handler.Callback cb = new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            String deviceInfo = getDeviceInfo();
                            Log.i("getDeviceInfo", deviceInfo);
                            H5Sdk.shared().evalJs("window.adapt.deviceInfo = " + deviceInfo + ";");
                            return false;
                        }
                    };
                    Handler h = new Handler(cb);
                    h.sendEmptyMessageDelayed(0, 5000);

                    H5Sdk.shared().evalJs(String.format("window.adapt.app_channel = \"%s\";", mListener.channel()));

                    // getPreferences uses a file private to this activity class. A saved server
                    // name is copied into page localStorage inside single quotes, and the step is
                    // skipped when nothing was saved.
                    String cachedAVGServerName = getPreferences(MODE_PRIVATE).getString("AVGServName", "");
                    Log.i("tao", "AVGServName: " + cachedAVGServerName);
                    if (!TextUtils.isEmpty(cachedAVGServerName)) {
                        String cmd = String.format("window.localStorage.setItem(\"AVGServName\", '%s' );", cachedAVGServerName);
                        Log.i("tao", "AVGServName cmd= " + cmd);
                        H5Sdk.shared().evalJs(cmd);
                    }
                } else if (action.equals("user")) {
                    onUserInfo(strList[0], strList[1]);
                } else if (action.equals("JoinQQGroup")) {
                    mListener.JoinQQGroup(GameActivity.this, strList[0]);
                } else if (action.equals("clean")) {
                    // Drops both stored version keys from the setting preferences and deletes the
                    // whole cache directory; the toast asks the player to reopen the game.
                    getSharedPreferences("setting", MODE_PRIVATE).edit().remove("gmx.version").remove("gmc.version").apply();
                    String cacheAddr = H5Sdk.shared().getCachePath();
                    H5Sdk.RecursionDeleteFile(new File(cacheAddr));
                    showToastTips("清除缓存成功，请重新打开游戏！");
                } else if (action.equals("goodlist")) {
                    onGoodList(strList[0]);
                } else if (action.equals("goodrmb")) {
                    onGoodRmb(strList[0]);
                } else if (action.equals("webview")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
// 若想跳转到 URL，为 Intent 设置对应的 DATA 路径
                    intent.setData(Uri.parse(TextUtils.join("&", strList)));
                    startActivity(intent);
                } else if (action.equals("showAd")) { //显示广告
                    String adType = strList[0];
                    String adPlace = strList[1];
                    // Unknown ad types fall through the switch and are ignored.
                    switch (adType) {
                        case "rewarded":
                            mListener.showRewardedAd(GameActivity.this, adPlace);
                            break;
                        case "insert":
                            mListener.showInsertAd(GameActivity.this, adPlace);
                            break;
                        case "banner":
                            mListener.showBannerAd(GameActivity.this, adPlace);
                            break;
                    }
                } else if (action.equals("pageStart")) {
                    String pageName = strList[0];
                    String pageArg = strList[1];
                    mListener.pageStart(pageName, pageArg);
                } else if (action.equals("pageEnd")) {
                    String pageName = strList[0];
                    mListener.pageEnd(pageName);
                } else if (action.equals("webviewend")) {
                    onLoadFinish();
                } else if (action.equals("webviewlog")) {
                    Log.i("HTML_LOGCAT", strList[0]);
                } else if (action.equals("clickStartGame")) {
                    onClickStartGame();
                } else if (action.equals("live2d")) {
                    // The viewer needs both the models and the backgrounds. The lists return,
                    // possibly changed, through onActivityResult with request code 104.
                    if (null == mLive2dList || mLive2dList.size() == 0) {
                        return;
                    }
                    if (null == mBgList || mBgList.size() == 0) {
                        return;
                    }
                    Intent intent = new Intent(GameActivity.this, Live2dActivity.class);
                    //传递数据
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bg", mBgList);
                    bundle.putSerializable("live2d", mLive2dList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 104);
                } else if (action.equals("live2dDialog")) {
                    if (null == mLive2dList || mLive2dList.size() == 0) {
                        return;
                    }
                    // A suit id that is not a number makes parseInt throw NumberFormatException.
                    // Only the first bean with a matching suit id is opened, and no match opens
                    // nothing.
                    int suit_id = Integer.parseInt(strList[0]);
                    for (Live2dBean bean : mLive2dList) {
                        if (bean.getSuit_id() == suit_id) {
                            Intent intent = new Intent(GameActivity.this, NormalLive2dActivity.class);
                            intent.putExtra("path", bean.getModelJsonPath());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                            break;
                        }
                    }

                } else if (action.equals("setActionBgData")) {
                    Type type = new TypeToken<ArrayList<BgBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    mBgList = gson.fromJson(strList[0], type);
                    // The first background starts selected, so this needs a non-empty list.
                    // Caching its images begins at once, before the other Live2d data arrives.
                    mBgList.get(0).setSelected(true);
                    cacheLive2dBgRes(mBgList);
                    // setLive2dActionList needs models, backgrounds, action JSON and motions, so
                    // each of the four data actions calls it only once all four are set.
                    if (null != mLive2dList && null != mBgList && null != mActionJsonObject && null != mMotionList) {
                        setLive2dActionList();
                    }
                } else if (action.equals("setActionBaseData")) {
                    Type type = new TypeToken<ArrayList<Live2dBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Quotes arrive encoded as %22 in this argument and are restored before Gson
                    // parses it.
                    String json = strList[0].replaceAll("%22","\"");
                    mLive2dList = gson.fromJson(json, type);
                    // cacheLive2dRes maps each model's action ids into the motion list, so it runs
                    // only when motions are already here; setActionListData covers the other
                    // order.
                    if (null != mMotionList) {
                        cacheLive2dRes();
                    }
                    // the data may come in any order: apply what came before the suits
                    if (null != mSuitList) {
                        onHandler("setActionBaseSuitList", new String[]{mSuitList});
                    }
                    if (null != mMotionList && null != mBgList && null != mActionJsonObject) {
                        setLive2dActionList();
                    }
                } else if (action.equals("setActionListData")) {
                    Type type = new TypeToken<ArrayList<MotionBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    mMotionList = gson.fromJson(strList[0], type);
                    if (null != mLive2dList) {
                        cacheLive2dRes();
                    }
                    if (null != mLive2dList && null != mBgList && null != mActionJsonObject) {
                        setLive2dActionList();
                    }
                } else if (action.equals("setActionBaseSuitList")) {
                    // The suit list is stored before the null check so setActionBaseData can
                    // replay it when the models come later. For each unlocked id, the first bean
                    // with that suit id is marked unlocked.
                    mSuitList = strList[0];
                    if (null == mLive2dList) {
                        return;
                    }
                    try {
                        JSONArray arrays = new JSONArray(strList[0]);
                        for (int i = 0; i < arrays.length(); i++) {
                            for (Live2dBean bean : mLive2dList) {
                                if (bean.getSuit_id() == arrays.getInt(i)) {
                                    bean.setUnLock(true);
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("Live2dActionList")) {
                    try {
                        String actions = strList[0];
                        // Invalid JSON throws before assignment, so the previous action object
                        // stays in place.
                        mActionJsonObject = new JSONObject(actions);
                        if (null != mLive2dList && null != mBgList && null != mActionJsonObject && null != mMotionList) {
                            setLive2dActionList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(action.equals("showRewardAd")){
                    // A request while another ad is pending is dropped. The index is stored so
                    // every later callback is routed to this request's window._ad entry.
                    if(isShow) return;
                    isShow=true;
                    mAdIndex=strList[0];
                    loadRewardAd(false);
                }
            }
        });
        String url = GameUpdate.getInstance().getMetaData(R.string.game_url);
        String[] ignoreList = new String[]{"qwls_new_server", "qwls_new_activity"};
        for (String ig : ignoreList) {
            H5Sdk.shared().addIgnore(String.format("%s%s", url, ig));
        }

        H5Sdk.shared().addLink(url, "");
        Log.i(LOG_TAG, "isAppZip:" + isAppzip());
    }

    private String mAdIndex;

    private JSONObject mActionJsonObject;
    private ArrayList<Live2dBean> mLive2dList;
    private ArrayList<BgBean> mBgList;
    private ArrayList<MotionBean> mMotionList;
    private String mSuitList;

    /**
     * The like flag and count go onto the first model only. Every motion id in actionlist gets
     * unlock_way -1 in each model that has it. Every background whose id is in live2dBackground
     * gets unlock_type -1, with no break, so duplicate ids all change. A missing key throws
     * JSONException, which is caught, and any changes made before it remain.
     */
    private void setLive2dActionList() {
        try {
            mLive2dList.get(0).setLove(mActionJsonObject.getBoolean("result"));
            mLive2dList.get(0).setLoveNum(mActionJsonObject.getInt("num"));

            JSONArray arrays = mActionJsonObject.getJSONArray("actionlist");
            for (Live2dBean bean : mLive2dList) {
                List<MotionBean> beans = bean.getMotionList();
                for (int i = 0; i < arrays.length(); i++) {
                    for (MotionBean motionBean : beans) {
                        if (motionBean.getId() == arrays.getInt(i)) {
                            motionBean.setUnlock_way(-1);
                            break;
                        }
                    }
                }
            }
            JSONArray backgroundArrays = mActionJsonObject.getJSONArray("live2dBackground");
            for (int i = 0; i < backgroundArrays.length(); i++) {
                for (BgBean bean : mBgList) {
                    if (bean.getId() == backgroundArrays.getInt(i)) {
                        bean.setUnlock_type(-1);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action ids are 1-based positions in mMotionList: id 1 gives get(0) and id 3 gives get(2).
     * The same MotionBean objects are shared among models, so an unlock in setLive2dActionList
     * shows in every model that references that motion.
     */
    private void cacheLive2dRes() {
        String url = getResources().getString(R.string.game_url);
        for (Live2dBean bean : mLive2dList) {
            bean.init();
            ArrayList<MotionBean> motions = new ArrayList<>();
            //循环
            for (int s : bean.getActionIds()) {
                motions.add(mMotionList.get(s - 1));
            }
            bean.setMotionList(motions);
            H5Sdk.shared().saveLive2DRes(url, bean, "live2d");
        }
    }

    /**
     * For an image named b1, the source is the game URL plus avgq/Live2d/bg/b1.png and the cache
     * entry is live2dBg/b1.png. The path is set on the bean only on success; a failed download
     * leaves it unset.
     */
    private void cacheLive2dBgRes(ArrayList<BgBean> list) {
        String url = getResources().getString(R.string.game_url);
        //循环加载列表背景
        for (int i = 0; i < list.size(); i++) {
            final BgBean bgBean = list.get(i);
            H5Sdk.shared().cacheResource(String.format("%savgq/Live2d/bg/%s", url, bgBean.getStatic_Image() + ".png"), "live2dBg/" + bgBean.getStatic_Image() + ".png", new H5Sdk.ICacheResult() {
                @Override
                public void OnSuccess(String path) {
                    bgBean.setPath(H5Sdk.shared().getCachePath() + "/live2dBg/" + bgBean.getStatic_Image() + ".png");

                }

                @Override
                public void OnFailed(String path) {
                }
            });
        }
    }


    /**
     * Target of the camera capture, read back when request 102 returns, so it must be set before
     * that request is started.
     */
    protected Uri uri;

    /**
     * Request codes: 100 reads an image URI from data, 101 takes the thumbnail bitmap in the data
     * extra, 102 reads the image at uri, 103 decodes an album pick, and 104 takes back the Live2d
     * lists. Every picture case reports to the page through onPictureResult, with failure sending
     * an empty string. Cases 100 and 101 return early and skip the super call at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap = null;
        switch (requestCode) {
            case 100:
                if (data != null) {
                    try {
                        // 从系统表库里获取图片 URI
                        Uri selectedImage = data.getData();
                        // 将图片 URI 转换成 Bitmap 对象
                        InputStream in = getContentResolver().openInputStream(selectedImage);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // On IOException this return is skipped, and control falls through to the
                        // failure report below.
                        onPictureResult(true, GameListener.BitmapToBase64(bitmap));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                onPictureResult(false, "");
                return;
            case 101:
                if (resultCode != RESULT_CANCELED) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        onPictureResult(true, GameListener.BitmapToBase64((Bitmap) bundle.get("data")));
                        return;
                    }
                }
                onPictureResult(false, "");
                return;
            case 102:
                if (resultCode == RESULT_OK) {
                    try {
                        // 获取 URI 对应的 Bitmap
                        InputStream in = getContentResolver().openInputStream(uri);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        String base64 = GameListener.BitmapToBase64(bitmap);
                        Log.i("Base64", base64);
                        onPictureResult(true, base64);
                    } catch (IOException e) {
                        onPictureResult(false, "");
                        e.printStackTrace();
                    }
                } else {
                    onPictureResult(false, "");
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 4.4 及以上系统使用这个方法处理图片
                        bitmap = GameListener.handleImageOnKitKat(this, data);
                    } else {
                        // 4.4 以下系统使用这个方法处理图片
                        bitmap = GameListener.handleImageBeforeKitKat(this, data);
                    }
                    if (bitmap == null) {
                        onPictureResult(false, "");
                        break;
                    }
                    String base64 = GameListener.BitmapToBase64(bitmap);
                    Log.i("Base64", base64 + "");
                    onPictureResult(true, base64);
                } else {
                    onPictureResult(false, "");
                }
                break;
            case 104:
                // Live2d
                if (null != data) {
                    // The viewer's lists replace the fields, so unlocks and selections made there
                    // persist for the next launch.
                    mBgList = (ArrayList<BgBean>) data.getSerializableExtra("bg");
                    mLive2dList = (ArrayList<Live2dBean>) data.getSerializableExtra("live2d");
                    boolean show = data.getBooleanExtra("setWallpaper", false);
                    if (show) {
                        // The confirm dialog appears one second later. showAllowingStateLoss lets
                        // it show even if the activity state was already saved.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final ConfirmDialogFragment fragment = new ConfirmDialogFragment();
                                fragment.setCancelable(true);
                                fragment.showAllowingStateLoss(getSupportFragmentManager(),
                                        "confirm");
                            }
                        }, 1000);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void adClick() {

    }

    protected void adShow() {

    }

    /**
     * Called by checkReady on the UI thread once all readiness flags are set.
     */
    public abstract void onAutoLoginAndLogin();

    public void onGoodList(String goodlist) {

    }

    public void onGoodRmb(String goodlist) {

    }

    /**
     * Called after the page view has been dismissed for the switch action.
     */
    public abstract void onSwitchUser();

    @Override
    public void onBackPressed() {
        if (!onExitGame()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
            builder.setMessage(R.string.exit_game);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitSdk();
                    finish();
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }
    }

    public boolean onExitGame() {
        return false;
    }

    protected void onPageFinish() {

    }

    protected void showRewardAd(String ad){

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        H5Sdk.shared().dismiss();
    }

    public void showToastTips(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing while the page view is already showing. The notch height is the top offset of
     * the view. The page address is the game URL, the game name and /app.html, followed by the
     * encoded nickname, the openid and d set to the current milliseconds, which changes the
     * address on every call. For nickname A B it carries nickname=A%20B. The view appears two
     * seconds later, and the loading hook is called again right away.
     */
    public void onAuthSuccess(String s, String openid, final ViewGroup view) {
        if (!H5Sdk.shared().isShow()) {
            final int y = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
            hideGifLoad();
            closeAuthTimeOut();
            final String url = GameUpdate.getInstance().getMetaData(R.string.game_url);
            final String gameName = GameUpdate.getInstance().getMetaData(R.string.game_name);
            Log.i("tag", "openid" + openid);
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    H5Sdk.shared().show(view, String.format("%s%s/app.html?nickname=%s&openid=%s&d=%d", url, gameName, Uri.encode(s), openid, (new Date()).getTime()), 0, y, -1, -1);
                    return true;
                }
            }).sendEmptyMessageDelayed(0, 2000);

            showGifLoad();
            closeWaiting();
        }

    }

    /**
     * Like the three-argument version, but the caller supplies the top offset and the page is
     * shown at once.
     */
    public void onAuthSuccess(String s, String openid, final ViewGroup view, int y) {
        if (!H5Sdk.shared().isShow()) {
            hideGifLoad();
            closeAuthTimeOut();
            String url = GameUpdate.getInstance().getMetaData(R.string.game_url);
            String gameName = GameUpdate.getInstance().getMetaData(R.string.game_name);
            Log.i(LOG_TAG, "openid" + openid);
            H5Sdk.shared().show(view, String.format("%s%s/app.html?nickname=%s&openid=%s&d=%d", url, gameName, Uri.encode(s), openid, (new Date()).getTime()), 0, y, -1, -1);

            showGifLoad();
            closeWaiting();
        }

    }

    /**
     * The Base64 text is placed inside double quotes in the callback; a failure passes an empty
     * string.
     */
    public void onPictureResult(boolean b, String base) {
        if (b)
            H5Sdk.shared().evalJs(String.format("window.getLocalPictureCallback(true,\"%s\")", base));
        else {
            H5Sdk.shared().evalJs(String.format("window.getLocalPictureCallback(false,\"%s\")", ""));
        }
    }

    /**
     * Each callback is called only if the page defines it, so a page without share handlers gets
     * no error.
     */
    public void onShareResult(boolean success) {
        if (success)
            H5Sdk.shared().evalJs("window._apk_share_suc && window._apk_share_suc();");
        else
            H5Sdk.shared().evalJs("window._apk_share_faild && window._apk_share_faild();");
    }

    /**
     * On success the order callback runs now and the recharge message is sent ten seconds later by
     * setTimeout. Each script is called only if the game and that script exist.
     */
    public void onPayResult(String orderid, String mtOrderId, boolean b) {
        Log.e("onPayResult", orderid + "..." + mtOrderId + "..." + b);
        if (b) {
            H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_OrderIdCallback\"] && game.scripts[\"al_scr_OrderIdCallback\"].call(game, null, null, \"%s\",\"%s\"); " +
                    "setTimeout(function () { window.game && game.scripts[\"al_scr_SendMsgRecharge\"] && game.scripts[\"al_scr_SendMsgRecharge\"].call(game, null, null, \"%s\",\"%s\"); }, 10000);", orderid, mtOrderId, orderid, mtOrderId));

        } else {
            H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_ChargeFailCallback\"] && game.scripts[\"al_scr_ChargeFailCallback\"].call(game, null, null, \"%s\",\"%s\");", orderid, mtOrderId));
        }
    }


    public void openLoadingSound() {
        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_openLoadingSound\"] && game.scripts[\"al_scr_openLoadingSound\"].call(game, null, null);"));
    }

    public void closeUnmute() {
        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_closeUnmute\"] && game.scripts[\"al_scr_closeUnmute\"].call(game, null, null);"));
    }

    public void isFirstEnterGame() {
        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_isFirstEnterGame\"] && game.scripts[\"al_scr_isFirstEnterGame\"].call(game, null, null);"));
    }

    protected void exitSdk() {

    }

    public void showGifLoad() {

    }

    /**
     * Dismisses any earlier dialog, then builds a non-cancelable spinner. The caller must show it;
     * closeWaiting dismisses it.
     */
    public ProgressDialog waitDialog(Activity act, String msg) {
        closeWaiting();
        mDialog = new ProgressDialog(act);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(msg);
        mDialog.setIndeterminate(false);
        mDialog.setCancelable(false);
        return mDialog;
    }

    public void closeWaiting() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Detaches the overlay from its parent and drops the reference, so a second call does nothing.
     */
    public void hideGifLoad() {
        if (mLoadView != null) {
            ((ViewGroup) mLoadView.getParent()).removeView(mLoadView);
            mLoadView = null;
        }
    }

    /**
     * When NetBroadcastReceiver reports -1, a dialog whose button finishes the activity is shown
     * and false is returned, which makes onCreate stop.
     */
    public boolean checkNetWorkState() {
        int state = NetBroadcastReceiver.getNetWorkState(GameActivity.this);
        if (state == -1) {
            AlertDialog dia = (new AlertDialog.Builder(this)).setTitle(R.string.app_name).setMessage(R.string.net_exp).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();
            dia.show();
            return false;
        }
        return true;
    }


    public void initX5Environment() {

    }

    public void preinitX5WebCore() {
    }

    /**
     * The page is paused before the activity and resumed after it.
     */
    @Override
    protected void onPause() {
        H5Sdk.shared().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        H5Sdk.shared().onResume();
    }

    /**
     * The dialog is built now but shown only after timeout milliseconds, and only if
     * closeAuthTimeOut has not cleared it first. Confirm runs the caller's listener; exit kills
     * the whole process.
     */
    public void showAuthTimeOut(long timeout, DialogInterface.OnClickListener listener) {
        closeAuthTimeOut();
        mAuthDialog = new AlertDialog.Builder(this).setMessage("授权超时，请重新授权！").setPositiveButton("确定", listener).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).create();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAuthDialog != null) {
                    mAuthDialog.show();
                }
            }
        }, timeout);
    }

    public void closeAuthTimeOut() {
        if (mAuthDialog != null) {
            mAuthDialog.dismiss();
            mAuthDialog = null;
        }
    }

    public void onUserInfo(String userName, String userId) {

    }

    /**
     * Review mode is on when gameVersion has "_r" plus the listener's channel, for example "_rabc"
     * for channel abc. It then selects the share.html page. The channel argument only fills the
     * query, and each | in the code becomes _, so a|b becomes a_b.
     */
    static public String getShareUrl(String code, String channel) {
        boolean status = false;
        if (activity != null && activity.mListener != null && gameVersion != null)
            status |= gameVersion.has(String.format("_r%s", activity.mListener.channel()));

        Log.i(LOG_TAG, "isReviewMode:" + status);
        return String.format("http://games.example/avg_share/%s?c=%s&inviteCode=%s", status ? "share.html" : "", channel, code.replace("|", "_"));
    }

    /**
     * String.valueOf lets both a boolean true and the string "true" in the manifest meta-data
     * count as set; a missing key or missing meta-data gives false.
     */
    public boolean isAppzip() {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && "true".equals(String.valueOf(metaData.get("appzip")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getDeviceInfo() {
        return "";
    }

    protected void onClickStartGame() {

    }

    protected void onLoadFinish() {

    }

    protected  void initSdk(){

    }
    /**
     * Collects the phone state and storage permissions that are not yet granted. With none missing
     * it starts at once; otherwise it asks for all of them together under request code 102.
     */
    protected void checkAndRequestPermission() {
        List<String> lackList = new ArrayList<String>();

        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackList.add(android.Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (lackList.size() == 0) {
            checkRes();
            initSdk();
        } else {
            String[] permissions = new String[lackList.size()];
            lackList.toArray(permissions);
            requestPermissions(permissions, 102);
        }
    }

    /**
     * Code 102 here belongs to the permission callback and does not mix with the camera's 102 in
     * onActivityResult. Any denial shows a toast, opens this app's settings page and finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102 && hasAllPermissionsGranted(grantResults)) {
            initSdk();
            checkRes();
        } else if (requestCode == 102) {
            Log.e(LOG_TAG, "Permissions deny " + requestCode + Arrays.toString(permissions) + Arrays.toString(grantResults));
            Toast.makeText(this,getString(R.string.lackPermission), Toast.LENGTH_LONG).show();
            Intent it = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            it.setData(Uri.parse("package:" + getPackageName()));
            startActivity(it);
            finish();
        }
    }

    /**
     * An empty result array has nothing to fail, so it counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a GET with fixed server, uid and dot type values plus the listener's channel. OkHttp
     * runs the callbacks on its own thread; the body is only logged, and failures are only
     * printed.
     */
    private void openLive2d() {
        String url = String.format("http://games.example/qwnewplayerdata/newuser?server=%s&uid=%s&dottype=%s&channel=%s", "android", "android", 10000, mListener.channel());
        Request request = new Request.Builder().url(url).build();
        OkHttpClient mClient = new OkHttpClient();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("tag", response.body().string());
            }
        });
    }
}
