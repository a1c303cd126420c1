/*
 * Shows a dialog whose whole view is a VideoView playing the file set with setFileName.
 */
package com.veldetix.lib.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Plays a recorded video file.
 */
public class PlayVideoDialogFragment extends DialogFragment {
    private String mFileName;

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Playback starts as soon as the view is made, so setFileName must be called before the
        // dialog is shown.
        VideoView videoView = new VideoView(getContext());
        videoView.setVideoPath(mFileName);
        videoView.start();
        return videoView;
    }
}
