/*
 * Subject navigation page listing all subjects, giving the base fragment its adapter and
 * empty-state text.
 */
package com.alritix.snapnotes.ui.fragment;

import android.os.Bundle;

import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.adapter.AllSubjectsRecyclerAdapter;
import com.alritix.snapnotes.ui.adapter.SubjectNavigationRecyclerAdapter;
import com.alritix.snapnotes.ui.holder.AllSubjectsViewHolder;

public class AllSubjectsFragment extends SubjectNavigationFragment<Subject, AllSubjectsViewHolder> {

    /**
     * Built during field initialisation, before the fragment is attached; the GoTo needs a context
     * only when a row is chosen, not when it is created.
     */
    private AllSubjectsRecyclerAdapter mAllSubjectsRecyclerAdapter = new AllSubjectsRecyclerAdapter(getGoTo());

    @Override
    protected String getEmptyAdapterMessage() {
        return "Empty..\nAdd subjects to be able to take snaps.";
    }

    @Override
    protected SubjectNavigationRecyclerAdapter<Subject, AllSubjectsViewHolder> getRecyclerAdapter() {
        return mAllSubjectsRecyclerAdapter;
    }

    public static AllSubjectsFragment createInstance() {
        AllSubjectsFragment allSubjectsFragment = new AllSubjectsFragment();
        // An empty arguments Bundle is needed because the base class reads and writes its data
        // there.
        allSubjectsFragment.setArguments(new Bundle());
        return allSubjectsFragment;
    }
}
