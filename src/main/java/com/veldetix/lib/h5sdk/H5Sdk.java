package com.veldetix.lib.h5sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldetix.lib.bean.Live2dBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's WebView. The page calls the app with gmcall://ACTION?A&B links, which reach every
 * H5SdkListener and the Live2dListener; the app answers with evalJs. Requests under a linked url
 * are answered from the cache folder and fetched into it when missing.
 */
public class H5Sdk {
    private static final String TAG = "H5Sdk";
    private static final String SCHEME = "gmcall://";
    private static H5Sdk sInstance;

    /**
     * Used for the synchronous downloads and, through its dispatcher's executor, as the background
     * pool of cacheResource and saveLive2DRes.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final List<H5SdkListener> mListeners = new ArrayList<>();
    private Live2dListener mLive2dListener;
    private Activity mActivity;
    private WebView mWebView;
    /**
     * Kept so that a WebView made later, by init or show, gets the last color that was set.
     */
    private int mBackgroundColor;
    /**
     * Only decides whether intercepted requests may download; cacheResource and saveLive2DRes
     * fetch regardless of it.
     */
    private boolean mCacheEnabled;
    private String mCachePath;
    /**
     * Insertion ordered, so when several linked urls are prefixes of one request, the one added
     * first wins.
     */
    private final Map<String, String> mLinks = new LinkedHashMap<>();
    private final Set<String> mIgnores = new HashSet<>();

    public interface ICacheResult {
        void OnSuccess(String path);

        void OnFailed(String path);
    }

    public static synchronized H5Sdk shared() {
        if (sInstance == null) {
            sInstance = new H5Sdk();
        }
        return sInstance;
    }

    /**
     * Makes the WebView for this activity and drops the listeners of the previous one.
     */
    public void init(Activity activity) {
        mActivity = activity;
        // The listeners are dropped because they belong to the previous activity; callers must add
        // them again after init.
        mListeners.clear();
        mLive2dListener = null;
        mWebView = createWebView();
    }

