/*
 * Indeterminate progress dialog whose message comes from the arguments under MESSAGE_BUNDLE. It
 * cannot be cancelled, closed by a touch outside, or closed by the back key, so only code can
 * close it.
 */
package com.alritix.snapnotes.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    public static final String MESSAGE_BUNDLE = "MESSAGE_BUNDLE";

    private ProgressDialog mDialog;
    private String mMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mMessage = getArguments().getString(MESSAGE_BUNDLE);
        mDialog = new ProgressDialog(getActivity());
        mDialog.setIndeterminate(true);
        mDialog.setMessage(mMessage);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        // Returning true for the back key consumes it before the dialog's own handling; every
        // other key passes through.
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return  (keyCode == KeyEvent.KEYCODE_BACK); // if this is true, then the event will be consumed and not passed on
            }
        };
        mDialog.setOnKeyListener(keyListener);

        return mDialog;
    }

    /**
     * Changes the live dialog's text once it exists; before that, only the field is updated.
     */
    public void setMessage(String message) {
        mMessage = message;
        if (mDialog != null) mDialog.setMessage(mMessage);
    }
}
