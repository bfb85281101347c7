/*
 * Two no-argument callbacks, show and end, for a full video.
 */
package com.zy.timetools.interfaces;

public interface FullVideoListener {


    void show();

    void end();
}
