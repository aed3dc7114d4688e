package com.alritix.snapnotes.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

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
 * Three fixed tabs built once: schedule at index 0, archive at 1 and all subjects at 2. setData
 * and getItem both depend on this order.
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

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
