/*
 * Callback that an activity's onResume forwards to each registered object.
 */
package com.alritix.snapnotes.ui.activity;

public interface Resumable {
	void onResume();
}
