/*
 * RecyclerView adapter for a list of motion buttons built from MotionBean items. Rows with
 * unlock_way 1 are drawn as locked, and tapping them only forwards the position to the onItemClick
 * listener; other rows also get a pulsing circle. Row 0 carries a pulsing guide marker until the
 * first tap on any row clears isFirst. The circle pulse repeats through mHandler while isEnd is
 * false, so callers start a looping highlight with setEnd(false) and stop it with setEnd(true).
 * setMotionBeans must be called before the list is shown, since every count and bind reads
 * mMotionBeans.
 */
package com.veldetix.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldetix.game.qwls.R;

import java.util.ArrayList;

import live2d.framework.MotionBean;

public class EditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MotionBean> mMotionBeans;
    private Context mContext;
    /**
     * Held for callers through getPosition and setPosition; binding does not read it.
     */
    private int mPosition = -1;
    private onItemClick mOnItemClick;
    /**
     * True by default, so a circle pulse runs once and stops unless a caller has set this false.
     */
    private boolean isEnd = true;
    private boolean isFirst = true;
    /**
     * Shared by every row; each circleAnim call replaces it, and the handler always replays the
     * latest one.
     */
    private AlphaAnimation mAlphaAnimation;

    public EditAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks locked motions. Both types inflate the same layout, and LockHolder extends
        // ViewHolder, so the cast in onBindViewHolder holds for either type.
        if (mMotionBeans.get(position).getUnlock_way() != 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_btn, parent, false);
            holder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_edit_btn, parent, false);
            holder = new LockHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final MotionBean motionBean = mMotionBeans.get(position);
        // Uri.decode turns percent escapes in the name into characters, e.g. "Wave%20Hand" is
        // shown as "Wave Hand".
        viewHolder.mMotionName.setText(Uri.decode(motionBean.getName()));
        // The guide shows only on row 0, and a recycled holder loses it. isFirst turns false on any
        // row's click, which hides the guide on the next bind or when the running pulse ends.
        if (position == 0 && isFirst) {
            viewHolder.mGuide.setVisibility(View.VISIBLE);
            guideAnim(viewHolder);
        } else {
            viewHolder.mGuide.clearAnimation();
            viewHolder.mGuide.setVisibility(View.INVISIBLE);
        }

        if (motionBean.getUnlock_way() == 1) {
            viewHolder.mMotionName.setBackgroundResource(R.mipmap.btn_motion_lock);
            viewHolder.mMotionName.setTextColor(Color.parseColor("#a16558"));

            viewHolder.mLock.setVisibility(View.VISIBLE);
            // Hides a circle left visible when this holder was bound to another row; the unlocked
            // branch leaves the circle's visibility as it was.
            viewHolder.mCircle.setVisibility(View.GONE);
        } else {
            viewHolder.mMotionName.setBackgroundResource(R.mipmap.btn_motion_check);
            viewHolder.mMotionName.setTextColor(Color.parseColor("#e43813"));
            viewHolder.mLock.setVisibility(View.INVISIBLE);
        }
        viewHolder.mMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirst = false;
                if (motionBean.getUnlock_way() != 1) {
                    // Locked motions get no circle but still reach the listener below.
                    circleAnim(viewHolder, position);
                }
                if (mOnItemClick != null) {
                    mOnItemClick.onMotionClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mMotionBeans.size();
    }

    public interface onItemClick {
        void onMotionClick(int position);
    }

    public onItemClick getOnItemClick() {
        return mOnItemClick;
    }

    public void setOnItemClick(onItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    public ArrayList<MotionBean> getMotionBeans() {
        return mMotionBeans;
    }

    public void setMotionBeans(ArrayList<MotionBean> motionBeans) {
        mMotionBeans = motionBeans;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mMotionName;
        public ImageView mLock;
        public RelativeLayout mMotion;
        public ImageView mCircle;
        public ImageView mGuide;

        public ViewHolder(View itemView) {
            super(itemView);
            mMotionName = itemView.findViewById(R.id.item_motion_name);
            mMotion = itemView.findViewById(R.id.item_motion);
            mLock = itemView.findViewById(R.id.item_lock);
            mCircle = itemView.findViewById(R.id.item_motion_circle);
            mGuide = itemView.findViewById(R.id.item_motion_guide);
        }
    }

    public class LockHolder extends ViewHolder {
        public LockHolder(View itemView) {
            super(itemView);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Fades the circle from opaque to clear in 500 ms and, through one reverse repeat, back again,
     * so one pulse lasts about 1000 ms before onAnimationEnd runs.
     */
    public void circleAnim(final ViewHolder viewHolder, final int position) {
        viewHolder.mCircle.setVisibility(View.VISIBLE);

        mAlphaAnimation = new AlphaAnimation(1, 0);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setRepeatCount(1);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewHolder.mCircle.setVisibility(View.GONE);
                // While looping, the holder is posted to mHandler with the row position as
                // message.what. The next pulse then starts on a later pass of the handler's
                // message loop rather than inside this callback.
                if (!isEnd) {
                    Message message = Message.obtain();
                    message.what = position;
                    message.obj = viewHolder;
                    mHandler.sendMessage(message);
                } else {
                    // Drops any pending replay tagged with this row's position; messages for other
                    // rows stay queued.
                    mHandler.removeMessages(position);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewHolder.mCircle.startAnimation(mAlphaAnimation);
    }

    /**
     * Replays mAlphaAnimation on the holder carried in msg.obj. Returning false lets the Handler's
     * own handleMessage run as well, which does nothing by default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ViewHolder holder = (ViewHolder) msg.obj;
            holder.mCircle.setVisibility(View.VISIBLE);
            holder.mCircle.startAnimation(mAlphaAnimation);
            return false;
        }
    });

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    private void guideAnim(final ViewHolder holder) {
        final AnimationSet animationSet = new AnimationSet(true);
        // Scales from 70% to 140% around the view's centre while fading out, both over 1500 ms,
        // giving an expanding ripple.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.7f, 1.4f, 0.7f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1500);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from the end listener loops the ripple for as long as isFirst stays
                // true; once it is false, the guide is hidden instead of restarted.
                if (isFirst) {
                    animationSet.reset();
                    animationSet.start();
                } else {
                    holder.mGuide.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the set to the guide view, and start then begins it on the view's
        // next draw.
        holder.mGuide.setAnimation(animationSet);
        animationSet.start();
    }
}
