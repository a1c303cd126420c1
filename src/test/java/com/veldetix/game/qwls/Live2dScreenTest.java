/*
 * Robolectric tests of the Live2D screens. The game takes the page's Live2D data in any order and
 * caches suits and backgrounds; then Live2dActivity is opened from a gmcall link and driven
 * through its buttons, lists and dialogs. Frames of a model view come from calling its renderer
 * directly with a GLRecorder. The page's replies are sent to the game as gmcall links, and
 * ScriptsShadow records the scripts the screens send. The cases cover suit switching, the
 * locked-suit preview, likes, the motion editor, the background picker, the wallpaper, recording,
 * and the clock, hiding and teardown paths.
 */
package com.veldetix.game.qwls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.app.WallpaperManager;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetix.lib.activity.Live2dActivity;
import com.veldetix.lib.activity.NormalLive2dActivity;
import com.veldetix.lib.adapter.EditAdapter;
import com.veldetix.lib.bean.BgBean;
import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.dialog.ConfirmDialogFragment;
import com.veldetix.lib.dialog.EditDialogFragment;
import com.veldetix.lib.dialog.PlayVideoDialogFragment;
import com.veldetix.lib.dialog.UnLockDialogFragment;
import com.veldetix.lib.dialog.UnLockLive2dDialogFragment;
import com.veldetix.lib.serivce.RecordService;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import live2d.android.FileManager;
import live2d.framework.MotionBean;
import live2d.sample.GLRecorder;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppRenderer;
import live2d.sample.LAppView;
import live2d.sample.LiveWallPaperService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptsShadow.class)
public class Live2dScreenTest {
    /** The Live2D data that the stand-in page sends on load, as the WebView hands the links on. */
    static final String[] PAGE_DATA = {
            "gmcall://setActionBgData?[{id:1,static_Image:bg1,unlock_type:1,pirce_num:0|0|0},{id:2,static_Image:bg2,unlock_type:1,pirce_num:1|1|60}]",
            "gmcall://setActionListData?[{id:1,name:motion1,unlock_way:-1,unlock_price:1|1|10},{id:2,name:motion2,unlock_way:1,unlock_price:1|1|20},"
                    + "{id:3,name:motion3,unlock_way:1,unlock_price:1|1|30},{id:4,name:motion4,unlock_way:1,unlock_price:1|1|40}]",
            "gmcall://setActionBaseData?[{%22id%22:1,%22suit_id%22:101,%22suit_name%22:%22%E6%98%A5%22,%22action%22:%221#2#3#4%22,%22catalog%22:%22suit1%22,%22png%22:%22head%22},"
                    + "{%22id%22:2,%22suit_id%22:102,%22suit_name%22:%22%E5%A4%8F%22,%22action%22:%221#2#3#4%22,%22catalog%22:%22suit2%22,%22png%22:%22head%22}]",
            "gmcall://setActionBaseSuitList?[101]",
            "gmcall://Live2dActionList?{result:false,num:3,actionlist:[1,2],live2dBackground:[1]}"};

    private MainActivity game;
    /**
     * The intent the game started the screen with; it is reused to build the screen again and to
     * hand the screen's result back to the game.
     */
    private Intent opened;
    /**
     * Controller of the opened screen, kept so that a test can pause, stop and destroy it.
     */
    private ActivityController<Live2dActivity> screen;

    @After
    public void forgetPreferences() {
        Games.forgetPreferences();
    }

    /** Starts the game, which gets the page's data in the given order and caches the suits and backgrounds. */
    void load(int... order) throws Exception {
        game = Games.start();
        for (int i : order) {
            Games.call(game, PAGE_DATA[i]);
        }
        // Caching runs in the background, so this waits until every suit has its model json path
        // and every background its path.
        Games.waitFor(() -> {
            List<Live2dBean> suits = ReflectionHelpers.getField(game, "mLive2dList");
            List<BgBean> bgs = ReflectionHelpers.getField(game, "mBgList");
            return suits.stream().allMatch(s -> s.getModelJsonPath() != null) && bgs.stream().allMatch(b -> b.getPath() != null);
        });
    }

