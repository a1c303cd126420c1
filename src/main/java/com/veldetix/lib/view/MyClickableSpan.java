/*
 * Each click builds a new Intent from the context, title and url captured at construction, so the
 * span opens the same page every time; the values travel as the extras "title" and "url".
 */
package com.veldetix.lib.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldetix.lib.activity.MyWebviewActivity;

/**
 * A link in a text that opens MyWebviewActivity with its title and url.
 */
public class MyClickableSpan extends ClickableSpan {
    private final Context mContext;
    private final String mTitle;
    private final String mUrl;

    public MyClickableSpan(Context context, String title, String url) {
        mContext = context;
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(mContext, MyWebviewActivity.class);
        intent.putExtra("title", mTitle);
        intent.putExtra("url", mUrl);
        // The stored context starts the activity, so the span holds on to that context for as long
        // as the span itself lives.
        mContext.startActivity(intent);
    }
}
