/*
 * BaseAdapter for an AdapterView of character heads, one per Live2dBean. getView reuses
 * convertView with a Holder stored in its tag. It then shows the bean's PNG decoded from file, a
 * selection marker when isSelect is true and a lock icon when the bean is not unlocked. index is
 * only stored for callers; getView reads each bean's own flag instead.
 */
package com.veldetix.lib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veldetix.game.qwls.R;
import com.veldetix.lib.bean.Live2dBean;

import java.util.ArrayList;

public class HeadAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Live2dBean> mHeadBeans;
    private int index;
    public HeadAdapter(Context context,ArrayList<Live2dBean> headBeans){
        mContext=context;
        mHeadBeans=headBeans;
    }
    @Override
    public int getCount() {
        return mHeadBeans.size();
    }

    @Override
    public Live2dBean getItem(int position) {
        return mHeadBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_head,parent,false);
            holder=new Holder(convertView);
            // Storing the Holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        Live2dBean headBean=mHeadBeans.get(position);
        if (headBean.isSelect()){
            holder.mSelect.setVisibility(View.VISIBLE);
        }else{
            holder.mSelect.setVisibility(View.INVISIBLE);
        }

        // Decoded on every getView call, including for recycled rows; an unreadable path yields
        // null and a blank image.
        Bitmap bitmap=BitmapFactory.decodeFile(headBean.getPngPath());
        holder.mHead.setImageBitmap(bitmap);
        holder.mLock.setVisibility(headBean.isUnLock()?View.INVISIBLE:View.VISIBLE);
        return convertView;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    class Holder {
        private ImageView mLock;
        private ImageView mHead;
        private ImageView mSelect;

        public Holder(View view) {
            mHead = view.findViewById(R.id.item_head);
            mLock = view.findViewById(R.id.item_lock);
            mSelect = view.findViewById(R.id.item_head_select);
        }
    }
}
