/*
 * Callback for reporting which BackHandledFragment is currently selected.
 */
package com.zy.timetools.fragments;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
