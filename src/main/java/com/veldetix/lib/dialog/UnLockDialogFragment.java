/*
 * Confirmation dialog with one message and confirm and cancel buttons. The message must be given
 * through setTextView before the view is created, since onCreateView reads it once. Either button
 * dismisses the dialog first and then calls the listener's matching method, if one is set. Outside
 * touches and the back key do not close it.
 */
package com.veldetix.lib.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.veldetix.game.qwls.R;

public class UnLockDialogFragment extends DialogFragment {

    private TextView mTextView;
    /**
     * Read only in onCreateView, so a later setTextView call does not change a dialog already
     * shown.
     */
    private String mString;
    private UnlockDialogListener mUnlockDialogListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A transparent window background, so only the layout's own drawing is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        View root = inflater.inflate(R.layout.dialog_unlock, container, false);
        mTextView = root.findViewById(R.id.unlock_tv);
        mTextView.setText(mString);
        root.findViewById(R.id.unlock_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mUnlockDialogListener != null) {
                    mUnlockDialogListener.onCancel();
                }
            }
        });
        root.findViewById(R.id.unlock_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mUnlockDialogListener != null) {
                    mUnlockDialogListener.onConfirm();
                }
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        // 屏蔽返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so the
                // dialog stays open; other keys fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void resizeDialogFragment() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public UnlockDialogListener getUnlockDialogListener() {
        return mUnlockDialogListener;
    }

    public void setUnlockDialogListener(UnlockDialogListener unlockDialogListener) {
        mUnlockDialogListener = unlockDialogListener;
    }

    /**
     * Stores the message string for the next onCreateView; it does not touch mTextView.
     */
    public void setTextView(String string) {
        mString = string;
    }

    public interface UnlockDialogListener {
        void onConfirm();

        void onCancel();
    }
}
