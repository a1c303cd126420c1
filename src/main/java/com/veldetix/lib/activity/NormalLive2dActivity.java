/*
 * Full-screen host for a Live2D model whose JSON path arrives as the "path" Intent extra. onCreate
 * configures an LAppLive2DManager with that path, a background image and a click callback, then
 * inserts the view it creates into pop_frame. A dialog overlay (pop_live2d_dialog) is hidden when
 * it is tapped or when the model reports a click. A broadcast receiver, registered in onCreate and
 * removed in onDestroy, closes the screen when system dialogs are closed or on a "showService"
 * broadcast. It uses the same slide transition as the close button.
 */
package com.veldetix.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.NotchBaseActivity;

import java.io.IOException;

import live2d.android.FileManager;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppView;

public class NormalLive2dActivity extends NotchBaseActivity {
    private String mPath;
    private LAppLive2DManager mLAppLive2DManager;
    private HomeKeyEventBroadCastReceiver homeKeyEventBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live2d);
        Intent intent = getIntent();
        mPath = intent.getStringExtra("path");
        View mDialog = findViewById(R.id.pop_live2d_dialog);
        mLAppLive2DManager = new LAppLive2DManager();
        mLAppLive2DManager.setJsonPath(mPath);
        homeKeyEventBroadCastReceiver = new HomeKeyEventBroadCastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("showService");
        registerReceiver(homeKeyEventBroadCastReceiver, filter);
        // FileManager must be initialised with this context before FileManager.open below reads
        // from it.
        FileManager.init(this);
        try {
            // If opening the background image throws, setOnClick is skipped too, so model clicks
            // will not hide the dialog; only a direct tap on the dialog does.
            mLAppLive2DManager.setAssetBg(FileManager.open("image/pop_live2d_bg.png"));
            mLAppLive2DManager.setOnClick(new LAppLive2DManager.OnClick() {
                @Override
                public void onClick() {
                    mDialog.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        LAppView view = mLAppLive2DManager.createView(this);
        FrameLayout frameLayout = findViewById(R.id.pop_frame);
        // Index 0 puts the model view first among pop_frame's children, so it is drawn beneath any
        // children the layout already placed there.
        frameLayout.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving the registration in place after destroy
        // would leak the receiver.
        unregisterReceiver(homeKeyEventBroadCastReceiver);
    }

    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("showService")) {
                // A missing extra counts as visible, so a "showService" broadcast without the flag
                // also closes the screen.
                boolean serviceIsVisible = intent.getBooleanExtra("ServiceIsVisible", true);
                Log.i("tag", "serviceIsVisible:" + serviceIsVisible);
                if (serviceIsVisible) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                }
            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            }
        }
    }
}
