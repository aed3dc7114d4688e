package com.alritix.snapnotes.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for pager pages with select and unselect hooks. The pager has to call onPageSelected and
 * onPageUnselected itself.
 */
public abstract class ViewPagerFragment extends Fragment {

    public void onPageSelected() {
        onPageSelectedInternal();
    }

    public void onPageUnselected() {
        onPageUnselectedInternal();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = onCreateViewInternal(inflater, container, savedInstanceState);
        // Only the page the pager shows is selected: the adapter marks it user-visible before its
        // view is created, and adjacent pages are not.
        if (getUserVisibleHint()) {
            onPageSelected();
        }
        return v;
    }

    @Nullable
    protected abstract View onCreateViewInternal(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onPageSelectedInternal();

    protected abstract void onPageUnselectedInternal();
}
