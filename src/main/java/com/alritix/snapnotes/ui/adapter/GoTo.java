/*
 * Callback that takes the id of an item whose screen should open.
 */
package com.alritix.snapnotes.ui.adapter;

public interface GoTo {
    void go(long id);
}
