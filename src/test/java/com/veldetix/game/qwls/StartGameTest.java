/*
 * Robolectric tests of the game's launch flow: the privacy dialog, the version check and cache
 * cleanup before the game page, starting without manifest meta-data, the no-network alert and the
 * back-button exit prompt. Each test builds the activity through the Games helpers. Preferences
 * are wiped after every test, so stored versions and the guest openid do not carry over.
 */
package com.veldetix.game.qwls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veldetix.lib.SharedPreferencesUtils;
import com.veldetix.lib.activity.MyWebviewActivity;
import com.veldetix.lib.dialog.PrivacyDialog;
import com.veldetix.lib.h5sdk.H5Sdk;
import com.veldetix.lib.notch.NotchTools;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {

    @After
    public void forgetPreferences() {
        Games.forgetPreferences();
    }

    @Test
    public void agreedPrivacyAndVersionCheckLeadToTheGuestsGamePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences setting = app.getSharedPreferences("setting", 0);
        // A stored version of 0.9 and a file in the qwls cache folder set up the upgrade case;
        // after launch the version must read 1.0.0 and the file must be gone.
        setting.edit().putString("gmx.version", "0.9").commit();
        File old = new File(app.getExternalCacheDir(), "qwls/old.js");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        MainActivity activity = Games.launch(false);
        Games.privacyDialog(activity).getView().findViewById(R.id.privacy_agree).performClick();
        Games.waitFor(() -> H5Sdk.shared().isShow());

        assertEquals("1.0.0", setting.getString("gmx.version", null));
        assertEquals("1", setting.getString("gmc.version", null));
        assertFalse(old.exists());
        WebView webView = Games.webView(activity);
        // The openid is read back from preferences, so the URL check accepts whatever guest id the
        // launch stored; only the prefix is compared, so the value after d= is not checked.
        String openid = SharedPreferencesUtils.getString(app, MainActivity.GUEST_OPENID, null);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(
                Games.gameUrl() + "qwls/app.html?nickname=" + Uri.encode(MainActivity.GUEST_NICKNAME) + "&openid=" + openid + "&d="));
        // The top margin must equal the notch height reported for the activity's own window.
        assertEquals(NotchTools.getFullScreenTools().getNotchHeight(activity.getWindow()),
                ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
    }

    @Test
    public void manifestWithoutMetaDataStillStartsTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing metaData on the package info Robolectric serves makes the app see a null
        // bundle; the test passes as long as Games.start returns without throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        Games.start();
    }

    @Test
    public void privacyLinkOpensThePolicyAndDisagreeCloses() throws Exception {
        MainActivity activity = Games.launch(false);
        PrivacyDialog dialog = Games.privacyDialog(activity);
        TextView text = dialog.getView().findViewById(R.id.privacy_text);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals(MyWebviewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        dialog.getView().findViewById(R.id.privacy_disagree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsNetExp() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Games.launch(true);
        assertEquals(activity.getString(R.string.net_exp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backShowsTheExitDialog() throws Exception {
        MainActivity activity = Games.start();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_game), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
