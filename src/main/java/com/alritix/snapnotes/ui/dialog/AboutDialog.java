/*
 * Shows the about layout in a title-less dialog whose OK button dismisses it.
 */
package com.alritix.snapnotes.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alritix.snapnotes.R;

/**
 * Tells what the app is; OK closes it.
 */
public class AboutDialog extends MyDialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate, so the findViewById call below can find the OK
        // button.
        setContentView(R.layout.dialog_about);
        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