    /** The game gets the data in the page's order and opens the Live2D screen. */
    Live2dActivity open() throws Exception {
        load(0, 1, 2, 3, 4);
        Games.call(game, "gmcall://live2d");
        // The game starts the screen for a result, so its intent comes from the for-result queue.
        opened = shadowOf(game).getNextStartedActivityForResult().intent;
        // frames wait for the clock, so that the endless pulse of the motion guide lets the looper idle
        ShadowChoreographer.setPaused(true);
        // the system's media player (an hour of music) and recorder binding: Robolectric's shadows stand for them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Binding RecordService hands the screen the binder of a service instance set up here.
        Application app = RuntimeEnvironment.getApplication();
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
        // setup takes the screen through create, start and resume until it is visible.
        screen = Robolectric.buildActivity(Live2dActivity.class, opened).setup();
        return screen.get();
    }

    /** Draws one frame of a model view, as its GL thread would. */
    static void drawFrame(View view) {
        GLRecorder rec = new GLRecorder();
        LAppRenderer renderer = ((LAppView) view).getRenderer();
        // Surface creation and size come before the frame, as on a device; 100x200 gives the
        // manager a y range of -2..2.
        renderer.onSurfaceCreated(rec.gl, null);
        renderer.onSurfaceChanged(rec.gl, 100, 200);
        renderer.onDrawFrame(rec.gl);
        // Lets any main-thread work the frame posted run.
        settle();
    }

    /** Runs the main looper for a few frames (the guide of the motion buttons pulses endlessly). */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static View modelView(Live2dActivity live) {
        // The model view is live_frame's first child; null while the frame is empty, as when the
        // preview shows.
        return ((ViewGroup) live.findViewById(R.id.live_frame)).getChildAt(0);
    }

    /** Sends a reply of the game's page, as the WebView hands its link on. */
    void reply(String link) {
        Games.call(game, "gmcall://" + link);
        settle();
    }

    static String lastScript() {
        return ScriptsShadow.SCRIPTS.get(ScriptsShadow.SCRIPTS.size() - 1);
    }

