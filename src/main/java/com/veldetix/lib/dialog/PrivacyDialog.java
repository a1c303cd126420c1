/*
 * Shows the user agreement text, with the privacy title inside 《》 made clickable, plus agree and
 * disagree buttons. Each button calls the matching OnButtonClickListener method when a listener is
 * set, and otherwise just dismisses. With a listener set, the listener decides whether the dialog
 * closes.
 */
package com.veldetix.lib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.view.MyClickableSpan;

public class PrivacyDialog extends DialogFragment {

    private View mRootView;
    private TextView mTextView;
    private RelativeLayout mDisagree;
    private RelativeLayout mAgree;
    private OnButtonClickListener mOnButtonClickListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A transparent window background, so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        mRootView = inflater.inflate(R.layout.dialog_privacy, container, false);
        mTextView = mRootView.findViewById(R.id.privacy_text);
        mDisagree = mRootView.findViewById(R.id.privacy_disagree);
        mAgree = mRootView.findViewById(R.id.privacy_agree);

        String content = getString(R.string.dialog_user_agreement_content);
        // Uses the last occurrence of the bracketed title in the content. If it is absent, start
        // is -1 and setSpan below throws IndexOutOfBoundsException.
        int start = content.lastIndexOf("《" + getString(R.string.privacy_text) + "》");

        SpannableString spannableString = new SpannableString(content);
        MyClickableSpan textSpan = new MyClickableSpan(getContext(), getString(R.string.privacy_text), getResources().getString(R.string.privacy));
        // The span length is fixed at 6 characters from the opening bracket, whatever the title's
        // length; e.g. start 20 covers characters 20 to 25.
        spannableString.setSpan(textSpan, start, start + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the TextView deliver taps to the clickable span; without it the
        // link text would not react.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(spannableString);
        mDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onDisagree();
                } else {
                    dismiss();
                }
            }
        });

        mAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnButtonClickListener != null) {
                    mOnButtonClickListener.onAgree();
                } else {
                    dismiss();
                }
            }
        });


        return mRootView;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mOnButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public interface OnButtonClickListener {
        void onAgree();

        void onDisagree();
    }
}
