/*
 * Draws the Live2D model at the json path given by setJsonPath over a bundled background, with a
 * hint overlay on top and a close button. The overlay hides when tapped directly or when the model
 * reports a click through the manager's OnClick. The close button only notifies the OnDismiss
 * listener, which is left to remove the fragment. setJsonPath must be called before the view is
 * created.
 */
package com.veldetix.lib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldetix.game.qwls.R;

import java.io.IOException;

import live2d.android.FileManager;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppView;

public class Live2dDialogFragment extends Fragment {


    private String mPath;
    private LAppLive2DManager mLAppLive2DManager;
    private OnDismiss mOnDismiss;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_live2d, container, false);
        View dialog = root.findViewById(R.id.pop_live2d_dialog);

        mLAppLive2DManager = new LAppLive2DManager();
        mLAppLive2DManager.setJsonPath(mPath);
        // FileManager is initialised with this context before open() reads the bundled background
        // image.
        FileManager.init(getContext());
        try {
            mLAppLive2DManager.setAssetBg(FileManager.open("image/pop_live2d_bg.png"));
            // Registered inside the try, so if opening the background throws, taps on the model do
            // not hide the overlay.
            mLAppLive2DManager.setOnClick(new LAppLive2DManager.OnClick() {
                @Override
                public void onClick() {
                    dialog.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        LAppView view = mLAppLive2DManager.createView(getActivity());

        FrameLayout frameLayout = root.findViewById(R.id.pop_frame);
        // Index 0 keeps the GL view beneath the frame's other children.
        frameLayout.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });
        root.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDismiss != null) {
                    mOnDismiss.onDismiss();
                }
            }
        });
        return root;
    }

    public void setJsonPath(String path) {
        mPath = path;
    }


    public OnDismiss getOnDismiss() {
        return mOnDismiss;
    }

    public void setOnDismiss(OnDismiss onDismiss) {
        mOnDismiss = onDismiss;
    }

    public interface OnDismiss {
        void onDismiss();

    }

}
