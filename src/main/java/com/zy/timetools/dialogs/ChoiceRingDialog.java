/*
 * Shows a bottom-anchored list of ringtone titles from SystemUtils. Tapping a row previews that
 * ringtone and stores its index under "Ring_id" in SharedPreferences. There is no result callback,
 * so the preference is the only output. It is written on every tap, so closing the dialog never
 * reverts the choice. Playback is stopped both by the confirm button and by onCancel.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zy.timetools.R;
import com.zy.timetools.adapters.RingListAdapter;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SystemUtils;

import java.util.ArrayList;

/**
 * 选择铃声弹窗
 */

public class ChoiceRingDialog extends BaseDialogFragment {

    /**
     * Kept parallel with ringUriList, because a tapped position indexes both lists.
     */
    ArrayList<String> ringTitleList = new ArrayList<>();
    ArrayList<Uri> ringUriList = new ArrayList<>();
    ListView mListView;
    RingListAdapter mAdapter;
    /**
     * Index of the chosen ringtone, loaded from "Ring_id" with 0 when nothing is stored.
     */
    int ringId = 0;

    public ChoiceRingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateDialog, so the adapter built there highlights the saved
        // choice.
        ringId = SharedPreferencesUtil.getInt("Ring_id", 0);
        ringTitleList = SystemUtils.getRingTitleList();
        ringUriList = SystemUtils.getRingUriList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_ring, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        //确认
        TextView textView = contentView.findViewById(R.id.achieve_tv);
        textView.setOnClickListener(v -> {
            // Uses the fragment's dismiss() because the dialog is held only in a local variable.
            dismiss();
            SystemUtils.stopRing();
        });
        //列表
        mListView = contentView.findViewById(R.id.ring_ls);
        mAdapter = new RingListAdapter(getContext(), ringTitleList);
        mAdapter.choice_id = ringId;
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ringId = position;
            SharedPreferencesUtil.putInt("Ring_id", position);
            // Handler() binds to the calling thread's looper. The lambda reads ringId when it
            // runs, so two taps within 100 ms both play the later ringtone.
            new Handler().postDelayed(() -> {
                SystemUtils.playRing(ringUriList.get(ringId), false);

            }, 100);
            // Moves the adapter's highlight to the tapped row.
            mAdapter.choice_id = position;
            mAdapter.notifyDataSetChanged();
        });

        return dialog;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Closing by a touch outside or back stops the preview too, as confirming does.
        SystemUtils.stopRing();
    }

}
