/*
 * Robolectric tests that start the app the way the launcher does and check the home screen. launch
 * resolves the launcher activity from the package's launch intent and drives it to the resumed
 * state, and ShadowDialog then tells which dialog is on top. The tests cover the app-wide font
 * swap, the welcome dialog returning until its checkbox is ticked, and the about button opening a
 * dialog that its OK button closes.
 */
package com.alritix.snapnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alritix.snapnotes.ui.activity.HomeActivity;
import com.alritix.snapnotes.ui.dialog.AboutDialog;
import com.alritix.snapnotes.ui.dialog.WelcomeDialog;
import com.alritix.snapnotes.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app starts from its launcher activity; Home's welcome and about dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Starts the activity that the launcher starts: the package's MAIN/LAUNCHER one. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so any dialog
        // shown on start is already up when this returns.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /**
     * Clicks a view inside the dialog's own hierarchy by id.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void startsFromTheLauncherWithTheBundledFontAndTheWelcome() throws Exception {
        Activity home = launch().get();
        assertTrue(home instanceof HomeActivity);
        assertTrue(home.getApplication() instanceof MyApplication);
        // MyApplication put the bundled font in place of all four default families.
        assertSame(Typeface.DEFAULT, Typeface.MONOSPACE);
        assertSame(Typeface.DEFAULT, Typeface.SERIF);
        assertSame(Typeface.DEFAULT, Typeface.SANS_SERIF);
        // The latest dialog after launch must be the welcome, which appears without any user
        // action.
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome instanceof WelcomeDialog && welcome.isShowing());
        System.out.println("Started " + home.getClass().getName() + "; on screen:");
        // Prints the visible texts and content descriptions of the screen and of the dialog, for
        // reading in the test output.
        print(home.getWindow().getDecorView());
        System.out.println("Dialog on top:");
        print(welcome.getWindow().getDecorView());
    }

    @Test
    public void welcomeStaysAwayOnlyOnceDontShowAnymoreIsTicked() throws Exception {
        ActivityController<? extends Activity> first = launch();
        Dialog shown = ShadowDialog.getLatestDialog();
        click(shown, R.id.ok);
        // The first activity is torn down before the next launch, as when the app is closed and
        // reopened.
        first.pause().stop().destroy();

        // The box was left unticked at the first OK, so this launch must show a new welcome
        // dialog.
        launch();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(shown, again);
        assertTrue(again instanceof WelcomeDialog && again.isShowing());
        ((CheckBox) again.findViewById(R.id.dont_show_anymore)).setChecked(true);
        click(again, R.id.ok);
        assertFalse(again.isShowing());

        // Counted after the ticked OK, so any dialog shown by the third launch would raise the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aboutOpensTheAboutDialog() throws Exception {
        Activity home = launch().get();
        // Dismisses the welcome first, so the about dialog becomes the latest one.
        click(ShadowDialog.getLatestDialog(), R.id.ok);
        home.findViewById(R.id.about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
        click(about, R.id.ok);
        assertFalse(about.isShowing());
    }

    private static void print(View view) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with text prints that text; any other view, or a TextView without text,
        // prints its content description if it has one.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + " [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            // Walks the children depth-first, so the printed order follows the layout tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
