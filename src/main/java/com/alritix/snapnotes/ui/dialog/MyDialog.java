package com.alritix.snapnotes.ui.dialog;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;

/**
 * Base of the app's dialogs: a plain dialog without a title bar. Subclasses set their layout in
 * onCreate.
 */
public class MyDialog extends AppCompatDialog {

    public MyDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
