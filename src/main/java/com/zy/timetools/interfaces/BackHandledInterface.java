/*
 * Lets a host be told which BackHandledFragment is selected.
 */
package com.zy.timetools.interfaces;

import com.zy.timetools.fragments.BackHandledFragment;

public interface BackHandledInterface {
	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);

}
