/*
 * Renders a Live2D model on a GL view above a horizontal, drag-reorderable list of its motions.
 * setLive2dBean must be called before the view is created, because onCreateView reads the bean's
 * json path and the copied motion list. Tapping a motion whose unlock_way is -1 plays it and
 * starts a polling loop in mHandler that reports the motion's end to the adapter. Tapping any
 * other motion opens the unlock dialog, whose confirm button runs a game script through H5Sdk.
 * Closing, by button or by onDismiss(), releases the model and then notifies the listener.
 */
package com.veldetix.lib.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.adapter.EditAdapter;
import com.veldetix.lib.bean.BgBean;
import com.veldetix.lib.bean.Live2dBean;
import com.veldetix.lib.h5sdk.H5Sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import live2d.android.FileManager;
import live2d.framework.MotionBean;
import live2d.sample.LAppLive2DManager;
import live2d.sample.LAppModel;

public class EditDialogFragment extends Fragment {

    private EditAdapter mEditAdapter;
    private RecyclerView mRecycler;
    private Live2dBean mLive2dBean;
    private LAppLive2DManager mLAppLive2DManager;
    /**
     * Separate list copied from the bean's motion list, holding the same MotionBean objects. Drag
     * moves are applied to both lists so their orders stay equal.
     */
    private ArrayList<MotionBean> mMotionBeans;

    /**
     * Created near the end of onCreateView, after the click listener is registered. Taps can only
     * arrive once the view is shown, so it is set by then.
     */
    private UnLockDialogFragment mUnLockDialogFragment;
    private FrameLayout mFrameLayout;
    private GLSurfaceView mView;
    private onDimissListner mOnDismissListener;
    //是否第一次打开弹窗
    private boolean isFirst;
    //背景
    private BgBean mBgBean;

