/*
 * Base fragment for a subject navigation page: a RecyclerView filled by a subclass adapter, with
 * an empty-state message when there are no items. Data arrives through setData and is also written
 * into the arguments under DATA_BUNDLE, so onCreate can read it back after recreation and
 * onCreateView can refill the list. Choosing a row goes through getGoTo, which opens
 * SubjectActivity for that subject id.
 */
package com.alritix.snapnotes.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Models;
import com.alritix.snapnotes.ui.activity.subject.SubjectActivity;
import com.alritix.snapnotes.ui.adapter.GoTo;
import com.alritix.snapnotes.ui.adapter.SubjectNavigationRecyclerAdapter;

public abstract class SubjectNavigationFragment<T extends Parcelable, VH extends RecyclerView.ViewHolder> extends Fragment {

    public static final String DATA_BUNDLE = "DATA_BUNDLE";
    /**
     * Null until setData is called or the data is restored from the arguments; while it is null,
     * the views keep their layout defaults.
     */
    protected Models<T> mData;
    private RecyclerView mRecyclerView;
    private TextView mEmptyAdapterTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as each subclass's createInstance does; a missing key
        // leaves mData null.
        mData = getArguments().getParcelable(DATA_BUNDLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.fragment_subject_navigation, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.subjects_recycler_view);
        mEmptyAdapterTextView = (TextView) v.findViewById(R.id.empty_message);
        mEmptyAdapterTextView.setText(getEmptyAdapterMessage());

        mRecyclerView.setHasFixedSize(true); // The only content inside is within the list, so the fragment size is always fixed
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(getRecyclerAdapter());

        // Restores only when data was saved; otherwise the adapter stays at zero items until
        // setData is called.
        if (mData != null) {
            // Restore state
            getRecyclerAdapter().setData(mData.getData());
            refreshView();
        }

        return v;
    }

    public void setData(Models<T> data) {
        mData = data;
        // Storing the data in the arguments is what lets onCreate recover it after recreation.
        getArguments().putParcelable(DATA_BUNDLE, mData);
        getRecyclerAdapter().setData(mData.getData());
        if (mRecyclerView != null && mEmptyAdapterTextView != null) refreshView(); // just to prevent a null pointer if set finishes before onCreateView
    }

    private void refreshView() {
        // Decides on mData's size rather than the adapter's count; both refer to the same list
        // here.
        if (mData.getData().size() == 0) {
            mEmptyAdapterTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyAdapterTextView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new GoTo on each call. The subject id is sent to SubjectActivity under
     * SUBJECT_ID_INTENT.
     */
    protected GoTo getGoTo() {
        return new GoTo() {
            @Override
            public void go(long id) {
                Intent intent = new Intent(getContext(), SubjectActivity.class);
                intent.putExtra(SubjectActivity.SUBJECT_ID_INTENT, id);
                startActivity(intent);
            }
        };
    }

    protected abstract String getEmptyAdapterMessage();

    /**
     * Must return the same adapter instance on each call, since it is attached to the view and
     * handed data in separate calls.
     */
    protected abstract SubjectNavigationRecyclerAdapter<T, VH> getRecyclerAdapter();
}
