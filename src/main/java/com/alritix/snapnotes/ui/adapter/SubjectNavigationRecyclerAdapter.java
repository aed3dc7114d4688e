/*
 * Base list adapter for subject navigation lists: subclasses bind the rows, while this class holds
 * the shared data list and passes a chosen subject id to the GoTo given at construction.
 */
package com.alritix.snapnotes.ui.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class SubjectNavigationRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mDataList;
    private GoTo mGoTo;

    public SubjectNavigationRecyclerAdapter(GoTo goTo) {
        super();
        mGoTo = goTo;
    }

    @Override
    public int getItemCount() {
        // A list that was never set gives zero rows instead of failing.
        return mDataList != null ? mDataList.size() : 0;
    }

    protected void sendToSubjectActivity(long subjectId) {
        mGoTo.go(subjectId);
    }

    public void setData(List<T> data) {
        mDataList = data;
        notifyDataSetChanged();
    }
}
