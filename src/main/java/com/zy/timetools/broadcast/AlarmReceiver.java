/*
 * Relays alarms. When an intent with Constants.ALARM_ACTION arrives, it logs and sends a new
 * broadcast with Constants.MAIN_ACTION for the main screen's receiver to handle, and it ignores
 * every other action.
 */
package com.zy.timetools.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zy.timetools.Constants;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(Constants.ALARM_ACTION.equals(action)){
            Log.d("alarm_receive", "闹铃响了, 发送广播消息通知主页面");
            // The relayed intent has no extras, so only its action carries information.
            Intent broadIntent = new Intent();
            broadIntent.setAction(Constants.MAIN_ACTION);
            context.sendBroadcast(broadIntent);
        }
    }
}
