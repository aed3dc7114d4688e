package com.alritix.snapnotes.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Sessions;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.model.Subjects;
import com.alritix.snapnotes.ui.fragment.AllSubjectsFragment;
import com.alritix.snapnotes.ui.fragment.ArchiveFragment;
import com.alritix.snapnotes.ui.fragment.ScheduleFragment;
import com.alritix.snapnotes.ui.fragment.SubjectNavigationFragment;

import java.util.List;

/**
 * Three fixed tabs built once, or restored with the activity: schedule at index 0, archive at 1
 * and all subjects at 2. setData and getItem both depend on this order.
 */
public class SubjectNavigationPagerAdapter extends FragmentPagerAdapter {

    private SubjectNavigationFragment[] mFragments;

    public SubjectNavigationPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragments = new SubjectNavigationFragment[3];
        mFragments[0] = ScheduleFragment.createInstance();
        mFragments[1] = ArchiveFragment.createInstance();
        mFragments[2] = AllSubjectsFragment.createInstance();
    }

    /**
     * Each list is wrapped and handed to its tab's fragment. The argument order matches the tab
     * order.
     */
    public void setData(List<Session> scheduleSessions, List<Subject> archiveSubjects,
                        List<Subject> allSubjects) {
        mFragments[0].setData(new Sessions(scheduleSessions));
        mFragments[1].setData(new Subjects(archiveSubjects));
        mFragments[2].setData(new Subjects(allSubjects));
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance on every call rather than building a new one.
        return mFragments[position];
    }

    /**
     * After the activity is recreated the pager reuses the restored fragment without calling
     * getItem, so that fragment takes the place of the one built here, with any data it was given.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SubjectNavigationFragment fragment = (SubjectNavigationFragment) super.instantiateItem(container, position);
        if (fragment != mFragments[position]
                && mFragments[position].getArguments().containsKey(SubjectNavigationFragment.DATA_BUNDLE)) {
            fragment.setData(mFragments[position].getArguments().getParcelable(SubjectNavigationFragment.DATA_BUNDLE));
        }
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
