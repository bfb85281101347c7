/*
 * Backs a grid of square picture choices with two fixed cells ahead of the supplied pictures:
 * position 0 shows the picker icon and position 1 shows the system default. Every later position p
 * shows picture p-2 from mPicIds. The cell at selectId gets the selected stroke, and every other
 * cell gets the unselected stroke. Each picture cell also shows a video badge unless the user is
 * VIP or its flag in mBooleans is true.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zy.timetools.Constants;
import com.zy.timetools.R;

import java.util.ArrayList;

public class PicGridAdapter extends ArrayAdapter<Integer> {

    /**
     * This is a grid position, not a picture id. 0 and 1 are the fixed cells, and 1, the system
     * default, is highlighted at first.
     */
    public int selectId = 1;
    private ArrayList<Integer> mPicIds;
    private ArrayList<Boolean> mBooleans;
    // 布局宽度
    private int itemWidth = 0;

    public PicGridAdapter(Context context, ArrayList<Integer> mPicIds, ArrayList<Boolean> mBooleans, int itemWidth) {
        super(context, 0, mPicIds);
        this.mPicIds = mPicIds;
        this.mBooleans = mBooleans;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // The two extra cells are the fixed picker and default entries that precede the pictures.
        return mPicIds.size()+2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on every call.
        convertView = View.inflate(getContext(), R.layout.grid_pic_item, null);
        ImageView iv = convertView.findViewById(R.id.pic);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // itemWidth is in pixels and is used for both sides, so every image is square.
        lps.width = itemWidth;
        lps.height = itemWidth;
        iv.setLayoutParams(lps);

        if (position == selectId) {
            iv.setBackgroundResource(R.drawable.pic_select_stroke);
        }else {
            iv.setBackgroundResource(R.drawable.pic_unselect_stroke);
        }
        if(position == 0){
            convertView.findViewById(R.id.video_iv).setVisibility(View.GONE);
            iv.setImageResource(R.mipmap.choice_pic);
        }else if(position == 1){
            convertView.findViewById(R.id.video_iv).setVisibility(View.GONE);
            iv.setImageResource(R.mipmap.system_default);
        }else {
            // The badge is hidden for VIP or when the matching flag is true. mBooleans must be at
            // least as long as mPicIds.
            convertView.findViewById(R.id.video_iv).setVisibility((Constants.IsVip||mBooleans.get(position-2)) ? View.GONE : View.VISIBLE);
            // getItem reads from mPicIds, the list handed to the superclass, so position p maps to
            // the picture at index p-2.
            iv.setImageResource(getItem(position-2));
        }

        return convertView;
    }

}