    static Bundle resultOf(Live2dActivity live) {
        // A result is checked only once the screen finishes: RESULT_OK with the chosen background
        // and suit as serializable extras.
        assertTrue(live.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
        Bundle extras = shadowOf(live).getResultIntent().getExtras();
        assertNotNull(extras.getSerializable("bg"));
        assertNotNull(extras.getSerializable("live2d"));
        return extras;
    }

    @Test
    public void pageDataInAnyOrderIsCachedAndMarkedAndThePopUpOpensItsSuit() throws Exception {
        // Two orders: suit data before everything else, and backgrounds and motions first; both
        // must give the same cache and marks.
        for (int[] order : new int[][]{{3, 2, 4, 0, 1}, {0, 1, 4, 3, 2}}) {
            // Each round starts the game again, so each order is checked on fresh lists.
            load(order);
            ArrayList<Live2dBean> suits = ReflectionHelpers.getField(game, "mLive2dList");
            ArrayList<BgBean> bgs = ReflectionHelpers.getField(game, "mBgList");
            for (Live2dBean suit : suits) {
                assertTrue(new File(suit.getModelJsonPath()).isFile());
                assertTrue(new File(suit.getPngPath()).isFile());
            }
            assertTrue(new File(bgs.get(1).getPath()).isFile());
            assertTrue(bgs.get(0).isSelected());
            // Backgrounds named in live2dBackground become -1, unlocked; the others keep their
            // type 1.
            assertEquals(Arrays.asList(-1, 1), Arrays.asList(bgs.get(0).getUnlock_type(), bgs.get(1).getUnlock_type()));
            assertEquals(Arrays.asList(true, false), Arrays.asList(suits.get(0).isUnLock(), suits.get(1).isUnLock()));
            // Motions in actionlist, ids 1 and 2, are marked -1 on the suit's list, even though
            // motion2 came with 1.
            assertEquals(Arrays.asList(-1, -1, 1, 1), suits.get(1).getMotionList().stream().map(MotionBean::getUnlock_way).collect(Collectors.toList()));
            // The state's num of 3 becomes the first suit's like count.
            assertEquals(3, suits.get(0).getLoveNum());
        }

        // The pop-up link names suit 102 and opens NormalLive2dActivity with that suit's model
        // json as "path".
        Games.call(game, "gmcall://live2dDialog?102");
        Intent popup = shadowOf(game).getNextStartedActivity();
        assertEquals(NormalLive2dActivity.class.getName(), popup.getComponent().getClassName());
        List<Live2dBean> suits = ReflectionHelpers.getField(game, "mLive2dList");
        assertEquals(suits.get(1).getModelJsonPath(), popup.getStringExtra("path"));
    }

    @Test
    public void showsTheSuitAndSwitchesBetweenUnlockedOnes() throws Exception {
        Live2dActivity live = open();
        LAppLive2DManager manager = ReflectionHelpers.getField(live, "mLAppLive2DManager");
        // Suit 101 shows first, with like count 3 and bg1 as background.
        assertEquals("春", ((TextView) live.findViewById(R.id.live_title)).getText().toString());
        assertEquals("3", ((TextView) live.findViewById(R.id.live_love)).getText().toString());
        assertTrue(manager.getBgName().endsWith("live2dBg/bg1.png"));
        // One frame makes the manager load the model from its json path.
        drawFrame(modelView(live));
        assertTrue(manager.getModel(0) != null);

        // The page now reports suit 102 as owned, so clicking its head switches suits instead of
        // opening the preview.
        reply("setActionBaseSuitList?[102]");
        ((ListView) live.findViewById(R.id.live_head)).performItemClick(null, 1, 1);
        assertEquals("夏", ((TextView) live.findViewById(R.id.live_title)).getText().toString());
        // The switch only asks for a reload; the next frame carries it out.
        assertTrue(manager.isReloadFlg());
        ArrayList<Live2dBean> suits = ReflectionHelpers.getField(live, "mLive2dList");
        // The manager holds the suit's own list, so motions unlocked or reordered on the screen
        // reach the model.
        assertSame(suits.get(1).getMotionList(), ReflectionHelpers.getField(manager, "motionBeans"));
        // The switch also tells the page which suit now shows.
        assertTrue(lastScript().contains("al_scr_SendMsgHuDongPicUp\"].call(game, null, null, \"102\")"));
    }

    @Test
    public void lockedSuitOpensThePreviewWhoseUnlockTellsThePageAndReturns() throws Exception {
        Live2dActivity live = open();
        drawFrame(modelView(live));
        ((ListView) live.findViewById(R.id.live_head)).performItemClick(null, 1, 1);
        settle();
        Fragment preview = live.getSupportFragmentManager().findFragmentById(R.id.live_container);
        assertTrue(preview instanceof UnLockLive2dDialogFragment);
        // The model view leaves live_frame while the preview shows.
        assertNull(modelView(live));
        // Confirming tells the page to unlock suit 102 and finishes the screen with a result.
        preview.getView().findViewById(R.id.unlock_confirm).performClick();
        assertTrue(lastScript().contains("al_scr_openLive2dToHuanHua\"].call(game, null, null, \"102\")"));
        resultOf(live);
    }

    @Test
    public void likeTellsThePageAndItsRepliesUpdateTheCount() throws Exception {
        Live2dActivity live = open();
        TextView love = live.findViewById(R.id.live_love);
        // A like sends suit id 101; the reply with up true and num 4 sets the count shown.
        love.performClick();
        assertTrue(lastScript().contains("al_scr_clickHuDongPicUpView\"].call(game, null, null, \"101\")"));
        reply("Live2dUpView?{up:true,num:4}");
        assertEquals("4", love.getText().toString());
        // A second like after an up reply only shows the like_it toast.
        love.performClick();
        assertEquals(live.getString(R.string.like_it), ShadowToast.getTextOfLatestToast());
        // A reply with up false makes the screen send SendMsgHuDongPicUp again.
        reply("Live2dUp?{up:false}");
        assertTrue(lastScript().contains("al_scr_SendMsgHuDongPicUp"));
    }

    @Test
    public void editPlaysUnlocksAndReordersMotionsThenCloses() throws Exception {
        Live2dActivity live = open();
        live.findViewById(R.id.live_edit).performClick();
        settle();
        // The editor takes live_container; its own model view sits in pop_frame and gets a frame
        // drawn.
        EditDialogFragment edit = (EditDialogFragment) live.getSupportFragmentManager().findFragmentById(R.id.live_container);
        View root = edit.getView();
        drawFrame(((ViewGroup) root.findViewById(R.id.pop_frame)).getChildAt(0));
        RecyclerView motions = root.findViewById(R.id.edit_recycler);
        EditAdapter adapter = (EditAdapter) motions.getAdapter();
        // the holder of row 0, handed to row 1 by a scroll, leaves the guide behind
        EditAdapter.ViewHolder first = (EditAdapter.ViewHolder) motions.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, first.mGuide.getVisibility());
        // Binding row 1 into row 0's holder must hide the guide, so a recycled holder does not
        // carry it to another row.
        adapter.bindViewHolder(first, 1);
        assertEquals(View.INVISIBLE, first.mGuide.getVisibility());
        adapter.bindViewHolder(first, 0);

        // Row 1 is motion2, unlocked by the state: a click plays it, and the flash runs while it
        // plays.
        motions.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertFalse("the flash goes on while the motion plays", adapter.isEnd());
        // Two seconds cover the motion, after which the adapter reports the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(adapter.isEnd());

        // Row 2 is motion3, still locked: the click asks for 30 diamonds, the last field of
        // 1|1|30.
        motions.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();
        UnLockDialogFragment unlock = (UnLockDialogFragment) live.getSupportFragmentManager().findFragmentByTag("unlock");
        assertEquals(live.getString(R.string.unlock_motion) + "30" + live.getString(R.string.diamond),
                ((TextView) unlock.getDialog().findViewById(R.id.unlock_tv)).getText().toString());
        unlock.getDialog().findViewById(R.id.unlock_confirm).performClick();
        assertTrue(lastScript().contains("al_scr_clickHuDongPicUnlock\"].call(game, null, null, \"3\")"));
        // Code 13 answers with the diamond_shortage toast and unlocks nothing.
        reply("Live2dUnlockAction?{code:13}");
        assertEquals(live.getString(R.string.diamond_shortage), ShadowToast.getTextOfLatestToast());
        // A reply listing action 3 marks motion3 with unlock_way -1.
        reply("Live2dUnlockAction?{live2dAction:[3]}");
        Live2dBean suit = ReflectionHelpers.getField(live, "mLive2dBean");
        assertEquals(-1, suit.getMotionList().get(2).getUnlock_way());
        // its motion lasts 1.5 s: the flash of about 1 s shows again
        EditAdapter.ViewHolder third = (EditAdapter.ViewHolder) motions.findViewHolderForAdapterPosition(2);
        third.itemView.performClick();
        // frames are not drawn here: the flash's end comes as a frame would bring it, after about 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Animation flash = third.mCircle.getAnimation();
        // With no frames drawn, the flash's end listener is called by hand; the 1.5 s motion still
        // plays, so the flash starts again.
        ReflectionHelpers.<Animation.AnimationListener>getField(flash, "mListener").onAnimationEnd(flash);
        settle();
        assertFalse(adapter.isEnd());
        assertEquals(View.VISIBLE, third.mCircle.getVisibility());

        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(motions.getItemDecorationAt(0), "mCallback");
        // Moving row 0 onto row 1 swaps motion1 and motion2 in both the suit's list and the
        // adapter's list.
        assertTrue(drag.onMove(motions, motions.findViewHolderForAdapterPosition(0), motions.findViewHolderForAdapterPosition(1)));
        assertEquals(2, suit.getMotionList().get(0).getId());
        assertEquals(2, adapter.getMotionBeans().get(0).getId());
        // Row 3 is motion4, still locked, so onMove refuses to move it.
        assertFalse("a locked motion stays", drag.onMove(motions, motions.findViewHolderForAdapterPosition(2), motions.findViewHolderForAdapterPosition(3)));

        // Closing the editor puts the screen's model view back into live_frame.
        root.findViewById(R.id.pop_close).performClick();
        settle();
        assertFalse(edit.isAdded());
        assertTrue(modelView(live) instanceof LAppView);
    }

