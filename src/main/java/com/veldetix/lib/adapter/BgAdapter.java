/*
 * RecyclerView adapter that shows background images, each decoded from its file path on every
 * bind. It keeps a single selection: index names the selected row. A tap clears the old bean's
 * flag, sets the new one, passes the position to the OnBgItemClick listener and redraws every row.
 * Each row shows a selection marker from the bean's selected flag, and a lock icon unless
 * unlock_type is -1.
 */
package com.veldetix.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.bean.BgBean;

import java.util.ArrayList;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.Holder> {
    /**
     * Position of the selected bean; -1 means none. It starts at 0 unless setIndex is called, so
     * the first tap clears bean 0's flag.
     */
    private int index;
    private Context mContext;
    private ArrayList<BgBean> mBgBeans;
    private OnBgItemClick mOnBgItemClick;

    public BgAdapter(Context context, ArrayList<BgBean> bgBeans) {
        mContext = context;
        mBgBeans = bgBeans;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bg, parent, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final BgBean bgBean = mBgBeans.get(position);
        // decodeFile yields null for an unreadable path, which leaves the image blank rather than
        // failing.
        Bitmap bitmap= BitmapFactory.decodeFile(bgBean.getPath());
        holder.mIv.setImageBitmap(bitmap);
        holder.mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only the previously indexed bean keeps at most one flag set, as long as
                // index matches the bean that is actually selected.
                if (index != -1) {
                    mBgBeans.get(index).setSelected(false);
                }
                index = position;
                bgBean.setSelected(true);
                if (mOnBgItemClick != null) {
                    mOnBgItemClick.onClick(position);
                }
                // A full refresh rebinds both the old and the new row so their markers update.
                notifyDataSetChanged();
            }
        });
        if (bgBean.isSelected()) {
            holder.mSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mSelect.setVisibility(View.INVISIBLE);
        }
        if (bgBean.getUnlock_type() == -1) {
            holder.mLock.setVisibility(View.INVISIBLE);
        } else {
            holder.mLock.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mBgBeans.size();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBgBeans(ArrayList<BgBean> bgBeans) {
        // Does not notify the RecyclerView, so a notify call is needed before the new list shows.
        // index still refers to positions in the old list.
        mBgBeans = bgBeans;
    }

    public interface OnBgItemClick {
        void onClick(int position);
    }

    public OnBgItemClick getOnBgItemClick() {
        return mOnBgItemClick;
    }

    public void setOnBgItemClick(OnBgItemClick onBgItemClick) {
        mOnBgItemClick = onBgItemClick;
    }

    class Holder extends RecyclerView.ViewHolder {
        private View mSelect;
        private ImageView mIv;
        private ImageView mLock;

        Holder(View itemView) {
            super(itemView);
            mIv = itemView.findViewById(R.id.item_iv);
            mLock = itemView.findViewById(R.id.item_lock);
            mSelect = itemView.findViewById(R.id.item_bg_select);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