    // 动作未结束时每 500ms 轮询一次，并同步给适配器
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the looper of the thread that constructed the fragment. It returns early
            // when model 0 is absent, which also ends the loop.
            LAppModel model = mLAppLive2DManager.getModel(0);
            if (model == null) {
                return true;
            }
            // Only one delayed message is queued per pass. Because onMotionClick removes pending
            // messages before starting, at most one poll chain runs.
            if (!model.isEnd()) {
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
            // Sent on every pass, including the last one where isEnd() is true, so the adapter
            // always receives the final state.
            mEditAdapter.setEnd(model.isEnd());
            return true;
        }
    });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_edit, container, false);


        mLAppLive2DManager = new LAppLive2DManager();
        mLAppLive2DManager.setJsonPath(mLive2dBean.getModelJsonPath());
        mLAppLive2DManager.setNeedAction(false);
        mRecycler = view.findViewById(R.id.edit_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mEditAdapter = new EditAdapter(getContext());
        // The adapter gets the flag's value at this moment; later changes to isFirst are not
        // pushed to it.
        mEditAdapter.setFirst(isFirst);

        mEditAdapter.setMotionBeans(mMotionBeans);
        mEditAdapter.setOnItemClick(new EditAdapter.onItemClick() {
            @Override
            public void onMotionClick(int position) {
                MotionBean motionBean = mMotionBeans.get(position);
                isFirst = false;


                if (motionBean.getUnlock_way() == -1) {
                    // The motion index cycles over 0 to 3 by id: id 1 gives 0, id 4 gives 3, id 6
                    // gives 1. Clearing pending messages before sending a new one restarts polling
                    // without doubling it.
                    mLAppLive2DManager.getModel(0).startMotion("idle", (motionBean.getId() - 1) % 4, 3);
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(0);
                } else {
                    // isAdded() keeps the same dialog instance from being shown twice on quick
                    // repeated taps.
                    if (!mUnLockDialogFragment.isAdded()) {
                        // The third "|"-separated field of the price string is placed between the
                        // two resource strings, e.g. "x|y|50" gives "50". A price with fewer than
                        // three fields throws ArrayIndexOutOfBoundsException.
                        String[] split = motionBean.getUnlock_price().split("\\|");
                        mUnLockDialogFragment.setTextView(getString(R.string.unlock_motion) + split[2] + getString(R.string.diamond));
                        mUnLockDialogFragment.setUnlockDialogListener(new UnLockDialogFragment.UnlockDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Logs the id, then evaluates JavaScript that calls the unlock
                                // script only if window.game and that script entry both exist. The
                                // motion id is passed to it as a quoted string argument.
                                Log.i("unlock", "unlock actionId:" + motionBean.getId());
                                //解锁
                                H5Sdk.shared().evalJs(String.format(
                                        "window.game && game.scripts[\"al_scr_clickHuDongPicUnlock\"] && game.scripts[\"al_scr_clickHuDongPicUnlock\"].call(game, null, null, \"%s\");",
                                        motionBean.getId()));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        mUnLockDialogFragment.show(getFragmentManager(), "unlock");
                    }
                }
            }
        });
        mRecycler.setAdapter(mEditAdapter);
        // An IOException while opening either background is printed, and view creation still
        // continues.
        try {
            if (mBgBean != null) {
                // With a chosen background, the same file is decoded for the fragment's own
                // background and opened again as a stream for the GL renderer.
                Bitmap bitmap = BitmapFactory.decodeFile(mBgBean.getPath());

                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                FileInputStream fis = new FileInputStream(mBgBean.getPath());
                mLAppLive2DManager.setAssetBg(fis);
            } else {
                mLAppLive2DManager.setAssetBg(FileManager.open("image/pop_live2d_bg.png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mView = mLAppLive2DManager.createView(getActivity());
        mFrameLayout = view.findViewById(R.id.pop_frame);
        // Index 0 places the GL view first in pop_frame, so the frame's other children draw on top
        // of it.
        mFrameLayout.addView(mView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        view.findViewById(R.id.pop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLAppLive2DManager.releaseModel();
                if (mOnDismissListener != null) mOnDismissListener.onDismiss();
            }
        });


        // Drag directions follow the layout manager; this list is linear, so only left and right
        // apply. Swipe flags are 0, so swiping is disabled and onSwiped has nothing to handle.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // A move is refused when either end has unlock_way 1, so such motions keep their
                // slots.
                if (mMotionBeans.get(fromPosition).getUnlock_way() == 1 || mMotionBeans.get(toPosition).getUnlock_way() == 1) {
                    return false;
                }
                Collections.swap(mMotionBeans, fromPosition, toPosition);
                // The bean's own list is swapped too, so the new order is visible through
                // mLive2dBean. Positions index both lists alike because mMotionBeans was copied in
                // the same order.
                Collections.swap(mLive2dBean.getMotionList(), fromPosition, toPosition);


                mEditAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
        });
        itemTouchHelper.attachToRecyclerView(mRecycler);
        mUnLockDialogFragment = new UnLockDialogFragment();

        TextView orderText = view.findViewById(R.id.edit_tv);
        TextView sizeText = view.findViewById(R.id.edit_tv_2);
        SpannableString orderString = new SpannableString(getString(R.string.order));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#f62900"));
        // Colours characters 9 to 13 of the order text; the resource must be at least 14
        // characters long, or setSpan throws IndexOutOfBoundsException.
        orderString.setSpan(colorSpan, 9, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        orderText.setText(orderString);
        SpannableString sizeString = new SpannableString(getString(R.string.size));
        // Colours characters 2 and 3 of the size text, which needs at least 4 characters.
        sizeString.setSpan(colorSpan, 2, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sizeText.setText(sizeString);


        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // GLSurfaceView needs onPause and onResume forwarded so its render thread stops and
        // restarts with the fragment.
        mView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void resizeDialogFragment() {
    }

    public onDimissListner getOnDismissListener() {
        return mOnDismissListener;
    }

    public void setOnDismissListener(onDimissListner onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public BgBean getBgBean() {
        return mBgBean;
    }

    public void setBgBean(BgBean bgBean) {
        mBgBean = bgBean;
    }

    public Live2dBean getLive2dBean() {
        return mLive2dBean;
    }

    public void setLive2dBean(Live2dBean live2dBean) {
        mLive2dBean = live2dBean;
        // A null motion list throws NullPointerException in addAll below.
        ArrayList<MotionBean> motionList = live2dBean.getMotionList();
        mMotionBeans = new ArrayList<>();
        mMotionBeans.addAll(motionList);
    }

    public void notifyAdapter() {
        // Only usable after onCreateView, since the adapter is created there.
        mEditAdapter.notifyDataSetChanged();
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void onDismiss() {
        // Same steps as the close button, for callers that dismiss from outside.
        mLAppLive2DManager.releaseModel();
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // The same slide-in animation is returned for both entering and leaving transitions.
        return AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
    }


    public interface onDimissListner {
        void onDismiss();
    }
}
