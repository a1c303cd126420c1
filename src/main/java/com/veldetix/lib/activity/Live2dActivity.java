/*
 * Shows a Live2D model over a background image, both picked from the "bg" and "live2d" lists in
 * the launching intent, and hands those lists back through setResult whenever it finishes. The
 * model view mView is detached while the edit or unlock fragment fills live_container, and is put
 * back by message 4 on mHandler or by the edit fragment's dismiss listener. Likes and unlocks are
 * requested from the H5 game through H5Sdk.evalJs, and the game answers later through
 * MyLive2DListener, which updates the shared beans. Screen recording runs through the bound
 * RecordService: audio permission, then screen-capture consent (request 2), then a 3-2-1 countdown
 * on mHandler before startRecord. Setting the live wallpaper opens the system chooser, and
 * WallpaperReceiver finishes the activity once the wallpaper changes.
 */
package com.veldetix.lib.activity;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.adapter.BgAdapter;
import com.veldetix.lib.adapter.HeadAdapter;
import com.veldetix.lib.bean.BgBean;
import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.dialog.EditDialogFragment;
import com.veldetix.lib.dialog.PlayVideoDialogFragment;
import com.veldetix.lib.dialog.UnLockDialogFragment;
import com.veldetix.lib.dialog.UnLockLive2dDialogFragment;
import com.veldetix.lib.h5sdk.H5Sdk;
import com.veldetix.lib.h5sdk.Live2dListener;
import com.veldetix.lib.serivce.RecordService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import live2d.android.FileManager;
import live2d.framework.MotionBean;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppView;
import live2d.sample.LiveWallPaperService;
import live2d.sample.OnDraw;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Live2dActivity extends FragmentActivity implements View.OnClickListener {

    private Live2dBean mLive2dBean;
    private FrameLayout mFrameLayout;
    private View mBack;
    private ListView mHead;
    private HeadAdapter mHeadAdapter;
    private LAppLive2DManager mLAppLive2DManager;
    private View mDialog;
    private View mEdit;
    private TextView mLove;
    private View mRecord;
    private View mSave;
    private View mSelect;
    private View mSetting;
    private TextView mTitle;
    private View mBtnLayout;
    private View mPlayLayout;
    private View mCountDownLayout;
    private ImageView mNumber;
    private View mRecordDone;
    private View mRecordSetting;
    private View mPlay;
    private TextView mJumpText;
    private LAppView mView;
    private BgAdapter mBgAdapter;
    private View mBtnActive;
    private ImageView mBtnActiveIv;
    private View mBtnStatic;
    private ImageView mBtnStaticIv;
    private RecyclerView mRecycler;
    private View mConfirm;
    private View mBg;
    private ImageView mLevel;
    private ImageView mConfirmText;
    /**
     * Set by the screen-off receiver so that the next onResume returns before doing anything else.
     */
    private boolean isScreenOff;
    /**
     * Whether the background being previewed still needs unlocking; bg_confirm opens the unlock
     * dialog when true and commits the preview when false.
     */
    private boolean mIsBgLock;
    /**
     * Background currently previewed, both on the model and in the popup. It can differ from
     * mRealSelectBgBean until the preview is confirmed or unlocked.
     */
    private BgBean mBgBean;
    /**
     * Last committed background. A cancelled or failed unlock restores mBgBean and the selected
     * flags to this bean.
     */
    private BgBean mRealSelectBgBean;
    private UnLockDialogFragment mUnLockDialogFragment;
    private FrameLayout mContainer;
    private MediaPlayer mMediaPlayer;
    private ArrayList<BgBean> mActiveList;
    private ArrayList<BgBean> mStaticList;
    private EditDialogFragment mEditDialogFragment;
    private WallpaperReceiver mWallpaperReceiver;
    private HomeKeyEventBroadCastReceiver mReceiver;
    /**
     * Once true, onPause pauses mView but leaves it attached. It is set by the wallpaper buttons
     * and by any "showService" broadcast, and nothing in this class resets it.
     */
    private boolean isSetting;
    /**
     * True only until the edit fragment is opened for the first time; its value is passed to the
     * fragment through setFirst.
     */
    private boolean isFirst = true;
    /**
     * Set just before an existing LiveWallPaperService wallpaper is cleared, so WallpaperReceiver
     * ignores the wallpaper-changed broadcast caused by that clear and only reacts to the next
     * one.
     */
    private boolean isClear;
    private UnLockLive2dDialogFragment mUnLockLive2dDialogFragment;
    private PopupWindow mPopupWindow;

    private ArrayList<BgBean> mBgList;
    private ArrayList<Live2dBean> mLive2dList;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mediaProjection;

    /**
     * True from the record tap until the first onResume after the permission or consent dialogs.
     * While it is set, onPause keeps mView attached and running, and onResume skips the model
     * restore.
     */
    private boolean isRecord;
    private RecordService recordService;
    /**
     * recordService stays null until onServiceConnected runs. The recorder is then sized from
     * mView's width and height at that moment, together with the display's density in dpi.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
            recordService.setConfig(mView.getWidth(), mView.getHeight(), metrics.densityDpi);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private PlayVideoDialogFragment mPlayVideoDialogFragment;
    private boolean isFirstResume = true;
    /**
     * False while the model is detached or not yet redrawn. The OnDraw callback turns it back to
     * true on the UI thread, and the edit and unlock gates wait for it.
     */
    private boolean isDraw = true;
    /**
     * Messages: 0 redraws the clock, 3, 2 and 1 run the recording countdown, and 4 rebuilds and
     * reattaches the model. Handler(Callback) binds to the looper of the thread that builds the
     * activity, so every case runs on the UI thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Formats the current time as zero-padded HH:mm, so 9:05 becomes "09:05" and 14:30
                // stays "14:30".
                case 0:
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    StringBuilder builder = new StringBuilder();
                    if (hour < 10) {
                        builder.append("0");
                    }
                    builder.append(hour).append(":");
                    if (minute < 10) {
                        builder.append("0");
                    }
                    builder.append(minute);
                    mTime.setText(builder.toString());
                    break;
                // Last countdown step. It starts recording and shows mJumpText, whose click stops
                // the recording and reveals the play controls.
                case 1:
                    mCountDownLayout.setVisibility(View.INVISIBLE);
                    recordService.startRecord();
                    mCountDownLayout.setVisibility(View.INVISIBLE);
                    mJumpText.setVisibility(View.VISIBLE);
                    break;
                // Messages 3 and 2 each show the next lower digit and queue the following message
                // one second later. onActivityResult shows "3" and queues message 3, so recording
                // starts about three seconds after consent.
                case 2:
                    mNumber.setImageResource(R.mipmap.live_1);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 3:
                    mNumber.setImageResource(R.mipmap.live_2);
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                    break;
                // Rebuilds the model after an overlay is dismissed or the activity resumes.
                // FileManager is initialised again, the preview background is reloaded, an OnDraw
                // hook is set to restore isDraw, and mView is reattached if needed before the
                // model is reloaded and resumed.
                case 4:
                    FileManager.init(Live2dActivity.this);
                    setBg(mBgBean.getPath());
                    mLAppLive2DManager.setOnDraw(new OnDraw() {
                        @Override
                        public void onDraw() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isDraw = true;
                                }
                            });
                        }
                    });
                    // addView throws if the view already has a parent, so the view is added only
                    // when it is detached. Index 0 keeps it beneath the other children of the
                    // frame.
                    if (mView.getParent() == null)
                        mFrameLayout.addView(mView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLAppLive2DManager.changeModel();
                    mView.onResume();
            }
            return true;
        }
    });
    private TextView mTime;
    private TimeThread mTimeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Keeps the screen on while the model is shown; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mBack = findViewById(R.id.live_back);
        mFrameLayout = findViewById(R.id.live_frame);
        mHead = findViewById(R.id.live_head);
        mDialog = findViewById(R.id.live_dialog);
        mEdit = findViewById(R.id.live_edit);
        mLove = findViewById(R.id.live_love);
        mRecord = findViewById(R.id.live_record);
        mSave = findViewById(R.id.live_save);
        mSelect = findViewById(R.id.live_select);
        mSetting = findViewById(R.id.live_setting);
        mTitle = findViewById(R.id.live_title);
        mLevel = findViewById(R.id.live_level);
        mBg = findViewById(R.id.live_bg_layout);
        mBtnLayout = findViewById(R.id.live_btn_layout);
        mPlayLayout = findViewById(R.id.live_play_layout);
        mCountDownLayout = findViewById(R.id.live_countdown);
        mNumber = findViewById(R.id.live_countdown_number);
        mRecordDone = findViewById(R.id.live_record_done);
        mRecordSetting = findViewById(R.id.live_record_setting);
        mPlay = findViewById(R.id.live_play);
        mJumpText = findViewById(R.id.live_jump_text);
        mContainer = findViewById(R.id.live_container);

        findViewById(R.id.time_back).setOnClickListener(this);
        mTime = findViewById(R.id.time_time);

        // Must run before initPop and the model setup below, because both read mBgList,
        // mRealSelectBgBean, mLive2dBean and mLive2dList, which are filled here.
        getIntentData();
        initPop();
        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mLove.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mSelect.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mRecordDone.setOnClickListener(this);
        mRecordSetting.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mJumpText.setOnClickListener(this);
        findViewById(R.id.live_dialog).setOnClickListener(this);


        // Waves every character of the "stop" text, with each character's jump offset by 500 ms
        // inside a 1500 ms loop.
        JumpingBeans.with(mJumpText)
                .makeTextJump(0, mJumpText.getText().length())
                .setIsWave(true)
                .setWavePerCharDelay(500)
                .setLoopDuration(1500)
                .build();

        // The manager receives the model JSON path and the motion list before createView builds
        // mView from them.
        mLAppLive2DManager = new LAppLive2DManager();
        mLAppLive2DManager.setJsonPath(mLive2dBean.getModelJsonPath());
        mLAppLive2DManager.setMotionBeans(mLive2dBean.getMotionList());

        // A tap on the model hides the mDialog overlay.
        mLAppLive2DManager.setOnClick(new LAppLive2DManager.OnClick() {
            @Override
            public void onClick() {
                mDialog.setVisibility(View.GONE);
            }
        });
        mTitle.setText(Uri.decode(mLive2dBean.getSuit_name()));

        // Hands the committed background to the model manager and paints the same image behind the
        // layout. decodeFile reads the file path directly.
        FileManager.init(this);
        setBg(mBgBean.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(mBgBean.getPath());
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        mBg.setBackground(drawable);

        mView = mLAppLive2DManager.createView(this);
        // Index 0 places the model under the buttons and overlays of mFrameLayout.
        mFrameLayout.addView(mView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mHeadAdapter = new HeadAdapter(this, mLive2dList);
        // indexOf relies on mLive2dBean being an element of mLive2dList, which getIntentData
        // guarantees.
        mHeadAdapter.setIndex(mLive2dList.indexOf(mLive2dBean));
        mHead.setAdapter(mHeadAdapter);
        mHead.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Head taps are ignored while the model is reloading or the background popup is
                // open, so a model switch cannot overlap a reload or a pending background choice.
                if (mLAppLive2DManager.isReloadFlg() || mPopupWindow.isShowing()) {
                    return;
                }
                // For an unlocked suit: a tap on the suit already shown does nothing; otherwise
                // the select flag moves to the new bean, the old one is cleared, and the manager
                // reloads with the new model path and motions.
                if (mLive2dList.get(position).isUnLock()) {
                    if (mLive2dBean == mLive2dList.get(position)) {
                        return;
                    }
                    mLive2dBean = mLive2dList.get(position);
                    mLive2dBean.setSelect(true);
                    if (mHeadAdapter.getIndex() != position)
                        mLive2dList.get(mHeadAdapter.getIndex()).setSelect(false);
                    mHeadAdapter.setIndex(position);
                    mLAppLive2DManager.setJsonPath(mLive2dBean.getModelJsonPath());
                    mLAppLive2DManager.setMotionBeans(mLive2dBean.getMotionList());
                    mLAppLive2DManager.changeModel();

                    mTitle.setText(Uri.decode(mLive2dBean.getSuit_name()));
                    mHeadAdapter.notifyDataSetChanged();
                    // Asks the game for the like state of the new suit; the answer arrives as the
                    // "Live2dUpView" event and refreshes mLove.
                    H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_SendMsgHuDongPicUp\"] && game.scripts[\"al_scr_SendMsgHuDongPicUp\"].call(game, null, null, \"%s\");", mLive2dBean.getSuit_id()));


                } else {
                    // A locked suit opens the unlock dialog only when the last frame was drawn and
                    // no other overlay is attached. The model view is detached while the dialog
                    // shows, and onDismiss restores it through message 4.
                    if (isDraw && !mUnLockLive2dDialogFragment.isAdded() && !mEditDialogFragment.isAdded()) {
                        mFrameLayout.removeView(mView);
                        Live2dBean bean = mLive2dList.get(position);
                        mUnLockLive2dDialogFragment.setLive2dBean(bean);
                        mUnLockLive2dDialogFragment.setUnlockListener(new UnLockLive2dDialogFragment.UnlockListener() {
                            @Override
                            public void unLock() {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bg", mBgList);
                                bundle.putSerializable("live2d", mLive2dList);
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);

                                H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_openLive2dToHuanHua\"] && game.scripts[\"al_scr_openLive2dToHuanHua\"].call(game, null, null, \"%s\");", bean.getSuit_id()));
                                finish();
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                            }

                            @Override
                            public void onDismiss() {
                                // Removes the fragment and posts message 4, which reattaches and
                                // reloads the model that was detached when the dialog opened.
                                getSupportFragmentManager().beginTransaction().remove(mUnLockLive2dDialogFragment).commit();
                                mHandler.sendEmptyMessage(4);
                            }
                        });
                        // replace swaps out any fragment already in live_container, so only one
                        // overlay occupies it at a time.
                        getSupportFragmentManager().beginTransaction().replace(R.id.live_container, mUnLockLive2dDialogFragment).commit();
                    }

                }

            }
        });

        mEditDialogFragment = new EditDialogFragment();
        // Undoes what the edit click did: removes the fragment, restores full window alpha and
        // rebuilds and reattaches the model the same way as message 4. Unlike message 4, it does
        // not call mView.onResume.
        mEditDialogFragment.setOnDismissListener(new EditDialogFragment.onDimissListner() {
            @Override
            public void onDismiss() {
                getSupportFragmentManager().beginTransaction().remove(mEditDialogFragment).commit();

                setBackgroundAlpha(1.0f);

                FileManager.init(Live2dActivity.this);
                setBg(mBgBean.getPath());
                mLAppLive2DManager.setOnDraw(new OnDraw() {
                    @Override
                    public void onDraw() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDraw = true;
                            }
                        });
                    }
                });
                if (mView.getParent() == null)
                    mFrameLayout.addView(mView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mLAppLive2DManager.changeModel();
            }
        });


        // BIND_AUTO_CREATE starts RecordService if it is not running. recordService is filled
        // asynchronously in connection.
        bindService(new Intent(this, RecordService.class), connection, Context.BIND_AUTO_CREATE);
        mPlayVideoDialogFragment = new PlayVideoDialogFragment();

        mUnLockDialogFragment = new UnLockDialogFragment();
        mUnLockLive2dDialogFragment = new UnLockLive2dDialogFragment();

        // Game answers for likes and unlocks reach this activity through this listener. The evalJs
        // call that follows requests the first like state for the suit on screen.
        MyLive2DListener live2DListener = new MyLive2DListener();
        H5Sdk.shared().setLive2dListener(live2DListener);
        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_SendMsgHuDongPicUp\"] && game.scripts[\"al_scr_SendMsgHuDongPicUp\"].call(game, null, null, \"%s\");", mLive2dBean.getSuit_id()));


        // Listens for the "showService" broadcast; the receiver hides or shows the model and
        // closes overlays.
        mReceiver = new HomeKeyEventBroadCastReceiver();
        IntentFilter filter = new IntentFilter("showService");
        registerReceiver(mReceiver, filter);

        // Only created here. onResume registers it, so wallpaper changes are heard only after a
        // resume.
        mWallpaperReceiver = new WallpaperReceiver();

        // Finishes the activity, with the lists as its result, when the screen turns off.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Background music is created only from Android N on. onResume and onPause repeat the same
        // version check before touching mMediaPlayer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaPlayer = new MediaPlayer();
            try {
                // The asset descriptor can be closed right after setDataSource; the player starts
                // through onPrepared and loops on the music stream.
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd("mp3/live2d.mp3");
                mMediaPlayer.setDataSource(assetFileDescriptor);
                assetFileDescriptor.close();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Logs the system gesture insets on Android Q and later, then consumes the system window
        // insets so this frame's children do not receive them.
        mFrameLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                Log.i("tag", "onApplyWindowInsets");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Insets gestureInsets = insets.getSystemGestureInsets();
                    Log.i("tag", gestureInsets.top + "..." + gestureInsets.bottom + "..." + gestureInsets.left + "..." + gestureInsets.right);
                }
                return insets.consumeSystemWindowInsets();
            }
        });


    }

    /**
     * Reads both serializable lists from the launching intent. The first bean flagged as selected
     * in each list becomes the current one.
     */
    private void getIntentData() {
        mStaticList = new ArrayList<>();
        mActiveList = new ArrayList<>();

        Intent intent = getIntent();
        mBgList = (ArrayList<BgBean>) intent.getSerializableExtra("bg");
        for (BgBean bean : mBgList) {
            if (bean.isSelected()) {
                mBgBean = bean;
                break;
            }
        }
        // Starts with preview and committed background equal. Both copy lists receive every
        // background.
        mRealSelectBgBean = mBgBean;
        mStaticList.addAll(mBgList);
        mActiveList.addAll(mBgList);
        mLive2dList = (ArrayList<Live2dBean>) intent.getSerializableExtra("live2d");

        for (Live2dBean live2dBean : mLive2dList) {
            if (live2dBean.isSelect()) {
                mLive2dBean = live2dBean;
                break;
            }
        }
        // When no model is flagged, the first one is chosen and flagged. An empty "live2d" list
        // makes get(0) throw IndexOutOfBoundsException.
        if (mLive2dBean == null) {
            mLive2dBean = mLive2dList.get(0);
            mLive2dBean.setSelect(true);
        }
        // mLove is already found in onCreate, so the like icon and count can be set this early.
        setLoveStatus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back is ignored while the background popup is open. Otherwise both lists, with any
        // unlock and selection changes, return to the caller.
        if (id == R.id.live_back) {
            if (mPopupWindow.isShowing()) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("bg", mBgList);
            bundle.putSerializable("live2d", mLive2dList);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.live_dialog) {
            mDialog.setVisibility(View.GONE);

        } else if (id == R.id.time_back) {
            // Leaves clock mode. interrupt ends TimeThread on its next sleep, so message 0 stops
            // being posted.
            findViewById(R.id.live_time_layout).setVisibility(View.GONE);
            findViewById(R.id.live_normal_layout).setVisibility(View.VISIBLE);
            mTimeThread.interrupt();
        } else if (id == R.id.live_edit) {
            Log.i("tag",isDraw+"");
            // Editing opens only after the model has drawn since it was last detached, and only
            // when neither overlay is attached. isDraw becomes false at once, so a second tap
            // before redraw is ignored.
            if (!isDraw || mEditDialogFragment.isAdded() || mUnLockLive2dDialogFragment.isAdded()) {
                return;
            }
            isDraw = false;
            try {
                mFrameLayout.removeView(mView);
                mEditDialogFragment.setBgBean(mBgBean);
                mEditDialogFragment.setLive2dBean(mLive2dBean);
                // The fragment is told it is the first open only once; isFirst is cleared right
                // after.
                mEditDialogFragment.setFirst(isFirst);
                isFirst = false;
                getSupportFragmentManager().beginTransaction().replace(R.id.live_container, mEditDialogFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.live_love) {
            // Only an unliked suit sends the like request; the game replies with "Live2dUp". An
            // already-liked suit just shows a toast.
            if (!mLive2dBean.isLove()) {
                H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_clickHuDongPicUpView\"] && game.scripts[\"al_scr_clickHuDongPicUpView\"].call(game, null, null, \"%s\");", mLive2dBean.getSuit_id()));
            } else {
                Toast.makeText(this, getString(R.string.like_it), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.live_save) {
            // Switches to clock mode. A fresh TimeThread posts message 0 every second until
            // time_back interrupts it.
            findViewById(R.id.live_normal_layout).setVisibility(View.GONE);
            findViewById(R.id.live_time_layout).setVisibility(View.VISIBLE);
            mTimeThread = new TimeThread();
            mTimeThread.start();
        } else if (id == R.id.live_record) {
            // Set before any system dialog opens, so the pause and resume caused by the permission
            // or consent screens keep mView attached.
            isRecord = true;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                initRecord();
            }

        } else if (id == R.id.live_select) {
            // Opens the background popup with the confirm label reset and the current preview
            // highlighted. Edit and setting stay hidden until the popup's dismiss listener shows
            // them again.
            mConfirmText.setImageResource(R.mipmap.confirm_text);
            mEdit.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
            mBgAdapter.setIndex(mBgList.indexOf(mBgBean));
            mIsBgLock = false;
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mFrameLayout, Gravity.BOTTOM, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } else if (id == R.id.live_setting || id == R.id.live_record_setting) {
            // Needs the model attached. The chosen background and model paths are stored in
            // FileManager before the wallpaper chooser opens.
            if (mView.getParent() == null) return;
            FileManager.setPath(mBgBean.getPath());
            FileManager.setLive2dModelPath(mLive2dBean.getModelJsonPath());
            WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
            isSetting = true;
            if (wallpaperManager != null) {
                try {
                    WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
                    if (wallpaperInfo != null) {
                        Log.i("wpm", wallpaperInfo.toString());
                        // If a LiveWallPaperService wallpaper is already set, it is cleared first.
                        // isClear makes WallpaperReceiver skip the broadcast caused by that clear.
                        if (wallpaperInfo.getServiceName().contains("LiveWallPaperService")) {
                            isClear = true;
                            wallpaperManager.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isDraw = false;
            Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, LiveWallPaperService.class));
            // Opens the system live-wallpaper screen preselecting LiveWallPaperService. Request
            // code 3 has no branch in onActivityResult; the finish comes from WallpaperReceiver.
            startActivityForResult(i, 3);
        } else if (id == R.id.live_record_done) {
            // Leaves recording mode: restores the normal controls and hides the play controls.
            setLayoutVisibility(false);
            mPlayLayout.setVisibility(View.INVISIBLE);

        } else if (id == R.id.live_play) {
            // Plays the file most recently recorded by the service, in a dialog.
            mPlayVideoDialogFragment.setFileName(recordService.getFileName());
            mPlayVideoDialogFragment.show(getSupportFragmentManager(), "tag");

        } else if (id == R.id.live_jump_text) {
            // Stops recording and swaps the jumping stop text for the play controls.
            recordService.stopRecord();
            mPlayLayout.setVisibility(View.VISIBLE);
            mJumpText.setVisibility(View.INVISIBLE);

        } else if (id == R.id.bg_static) {
            // The static and active tabs only swap their own images here; the list shown in the
            // popup does not change.
            mBtnStatic.setBackgroundResource(R.mipmap.bg_check);
            mBtnStaticIv.setImageResource(R.mipmap.title_static_check);
            mBtnActive.setBackgroundResource(R.mipmap.title_bg);
            mBtnActiveIv.setImageResource(R.mipmap.title_active);
        } else if (id == R.id.bg_active) {
            mBtnStatic.setBackgroundResource(R.mipmap.title_bg);
            mBtnStaticIv.setImageResource(R.mipmap.title_static);
            mBtnActive.setBackgroundResource(R.mipmap.bg_check);
            mBtnActiveIv.setImageResource(R.mipmap.title_active_check);
        } else if (id == R.id.bg_confirm) {

            if (mIsBgLock) {
                // The price is the third '|'-separated field of the previewed background's
                // Pirce_num. For "a|b|30" the text is the unlock_bg string + "30" + the diamond
                // string.
                String payMethod = mBgBean.getPirce_num().split("\\|")[2];
                mUnLockDialogFragment.setTextView(getString(R.string.unlock_bg) + payMethod + getString(R.string.diamond));
                mUnLockDialogFragment.setUnlockDialogListener(new UnLockDialogFragment.UnlockDialogListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling puts the select flag and the preview back on the committed
                        // background and reloads it into the model.
                        mBgBean.setSelected(false);
                        mRealSelectBgBean.setSelected(true);
                        mBgBean = mRealSelectBgBean;
                        mBgAdapter.notifyDataSetChanged();
                        setBg(mRealSelectBgBean.getPath());
                    }

                    @Override
                    public void onConfirm() {
                        // Asks the game to unlock the previewed background; success or failure
                        // arrives as "Live2dUnlockBackground".
                        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_clickActionBgUnlock\"] && game.scripts[\"al_scr_clickActionBgUnlock\"].call(game, null, null, \"%s\");", mBgBean.getId()));
                    }
                });

                mUnLockDialogFragment.show(getSupportFragmentManager(), "unlock");

            } else {
                // An unlocked preview becomes the committed background by moving the selected
                // flag.
                mRealSelectBgBean.setSelected(false);
                mBgBean.setSelected(true);
                mRealSelectBgBean = mBgBean;
            }
            // Runs on both paths, so the popup closes before any unlock answer arrives.
            mPopupWindow.dismiss();

        }
    }

    /**
     * Changes the alpha of the whole window; the edit dismiss listener sets it back to 1.0.
     */
    private void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    /**
     * Opens a system settings page only when notifications are off. From Android O on, it opens
     * this app's details page; below O, it opens the notification settings action with package and
     * uid extras.
     */
    private void notificationPermission(Context context) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(context);
        boolean isOpened = notification.areNotificationsEnabled();
        if (!isOpened) {                                    //在app内跳转通知开启页面
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android版本>=8.0
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }
            context.startActivity(intent);
        }
    }

    private String getPrice(String priceNum) {
        String[] s = priceNum.split("|");
        return s[2];
    }

    /**
     * Passes an open stream on the file at bgName, together with the path, to the model manager.
     * If the file cannot be opened, the exception is logged and neither setter runs.
     */
    private void setBg(String bgName) {
        FileInputStream assetInputStream = null;
        try {
            assetInputStream = new FileInputStream(bgName);
            mLAppLive2DManager.setAssetBg(assetInputStream);
            mLAppLive2DManager.setBgName(bgName);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request 1 is the audio permission asked for by the record button. When it is
                // granted, screen-capture consent follows; when it is refused, isRecord is cleared
                // and a toast is shown.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initRecord();
                } else {
                    Toast.makeText(this, getString(R.string.lackPermission), Toast.LENGTH_SHORT).show();
                    isRecord = false;
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for screen-capture consent; onActivityResult handles the reply as request 2.
     */
    private void initRecord() {
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On consent, the projection goes to the service, the countdown starts at 3 and the normal
        // controls hide. A refusal clears isRecord.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                mediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProject(mediaProjection);
                mNumber.setImageResource(R.mipmap.live_3);
                mHandler.sendEmptyMessageDelayed(3, 1000);
                setLayoutVisibility(true);
            } else {
                isRecord = false;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // the player only exists from Android N on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaPlayer.start();
        }

        // A resume after the screen went off does nothing more, because the screen-off receiver
        // has already finished the activity.
        if (isScreenOff) {
            isScreenOff = false;
            return;
        }
        // While an overlay is attached, the model stays detached; its dismiss path restores it
        // instead.
        if (mEditDialogFragment.isAdded() || mUnLockLive2dDialogFragment.isAdded()) {
            return;
        }

        // Registered on every resume that reaches this point, so a wallpaper change made from the
        // chooser is heard on return.
        registerReceiver(mWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        Log.i("tag", "onResume");
        // The first resume follows onCreate, which has already attached mView, so no restore is
        // needed.
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        // The return from the permission or consent dialogs skips the restore once, because
        // onPause kept the view attached.
        if (isRecord) {
            isRecord = false;
            return;
        }
        // Resumes the model now and reloads it through message 4 one second later.
        mView.onResume();
        mHandler.sendEmptyMessageDelayed(4, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("tag", "onPause");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mMediaPlayer.pause();
        }

        // While recording, the model keeps running so the capture continues.
        if (isRecord) {
            return;
        }
        mView.onPause();
        // After the wallpaper flow has started, the view stays attached but paused.
        if (isSetting) {
            return;
        }
        try {
            // Otherwise the model is detached and marked undrawn; the next onResume's message 4
            // reattaches it.
            isDraw = false;
            mFrameLayout.removeView(mView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Frees the model, the music player and any running recording, and ends the clock thread.
        mLAppLive2DManager.releaseModel();
        // the recorder is null when the activity ends before the service connects
        if (recordService != null) {
            recordService.stopRecord();
        }
        if (mTimeThread != null) {
            mTimeThread.interrupt();
        }
        // Drops pending countdown, clock and restore messages so none runs against the destroyed
        // views.
        mHandler.removeCallbacksAndMessages(null);

        unbindService(connection);

        unregisterReceiver(mWallpaperReceiver);
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mReceiver);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * true enters recording mode, showing only the countdown; false brings back the title,
     * buttons, head list and overlays. INVISIBLE keeps each view's layout space.
     */
    private void setLayoutVisibility(boolean visibility) {
        mCountDownLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        mTitle.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mEdit.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mSetting.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mLevel.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mHead.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mDialog.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mBtnLayout.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
        mBack.setVisibility(visibility ? View.INVISIBLE : View.VISIBLE);
    }

    private void initPop() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_select_bg, null, false);
        // Neither focusable nor outside-touchable, so a tap outside does not close the popup; only
        // bg_confirm and back-guarded flows decide when it closes.
        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mEdit.setVisibility(View.VISIBLE);
                mSetting.setVisibility(View.VISIBLE);
            }
        });
        mBtnActive = view.findViewById(R.id.bg_active);
        mBtnActiveIv = view.findViewById(R.id.bg_active_iv);
        mBtnStatic = view.findViewById(R.id.bg_static);
        mBtnStaticIv = view.findViewById(R.id.bg_static_iv);
        mRecycler = view.findViewById(R.id.bg_recycler);
        mConfirm = view.findViewById(R.id.bg_confirm);
        mConfirmText = view.findViewById(R.id.bg_confirm_text);

        mBtnActive.setOnClickListener(this);
        mBtnStatic.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mBgAdapter = new BgAdapter(this, mBgList);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mRecycler.setAdapter(mBgAdapter);
        // The adapter highlights the committed background when the popup is built.
        mBgAdapter.setIndex(mBgList.indexOf(mRealSelectBgBean));
        mBgAdapter.setOnBgItemClick(new BgAdapter.OnBgItemClick() {
            @Override
            public void onClick(int position) {
                BgBean bgBean = mBgList.get(position);
                // unlock_type -1 marks a usable background; any other value makes it locked, and
                // the confirm button then shows the unlock label.
                mIsBgLock = bgBean.getUnlock_type() != -1;
                mBgBean = bgBean;
                // Only an unlocked background also repaints mBg. A locked one is still previewed
                // on the model through setBg.
                if (bgBean.getUnlock_type() == -1) {
                    mConfirmText.setImageResource(R.mipmap.confirm_text);
                    Bitmap bitmap = BitmapFactory.decodeFile(bgBean.getPath());
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    mBg.setBackground(drawable);
                } else {
                    mConfirmText.setImageResource(R.mipmap.edit_btn_unlock);
                }
                setBg(bgBean.getPath());
            }
        });


    }

    /**
     * Chooses the checked or plain heart for the current suit and shows its like count.
     */
    private void setLoveStatus() {
        Drawable drawable;
        if (mLive2dBean.isLove()) {
            drawable = getResources().getDrawable(R.mipmap.live_love_check);
        } else {
            drawable = getResources().getDrawable(R.mipmap.live_love);
        }
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mLove.setCompoundDrawables(null, drawable, null, null);
        mLove.setText(mLive2dBean.getLoveNum() + "");
    }

    /**
     * Handles only ACTION_SCREEN_OFF; broadcasts with an empty action return early.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    Log.i("tag", "ACTION_SCREEN_OFF");
                    // Marks the screen-off, then returns the lists by attaching them to the
                    // received broadcast intent and using it as the result before finishing.
                    isScreenOff = true;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bg", mBgList);
                    bundle.putSerializable("live2d", mLive2dList);
                    intent.putExtras(bundle);
                    Live2dActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    break;
            }
        }
    };

    /**
     * Finishes with the lists and a "setWallpaper" true extra after a wallpaper change, except for
     * one broadcast right after the activity cleared the old live wallpaper.
     */
    public class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("tag", "WallpaperReceiver");
            if (isClear) {
                isClear = false;
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("bg", mBgList);
            bundle.putSerializable("live2d", mLive2dList);
            intent.putExtra("setWallpaper", true);
            intent.putExtras(bundle);
            Live2dActivity.this.setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
    }

    /**
     * Responds to the "showService" broadcast. Any such broadcast sets isSetting, which keeps the
     * model attached on later pauses.
     */
    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            isSetting = true;
            String action = intent.getAction();
            if (action.equals("showService")) {
                // ServiceIsVisible defaults to true when absent. The model view is hidden whenever
                // the extra is true.
                boolean serviceIsVisible = intent.getBooleanExtra("ServiceIsVisible", true);
                Log.i("tag", "serviceIsVisible:" + serviceIsVisible);
                mView.setVisible(!serviceIsVisible);
                // When the service reports visible, any attached edit or unlock overlay has its
                // onDismiss called.
                if (serviceIsVisible) {
                    if (mEditDialogFragment.isAdded()) {
                        mEditDialogFragment.onDismiss();
                    }
                    if (mUnLockLive2dDialogFragment.isAdded()) {
                        mUnLockLive2dDialogFragment.onDismiss();
                    }
                }
            }
        }
    }

    /**
     * Posts message 0 right away and then once a second.
     */
    class TimeThread extends Thread {
        @Override
        public void run() {
            super.run();
            do {
                try {
                    mHandler.sendEmptyMessage(0);

                    // An interrupt before or during sleep throws here and ends the loop, so
                    // interrupt always stops the thread within one cycle.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } while (true);
        }
    }

    @Override
    protected void onStop() {
        Log.i("tag", "onStop");
        super.onStop();
    }

    /**
     * Receives game callbacks by event name. The JSON payload is read from data[0] in every
     * handled case.
     */
    public class MyLive2DListener implements Live2dListener {

        @Override
        public void onHandler(String event, String[] data) {
            // Known event names map to cases 0-3; any other name stays at -1 and is ignored.
            int eventIndex = -1;
            switch (event) {
                case "Live2dUpView":
                    eventIndex = 0;
                    break;
                case "Live2dUp":
                    eventIndex = 1;
                    break;
                case "Live2dUnlockAction":
                    eventIndex = 2;
                    break;

                case "Live2dUnlockBackground":
                    eventIndex = 3;
                    break;
            }

            switch (eventIndex) {
                // Like-state reply: stores "up" and "num" on the current suit and refreshes the
                // icon and count.
                case 0:
                    try {
                        JSONObject jsonObject = new JSONObject(data[0]);
                        mLive2dBean.setLove(jsonObject.getBoolean("up"));
                        mLive2dBean.setLoveNum(jsonObject.getInt("num"));
                        setLoveStatus();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Like reply: stores the new "up" flag, then asks for the like state again so the
                // count arrives through case 0.
                case 1:
                    try {
                        JSONObject jsonObject = new JSONObject(data[0]);
                        boolean up = jsonObject.getBoolean("up");
                        mLive2dBean.setLove(up);

                        H5Sdk.shared().evalJs(String.format("window.game && game.scripts[\"al_scr_SendMsgHuDongPicUp\"] && game.scripts[\"al_scr_SendMsgHuDongPicUp\"].call(game, null, null, \"%s\");", mLive2dBean.getSuit_id()));
                        setLoveStatus();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    break;

                // Each id string in "live2dAction" marks every matching motion of the current suit
                // with unlock_way -1. The edit fragment's adapter is then told to redraw.
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(data[0]);
                        JSONArray live2dAction = jsonObject.getJSONArray("live2dAction");
                        for (int i = 0; i < live2dAction.length(); i++) {
                            int id = Integer.parseInt(live2dAction.getString(i));
                            for (MotionBean motionBean : mLive2dBean.getMotionList()) {
                                if (motionBean.getId() == id) {
                                    motionBean.setUnlock_way(-1);
                                }
                            }
                        }
                        Toast.makeText(Live2dActivity.this, getString(R.string.unlock_succeeded), Toast.LENGTH_SHORT).show();
                        mEditDialogFragment.notifyAdapter();
                    } catch (JSONException e) {
                        // Without a "live2dAction" array, the payload is parsed again for "code".
                        // Code 13 shows diamond_shortage, code 370 shows motion_has_unlocked, and
                        // any other code is silent.
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(data[0]);
                            int code = jsonObject.getInt("code");
                            if (code == 13) {
                                Toast.makeText(Live2dActivity.this, getString(R.string.diamond_shortage), Toast.LENGTH_SHORT).show();

                            } else if (code == 370) {
                                Toast.makeText(Live2dActivity.this, getString(R.string.motion_has_unlocked), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    break;


                // Each id in "live2dBackground" sets unlock_type -1 on the matching backgrounds,
                // which makes them usable in the popup.
                case 3:
                    try {
                        JSONObject jsonObject = new JSONObject(data[0]);
                        JSONArray live2dBackground = jsonObject.getJSONArray("live2dBackground");
                        for (int i = 0; i < live2dBackground.length(); i++) {
                            int id = Integer.parseInt(live2dBackground.getString(i));
                            for (BgBean bgBean : mBgList) {
                                if (bgBean.getId() == id) {
                                    bgBean.setUnlock_type(-1);
                                }
                            }
                        }
                        mIsBgLock = false;
                        Toast.makeText(Live2dActivity.this, getString(R.string.unlock_succeeded), Toast.LENGTH_SHORT).show();

                        // The previewed background becomes the committed one, just as a confirm on
                        // an unlocked background does.
                        mRealSelectBgBean.setSelected(false);
                        mBgBean.setSelected(true);
                        mRealSelectBgBean = mBgBean;
                        mBgAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject(data[0]);
                            int code = jsonObject.getInt("code");
                            // Code 13 keeps the background locked and reverts the preview to the
                            // committed background, in the beans, in the model and in the adapter.
                            if (code == 13) {
                                mIsBgLock = true;
                                Toast.makeText(Live2dActivity.this, getString(R.string.diamond_shortage), Toast.LENGTH_SHORT).show();
                                mBgBean.setSelected(false);
                                mRealSelectBgBean.setSelected(true);
                                mBgBean = mRealSelectBgBean;

                                // Clears the flag on the item the adapter currently highlights,
                                // then moves the highlight to the committed background.
                                mBgList.get(mBgAdapter.getIndex()).setSelected(false);
                                mBgAdapter.setIndex(mBgList.indexOf(mRealSelectBgBean));
                                mBgAdapter.notifyDataSetChanged();
                                setBg(mRealSelectBgBean.getPath());

                            } else if (code == 370) {
                                // Code 370 only clears the lock flag and shows the bg_has_unlocked
                                // toast; the preview stays as it is.
                                mIsBgLock = false;
                                Toast.makeText(Live2dActivity.this, getString(R.string.bg_has_unlocked), Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }

                    break;
            }

        }
    }
}
