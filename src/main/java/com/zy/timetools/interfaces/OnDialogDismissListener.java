/*
 * Single callback for a dismissal, passing a cancelBtn flag.
 */
package com.zy.timetools.interfaces;

public interface OnDialogDismissListener {
    void dismiss(boolean cancelBtn);
}
