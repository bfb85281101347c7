/*
 * Callbacks for the network becoming available or unavailable.
 */
package com.zy.timetools.interfaces;

public interface NetChangeListener {
    //有网络
    void onConnect();

    //无网络
    void onDisConnect();
}
