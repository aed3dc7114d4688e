/*
 * Holds one session row's views for the session list: a weekday spinner, from and to time buttons,
 * and a delete button. The views are looked up once in the constructor, so each bind reuses them
 * instead of searching the row again. The getters only return them; filling them and wiring their
 * clicks happens elsewhere.
 */
package com.alritix.snapnotes.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.alritix.snapnotes.R;

/**
 * A row of item_add_session: the weekday spinner, the from and to time buttons and a delete
 * button.
 */
public class AddSessionViewHolder extends RecyclerView.ViewHolder {

    private Spinner mDaysOfWeekSpinner;
    private Button mFromButton;
    private Button mToButton;
    private Button mDeleteButton;

    public AddSessionViewHolder(View itemView) {
        super(itemView);
        mDaysOfWeekSpinner = (Spinner) itemView.findViewById(R.id.days_of_week);
        mFromButton = (Button) itemView.findViewById(R.id.from_button);
        mToButton = (Button) itemView.findViewById(R.id.to_button);
        mDeleteButton = (Button) itemView.findViewById(R.id.delete_session);
    }

    public Spinner getDaysOfWeekSpinner() {
        return mDaysOfWeekSpinner;
    }

    public Button getFromButton() {
        return mFromButton;
    }

    public Button getToButton() {
        return mToButton;
    }

    public Button getDeleteButton() {
        return mDeleteButton;
    }
}
