/*
 * Shows the privacy text from the app_privacy string resource in a plain Activity layout, with a
 * back view that closes the screen; no web content is loaded.
 */
package com.veldetix.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldetix.game.qwls.R;

public class MyWebviewActivity extends Activity {
    private String url;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });
        ((TextView) findViewById(R.id.privacy_content)).setText(getString(R.string.app_privacy));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
