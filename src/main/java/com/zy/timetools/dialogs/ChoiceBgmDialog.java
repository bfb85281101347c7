/*
 * Builds a bottom, full-width music picker whose rows are a fixed no-music entry followed by the
 * server name list from DataMgr, with a parallel URL list. Every tap highlights the row and calls
 * change with the position and its URL (an empty string for row 0), so the caller can preview at
 * once. Cancel and finish only dismiss and notify, leaving any restore or save to the caller.
 * setSelect must come before the dialog is created, since the adapter reads select only there; the
 * listener is read at click time.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zy.timetools.R;
import com.zy.timetools.adapters.BgmRvAdapter;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.util.DpiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择背景音乐弹窗：第0项为无音乐，其后是服务器的音乐列表；点选即试听，取消恢复，完成确认
 */
public class ChoiceBgmDialog extends BaseDialogFragment {

    private int select = 0; //选中项，0为无音乐
    private OnSelectBgmChanged<String> mOnSelectBgmChanged;

    public ChoiceBgmDialog() {
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public void setOnSelectDataChanged(OnSelectBgmChanged<String> onSelectBgmChanged) {
        this.mOnSelectBgmChanged = onSelectBgmChanged;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choice_bgm, null);
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentView);
        setCancelable(false); //只能用取消、完成关闭，两者都要回调
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = DpiUtils.getWidth();
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_anim);

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.no_bgm));
        // Server names follow the local no-music row, so each name sits one row below its index in
        // the server list.
        names.addAll(DataMgr.getInstance().getBacklogBgmBean().getData().getList().getZhcn());
        // URLs are indexed from 0 with no leading entry. The name and URL lists must have the same
        // length and order for a row to play its own track.
        List<String> urls = DataMgr.getInstance().getBacklogBgmBean().getData().getList().get_$0();

        RecyclerView recyclerView = contentView.findViewById(R.id.bgm_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        BgmRvAdapter adapter = new BgmRvAdapter(getActivity(), names);
        // Sets the initial highlight from setSelect; a later setSelect call does not reach an
        // adapter that is already built.
        adapter.setChoice_id(select);
        adapter.setOnItemClickListener((view, position, data) -> {
            select = position;
            adapter.setChoice_id(position);
            // Redraws every row so the previous highlight is cleared.
            adapter.notifyDataSetChanged();
            if (mOnSelectBgmChanged != null) {
                // Row 0 maps to an empty URL and row N to urls.get(N - 1); for example, row 3
                // sends the URL at index 2.
                mOnSelectBgmChanged.change(position, position == 0 ? "" : urls.get(position - 1));
            }
        });
        recyclerView.setAdapter(adapter);

        // Dismiss, then notify. The dialog does not stop or undo a preview itself; cancel leaves
        // that to the listener.
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            mDialog.dismiss();
            if (mOnSelectBgmChanged != null) {
                mOnSelectBgmChanged.cancel();
            }
        });
        // finish passes no position, so the caller has to keep the last one it received from
        // change.
        contentView.findViewById(R.id.finish).setOnClickListener(v -> {
            mDialog.dismiss();
            if (mOnSelectBgmChanged != null) {
                mOnSelectBgmChanged.finish();
            }
        });
        return mDialog;
    }

    public interface OnSelectBgmChanged<T> {
        void change(int selectPostion, T value);

        void cancel();

        void finish();
    }
}
