/*
 * Lists ring names and shows a check mark only on the row whose position equals choice_id. Views
 * are reused through a holder stored in each row's tag, so each child lookup happens only when a
 * row is first inflated.
 */
package com.zy.timetools.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.timetools.R;

import java.util.List;

public class RingListAdapter extends ArrayAdapter<String> {

    /**
     * Position of the checked ring, and 0 by default. getView reads it each time a row is bound.
     */
    public int choice_id = 0;

    public RingListAdapter(Context context, List<String> ringNames) {
        super(context, R.layout.list_ring_item, ringNames);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_ring_item, parent, false);
            holder = new ViewHolder();
            holder.ringNameTv = convertView.findViewById(R.id.ring_name_tv);
            holder.gouIv = convertView.findViewById(R.id.gou_iv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById calls are needed.
            holder = (ViewHolder) convertView.getTag();
        }
        String ringName = getItem(position);
        holder.ringNameTv.setText(ringName);
        // The mark is set on every bind because a recycled row may still show it from another
        // position.
        holder.gouIv.setVisibility(choice_id != position ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }


    static class ViewHolder {
        TextView ringNameTv;
        ImageView gouIv;
    }
}
