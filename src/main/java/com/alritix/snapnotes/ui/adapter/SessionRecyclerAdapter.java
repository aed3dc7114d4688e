/*
 * Edits a subject's session list in place. Each row holds a weekday spinner, from and to time
 * buttons and a delete button, and every change is written straight into the Session objects of
 * mSubject. After any edit, add, delete or clear, the optional OnModificationActionListener is
 * told so the owner can react. getSubject returns that same, now changed, subject.
 */
package com.alritix.snapnotes.ui.adapter;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TimePicker;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.holder.AddSessionViewHolder;
import com.alritix.snapnotes.utils.Utils;

import java.util.List;

public class SessionRecyclerAdapter extends RecyclerView.Adapter<AddSessionViewHolder> {

    /**
     * Must not be null: getItemCount and every bind read its session list.
     */
    private Subject mSubject;
    private OnModificationActionListener mOnModificationActionListener;

    public SessionRecyclerAdapter(Subject subject) {
        mSubject = subject;
    }

    @Override
    public AddSessionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View sessionView = inflater.inflate(R.layout.item_add_session, parent, false);

        return new AddSessionViewHolder(sessionView);
    }

    @Override
    public void onBindViewHolder(AddSessionViewHolder holder, final int position) {
        final Session sessionAtPos = mSubject.getSessionList().get(position);

        // The listener is detached first so that restoring the saved day on a recycled spinner
        // does not write that day into another row's session or report a change. Passing false to
        // setSelection turns off its animation.
        holder.getDaysOfWeekSpinner().setOnItemSelectedListener(null);
        holder.getDaysOfWeekSpinner().setSelection(sessionAtPos.getWeekDay(), false);
        holder.getFromButton().setText(Utils.formatTime(sessionAtPos.getFromHour(),
                sessionAtPos.getFromMinute()));
        holder.getToButton().setText(Utils.formatTime(sessionAtPos.getToHour(),
                sessionAtPos.getToMinute()));

        holder.getDaysOfWeekSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int spinnerItemPos, long id) {
                // The spinner position itself is stored as the weekday, matching how setSelection
                // restores it above.
                sessionAtPos.setWeekDay(spinnerItemPos);
                if (mOnModificationActionListener != null) {
                    mOnModificationActionListener.onModificationAction();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.getFromButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens a 24-hour picker preset to the session's current start time. On confirm,
                // the clicked button's text and the session are updated together.
                TimePickerDialog dialog = new TimePickerDialog(
                        v.getContext(),
                        TimePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                ((Button) v).setText(Utils.formatTime(hourOfDay, minute));
                                sessionAtPos.setFromHour(hourOfDay);
                                sessionAtPos.setFromMinute(minute);
                                if (mOnModificationActionListener != null) {
                                    mOnModificationActionListener.onModificationAction();
                                }
                            }
                        }, sessionAtPos.getFromHour(), sessionAtPos.getFromMinute(), true);
                dialog.show();
            }
        });

        holder.getToButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Follows the same flow as the start picker, applied to the end hour and minute.
                TimePickerDialog dialog = new TimePickerDialog(
                        v.getContext(),
                        TimePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                ((Button) v).setText(Utils.formatTime(hourOfDay, minute));
                                sessionAtPos.setToHour(hourOfDay);
                                sessionAtPos.setToMinute(minute);
                                if (mOnModificationActionListener != null) {
                                    mOnModificationActionListener.onModificationAction();
                                }
                            }
                        }, sessionAtPos.getToHour(), sessionAtPos.getToMinute(), true);
                dialog.show();
            }
        });

        holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind. It stays current because every add,
                // delete and clear calls notifyDataSetChanged, which rebinds all rows.
                deleteSession(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the live list size, so changes made to the subject's sessions elsewhere
        // appear only after a notify call.
        return mSubject.getSessionList().size();
    }

    /**
     * A new session copies the weekday and times of the last one, so rows added one after another
     * start alike. An empty list gets weekday 0 and 8:30 to 10:30. The new session gets
     * Session.NO_ID as its id and mSubject as its owner.
     */
    public void addSession() {
        Session session;
        List<Session> sessionList = mSubject.getSessionList();
        if (!sessionList.isEmpty()) {
            Session lastSession = sessionList.get(sessionList.size() - 1);
            session = new Session(Session.NO_ID, lastSession.getWeekDay(), lastSession.getFromHour(),
                    lastSession.getFromMinute(), lastSession.getToHour(), lastSession.getToMinute(),
                    mSubject);
        } else {
            session = new Session(Session.NO_ID, 0, 8, 30, 10, 30, mSubject);
        }
        sessionList.add(session);
        notifyDataSetChanged();
        if (mOnModificationActionListener != null) {
            mOnModificationActionListener.onModificationAction();
        }
    }

    public void deleteSession(int pos) {
        // Removes by index, so pos must be within the list; later sessions shift down by one.
        mSubject.getSessionList().remove(pos);
        notifyDataSetChanged();
        if (mOnModificationActionListener != null) {
            mOnModificationActionListener.onModificationAction();
        }
    }

    /**
     * Removes all sessions, after which addSession falls back to its default 8:30 to 10:30
     * session.
     */
    public void clearAllSessions() {
        mSubject.getSessionList().clear();
        notifyDataSetChanged();
        if (mOnModificationActionListener != null) {
            mOnModificationActionListener.onModificationAction();
        }
    }

    /**
     * Fired after every change made through this adapter. It is optional and is registered with
     * setOnModificationActionListener.
     */
    public interface OnModificationActionListener {
        void onModificationAction();
    }

    public Subject getSubject() {
        return mSubject;
    }

    public void setOnModificationActionListener(SessionRecyclerAdapter.OnModificationActionListener onModificationActionListener) {
        this.mOnModificationActionListener = onModificationActionListener;
    }
}
