/*
 * Starts the game once the player has agreed to the privacy policy. The first run shows a dialog
 * that must be answered, and the agreement is kept in shared preferences so later runs skip it.
 * login then signs in a guest whose random id is made once and reused, and hands that id to
 * onAuthSuccess together with the game container view.
 */
package com.veldetix.game.qwls;

import android.os.Bundle;

import com.veldetix.lib.GameActivity;
import com.veldetix.lib.GameListener;
import com.veldetix.lib.SharedPreferencesUtils;
import com.veldetix.lib.dialog.PrivacyDialog;

import java.util.UUID;

/**
 * The start: the game in a full-screen container. No sign-in service exists here, so the player
 * is this device's guest, once the privacy policy is agreed.
 */
public class MainActivity extends GameActivity {
    static final String PRIVACY_AGREED = "privacy_agreed";
    static final String GUEST_OPENID = "guest_openid";
    static final String GUEST_NICKNAME = "游客";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mListener = new GameListener();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void onAutoLoginAndLogin() {
        if (SharedPreferencesUtils.getBoolean(this, PRIVACY_AGREED, false)) {
            login();
            return;
        }
        final PrivacyDialog dialog = new PrivacyDialog();
        // Not cancelable, so neither back nor a touch outside can close it; the player must press
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.setOnButtonClickListener(new PrivacyDialog.OnButtonClickListener() {
            @Override
            public void onAgree() {
                SharedPreferencesUtils.saveBoolean(MainActivity.this, PRIVACY_AGREED, true);
                dialog.dismiss();
                login();
            }

            @Override
            public void onDisagree() {
                // Disagreeing closes the activity without saving anything, so the dialog comes
                // back on the next launch.
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "privacy");
    }

    @Override
    public void onSwitchUser() {
        // Yields the same guest as before, since nothing here clears the stored id.
        login();
    }

    private void login() {
        String openid = SharedPreferencesUtils.getString(this, GUEST_OPENID, null);
        // The id is made only when none is stored, so a device keeps one guest across launches
        // until its app data is cleared.
        if (openid == null) {
            openid = UUID.randomUUID().toString();
            SharedPreferencesUtils.saveString(this, GUEST_OPENID, openid);
        }
        onAuthSuccess(GUEST_NICKNAME, openid, findViewById(R.id.game_container));
    }
}
