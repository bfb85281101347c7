/*
 * Turns connectivity-change broadcasts into callbacks on an optional NetChangeListener. It checks
 * the current connection through NetWorkUtils and calls onConnect or onDisConnect. With no
 * listener set, the result is only logged. A null intent or null action is logged and ignored.
 */
package com.zy.timetools.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zy.timetools.MainApplication;
import com.zy.timetools.interfaces.NetChangeListener;
import com.zy.timetools.util.NetWorkUtils;

public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /**
     * This may be null, and both call sites check it, so events that arrive before setListener are
     * only logged.
     */
    private NetChangeListener listener;

    /**
     * Replaces any previous listener, and passing null stops further callbacks.
     */
    public void setListener(NetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This guard keeps the equals call below from failing on a null action.
        if (intent == null || intent.getAction() == null) {
            Log.e(TAG, "onReceive: 异常");
            return;
        }

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d(TAG, "onReceive: 网络发生变化");
            // The connection state is queried again, not read from the intent, and the application
            // context is used rather than the context passed in.
            if (NetWorkUtils.isConnected(MainApplication.getContext())) {
                Log.d(TAG, "onReceive: 网络连接成功");
                if (listener != null) listener.onConnect();
            } else {
                Log.e(TAG, "onReceive: 网络连接失败");
                if (listener != null) listener.onDisConnect();
            }
        }

    }
}
