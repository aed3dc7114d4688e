/*
 * Supplies one fragment per snap of the current subject, each built with the same rotation value.
 * setSubject and setRotation both redraw the pager.
 */
package com.alritix.snapnotes.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.fragment.SnapPagerFragment;

public class SnapPagerAdapter extends FragmentStatePagerAdapter {

    private Subject mSubject;
    private int mRotation;

    public SnapPagerAdapter(FragmentManager fm, int rotation) {
        super(fm);
        mRotation = rotation;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so a new rotation or subject reaches pages already shown.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Snap snap;
        // A position past the end falls back to the first snap.
        if (position < mSubject.getSnapList().size()) {
            snap = mSubject.getSnapList().get(position);
        } else {
            snap = mSubject.getSnapList().get(0);
        }
        return SnapPagerFragment.createInstance(snap, mRotation);
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSubject != null ? mSubject.getSnapList().size() : 0;
    }

    public void setSubject(Subject subject) {
        this.mSubject = subject;
        notifyDataSetChanged();
    }
}
