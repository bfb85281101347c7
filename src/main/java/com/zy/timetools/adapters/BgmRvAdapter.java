/*
 * Lists background music names, with a pause icon on the playing row, a play icon on the others,
 * and a lock on rows not yet unlocked.
 */
package com.zy.timetools.adapters;

import android.content.Context;

import com.yuyh.easyadapter.recyclerview.EasyRVAdapter;
import com.yuyh.easyadapter.recyclerview.EasyRVHolder;
import com.zy.timetools.R;
import com.zy.timetools.manager.DataMgr;

import java.util.List;

public class BgmRvAdapter extends EasyRVAdapter<String> {
    /**
     * Compared with the bound position. setChoice_id doesn't refresh rows itself, so rows must be
     * rebound for the icons to change.
     */
    public int choice_id = 0;//正在播放哪一项

    public BgmRvAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_bgm);
    }

    public void setChoice_id(int choice_id) {
        this.choice_id = choice_id;
    }

    @Override
    protected void onBindData(EasyRVHolder holder, int position, String bean) {
        holder.setText(R.id.name, bean);
        if (choice_id == position) {
            holder.setImageResource(R.id.play, R.mipmap.icon_pause);
        } else {
            holder.setImageResource(R.id.play, R.mipmap.icon_play);
        }
        if (position == 0) {
            holder.setVisible(R.id.lock, false);
        } else {
            // Row 0 has no flag; row n reads unlock flag n − 1 and shows the lock when that flag
            // is false.
            holder.setVisible(R.id.lock, !(Boolean) DataMgr.getInstance().getBacklogBgmBean().getData().getList().getIsUnClock().get(position - 1));
        }
    }
}
