/*
 * Stand-in for the swipe-menu list library com.zy.mylibrary (a SwipeMenuListView), written from
 * the app's callers (DsrFragment, ClockFragment, BacklogFragment): fills the menu of each row.
 */
package com.zy.mylibrary;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
