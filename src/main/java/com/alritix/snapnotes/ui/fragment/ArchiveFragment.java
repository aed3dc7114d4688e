/*
 * Subject navigation page for archived subjects, giving the base fragment its archive adapter and
 * empty message.
 */
package com.alritix.snapnotes.ui.fragment;

import android.os.Bundle;

import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.adapter.ArchiveRecyclerAdapter;
import com.alritix.snapnotes.ui.adapter.SubjectNavigationRecyclerAdapter;
import com.alritix.snapnotes.ui.holder.ArchiveViewHolder;

public class ArchiveFragment extends SubjectNavigationFragment<Subject, ArchiveViewHolder> {

    /**
     * Created along with the instance; its GoTo looks up a context only when a subject is opened,
     * not here.
     */
    private ArchiveRecyclerAdapter mArchiveSubjectRecyclerAdapter = new ArchiveRecyclerAdapter(getGoTo());

    @Override
    protected String getEmptyAdapterMessage() {
        return "Empty..\nYou can archive subjects in your schedule to move them to this section.";
    }

    @Override
    protected SubjectNavigationRecyclerAdapter<Subject, ArchiveViewHolder> getRecyclerAdapter() {
        return mArchiveSubjectRecyclerAdapter;
    }

    public static ArchiveFragment createInstance() {
        ArchiveFragment archiveFragment = new ArchiveFragment();
        // The base class calls getArguments() in onCreate and setData, so a Bundle must exist even
        // when empty.
        archiveFragment.setArguments(new Bundle());
        return archiveFragment;
    }
}
