/*
 * Holds a lazily created singleton's list of TomatoClockBean rows loaded from tomato_tb and keeps
 * it in step with the table. init loads the rows, seeds three default rows the first time the
 * table is found empty, and resets each row's remaining and finish_times once per calendar day
 * using last_date in preferences. addNewBean inserts a row and then reruns init to reload the
 * list, while refreshBean and deleteBean edit the cached list in place and write the same change
 * to the table. Every change posts event 805.
 */
package com.zy.timetools.manager;

import com.zy.timetools.MainApplication;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.TomatoClockBean;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TomatoMgr {
    /**
     * Beans store an index into this list, not the drawable id itself.
     */
    public static final List<Integer> BG_SOURCE_IDS = Arrays.asList(
            R.drawable.shape_c10_blue,
            R.drawable.shape_c10_orange,
            R.drawable.shape_c10_yellow,
            R.drawable.shape_c10_green,
            R.drawable.shape_c10_purple);
    private static TomatoMgr sTomatoMgr;
    /**
     * Stays null until init runs; getTomatoClockBeans returns an empty list in the meantime.
     */
    private List<TomatoClockBean> mTomatoClockBeans = null;

    public static TomatoMgr getInstance() {
        if (sTomatoMgr == null) {
            sTomatoMgr = new TomatoMgr();
        }
        return sTomatoMgr;
    }

    public void init() {
        mTomatoClockBeans = SqlUtils.selectAllFormTable("tomato_tb");
        if (mTomatoClockBeans.isEmpty()) {
            mTomatoClockBeans = new ArrayList<>();
            //为未设置番茄钟的初次使用者，添加默认番茄钟
            if (SharedPreferencesUtil.getBoolean("first_add_tomato", true)) {
                // Cleared before the inserts, so a user who later deletes every row gets an empty
                // list rather than the defaults again. Each addNewBean below reruns init, which
                // replaces mTomatoClockBeans with the table contents, and this call then continues
                // with that reloaded list.
                SharedPreferencesUtil.putBoolean("first_add_tomato", false);
                TomatoClockBean bean1 = new TomatoClockBean();
                bean1.setName(MainApplication.getContext().getString(R.string.work));
                // Times are in milliseconds: 30 * 60 * 1000 = 1,800,000 for 30 minutes.
                bean1.setTime(30 * 60 * 1000);
                // Math.random() is below 1, so multiplying by 5 and casting down gives an index
                // from 0 to 4.
                bean1.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                addNewBean(bean1);
                TomatoClockBean bean2 = new TomatoClockBean();
                bean2.setName(MainApplication.getContext().getString(R.string.learn));
                bean2.setTime(45 * 60 * 1000);
                bean2.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                addNewBean(bean2);
                TomatoClockBean bean3 = new TomatoClockBean();
                bean3.setName(MainApplication.getContext().getString(R.string.read));
                bean3.setTime(60 * 60 * 1000);
                bean3.setBg_source_id((int) (Math.random() * BG_SOURCE_IDS.size()));
                addNewBean(bean3);
            }
        }
        //判断是否隔天，需要重新初始化完成次数
        if (!TimeUtils.isToday(SharedPreferencesUtil.getLong("last_date", 0))) {
            // A stored 0 is not today, so the first run also resets the counts.
            SharedPreferencesUtil.putLong("last_date", System.currentTimeMillis());
            for (TomatoClockBean bean : mTomatoClockBeans) {
                bean.setRemaining(1);
                bean.setFinish_times(0);
                // Saved too: last_date stops a later start today from resetting again.
                Map<String, Object> values = new HashMap<>();
                values.put(DataBaseHelper.TomatoTbInfo.remaining, bean.getRemaining());
                values.put(DataBaseHelper.TomatoTbInfo.finish_times, bean.getFinish_times());
                SqlUtils.updateColumnByID("tomato_tb", bean.getId(), values);
                LogUtil.d(bean.toString());
            }
        }

        LogUtil.d("tomato:" + mTomatoClockBeans);
    }

    /**
     * No id is written, so the cached list gets the new row's id only through the init reload
     * below.
     */
    public void addNewBean(TomatoClockBean bean) {
        if (bean == null) return;
        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.TomatoTbInfo.name, bean.getName());
        values.put(DataBaseHelper.TomatoTbInfo.source_id, bean.getBg_source_id());
        values.put(DataBaseHelper.TomatoTbInfo.time, bean.getTime());
        values.put(DataBaseHelper.TomatoTbInfo.bgm, bean.getBgm());
        values.put(DataBaseHelper.TomatoTbInfo.remaining, bean.getRemaining());
        values.put(DataBaseHelper.TomatoTbInfo.finish_times, bean.getFinish_times());
        SqlUtils.addSQLData("tomato_tb", values);
        init();
        EventBus.getDefault().post(new MessageEvent(805));
    }

    /**
     * Replaces the cached element with the same id at its old position. If no cached element
     * matches, the table is still updated by id.
     */
    public void refreshBean(TomatoClockBean bean) {
        if (bean == null) return;
        int index = -1;
        for (TomatoClockBean beanLocal : mTomatoClockBeans) {
            if (beanLocal.getId() == bean.getId()) {
                index = mTomatoClockBeans.indexOf(beanLocal);
                break;
            }
        }
        if (index >= 0) {
            mTomatoClockBeans.remove(index);
            mTomatoClockBeans.add(index, bean);
        }
        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.TomatoTbInfo.name, bean.getName());
        values.put(DataBaseHelper.TomatoTbInfo.source_id, bean.getBg_source_id());
        values.put(DataBaseHelper.TomatoTbInfo.time, bean.getTime());
        values.put(DataBaseHelper.TomatoTbInfo.bgm, bean.getBgm());
        values.put(DataBaseHelper.TomatoTbInfo.remaining, bean.getRemaining());
        values.put(DataBaseHelper.TomatoTbInfo.finish_times, bean.getFinish_times());
        SqlUtils.updateColumnByID("tomato_tb", bean.getId(), values);
        EventBus.getDefault().post(new MessageEvent(805));
    }

    public void deleteBean(TomatoClockBean bean) {
        if (bean == null) return;
        for (TomatoClockBean beanLocal : mTomatoClockBeans) {
            if (beanLocal.getId() == bean.getId()) {
                // The break right after remove keeps the for-each loop from advancing its iterator
                // over a changed list; the table delete below runs even when nothing was cached.
                mTomatoClockBeans.remove(beanLocal);
                break;
            }
        }
        SqlUtils.deleteSQLData("tomato_tb", bean.getId());
        EventBus.getDefault().post(new MessageEvent(805));
    }

    public List<TomatoClockBean> getTomatoClockBeans() {
        // Returns the live cached list once it is loaded, so a caller's edits change the manager's
        // state.
        return mTomatoClockBeans == null ? new ArrayList<>() : mTomatoClockBeans;
    }
}
