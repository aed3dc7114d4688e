/*
 * Welcome dialog with a "don't show anymore" checkbox; when the dialog stops after being closed, a
 * checked box runs the callback supplied at construction.
 */
package com.alritix.snapnotes.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alritix.snapnotes.R;

public class WelcomeDialog extends MyDialog {

    private Runnable mSaveDontShowWelcomeDialogAgain;
    private CheckBox mDontShowCheckBox;

    public WelcomeDialog(Context context, Runnable saveDontShowWelcomeDialogAgain) {
        super(context);
        mSaveDontShowWelcomeDialogAgain = saveDontShowWelcomeDialogAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_welcome);
        Button dismissButton = (Button) findViewById(R.id.ok);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDontShowCheckBox = (CheckBox) findViewById(R.id.dont_show_anymore);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop depends on onCreate having found the checkbox, and the callback runs on every
        // stop while the box is checked, not just the first.
        if (mDontShowCheckBox.isChecked()) {
            mSaveDontShowWelcomeDialogAgain.run();
        }
    }
}
