/*
 * Bound service that turns a MediaProjection into a screen recording with microphone sound. A
 * client binds, gets the service from RecordBinder, calls setConfig and setMediaProject, and then
 * startRecord. startRecord prepares a MediaRecorder and mirrors the screen into its surface
 * through a virtual display. stopRecord ends the recording, whether the client calls it or the
 * projection stops, and getFileName gives the file's path.
 */
package com.veldetix.lib.serivce;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen that a MediaProjection gives into an .mp4 file of the app's files folder.
 */
public class RecordService extends Service {
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    /**
     * True only between a successful start and the first stop; it makes stopRecord act just once.
     */
    private boolean mRunning;
    private int mWidth;
    private int mHeight;
    private int mDpi;
    private String mFileName;

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setConfig(int width, int height, int dpi) {
        mWidth = width;
        mHeight = height;
        mDpi = dpi;
    }

    public void setMediaProject(MediaProjection projection) {
        mMediaProjection = projection;
    }

    public void startRecord() {
        // Each start gets a new timestamped name, so recordings don't overwrite each other.
        mFileName = new File(getFilesDir(), "record_" + System.currentTimeMillis() + ".mp4").getPath();
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: the sources, then the output format, then file, size and
        // encoders, and finally prepare.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mFileName);
        mMediaRecorder.setVideoSize(mWidth, mHeight);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 5 * 1024 * 1024 = 5,242,880 bits per second, at 30 frames per second.
        mMediaRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        mMediaRecorder.setVideoFrameRate(30);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("RecordService", "prepare: " + e);
            mMediaRecorder.release();
            return;
        }
        // capture ends with the projection, e.g. when the user revokes it
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, null);
        // The recorder's surface exists only after prepare, which is why prepare comes first. The
        // display mirrors the screen at the configured size and dpi.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("record", mWidth, mHeight, mDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
        mRunning = true;
    }

    /**
     * Stops and releases the recording; nothing happens when none runs.
     */
    public void stopRecord() {
        if (!mRunning) {
            return;
        }
        // Cleared before mMediaProjection.stop, which fires onStop and so a second stopRecord;
        // that call then returns at once.
        mRunning = false;
        mMediaRecorder.stop();
        mMediaRecorder.release();
        mVirtualDisplay.release();
        // Stopping the projection ends it for good, so a new recording needs a new projection from
        // setMediaProject.
        mMediaProjection.stop();
    }

    public String getFileName() {
        return mFileName;
    }
}
