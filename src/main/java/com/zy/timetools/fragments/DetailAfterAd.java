/*
 * Runs after an interstitial ad for a tapped countdown row, then opens the detail screen with
 * "curr" set to where that row's entry sits in a list made of the top entry followed by
 * getDjsList(true). end() reads the row only when the ad finishes, so the position is resolved
 * against the adapter's data at that moment, not at tap time.
 */
package com.zy.timetools.fragments;

import android.content.Intent;

import com.zy.timetools.activitys.DetailActivity;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.manager.DjsMg;

import java.util.ArrayList;
import java.util.List;

class DetailAfterAd implements FullVideoListener {
    final DsrFragment dsrFragment;
    final int position;

    DetailAfterAd(DsrFragment dsrFragment, int position) {
        this.dsrFragment = dsrFragment;
        this.position = position;
    }

    @Override
    public void show() {

    }

    @Override
    public void end() {
        DjsInfo info = dsrFragment.mListAdapter.getRealItemData(position);
        if (info == null) return;
        //进入详情
        Intent intent = new Intent(dsrFragment.getSoftReferenceContext(), DetailActivity.class);
        // Stays 0 when no id matches; because the top entry is first and the loop stops at the
        // first match, a top entry that also appears later in the list still yields 0.
        int curr = 0;
        List<DjsInfo> djsAllList = new ArrayList<>();
        djsAllList.add(DjsMg.getTopInfo());
        djsAllList.addAll(DjsMg.getDjsList(true));
        if (!djsAllList.isEmpty()) {
            for (DjsInfo bean : djsAllList) {
                if (bean.id == info.id) {
                    curr = djsAllList.indexOf(bean);
                    break;
                }
            }
        }
        intent.putExtra("curr", curr);
        dsrFragment.getReferenceActivity().startActivity(intent);
    }
}
