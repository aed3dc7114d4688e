/*
 * Drives the snap pager end to end under Robolectric. setUp stores one subject with three
 * solid-colour snaps. openPager starts SubjectActivity and follows a row tap into
 * SnapPagerActivity, and the tests then click, swipe and read pages and stored snaps back through
 * the DAO. AsyncTasks run inline while their results wait in the paused main looper, so each step
 * is followed by idle() before anything is checked. page() finds the live fragment for a position
 * from its laid-out offset, and loadFullPicture() pumps drawing until the large image view reports
 * its picture.
 */
package com.alritix.snapnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritix.snapnotes.dao.sqlite.DAOSqlite;
import com.alritix.snapnotes.model.EffectsMode;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.snap.SnapCropActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapEffectsActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapPagerActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectActivity;
import com.alritix.snapnotes.ui.fragment.SnapPagerFragment;
import com.alritix.snapnotes.ui.holder.SnapViewHolder;
import com.alritix.snapnotes.ui.view.SnapCropView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The snap pager, run from SubjectActivity. */
@RunWith(RobolectricTestRunner.class)
public class SnapPagerTest {
    /**
     * Flags for every snap column the tests read back, OR-ed together so one read fills them all.
     */
    private static final int SNAP_FIELDS = Snap.Field.RAW_FILE | Snap.Field.PROCESSED_FILE
            | Snap.Field.CROPPED_THUMBNAIL_FILE | Snap.Field.SMALL_THUMBNAIL_FILE | Snap.Field.CORNERS
            | Snap.Field.EFFECTS_MODE | Snap.Field.ROTATION_BEFORE_CROP | Snap.Field.ROTATION_AFTER_CROP;
    /**
     * One colour per snap, in creation order, so pager page i should show COLORS[i].
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Corner points as fractions of the picture, stored on every snap; the crop screen must come
     * back to these within 0.05.
     */
    private static final PointF[] CORNERS = {new PointF(.1f, .2f), new PointF(.9f, .1f),
            new PointF(.2f, .8f), new PointF(.8f, .9f)};