    @Test
    public void backgroundPickerPreviewsKeepsAndUnlocks() throws Exception {
        Live2dActivity live = open();
        LAppLive2DManager manager = ReflectionHelpers.getField(live, "mLAppLive2DManager");
        ArrayList<BgBean> bgs = ReflectionHelpers.getField(live, "mBgList");
        PopupWindow picker = ReflectionHelpers.getField(live, "mPopupWindow");
        live.findViewById(R.id.live_select).performClick();
        settle();
        assertTrue(picker.isShowing());
        RecyclerView list = picker.getContentView().findViewById(R.id.bg_recycler);
        // Tapping bg2 previews it at once: the manager's background name becomes bg2's path.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_iv).performClick();
        assertEquals(bgs.get(1).getPath(), manager.getBgName());

        // Confirming a locked background closes the picker and asks for 60 diamonds, the last
        // field of 1|1|60.
        picker.getContentView().findViewById(R.id.bg_confirm).performClick();
        settle();
        UnLockDialogFragment unlock = (UnLockDialogFragment) live.getSupportFragmentManager().findFragmentByTag("unlock");
        assertEquals(live.getString(R.string.unlock_bg) + "60" + live.getString(R.string.diamond),
                ((TextView) unlock.getDialog().findViewById(R.id.unlock_tv)).getText().toString());
        assertFalse(picker.isShowing());
        unlock.getDialog().findViewById(R.id.unlock_confirm).performClick();
        assertTrue(lastScript().contains("al_scr_clickActionBgUnlock\"].call(game, null, null, \"2\")"));
        // A shortage puts the preview back to bg1, which stays selected.
        reply("Live2dUnlockBackground?{code:13}");
        assertEquals(bgs.get(0).getPath(), manager.getBgName());
        assertTrue(bgs.get(0).isSelected());

        // Unlocking background 2 sets its type to -1; picking and confirming it then selects it
        // without a dialog.
        reply("Live2dUnlockBackground?{live2dBackground:[2]}");
        assertEquals(-1, bgs.get(1).getUnlock_type());
        live.findViewById(R.id.live_select).performClick();
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_iv).performClick();
        picker.getContentView().findViewById(R.id.bg_confirm).performClick();
        assertTrue(bgs.get(1).isSelected());
        assertFalse(bgs.get(0).isSelected());
    }

    @Test
    public void settingTheWallpaperReturnsTheListsAndTheGameConfirms() throws Exception {
        Live2dActivity live = open();
        Live2dBean suit = ReflectionHelpers.getField(live, "mLive2dBean");
        BgBean bg = ReflectionHelpers.getField(live, "mBgBean");
        // The click first stores the background and model paths in FileManager, where the
        // wallpaper service finds them.
        live.findViewById(R.id.live_setting).performClick();
        assertEquals(bg.getPath(), FileManager.getPath());
        assertEquals(suit.getModelJsonPath(), FileManager.getLive2dModelPath());
        Intent picker = shadowOf(live).getNextStartedActivityForResult().intent;
        // Then the system's live wallpaper picker opens with LiveWallPaperService as its
        // component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(LiveWallPaperService.class.getName(),
                ((ComponentName) picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());

        // The wallpaper-changed broadcast finishes the screen with setWallpaper true.
        live.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle();
        Bundle result = resultOf(live);
        assertTrue(result.getBoolean("setWallpaper"));
        // Handing the result back makes the game show the confirm dialog within a second.
        shadowOf(game).receiveResult(opened, Activity.RESULT_OK, shadowOf(live).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.getSupportFragmentManager().findFragmentByTag("confirm") instanceof ConfirmDialogFragment);
    }

    /** What the system's screen capture dialog hands back when the user allows it: a projection. */
    static Intent captureGrant() {
        // The proxy answers asBinder with this binder, other boolean methods with true, int
        // methods with 0 and all others with null.
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == boolean.class ? true : method.getReturnType() == int.class ? 0 : null);
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The projection binder travels under this extra key, as in the system dialog's result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void recordingCountsDownRecordsAndPlaysBack() throws Exception {
        Live2dActivity live = open();
        // on a device the recorder connects after the first layout, and takes the model view's size
        settle();
        ((ServiceConnection) ReflectionHelpers.getField(live, "connection")).onServiceConnected(null, Robolectric.setupService(RecordService.class).onBind(null));
        // On the first try RECORD_AUDIO is requested; denying it shows the lackPermission toast.
        live.findViewById(R.id.live_record).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(live).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        live.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(live.getString(R.string.lackPermission), ShadowToast.getTextOfLatestToast());
        shadowOf(live.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        live.findViewById(R.id.live_record).performClick();
        // With the permission granted, the second click asks for screen capture, and the grant
        // starts the countdown.
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, Activity.RESULT_OK, captureGrant());

        ImageView number = live.findViewById(R.id.live_countdown_number);
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_countdown).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.live_btn_layout).getVisibility());
        // The digits 3, 2 and 1 show one second apart while the buttons are hidden; recording runs
        // after the countdown.
        for (int digit : new int[]{R.mipmap.live_3, R.mipmap.live_2, R.mipmap.live_1}) {
            assertEquals(digit, shadowOf(number.getDrawable()).getCreatedFromResId());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.INVISIBLE, live.findViewById(R.id.live_countdown).getVisibility());
        RecordService recorder = ReflectionHelpers.getField(live, "recordService");
        assertTrue(ReflectionHelpers.<Boolean>getField(recorder, "mRunning"));

        // Skipping stops the recording and shows the play layout.
        live.findViewById(R.id.live_jump_text).performClick();
        assertFalse(ReflectionHelpers.<Boolean>getField(recorder, "mRunning"));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_play_layout).getVisibility());
        live.findViewById(R.id.live_play).performClick();
        settle();
        PlayVideoDialogFragment player = (PlayVideoDialogFragment) live.getSupportFragmentManager().findFragmentByTag("tag");
        // The player is given the recorder's file.
        assertEquals(recorder.getFileName(), shadowOf((VideoView) player.getView()).getVideoPath());
        // Done brings back the normal buttons and hides the play layout.
        live.findViewById(R.id.live_record_done).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_btn_layout).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.live_play_layout).getVisibility());
    }

    @Test
    public void clockWallpaperShowingBackScreenOffAndDestroy() throws Exception {
        Live2dActivity live = open();
        // live_save shows the clock layout, whose time text fills in as HH:mm.
        live.findViewById(R.id.live_save).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_time_layout).getVisibility());
        TextView time = live.findViewById(R.id.time_time);
        Games.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d"));
        live.findViewById(R.id.time_back).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_normal_layout).getVisibility());

        // The showService broadcast makes the model view's renderer invisible.
        live.sendBroadcast(new Intent("showService"));
        settle();
        assertFalse(((LAppView) modelView(live)).getRenderer().isVisible());

        // Back also finishes the screen with a result.
        live.findViewById(R.id.live_back).performClick();
        resultOf(live);
        screen.pause().stop().destroy();

        // the recorder never connects: destroy still lets go of the receivers
        Application app = RuntimeEnvironment.getApplication();
        // A second screen, where the recorder cannot bind: screen off still finishes it with a
        // result.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, RecordService.class));
        screen = Robolectric.buildActivity(Live2dActivity.class, opened).setup();
        live = screen.get();
        live.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        resultOf(live);
        screen.pause().stop().destroy();
        // After destroy, no receiver whose class is Live2dActivity or nested in it stays
        // registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getBroadcastReceiver().getClass().getName().startsWith(Live2dActivity.class.getName())));
    }
}
