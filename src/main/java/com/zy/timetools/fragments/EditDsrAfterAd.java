/*
 * Opens the editor once the interstitial ad ends, passing the entry at the tapped row as
 * "DJS_Info". The row is read at that moment, and when getRealItemData returns null the extra is
 * null.
 */
package com.zy.timetools.fragments;

import android.content.Intent;

import com.zy.timetools.activitys.EditDsrActivity;
import com.zy.timetools.interfaces.FullVideoListener;

class EditDsrAfterAd implements FullVideoListener {
    final DsrFragment dsrFragment;
    final int position;

    EditDsrAfterAd(DsrFragment dsrFragment, int position) {
        this.dsrFragment = dsrFragment;
        this.position = position;
    }

    @Override
    public void show() {

    }

    @Override
    public void end() {
        //去编辑
        Intent intent = new Intent(dsrFragment.getSoftReferenceContext(), EditDsrActivity.class);
        intent.putExtra("DJS_Info", dsrFragment.mListAdapter.getRealItemData(this.position));
        dsrFragment.getSoftReferenceContext().startActivity(intent);
    }
}