    private Application mApp;
    private DAOSqlite mDao;
    private long mSubjectId;
    private List<Snap> mSnaps;
    /**
     * Counter that gives each JPEG written by jpeg() a new name within a test.
     */
    private int mFileCount;
    /**
     * Kept so the edit test can pause and resume SubjectActivity, and so row() can reach its list.
     */
    private ActivityController<SubjectActivity> mSubjectController;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run at once, results on idle()
        mApp = RuntimeEnvironment.getApplication();
        // A fresh DAO per test; tearDown closes it.
        mDao = new DAOSqlite(mApp);
        Subject subject = new Subject();
        subject.setTitle("Maths");
        mDao.getSubjectDAO().createSubject(subject);
        // Maths is the only stored subject, so index 0 is it, and its id ties the snaps to it.
        mSubjectId = mDao.getSubjectDAO().readAllSubjects(0).get(0).getId();
        for (int color : COLORS) {
            // Each snap carries only the subject id, plus an 80×60 raw picture, a 40×30 small
            // thumbnail and a 40×20 cropped thumbnail, all of its colour.
            Snap snap = new Snap(new Subject(mSubjectId));
            snap.setRawFile(jpeg(color, 80, 60));
            snap.setSmallThumbnailFile(jpeg(color, 40, 30));
            snap.setCroppedThumbnailFile(jpeg(color, 40, 20));
            snap.setCorners(CORNERS);
            mDao.getSnapDAO().createSnap(snap);
            Thread.sleep(3); // readSubject groups snaps by creation millisecond
        }
        // Read once here; tests that edit or delete later compare against these Snap objects and
        // their files.
        mSnaps = snaps();
    }

    @After
    public void tearDown() {
        mDao.close();
    }

    @Test
    public void viewOpensOnTappedSnapAndSelectsPagesOnSwipe() {
        // Row 1 is the green snap, so the pager must open on index 1 rather than 0.
        SnapPagerActivity pager = openPager(1);
        ViewPager viewPager = viewPager(pager);
        assertEquals(1, viewPager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            // each page shows its own snap at once, as a thumbnail
            assertColor(COLORS[i], bitmap(thumbnail(page(pager, i))));
        }
        // A source width of 80 proves the image view decoded the raw picture, not a thumbnail.
        loadFullPicture(pager, 1);
        assertEquals(80, image(page(pager, 1)).getSWidth());
        assertEquals(View.INVISIBLE, thumbnail(page(pager, 1)).getVisibility());

        // With smooth scrolling off, the page changes at once, so only the looper needs draining
        // for the page callbacks.
        viewPager.setCurrentItem(2, false);
        idle();
        // the page left is unselected: thumbnail back, full picture hidden and released
        assertEquals(View.VISIBLE, thumbnail(page(pager, 1)).getVisibility());
        assertEquals(View.INVISIBLE, image(page(pager, 1)).getVisibility());
        assertFalse(image(page(pager, 1)).isImageLoaded());
        loadFullPicture(pager, 2);
        assertEquals(View.INVISIBLE, thumbnail(page(pager, 2)).getVisibility());

        viewPager.setCurrentItem(1, false);
        idle();
        // back on page 1: selected again, so its full picture loads again
        loadFullPicture(pager, 1);
        assertEquals(View.VISIBLE, image(page(pager, 1)).getVisibility());
        assertEquals(View.INVISIBLE, thumbnail(page(pager, 1)).getVisibility());
        assertEquals(View.VISIBLE, thumbnail(page(pager, 2)).getVisibility());

        viewPager.setCurrentItem(0, false);
        idle();
        assertColor(COLORS[0], bitmap(thumbnail(page(pager, 0))));
    }

    @Test
    public void rotateTurnsEveryPage() {
        SnapPagerActivity pager = openPager(1);
        // One rotate click applies to all three snaps, not just the shown one.
        pager.findViewById(R.id.rotate).performClick();
        idle();
        for (int i = 0; i < 3; i++) {
            Bitmap thumbnail = bitmap(thumbnail(page(pager, i)));
            // A quarter turn swaps the 40×30 thumbnail to 30 wide by 40 high on each page.
            assertEquals(30, thumbnail.getWidth());
            assertEquals(40, thumbnail.getHeight());
        }
        // the full picture takes the rotation on the page shown, and on the next once it is shown
        assertEquals(90, image(page(pager, 1)).getOrientation());
        viewPager(pager).setCurrentItem(0, false);
        idle();
        assertEquals(90, image(page(pager, 0)).getOrientation());
        // A second click adds another quarter turn to the current orientation, so 90 becomes 180.
        pager.findViewById(R.id.rotate).performClick();
        idle();
        assertEquals(180, image(page(pager, 0)).getOrientation());
    }

    @Test
    public void onlyTheShownPageLoadsItsFullPictureHoweverFastPagesChange() {
        SnapPagerActivity pager = openPager(1);
        // the adjacent pages, made ready off screen, keep to their thumbnails
        assertTrue(image(page(pager, 1)).hasImage());
        assertFalse(image(page(pager, 0)).hasImage());
        assertFalse(image(page(pager, 2)).hasImage());

        // page 2 shown, left before its picture loads, then shown again
        ViewPager viewPager = viewPager(pager);
        // There is no idle between these three moves, so whatever the intermediate selections
        // queued is still pending when the looper drains.
        viewPager.setCurrentItem(2, false);
        viewPager.setCurrentItem(1, false);
        viewPager.setCurrentItem(2, false);
        idle();
        assertTrue(image(page(pager, 2)).hasImage());
        // Page 1, left during the burst, holds no full picture; only the final selection does.
        assertFalse(image(page(pager, 1)).hasImage());
        // Leaving page 2 and returning, with the looper drained each time, must load its picture
        // again.
        viewPager.setCurrentItem(1, false);
        idle();
        viewPager.setCurrentItem(2, false);
        idle();
        assertTrue(image(page(pager, 2)).hasImage());
    }

    @Test
    public void editAgainGoesThroughCropAndEffectsAndStoresTheResult() {
        Snap before = mSnaps.get(1);
        SnapPagerActivity pager = openPager(1);
        pager.findViewById(R.id.edit).performClick();
        // The pager's start request is only recorded, so the crop activity is built from the
        // captured intent.
        Intent cropIntent = shadowOf(pager).getNextStartedActivity();
        assertEquals(SnapCropActivity.class.getName(), cropIntent.getComponent().getClassName());

        SnapCropActivity crop = Robolectric.buildActivity(SnapCropActivity.class, cropIntent).setup().get();
        idle();
        ViewGroup cropRoot = (ViewGroup) crop.findViewById(R.id.activity_snap_root);
        SnapCropView cropView = (SnapCropView) cropRoot.getChildAt(0);
        // The crop view is drawn once before its corners are read, and the corners are compared
        // with a 0.05 tolerance rather than exactly.
        draw(cropView);
        PointF[] corners = cropView.getCorners();
        for (int i = 0; i < 4; i++) {
            assertEquals(CORNERS[i].x, corners[i].x, 0.05f);
            assertEquals(CORNERS[i].y, corners[i].y, 0.05f);
        }
        crop.findViewById(R.id.submit).performClick();
        idle();
        Intent effectsIntent = shadowOf(crop).getNextStartedActivity();
        assertEquals(SnapEffectsActivity.class.getName(), effectsIntent.getComponent().getClassName());

        SnapEffectsActivity effects = Robolectric.buildActivity(SnapEffectsActivity.class, effectsIntent).setup().get();
        idle();
        draw(((ViewGroup) effects.findViewById(R.id.activity_snap_root)).getChildAt(0));
        // Gray is the chosen effect, so the stored mode and every derived picture should come out
        // gray.
        effects.findViewById(R.id.effects_gray).performClick();
        idle();
        effects.findViewById(R.id.submit).performClick();
        idle();
        assertTrue(effects.isFinishing());
        // Robolectric does not pass results between separately built activities, so each result
        // intent is handed back by hand: effects to crop, then crop to pager.
        shadowOf(crop).receiveResult(effectsIntent, Activity.RESULT_OK, shadowOf(effects).getResultIntent());
        idle();
        assertTrue(crop.isFinishing());
        shadowOf(pager).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        idle();

        Snap after = mDao.getSnapDAO().readSnap(before.getId(), SNAP_FIELDS);
        assertEquals(EffectsMode.GRAY, after.getEffectsMode());
        assertNotNull(after.getProcessedFile());
        assertGray(decode(after.getProcessedFile()));
        // The edit writes new thumbnail files and deletes the old ones, as the following asserts
        // check.
        assertNotEquals(before.getSmallThumbnailFile(), after.getSmallThumbnailFile());
        assertNotEquals(before.getCroppedThumbnailFile(), after.getCroppedThumbnailFile());
        assertFalse(before.getSmallThumbnailFile().exists());
        assertFalse(before.getCroppedThumbnailFile().exists());
        assertGray(decode(after.getSmallThumbnailFile()));
        assertGray(decode(after.getCroppedThumbnailFile()));
        // the pager shows the new picture
        assertGray(bitmap(thumbnail(page(pager, 1))));
        loadFullPicture(pager, 1);
        assertTrue(image(page(pager, 1)).isImageLoaded());
        // and so does SubjectActivity once back
        mSubjectController.pause().resume();
        idle();
        assertGray(bitmap(row(1).getSnapItemImageView()));
    }

    @Test
    public void deleteRemovesSnapAndClosesWhenNoneLeft() {
        Snap second = mSnaps.get(1);
        SnapPagerActivity pager = openPager(1);
        // Deleting the middle snap leaves red and blue at pages 0 and 1.
        deleteShownSnap(pager);
        assertNull(mDao.getSnapDAO().readSnap(second.getId(), Snap.Field.RAW_FILE));
        assertFalse(second.getRawFile().exists());
        assertFalse(second.getSmallThumbnailFile().exists());
        assertFalse(second.getCroppedThumbnailFile().exists());
        ViewPager viewPager = viewPager(pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertColor(COLORS[0], bitmap(thumbnail(page(pager, 0))));
        assertColor(COLORS[2], bitmap(thumbnail(page(pager, 1))));
        assertFalse(pager.isFinishing());

        // Each further delete removes the shown page, and the pager finishes only after the last
        // one.
        deleteShownSnap(pager);
        assertFalse(pager.isFinishing());
        deleteShownSnap(pager);
        assertTrue(pager.isFinishing());
        assertEquals(0, snaps().size());
    }

    // ---- rules the jobs rest on

    @Test
    public void snapDaoReadsAndUpdatesOnlyTheFlaggedFields() throws Exception {
        // The SUBJECT and TITLE flags add the owning subject's id and title to the read.
        Snap stored = mDao.getSnapDAO().readSnap(mSnaps.get(0).getId(),
                SNAP_FIELDS | Snap.Field.SUBJECT | Subject.Field.TITLE);
        assertEquals(mSubjectId, stored.getSubject().getId());
        assertEquals("Maths", stored.getSubject().getTitle());
        assertEquals(mSnaps.get(0).getRawFile(), stored.getRawFile());
        assertEquals(mSnaps.get(0).getSmallThumbnailFile(), stored.getSmallThumbnailFile());
        assertEquals(mSnaps.get(0).getCroppedThumbnailFile(), stored.getCroppedThumbnailFile());
        assertNull(stored.getProcessedFile());
        for (int i = 0; i < 4; i++) {
            assertEquals(CORNERS[i], stored.getCorners()[i]);
        }

        stored.setProcessedFile(jpeg(Color.GRAY, 8, 8));
        // The corners are stored in reverse so that their order is checked, not just the set.
        stored.setCorners(new PointF[]{CORNERS[3], CORNERS[2], CORNERS[1], CORNERS[0]});
        stored.setEffectsMode(EffectsMode.BW);
        stored.setRotationBeforeCrop(90);
        stored.setRotationAfterCrop(270);
        // EFFECTS_MODE is left out of these flags, so the BW set above must not be written. The
        // later read expects MAGIC, the mode the setUp snaps were read back with, since setUp set
        // none.
        mDao.getSnapDAO().updateSnap(stored, Snap.Field.PROCESSED_FILE | Snap.Field.CORNERS
                | Snap.Field.ROTATION_BEFORE_CROP | Snap.Field.ROTATION_AFTER_CROP);
        Snap updated = mDao.getSnapDAO().readSnap(stored.getId(), SNAP_FIELDS);
        assertEquals(stored.getProcessedFile(), updated.getProcessedFile());
        assertEquals(CORNERS[3], updated.getCorners()[0]);
        assertEquals(CORNERS[0], updated.getCorners()[3]);
        assertEquals(90, updated.getRotationBeforeCrop());
        assertEquals(270, updated.getRotationAfterCrop());
        assertEquals(EffectsMode.MAGIC, updated.getEffectsMode()); // not flagged: unchanged
        // the other snaps are untouched
        assertNull(mDao.getSnapDAO().readSnap(mSnaps.get(1).getId(), SNAP_FIELDS).getProcessedFile());
    }

    // ---- helpers

    private SnapPagerActivity openPager(int row) {
        // SubjectActivity takes the subject id under SUBJECT_ID_INTENT, and setup() runs it
        // through create, start and resume.
        Intent intent = new Intent(mApp, SubjectActivity.class).putExtra("SUBJECT_ID_INTENT", mSubjectId);
        mSubjectController = Robolectric.buildActivity(SubjectActivity.class, intent).setup();
        idle();
        // Tapping a row only records the started intent; the pager is then built from it.
        row(row).getLayout().performClick();
        Intent next = shadowOf(mSubjectController.get()).getNextStartedActivity();
        assertEquals(SnapPagerActivity.class.getName(), next.getComponent().getClassName());
        SnapPagerActivity pager = Robolectric.buildActivity(SnapPagerActivity.class, next).setup().get();
        idle();
        return pager;
    }

    private SnapViewHolder row(int position) {
        RecyclerView recyclerView = (RecyclerView) mSubjectController.get().findViewById(R.id.snaps_recycler_view);
        // Lays out the whole window at 480×800 so the RecyclerView binds its rows; a row outside
        // the laid-out area would come back null.
        layout(recyclerView.getRootView());
        return (SnapViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void deleteShownSnap(SnapPagerActivity pager) {
        pager.findViewById(R.id.delete).performClick();
        idle();
        // The delete button asks first, and pressing the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ViewPager viewPager(SnapPagerActivity pager) {
        return (ViewPager) pager.findViewById(R.id.snap_view_pager);
    }

    /** The live page showing the snap at this position of the pager. */
    private static SnapPagerFragment page(SnapPagerActivity pager, int position) {
        ViewPager viewPager = viewPager(pager);
        // Pages are told apart by position on screen. A page's left edge, less the pager's scroll,
        // equals its distance from the current item times the pager width. With width 480 and page
        // 1 current, page 2 sits at +480 and page 0 at -480. Fragments whose view is not in this
        // pager are skipped.
        layout(viewPager.getRootView());
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && view.getParent() == viewPager
                    && view.getLeft() - viewPager.getScrollX()
                    == (position - viewPager.getCurrentItem()) * viewPager.getWidth()) {
                return (SnapPagerFragment) fragment;
            }
        }
        throw new AssertionError("no page at " + position);
    }

    private void loadFullPicture(SnapPagerActivity pager, int position) {
        idle();
        SubsamplingScaleImageView image = image(page(pager, position));
        // Each round draws the image view and drains the looper, for at most three rounds, after
        // which the assertion fails.
        for (int i = 0; i < 3 && !image.isImageLoaded(); i++) {
            draw(image);
            idle();
        }
        assertTrue(image.isImageLoaded());
    }

    private static ImageView thumbnail(SnapPagerFragment page) {
        return (ImageView) page.getView().findViewById(R.id.thumbnail);
    }

    private static SubsamplingScaleImageView image(SnapPagerFragment page) {
        return (SubsamplingScaleImageView) page.getView().findViewById(R.id.fragment_snap_image);
    }

    private List<Snap> snaps() {
        return mDao.getSubjectDAO().readSubject(mSubjectId, Subject.Field.SNAP_LIST | SNAP_FIELDS).getSnapList();
    }

    private File jpeg(int color, int width, int height) throws Exception {
        // The picture is a solid colour saved at JPEG quality 95; the lossy encoding is why the
        // colour checks allow a margin.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(mApp.getFilesDir(), "test" + (mFileCount++) + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private static Bitmap bitmap(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private static void assertColor(int expected, Bitmap bitmap) {
        // Reads the centre pixel and allows 24 per channel for JPEG loss, so red 255,0,0 still
        // passes as 240,10,5.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 24);
        assertEquals(Color.green(expected), Color.green(pixel), 24);
        assertEquals(Color.blue(expected), Color.blue(pixel), 24);
    }

    private static void assertGray(Bitmap bitmap) {
        // Gray means the three channels of the centre pixel agree within 8; brightness itself is
        // not checked.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(pixel), Color.green(pixel), 8);
        assertEquals(Color.green(pixel), Color.blue(pixel), 8);
    }

    private static void layout(View root) {
        // Exact 480×800 measure and layout, so widths and page offsets are known values.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void draw(View view) {
        // Draws into a throwaway bitmap of the view's size; the view must already be laid out,
        // since a zero size makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, including AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
