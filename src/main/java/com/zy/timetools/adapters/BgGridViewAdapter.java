/*
 * Grid of background choices. The first cell is an add tile, and each other cell shows data item
 * position − 1 as a rounded thumbnail loaded with Glide. Views are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetools.R;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.util.DpiUtils;

import java.util.List;

public class BgGridViewAdapter extends ArrayAdapter<DetailBgBean.DataBean> {
    /**
     * Grid position of the selected cell, so 1 marks the first data item; 0 is the add tile, which
     * never shows the overlay.
     */
    public int select_id = 0;

    private List<DetailBgBean.DataBean> mDataBeans;

    public BgGridViewAdapter(Context context, List<DetailBgBean.DataBean> datas) {
        // Gives ArrayAdapter no list; getCount and getView read mDataBeans directly, so they see
        // the caller's list.
        super(context, 0);
        mDataBeans = datas;
    }

    @Override
    public int getCount() {
        // One extra cell for the add tile, so an empty list still gives one cell.
        return mDataBeans.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_bg_gridview, null);
            holder = new ViewHolder();
            holder.bgIv = convertView.findViewById(R.id.bg_iv);
            holder.selectIv = convertView.findViewById(R.id.select_iv);
            holder.videoIv = convertView.findViewById(R.id.ad_iv);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.bgIv.getLayoutParams();
            // Sized once per inflated view from the screen width less 60 dp: a third of it wide,
            // 10/21 of it high. Example: 900 px gives 300 wide and 428 high.
            params.width = (DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 3;
            params.height = (int) ((DpiUtils.getWidth() - DpiUtils.dipTopx(60)) / 21f * 10);
            holder.bgIv.setLayoutParams(params);
            // The overlay shares the same params object, so it covers the thumbnail exactly.
            holder.selectIv.setLayoutParams(params);
            holder.videoIv.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position == 0) {
            // A load still running from the view's last position would replace the add icon.
            Glide.with(getContext()).clear(holder.bgIv);
            holder.bgIv.setImageResource(R.mipmap.add_detail_bg);
            holder.bgIv.setScaleType(ImageView.ScaleType.CENTER);
            holder.bgIv.setBackgroundResource(R.drawable.detail_bg_bg);
            holder.selectIv.setVisibility(View.INVISIBLE);
            holder.videoIv.setVisibility(View.INVISIBLE);
        } else {
            // Data cells reapply padding, overlay background and a cleared background on every
            // bind, since a recycled view may come from the add tile.
            int padding = DpiUtils.dipTopx(1);
            holder.bgIv.setPadding(padding, padding, padding, padding);
            holder.selectIv.setBackgroundResource(R.drawable.detail_bg_bg2);
            DetailBgBean.DataBean data = mDataBeans.get(position - 1);
            Glide.with(getContext()).load(data.getLittle()).centerCrop()
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(10)))).into(holder.bgIv);
            holder.bgIv.setBackground(null);
            if (select_id == position) {
                holder.selectIv.setVisibility(View.VISIBLE);
            } else {
                holder.selectIv.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView bgIv, selectIv, videoIv;
    }
}