    private WebView createWebView() {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(mBackgroundColor);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(SCHEME)) {
                    return false;
                }
                String call = url.substring(SCHEME.length());
                int query = call.indexOf('?');
                String action = query < 0 ? call : call.substring(0, query);
                String[] args = query < 0 ? new String[0] : call.substring(query + 1).split("&");
                // Iterates over a copy, so a listener may add listeners during the call without a
                // ConcurrentModificationException.
                for (H5SdkListener listener : new ArrayList<>(mListeners)) {
                    listener.onHandler(action, args);
                }
                if (mLive2dListener != null) {
                    mLive2dListener.onHandler(action, args);
                }
                // Returning true keeps the WebView from trying to load the gmcall link itself.
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                File file = cacheFile(url);
                // Serves from the cache when the file exists, or when caching is on and the
                // download succeeds; null lets the WebView fetch the request itself. The download
                // runs on the thread that calls this method, which the WebView keeps off the main
                // thread.
                if (file == null || !(file.exists() || mCacheEnabled && download(url, file))) {
                    return null;
                }
                try {
                    // The content type is guessed from the file's extension, such as .js or .png.
                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(file.getName()), "UTF-8", new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        });
        return webView;
    }

    /**
     * The cache file of url: {cachePath}/{dir}/{rest of the path} under the first linked url it
     * starts with, or null when it is ignored or not linked.
     */
    private File cacheFile(String url) {
        // Ignores are checked before links, so an ignored prefix wins even inside a linked url.
        for (String ignore : mIgnores) {
            if (url.startsWith(ignore)) {
                return null;
            }
        }
        for (Map.Entry<String, String> link : mLinks.entrySet()) {
            if (url.startsWith(link.getKey())) {
                // The query and fragment are cut off. With link key K and dir "g", K +
                // "js/a.js?v=3" maps to {cachePath}/g/js/a.js. A rest that is empty, a folder
                // ending in "/", or only a query gives null.
                String rest = url.substring(link.getKey().length()).split("[?#]")[0];
                if (rest.isEmpty() || rest.endsWith("/")) {
                    return null;
                }
                return new File(new File(mCachePath, link.getValue()), rest);
            }
        }
        return null;
    }

    /**
     * Fetches url into file on the calling thread; false when the server can't give it.
     */
    private boolean download(String url, File file) {
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            // The parent folder may not exist yet for a nested path such as js/a.js.
            file.getParentFile().mkdirs();
            // The body goes to a temp file in the same folder and is then renamed into place. This
            // way a half-written file never sits at the cache path, where exists() would treat it
            // as complete.
            File tmp = File.createTempFile("fetch", null, file.getParentFile());
            try (BufferedSink sink = Okio.buffer(Okio.sink(tmp))) {
                sink.writeAll(response.body().source());
            }
            // Also returns false when the rename fails.
            return tmp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "fetch " + url + ": " + e);
            return false;
        }
    }

    private boolean fetch(String url, File file) {
        // An existing file counts as fetched without any request, so a cached file is never
        // refreshed here; stale files go only when deleted, as GameUpdate does for the game's
        // folder.
        return file.exists() || download(url, file);
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        if (mWebView != null) {
            mWebView.setBackgroundColor(color);
        }
    }

    public void addListener(H5SdkListener listener) {
        mListeners.add(listener);
    }

    public void setLive2dListener(Live2dListener listener) {
        mLive2dListener = listener;
    }

    /**
     * Adds the WebView to view at x, y with size w, h (-1 is MATCH_PARENT) and loads url.
     */
    public void show(ViewGroup view, String url, int x, int y, int w, int h) {
        if (mWebView == null) {
            mWebView = createWebView();
        }
        // -1 equals MATCH_PARENT and -2 equals WRAP_CONTENT. x and y become the left and top
        // margins.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // addView throws when the WebView already has a parent, so two calls to show need a
        // dismiss between them.
        view.addView(mWebView, params);
        mWebView.loadUrl(url);
    }

    public boolean isShow() {
        return mWebView != null && mWebView.getParent() != null;
    }

    /**
     * Removes the WebView and drops it; show makes a new one.
     */
    public void dismiss() {
        if (mWebView == null) {
            return;
        }
        if (mWebView.getParent() != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
        // Nulling it makes isShow false and evalJs a no-op until show creates a new WebView.
        mWebView = null;
    }

    /**
     * Runs js in the page on the main thread; nothing happens without a WebView.
     */
    public void evalJs(final String js) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable, because the WebView may be dismissed between
                // posting and running.
                if (mWebView != null) {
                    mWebView.evaluateJavascript(js, null);
                }
            }
        };
        // WebView calls belong on the main thread: from there the script runs at once, otherwise
        // it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public void setCachePath(String path) {
        mCachePath = path;
    }

    public String getCachePath() {
        return mCachePath;
    }

    /**
     * Requests under url are served from {cachePath}/{dir}.
     */
    public void addLink(String url, String dir) {
        mLinks.put(url, dir);
    }

    /**
     * Requests under url always go to the network.
     */
    public void addIgnore(String url) {
        mIgnores.add(url);
    }

    public static void RecursionDeleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, so the method also deletes
        // single files. Children go first because File.delete fails on a folder that isn't empty;
        // failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                RecursionDeleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Fetches url into {cachePath}/{relPath} unless it is there already, then calls cb on
     * okhttp's thread with that path.
     */
    public void cacheResource(final String url, String relPath, final ICacheResult cb) {
        final File file = new File(mCachePath, relPath);
        // Runs on okhttp's executor, so cb is called off the main thread and must post any UI work
        // itself.
        mClient.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                if (fetch(url, file)) {
                    cb.OnSuccess(file.getPath());
                } else {
                    cb.OnFailed(file.getPath());
                }
            }
        });
    }

    /**
     * Fetches one suit from {gameUrl}avgq/Live2d/{catalog}/ into {cachePath}/{dir}/{catalog}/:
     * model.json, the files it names and the pictures of bean (after bean.init(), the first is
     * the head picture); then points the bean at the local model.json and head picture.
     */
    public void saveLive2DRes(String gameUrl, final Live2dBean bean, String dir) {
        final String base = gameUrl + "avgq/Live2d/" + bean.getCatalog() + "/";
        final File folder = new File(new File(mCachePath, dir), bean.getCatalog());
        mClient.dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                File model = new File(folder, "model.json");
                // Without model.json nothing else can be listed, so the task ends and the bean
                // stays unchanged.
                if (!fetch(base + "model.json", model)) {
                    return;
                }
                try (BufferedSource source = Okio.buffer(Okio.source(model))) {
                    JSONObject json = new JSONObject(source.readUtf8());
                    // Names are collected in this order: the bean's pictures, the model file,
                    // every texture, and each motion file of every group. For example, pictures
                    // ["h.png"] with
                    // {"model":"m.moc","textures":["t.png"],"motions":{"idle":[{"file":"i.mtn"}]}}
                    // fetches h.png, m.moc, t.png and i.mtn. A missing "model" or "textures" key
                    // throws and is only logged.
                    List<String> names = new ArrayList<>(Arrays.asList(bean.getPngArray()));
                    names.add(json.getString("model"));
                    JSONArray textures = json.getJSONArray("textures");
                    for (int i = 0; i < textures.length(); i++) {
                        names.add(textures.getString(i));
                    }
                    JSONObject motions = json.optJSONObject("motions");
                    if (motions != null) {
                        for (Iterator<String> groups = motions.keys(); groups.hasNext(); ) {
                            JSONArray group = motions.getJSONArray(groups.next());
                            for (int i = 0; i < group.length(); i++) {
                                names.add(group.getJSONObject(i).getString("file"));
                            }
                        }
                    }
                    boolean ok = true;
                    for (String name : names) {
                        // &= keeps fetching after a failure, so one call fetches every file it
                        // can, and a later call skips the files already present.
                        ok &= fetch(base + name, new File(folder, name));
                    }
                    // The bean is pointed at local files only when all of them are present;
                    // getPngArray must hold at least one name.
                    if (ok) {
                        bean.setModelJsonPath(model.getPath());
                        bean.setPngPath(new File(folder, bean.getPngArray()[0]).getPath());
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "suit " + bean.getCatalog() + ": " + e);
                }
            }
        });
    }
}
