/*
 * Callback reporting that an item moved from oldIndex to newIndex.
 */
package com.obledor.android.views;

public interface OnRearrangeListener {
	void onRearrange(int oldIndex,int newIndex);
}
