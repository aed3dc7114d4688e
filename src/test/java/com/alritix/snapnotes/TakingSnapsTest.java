/*
 * Drives the app's screens end to end under Robolectric to check how snaps are taken, cropped,
 * given effects and stored, then reads the database to see what was kept. Each test stores
 * subjects through a shared DAO, opens activities, and chains them with helpers. A screen started
 * for a result is built from the caller's queued intent by next, and its outcome is delivered back
 * to the caller by handBack, so the steps must follow the order in which the app starts its
 * screens. AsyncTask work runs inline on the calling thread by default, and main-looper tasks run
 * only when idle is called.
 */
package com.alritix.snapnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritix.snapnotes.dao.DAO;
import com.alritix.snapnotes.dao.pref.PrefsDAOSharedPreferences;
import com.alritix.snapnotes.dao.sqlite.DAOSqlite;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.HomeActivity;
import com.alritix.snapnotes.ui.activity.camera.MultipleSnapsCameraActivity;
import com.alritix.snapnotes.ui.activity.camera.SingleSnapCameraActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapCropActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectActivity;
import com.alritix.snapnotes.ui.view.SnapCropView;
import com.alritix.snapnotes.ui.view.SnapView;
import com.alritix.snapnotes.utils.FileUtils;
import com.alritix.snapnotes.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** Taking snaps (camera, quick snaps, gallery import, crop, effects), from the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class TakingSnapsTest {
    /**
     * The Robolectric application; permissions and preferences are set on it before any screen
     * opens.
     */
    private Application mApp;
    /**
     * Opened fresh for each test and closed in tearDown; test setup and checks go through it.
     */
    private DAO mDAO;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Granted up front so that no screen waits on a permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks the welcome dialog as not to be shown, so it does not appear over the screens
        // under test.
        new PrefsDAOSharedPreferences(mApp).saveDontShowWelcomeDialog();
        // Runs every AsyncTask body at once on the calling thread, so a save finishes within the
        // click or result that starts it; one test swaps this for a queue to hold a save back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mDAO = new DAOSqlite(mApp);
    }

    @After
    public void tearDown() {
        mDAO.close();
    }

    /** Stores a subject with one all-day session, today ({@code now}) or on another weekday. */
    private Subject subject(String title, boolean now, boolean archived) {
        Subject subject = new Subject();
        subject.setTitle(title);
        // Turns Calendar's Sunday=1 to Saturday=7 into 0 for Monday up to 6 for Sunday: Monday
        // gives (2 + 5) % 7 = 0, and Sunday gives (1 + 5) % 7 = 6.
        int today = (new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7;
        // A subject not due now gets the day three after today, wrapped the same way, so its
        // session never falls on today; for example, today 5 gives (5 + 3) % 7 = 1.
        subject.getSessionList().add(new Session(Session.NO_ID, now ? today : (today + 3) % 7, 0, 0, 23, 59));
        if (archived) subject.setDateArchived(new GregorianCalendar());
        // The object passed in is not returned; the loop below reads subjects back so the caller
        // gets the stored copy with its id.
        mDAO.getSubjectDAO().createSubject(subject);
        // Matches by title, so titles within one test must differ; with duplicates, the first
        // stored match is returned.
        for (Subject stored : mDAO.getSubjectDAO().readAllSubjects(0x10)) {
            if (stored.getTitle().equals(title)) return stored;
        }
        // Fails the test when no stored subject has the title.
        throw new AssertionError(title);
    }

    private List<Snap> snaps(Subject subject) {
        // Reloads the subject from storage on each call, so the list includes snaps saved since
        // the last read.
        return mDAO.getSubjectDAO().readSubject(subject.getId(), 510).getSnapList();
    }

    private static void idle() {
        // Runs every task queued on the main looper; without it, work posted by clicks and results
        // stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so that work posted by the click has run before the caller checks anything.
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views are laid out and can be used.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Intent subjectScreen(Subject subject) {
        // The subject screen is keyed by the stored subject's id, so the subject must come from
        // subject() and not from a new object.
        return new Intent(mApp, SubjectActivity.class).putExtra(SubjectActivity.SUBJECT_ID_INTENT, subject.getId());
    }

    /** Opens the screen that caller started for a result, drawing its snap view if it has one. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity caller) throws Exception {
        // Pops the next intent the caller started for a result. Each call consumes one, so calls
        // must follow the order in which screens were started, and a missing start throws a
        // NullPointerException here.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        // The screen class comes from the intent's component; T is unchecked, so a wrong expected
        // type fails with ClassCastException where the result is assigned.
        T activity = open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // Drawing once here gets the picture ready before the test reads corners or pixels.
        if (activity.findViewById(R.id.activity_snap_root) != null) screen(activity);
        return activity;
    }

    private static void handBack(Activity from, Activity to) {
        // Checks that the screen closed itself before its result is delivered.
        assertTrue(from.isFinishing());
        // Robolectric matches the result to the caller's start by the finished screen's intent, so
        // from must be the screen opened from to's queued intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Idles so that work the caller posts on receiving the result has run, such as starting
        // the crop screen that shoot then opens.
        idle();
    }

    /** Shoots on the camera screen that caller started and opens the crop screen that follows. */
    private static SnapCropActivity shoot(Activity caller) throws Exception {
        SingleSnapCameraActivity camera = next(caller);
        // Taking the picture finishes the single-shot camera; handing its result back makes the
        // caller start the crop screen.
        click(camera, R.id.take_picture);
        handBack(camera, caller);
        return next(caller);
    }

    /** Submits the crop screen, then the effects screen, and hands both results back to caller. */
    private static void cropAndEffects(SnapCropActivity crop, Activity caller) throws Exception {
        // Submitting crop starts the effects screen for a result from crop itself, so effects
        // reports to crop, and only then does crop report to caller.
        click(crop, R.id.submit);
        Activity effects = next(crop);
        click(effects, R.id.submit);
        // Crop only finishes, as the next handBack asserts, once it has received the effects
        // result.
        handBack(effects, crop);
        handBack(crop, caller);
    }

    private static SnapView snapView(Activity activity) {
        // The snap view is the first child of the screen's snap root.
        return (SnapView) ((ViewGroup) activity.findViewById(R.id.activity_snap_root)).getChildAt(0);
    }

    /** Draws the snap view as the screen shows it (its first draw loads the picture). */
    private static Bitmap screen(Activity activity) {
        SnapView view = snapView(activity);
        // The bitmap is sized to the laid-out view; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Touches the view halfway from its centre to (fromX, fromY), so the nearest corner, and drags it to (toX, toY). */
    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        long t = SystemClock.uptimeMillis();
        // For a 400-wide view and fromX 0, the down point is x = (0 + 400) / 4 = 100, halfway
        // between the centre at 200 and the edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                (2 * fromX + view.getWidth()) / 4f, (2 * fromY + view.getHeight()) / 4f, 0));
        // Move and up land on the target itself, so the grabbed corner ends exactly at (toX, toY);
        // all three events share one timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void assertCorners(PointF[] corners, float... expected) {
        // Corners come as top-left, top-right, bottom-left, bottom-right, as the crop test's
        // starting values show; expected holds them as flat x, y pairs.
        for (int i = 0; i < 4; i++) {
            // Allows 0.02 either way, since corners are fractions of the view and a pixel-level
            // drag lands near 0 or 1 but not always on it.
            assertEquals(expected[2 * i], corners[i].x, 0.02);
            assertEquals(expected[2 * i + 1], corners[i].y, 0.02);
        }
    }

    /**
     * Over the picture's (opaque) pixels: the brightest and darkest luminance, the share in
     * percent of coloured pixels and of pixels neither near black nor near white.
     */
    private static int[] stats(Bitmap bitmap) {
        // min starts at 255 and max at 0, so the first opaque pixel sets both.
        int max = 0, min = 255, coloured = 0, between = 0, count = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int p : pixels) {
            // Fully transparent pixels are skipped; partly transparent ones are counted.
            if (Color.alpha(p) == 0) continue;
            // Luminance is the plain mean of the three channels; for example, pure red (255, 0, 0)
            // gives 85.
            int y = (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
            max = Math.max(max, y);
            min = Math.min(min, y);
            // A pixel is coloured when any two channels differ: pure red counts, but no grey does.
            if (Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p)) coloured++;
            // Mid-tones lie strictly between 30 and 225: the red example counts, while black at 0
            // and white at 255 do not.
            if (y > 30 && y < 225) between++;
            count++;
        }
        // Shares are integer percentages rounded down; a bitmap with no opaque pixel makes count
        // 0, and the division throws ArithmeticException.
        return new int[]{max, min, 100 * coloured / count, 100 * between / count};
    }

    @Test
    public void takeSnapFromHomeAndFromTheSubjectScreen() throws Exception {
        // History's session is not today and Maths' is, so the snap from home must go to Maths.
        subject("History", false, false);
        Subject maths = subject("Maths", true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.take_snap);
        SnapCropActivity crop = shoot(home);
        assertEquals("Maths", text(crop, R.id.subject_title));
        cropAndEffects(crop, home);

        // The full snap was saved with its raw and processed files and both thumbnails.
        List<Snap> snaps = snaps(maths);
        assertEquals(1, snaps.size());
        Snap snap = snaps.get(0);
        assertNotNull(snap.getRawFile());
        assertNotNull(snap.getProcessedFile());
        assertNotNull(snap.getCroppedThumbnailFile());
        assertNotNull(snap.getSmallThumbnailFile());

        SubjectActivity subjectActivity = open(SubjectActivity.class, subjectScreen(maths));
        RecyclerView list = (RecyclerView) subjectActivity.findViewById(R.id.snaps_recycler_view);
        // The list has one more item than there are stored snaps, and the item whose index equals
        // the snap count starts the camera: index 1 here, 2 below, and 0 with no snaps.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        cropAndEffects(shoot(subjectActivity), subjectActivity);
        // The list on the screen that stayed open grows to show the new snap.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, snaps(maths).size());

        // The screen recreated while the snap is being saved, as on a rotation: it is stored
        // still, and the new screen is not left under a progress dialog that nothing closes.
        ActivityController<SubjectActivity> closing = Robolectric.buildActivity(SubjectActivity.class, subjectScreen(maths)).setup();
        ((RecyclerView) closing.get().findViewById(R.id.snaps_recycler_view)).getChildAt(2).performClick();
        // The camera is started from the first screen instance, whose queued intents the helpers
        // read.
        crop = shoot(closing.get());
        click(crop, R.id.submit);
        Activity effects = next(crop);
        click(effects, R.id.submit);
        handBack(effects, crop);
        // Save tasks are now queued instead of run, so the save is still pending when the screen
        // is recreated.
        List<Runnable> saving = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(saving::add);
        handBack(crop, closing.get());
        // recreate destroys the screen that started the save and builds a new one.
        closing.recreate();
        idle();
        // Exactly one save was started, and it has not run yet.
        assertEquals(1, saving.size());
        // Running the held task now completes the save that the old instance started.
        saving.get(0).run();
        idle();
        assertEquals(3, snaps(maths).size());
        // Checks every dialog shown during the test, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void homeRefusesSnapsWithoutSubjects() {
        HomeActivity home = open(HomeActivity.class, null);
        // Both buttons show the same message while no subject exists.
        String message = "You must add subjects in the CHECK NOTES section first, to be able to take snaps";
        click(home, R.id.take_snap);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Clears toasts so the second check cannot pass on the first toast's text.
        ShadowToast.reset();
        click(home, R.id.quick_snap);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // Neither button started any screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void quickSnapsStoreEachShotAtOnce() {
        Subject maths = subject("Maths", true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.quick_snap);
        SensorManager sensors = (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added after the home click but before the camera screen is built,
        // so it is present when the screen starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MultipleSnapsCameraActivity> controller =
                Robolectric.buildActivity(MultipleSnapsCameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        MultipleSnapsCameraActivity camera = controller.get();
        // The camera screen has registered one listener by the end of setup.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertEquals("Maths", text(camera, R.id.subject_title));
        // Each press stores a snap at once, with no crop or effects screen in between.
        click(camera, R.id.take_picture);
        assertEquals(1, snaps(maths).size());
        // The shutter is enabled again after a shot, so shots can follow one another.
        assertTrue(camera.findViewById(R.id.take_picture).isEnabled());
        click(camera, R.id.take_picture);
        // The camera stays open between shots.
        assertFalse(camera.isFinishing());
        List<Snap> snaps = snaps(maths);
        assertEquals(2, snaps.size());
        for (Snap snap : snaps) {
            // Quick snaps keep the raw file and both thumbnails; the processed file is not checked
            // here.
            assertNotNull(snap.getRawFile());
            assertNotNull(snap.getCroppedThumbnailFile());
            assertNotNull(snap.getSmallThumbnailFile());
        }
        // Closed, the screen lets go of the orientation sensor.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void cameraControlsFlashResolutionAndSubject() {
        subject("Maths", true, false);
        // History is archived and not due today; the subject list shows it only after the archive
        // button is pressed.
        Subject history = subject("History", false, true);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.quick_snap);
        MultipleSnapsCameraActivity camera = open(MultipleSnapsCameraActivity.class, shadowOf(home).getNextStartedActivity());

        // The flash icon opens the mode bar; picking a mode closes the bar, sets the camera's
        // flash mode and swaps the icon.
        click(camera, R.id.selected_flash_mode);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.flash_mode_toolbar).getVisibility());
        click(camera, R.id.flash_on);
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.flash_mode_toolbar).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, Camera.open().getParameters().getFlashMode());
        ImageView flashIcon = (ImageView) camera.findViewById(R.id.selected_flash_mode);
        assertEquals(R.drawable.flash_on_40dp, shadowOf(flashIcon.getDrawable()).getCreatedFromResId());
        click(camera, R.id.flash_off);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off_40dp, shadowOf(flashIcon.getDrawable()).getCreatedFromResId());

        click(camera, R.id.selected_resolution_layout);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.resolution_toolbar).getVisibility());
        ViewGroup sizes = (ViewGroup) camera.findViewById(R.id.resolution_toolbar_layout);
        // Each entry in the size bar ends with its pixel size in brackets; picking one sets the
        // camera's picture size and the human-readable label.
        assertTrue(((TextView) sizes.getChildAt(1)).getText().toString().endsWith("(640x480)"));
        sizes.getChildAt(1).performClick();
        idle();
        // Only width is checked here; the next screen checks height.
        assertEquals(640, Camera.open().getParameters().getPictureSize().width);
        assertEquals(Utils.getHumanReadableSize(640 * 480), text(camera, R.id.selected_resolution));
        // The next camera screen opens the camera anew, at its own default size, then sets the saved one.
        ShadowCamera.clearCameraInfo();
        click(home, R.id.quick_snap);
        // A second camera screen opens while the first is still alive; later steps go back to the
        // first.
        Activity nextCamera = open(MultipleSnapsCameraActivity.class, shadowOf(home).getNextStartedActivity());
        // The saved size carries over to the new screen's label and camera.
        assertEquals(Utils.getHumanReadableSize(640 * 480), text(nextCamera, R.id.selected_resolution));
        assertEquals(480, Camera.open().getParameters().getPictureSize().height);

        // The subject picker opens as a dialog whose list starts with Maths, the only subject not
        // archived.
        click(camera, R.id.selected_subject_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.subjects_recycler_view);
        idle();
        assertEquals("Maths", ((TextView) list.getChildAt(0).findViewById(R.id.subject_name)).getText());
        // The archive button switches the list to archived subjects, leaving only History.
        dialog.findViewById(R.id.archive).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        // Tapping a row closes the dialog and makes that subject the camera's, so the next shot is
        // stored under History even though it is archived.
        list.getChildAt(0).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("History", text(camera, R.id.subject_title));
        click(camera, R.id.take_picture);
        assertEquals(1, snaps(history).size());
    }

    @Test
    public void importFromTheGallery() throws Exception {
        Subject maths = subject("Maths", true, false);
        // The picture to import is written as a JPEG in the app's external files directory.
        File picked = new File(mApp.getExternalFilesDir(null), "picked.jpg");
        FileUtils.saveSnapBitmapToJpegFile(picked, CameraStandIn.picture());
        Robolectric.setupContentProvider(GalleryStandIn.class, "gallery");
        Intent picture = new Intent().setData(Uri.parse("content://gallery/images/1"));
        SubjectActivity subjectActivity = open(SubjectActivity.class, subjectScreen(maths));

        // sPath is static, so it keeps its value across tests and is set before each import.
        GalleryStandIn.sPath = picked.getAbsolutePath();
        click(subjectActivity, R.id.from_gallery);
        Intent pick = shadowOf(subjectActivity).getNextStartedActivityForResult().intent;
        // The gallery button asks for a picture with ACTION_PICK; the test answers with the URI
        // directly.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(subjectActivity).receiveResult(pick, Activity.RESULT_OK, picture);
        cropAndEffects((SnapCropActivity) next(subjectActivity), subjectActivity);
        assertEquals(1, snaps(maths).size());
        // Importing leaves the picked file in place.
        assertTrue(picked.exists());

        // With no path set, the same URI cannot be loaded: a toast is shown and no crop screen
        // starts.
        GalleryStandIn.sPath = null;
        click(subjectActivity, R.id.from_gallery);
        pick = shadowOf(subjectActivity).getNextStartedActivityForResult().intent;
        shadowOf(subjectActivity).receiveResult(pick, Activity.RESULT_OK, picture);
        assertEquals("Couldn't load image !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(subjectActivity).getNextStartedActivityForResult());
    }

    @Test
    public void cropScreenFindsDragsRotatesSubmitsAndSaves() throws Exception {
        Subject maths = subject("Maths", true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.take_snap);
        SnapCropActivity crop = shoot(home);
        SnapCropView view = (SnapCropView) snapView(crop);
        // A fresh crop starts with its corners inset to 0.2 and 0.8 of the view.
        assertCorners(view.getCorners(), .2f, .2f, .8f, .2f, .2f, .8f, .8f, .8f);

        int w = view.getWidth(), h = view.getHeight();
        // Grabs the top-left corner a quarter of the way into the view and drops it on (0, 0),
        // then the bottom-right one on (w, h), moving those corners to 0 and 1 in fractions.
        drag(view, 0, 0, 0, 0);
        drag(view, w, h, w, h);
        assertCorners(view.getCorners(), 0, 0, .8f, .2f, .2f, .8f, 1, 1);
        // Rotating right maps (x, y) to (1 - y, x) and then orders the corners by position: the
        // old top-left (0, 0) becomes top-right (1, 0), and the old bottom-left (.2, .8) becomes
        // top-left (.2, .2). Rotating left restores the corners.
        click(crop, R.id.rotate_right);
        assertCorners(view.getCorners(), .2f, .2f, 1, 0, 0, 1, .8f, .8f);
        click(crop, R.id.rotate_left);
        assertCorners(view.getCorners(), 0, 0, .8f, .2f, .2f, .8f, 1, 1);

        // Submit: the effects screen gets the picture cropped to the corners' proportions.
        PointF[] c = view.getCorners();
        // Scales the fractions to a picture 400 by 300 pixels, which the expected ratio assumes.
        for (PointF corner : c) corner.set(corner.x * 400, corner.y * 300);
        // Width is the longer of the top and bottom edges, and height the longer of the two sides.
        // Here the top edge from (0,0) to (320,60) is about 325.6 and the left side from (0,0) to
        // (80,240) is about 253.0, a ratio near 1.287.
        float width = Math.max(length(c[0], c[1]), length(c[2], c[3]));
        float height = Math.max(length(c[0], c[2]), length(c[1], c[3]));
        click(crop, R.id.submit);
        Intent effects = shadowOf(crop).getNextStartedActivityForResult().intent;
        // The effects screen gets the snap under the "SNAP_INTENT" extra, with the cropped picture
        // as its intermediate file.
        File cropped = ((Snap) effects.getParcelableExtra("SNAP_INTENT")).getIntermediateFile();
        Bitmap bitmap = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(width / height, bitmap.getWidth() / (float) bitmap.getHeight(), 0.01);
        // Back from effects, then save: the snap is stored with its corners and no effects.
        shadowOf(crop).receiveResult(effects, Activity.RESULT_CANCELED, null);
        // Cancelling effects deletes the intermediate file.
        assertFalse(cropped.exists());
        // On the crop screen, the option button saves without effects and finishes the screen.
        click(crop, R.id.option);
        handBack(crop, home);
        Snap stored = mDAO.getSnapDAO().readSnap(snaps(maths).get(0).getId(), 0x20 | 0x40 | 0x200);
        // The stored corners are the dragged fractions, and no processed file exists because
        // effects were skipped.
        assertCorners(stored.getCorners(), 0, 0, .8f, .2f, .2f, .8f, 1, 1);
        assertNull(stored.getProcessedFile());
        assertNotNull(stored.getRawFile());
    }

    @Test
    public void aSubjectTappedAfterScrollingIsTheOneChecked() {
        // Thirty subjects, all due now, with distinct titles so subject() finds each one.
        for (int i = 0; i < 30; i++) subject("Subject " + (char) ('A' + i), true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.quick_snap);
        MultipleSnapsCameraActivity camera = open(MultipleSnapsCameraActivity.class, shadowOf(home).getNextStartedActivity());
        click(camera, R.id.selected_subject_layout);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.subjects_recycler_view);
        idle();
        RecyclerView.ViewHolder checked = null;
        // Finds the visible row whose name matches the camera's current subject; if that row is
        // not laid out, checked stays null and the next line throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(camera, R.id.subject_title).equals(text(list.getChildAt(i), R.id.subject_name))) {
                checked = list.getChildViewHolder(list.getChildAt(i));
            }
        }
        int position = checked.getAdapterPosition();
        assertTrue(((CompoundButton) checked.itemView.findViewById(R.id.subject_radio_button)).isChecked());
        // the checked row scrolls away and its view comes back for another subject
        for (int i = 0; i < 40 && checked.getAdapterPosition() <= position + 7; i++) {
            list.scrollBy(0, 24);
        }
        assertTrue(checked.getAdapterPosition() > position + 7);
        // Tapping the reused row must check its own radio button and select the subject it now
        // shows.
        checked.itemView.performClick();
        idle();
        assertTrue(((CompoundButton) checked.itemView.findViewById(R.id.subject_radio_button)).isChecked());
        assertEquals(text(checked.itemView, R.id.subject_name), text(camera, R.id.subject_title));
    }

    /**
     * The same lookup as the Activity version, for views inside a list row.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static float length(PointF a, PointF b) {
        // Euclidean distance between two points.
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }

    @Test
    public void effectsScreenChangesRotatesAndStoresThePicture() throws Exception {
        Subject maths = subject("Maths", true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.take_snap);
        SnapCropActivity crop = shoot(home);
        click(crop, R.id.submit);
        Activity effects = next(crop);
        // Keeps the cropped picture to compare its size with the stored result.
        Bitmap cropped = BitmapFactory.decodeFile(((Snap) effects.getIntent().getParcelableExtra("SNAP_INTENT")).getIntermediateFile().getPath());

        // On this screen the option button opens the effects bar.
        click(effects, R.id.option);
        assertEquals(View.VISIBLE, effects.findViewById(R.id.effects_mode_toolbar).getVisibility());
        click(effects, R.id.effects_original);
        int[] original = stats(screen(effects));
        // More than half the pixels of the unchanged picture are coloured.
        assertTrue(original[2] > 50);
        click(effects, R.id.effects_magic);
        int[] magic = stats(screen(effects));
        // Magic widens the range, with brighter highlights and darker shadows than the original.
        assertTrue(magic[0] > original[0] && magic[1] < original[1]);
        click(effects, R.id.effects_gray);
        int[] gray = stats(screen(effects));
        // Gray leaves no coloured pixel, and most pixels are mid-tones.
        assertEquals(0, gray[2]);
        assertTrue(gray[3] > 50);
        click(effects, R.id.effects_bw);
        int[] bw = stats(screen(effects));
        assertEquals(0, bw[2]);
        // Black and white leaves only pure black and pure white pixels.
        assertEquals(0, bw[3]);
        assertEquals(255, bw[0]);
        assertEquals(0, bw[1]);

        click(effects, R.id.rotate_right);
        click(effects, R.id.submit);
        handBack(effects, crop);
        handBack(crop, home);
        Bitmap processed = BitmapFactory.decodeFile(snaps(maths).get(0).getProcessedFile().getPath());
        // Rotating right before submitting stores the processed picture with width and height
        // swapped.
        assertEquals(cropped.getHeight(), processed.getWidth());
        assertEquals(cropped.getWidth(), processed.getHeight());
        // The stored picture keeps black and white, the last effect picked, with under 5%
        // mid-tones where the screen showed none.
        assertTrue(stats(processed)[3] < 5);
    }

    // Rules the jobs rest on

    @Test
    public void cameraListsTheSixLargestSizesAndStartsAtTheSavedOne() throws Exception {
        subject("Maths", true, false);
        // Eight sizes in no order; the bar must show the six largest, largest first, dropping
        // 640x480 and 320x240.
        Camera.open().getParameters().set("picture-size-values",
                "320x240,4000x3000,640x480,1920x1080,800x600,2048x1536,1280x720,3264x2448");
        // The saved 160x120 is not among the listed sizes, yet the screen starts at it.
        new PrefsDAOSharedPreferences(mApp).saveCameraPictureResolution(160, 120);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.take_snap);
        Activity camera = next(home);
        ViewGroup sizes = (ViewGroup) camera.findViewById(R.id.resolution_toolbar_layout);
        String[] expected = {"4000x3000", "3264x2448", "2048x1536", "1920x1080", "1280x720", "800x600"};
        assertEquals(expected.length, sizes.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertTrue(((TextView) sizes.getChildAt(i)).getText().toString().endsWith("(" + expected[i] + ")"));
        }
        assertEquals(Utils.getHumanReadableSize(160 * 120), text(camera, R.id.selected_resolution));
        assertEquals(160, Camera.open().getParameters().getPictureSize().width);
    }

    @Test
    public void cancelledCropGoesBackToTheCameraOrTheGallery() throws Exception {
        Subject maths = subject("Maths", true, false);
        SubjectActivity subjectActivity = open(SubjectActivity.class, subjectScreen(maths));
        ((RecyclerView) subjectActivity.findViewById(R.id.snaps_recycler_view)).getChildAt(0).performClick();
        SnapCropActivity crop = shoot(subjectActivity);
        // The raw picture shot on the camera exists while crop is open.
        File raw = ((Snap) crop.getIntent().getParcelableExtra("SNAP_INTENT")).getRawFile();
        assertTrue(raw.exists());
        // Cancelling crop deletes the raw file and restarts the single-snap camera for the same
        // subject.
        shadowOf(subjectActivity).receiveResult(crop.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(raw.exists());
        Intent camera = shadowOf(subjectActivity).getNextStartedActivityForResult().intent;
        assertEquals(SingleSnapCameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(maths, ((Snap) camera.getParcelableExtra("SNAP_INTENT")).getSubject());

        File picked = new File(mApp.getExternalFilesDir(null), "picked.jpg");
        FileUtils.saveSnapBitmapToJpegFile(picked, CameraStandIn.picture());
        GalleryStandIn.sPath = picked.getAbsolutePath();
        Robolectric.setupContentProvider(GalleryStandIn.class, "gallery");
        click(subjectActivity, R.id.from_gallery);
        Intent pick = shadowOf(subjectActivity).getNextStartedActivityForResult().intent;
        shadowOf(subjectActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        crop = next(subjectActivity);
        // Cancelling a crop opened from the gallery opens the picker again instead, and nothing is
        // stored.
        shadowOf(subjectActivity).receiveResult(crop.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_PICK, shadowOf(subjectActivity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(0, snaps(maths).size());
    }

    @Test
    public void aDraggedCornerNeverCrossesTheOthers() throws Exception {
        subject("Maths", true, false);
        HomeActivity home = open(HomeActivity.class, null);
        click(home, R.id.take_snap);
        SnapCropActivity crop = shoot(home);
        SnapCropView view = (SnapCropView) snapView(crop);
        // Drags the top-left corner right past the bottom-right one.
        drag(view, 0, 0, view.getWidth(), view.getHeight());
        PointF[] c = view.getCorners();
        // Corner 0 stays left of corners 1 and 3 and above corners 2 and 3, so the quadrilateral
        // does not fold over.
        assertTrue(c[0].x < c[1].x && c[0].x < c[3].x);
        assertTrue(c[0].y < c[2].y && c[0].y < c[3].y);
    }
}
