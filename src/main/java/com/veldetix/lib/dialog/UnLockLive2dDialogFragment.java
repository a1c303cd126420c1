/*
 * Shows a Live2D model preview with an unlock prompt laid over it. The host must call
 * setLive2dBean before the view is created, because onCreateView reads the model JSON path and
 * suit name from the bean. onCreateView builds an LAppLive2DManager, puts its view into the
 * pop_frame container, and routes confirm and close taps to the UnlockListener. onDismiss releases
 * the model and then notifies the listener.
 */
package com.veldetix.lib.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.bean.Live2dBean;

import java.io.IOException;

import live2d.android.FileManager;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppView;

public class UnLockLive2dDialogFragment extends Fragment {

    /**
     * Created only in onCreateView, so onDismiss must not be called before the view exists.
     */
    private LAppLive2DManager mLAppLive2DManager;
    /**
     * May be null; every callback checks it before calling.
     */
    private UnlockListener mUnlockListener;

    private Live2dBean mLive2dBean;

    public Live2dBean getLive2dBean() {
        return mLive2dBean;
    }

    public void setLive2dBean(Live2dBean live2dBean) {
        mLive2dBean = live2dBean;
    }

    public UnlockListener getUnlockListener() {
        return mUnlockListener;
    }

    public void setUnlockListener(UnlockListener unlockListener) {
        mUnlockListener = unlockListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.dialog_unlock_live2d, container, false);

        mLAppLive2DManager = new LAppLive2DManager();
        // mLive2dBean must already be set here or this call has nothing to read.
        mLAppLive2DManager.setJsonPath(mLive2dBean.getModelJsonPath());

        View unlockDialog = root.findViewById(R.id.unlock_dialog);
        TextView dialogUnlockTitle = root.findViewById(R.id.dialog_unlock_title);
        // The suit name is URI-decoded, so "%20" becomes a space, and the preview string is
        // appended to it.
        dialogUnlockTitle.setText(Uri.decode(mLive2dBean.getSuit_name()) + getString(R.string.preview));
        TextView unlockTitle = root.findViewById(R.id.unlock_title);
        unlockTitle.setText(Uri.decode(mLive2dBean.getSuit_name()));
        root.findViewById(R.id.unlock_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnlockListener != null) {
                    mUnlockListener.unLock();
                }
            }
        });

        // Must run before FileManager.open reads the background asset below.
        FileManager.init(getContext());
        try {
            root.setBackgroundResource(R.mipmap.pop_live2d_bg);
            mLAppLive2DManager.setAssetBg(FileManager.open("image/pop_live2d_bg.png"));
            // Registered after open, so if opening the asset throws, tapping the model will not
            // hide the prompt.
            mLAppLive2DManager.setOnClick(new LAppLive2DManager.OnClick() {
                @Override
                public void onClick() {
                    unlockDialog.setVisibility(View.GONE);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        LAppView view = mLAppLive2DManager.createView(getActivity());

        FrameLayout frameLayout = root.findViewById(R.id.pop_frame);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the model first in the frame's child order, so it is drawn beneath the
        // other children.
        frameLayout.addView(view, 0, params);
        // Only forwards to the listener; it does not call this fragment's onDismiss, so the model
        // is not released here.
        root.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUnlockListener != null) {
                    mUnlockListener.onDismiss();

                }
            }
        });

        // Tapping the prompt hides it, the same result as tapping the model.
        unlockDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlockDialog.setVisibility(View.GONE);
            }
        });




        return root;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returns the slide-in animation for entering and exiting alike, whatever transit is.
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onDismiss() {

        // The model is released before the listener is told, so the listener sees it already
        // freed.
        mLAppLive2DManager.releaseModel();

        if (mUnlockListener != null) {
            mUnlockListener.onDismiss();
        }
    }


    public interface UnlockListener {
        public void onDismiss();

        public void unLock();
    }
}
