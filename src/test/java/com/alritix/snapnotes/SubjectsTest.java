/*
 * Exercises the subject screens under Robolectric, starting from HomeActivity's check notes
 * button. The flows cover creating and editing subjects and their weekly sessions, collisions with
 * other subjects, the three browsing tabs, archiving, deleting and PDF export, followed by direct
 * checks on the DAO rules these flows use. Each screen is reached by clicking a control, taking
 * the intent it started and building the next activity from it with next(). AsyncTasks run inline
 * with their results queued, so the helpers drain the main looper after every click. Subjects are
 * stored straight through the DAO with subject(), and stored() reads them back with ALL.
 */
package com.alritix.snapnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alritix.snapnotes.dao.sqlite.DAOSqlite;
import com.alritix.snapnotes.model.EffectsMode;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.HomeActivity;
import com.alritix.snapnotes.ui.activity.subject.EditSubjectActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectActivity;
import com.alritix.snapnotes.ui.activity.subject.SubjectNavigationActivity;
import com.alritix.snapnotes.ui.dialog.CoincidingSessionsDialog;
import com.alritix.snapnotes.ui.holder.AddSessionViewHolder;
import com.itextpdf.text.pdf.PdfReader;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

/** Subjects created, edited, browsed, archived, deleted and exported, from "check notes". */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {
    /**
     * Flags for title, sessions and archive date, the fields stored() reads back.
     */
    private static final int ALL = Subject.Field.TITLE | Subject.Field.SESSION_LIST | Subject.Field.DATE_ARCHIVED;
    private Context mContext;
    private DAOSqlite mDao;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // AsyncTasks run at once, results on idle()
        mContext = RuntimeEnvironment.getApplication();
        // A fresh DAO per test; tearDown closes it.
        mDao = new DAOSqlite(mContext);
    }

    @After
    public void tearDown() {
        mDao.close();
    }

    // ---- jobs ----

    @Test
    public void createsASubjectWithItsSessionsAndRefusesAnEmptyTitle() {
        // With one session and no title, the submit is refused with a toast, the editor stays open
        // and nothing is stored.
        EditSubjectActivity edit = next(navigation().get(), EditSubjectActivity.class, R.id.add_subject).get();
        click(edit, R.id.add_session);
        click(edit, R.id.submit);
        assertEquals("The subject needs a title !", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertFalse(mDao.getSubjectDAO().areThereSubjects());

        ((EditText) edit.findViewById(R.id.title_edittext)).setText("Maths");
        // A second row is added. Row 0 keeps the values a new session row starts with, read back
        // as Monday 08:30 to 10:30, and row 1 becomes Wednesday 09:00 to 11:15.
        click(edit, R.id.add_session);
        setSession(edit, 1, 2, 9, 0, 11, 15);
        click(edit, R.id.submit);
        assertTrue(edit.isFinishing());
        List<Subject> all = mDao.getSubjectDAO().readAllSubjects(ALL);
        assertEquals(1, all.size());
        assertEquals("Maths", all.get(0).getTitle());
        assertSessions(all.get(0), "Monday, 08:30 to 10:30", "Wednesday, 09:00 to 11:15");
    }

    @Test
    public void editsTitleAndSessionsAndRefusesASessionEndingBeforeItStarts() {
        // Phys has Monday, Tuesday and Friday sessions and is the only subject, so it is row 0 of
        // the all-subjects tab (tab 2).
        Subject phys = subject("Phys", null, session(0, 8, 0, 9, 0), session(1, 10, 0, 11, 0), session(4, 14, 0, 15, 0));
        long monId = stored(phys).getSessionList().get(0).getId();
        EditSubjectActivity edit = next(openRow(navigation(), 2, 0).get(), EditSubjectActivity.class, R.id.edit).get();
        assertEquals("Phys", ((EditText) edit.findViewById(R.id.title_edittext)).getText().toString());

        ((EditText) edit.findViewById(R.id.title_edittext)).setText("Physics");
        // Removing Tuesday means the added row lands at position 2, which is then set to Saturday
        // (day 5).
        row(edit, 1).getDeleteButton().performClick();
        click(edit, R.id.add_session);
        setSession(edit, 2, 5, 14, 0, 15, 0);
        // Row 0 now ends at 07:00 after starting at 08:00, so the whole submit is refused and the
        // stored title and three sessions stay as they were.
        setSession(edit, 0, 0, 8, 0, 7, 0);
        click(edit, R.id.submit);
        assertEquals("A session can't end before it starts !", ShadowToast.getTextOfLatestToast());
        assertEquals("Phys", stored(phys).getTitle());
        assertEquals(3, stored(phys).getSessionList().size());

        // With the end fixed to 09:30, the same edits go through.
        setSession(edit, 0, 0, 8, 0, 9, 30);
        click(edit, R.id.submit);
        assertTrue(edit.isFinishing());
        Subject saved = stored(phys);
        assertEquals("Physics", saved.getTitle());
        assertSessions(saved, "Monday, 08:00 to 09:30", "Friday, 14:00 to 15:00", "Saturday, 14:00 to 15:00");
        // The Monday session keeps its id, so an edited session is updated in place rather than
        // replaced.
        assertEquals(monId, saved.getSessionList().get(0).getId());
    }

    @Test
    public void refusesSessionsCollidingWithAnotherSubjectAndOpensItInTheEditor() {
        Subject chem = subject("Chem", null, session(0, 9, 0, 10, 0));
        ActivityController<EditSubjectActivity> bio = next(navigation().get(), EditSubjectActivity.class, R.id.add_subject);
        ((EditText) bio.get().findViewById(R.id.title_edittext)).setText("Bio");
        // Bio gets one default row, Monday 08:30 to 10:30, which overlaps Chem's Monday 09:00 to
        // 10:00.
        click(bio.get(), R.id.add_session);
        click(bio.get(), R.id.submit);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CoincidingSessionsDialog && dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.sessions_recycler_view);
        layout(list);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        assertEquals("Chem", text(item, R.id.subject_title));
        assertEquals("Monday, 09:00 to 10:00", text(item, R.id.coinciding_sessions));
        assertFalse(bio.get().isFinishing());
        // Nothing is stored for Bio while the collision stands, so Chem is the only subject.
        assertEquals(1, mDao.getSubjectDAO().readAllSubjects(0).size());

        // The entry's edit button starts Chem's editor from Bio's screen, and Chem is then moved
        // to Tuesday to clear the overlap.
        item.findViewById(R.id.edit_subject).performClick();
        EditSubjectActivity chemEdit = next(bio.get(), EditSubjectActivity.class).get();
        assertEquals("Chem", ((EditText) chemEdit.findViewById(R.id.title_edittext)).getText().toString());
        setSession(chemEdit, 0, 1, 9, 0, 10, 0);
        click(chemEdit, R.id.submit);
        // Back in Bio's editor the dialog sees no collision any more and closes.
        bio.pause().resume();
        idle();
        assertFalse(dialog.isShowing());
        click(bio.get(), R.id.submit);
        assertTrue(bio.get().isFinishing());
        assertEquals(Arrays.asList("Tuesday, 09:00 to 10:00"), sessionTexts(stored(chem)));
    }

    @Test
    public void browsesScheduleArchiveAndAllSubjectsAndOpensARow() {
        ActivityController<SubjectNavigationActivity> nav = navigation();
        for (int tab = 0; tab < 3; tab++) {
            // Tab 0 is the schedule, tab 1 the archive and tab 2 all subjects; with nothing
            // stored, each shows its empty message and hides its list.
            View page = tab(nav.get(), tab);
            assertEquals(View.VISIBLE, page.findViewById(R.id.empty_message).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.subjects_recycler_view).getVisibility());
        }
        assertEquals("Empty..\nAdd subjects to be able to take snaps.", text(tab(nav.get(), 2), R.id.empty_message));

        // History is archived yet has a Monday session, and the schedule must leave it out. That
        // leaves three schedule rows: Maths twice and Art.
        subject("Maths", null, session(2, 10, 0, 11, 0), session(0, 8, 0, 9, 0));
        Subject art = subject("Art", null, session(0, 10, 0, 11, 0));
        subject("Geo", new GregorianCalendar(2024, 2, 1));
        subject("History", new GregorianCalendar(2023, 5, 1), session(0, 8, 0, 9, 0));
        subject("Latin", new GregorianCalendar(2024, 0, 1));
        subject("algebra", null);
        // The tabs load their lists on resume, so a pause and resume picks up the subjects just
        // stored.
        nav.pause().resume();
        idle();

        RecyclerView schedule = rows(tab(nav.get(), 0));
        assertEquals(3, schedule.getAdapter().getItemCount());
        // Schedule rows run by weekday, then start time, with the weekday header only on a day's
        // first row. Maths Monday 08:00 gets the header, Art Monday 10:00 has none, and Maths
        // Wednesday gets its own.
        assertRow(schedule, 0, R.id.week_day, "Monday", R.id.subject_name, "Maths");
        assertRow(schedule, 1, R.id.week_day, null, R.id.subject_name, "Art");
        assertRow(schedule, 2, R.id.week_day, "Wednesday", R.id.subject_name, "Maths");
        RecyclerView archive = rows(tab(nav.get(), 1));
        assertEquals(3, archive.getAdapter().getItemCount());
        // Archive rows run by archive date, with a year header on each new year. GregorianCalendar
        // months count from 0, so Geo is March 2024 and comes after Latin's January.
        assertRow(archive, 0, R.id.archived_year, "2023", R.id.subject_name, "History");
        assertRow(archive, 1, R.id.archived_year, "2024", R.id.subject_name, "Latin");
        assertRow(archive, 2, R.id.archived_year, null, R.id.subject_name, "Geo");
        RecyclerView all = rows(tab(nav.get(), 2));
        // All subjects sort by title ignoring case, with one letter header per group. algebra and
        // Art share A, and Maths is the sixth of six, at index 5, after Geo, History and Latin.
        assertRow(all, 0, R.id.alphabet_order, "A", R.id.subject_name, "algebra");
        assertRow(all, 1, R.id.alphabet_order, null, R.id.subject_name, "Art");
        assertRow(all, 5, R.id.alphabet_order, "M", R.id.subject_name, "Maths");

        // Row 1 of the schedule is Art, so the opened screen must carry Art's id and title.
        schedule.getChildAt(1).performClick();
        SubjectActivity opened = next(nav.get(), SubjectActivity.class).get();
        assertEquals(art.getId(), opened.getIntent().getLongExtra("SUBJECT_ID_INTENT", 0));
        assertEquals("Art", opened.getTitle());

        // Recreated, as on a rotation: the restored tabs take the lists loaded on each resume.
        nav.recreate();
        idle();
        // Zoology adds a Tuesday row to the schedule, making 4, and a seventh subject to the full
        // list.
        subject("Zoology", null, session(1, 8, 0, 9, 0));
        nav.pause().resume();
        idle();
        assertEquals(4, rows(tab(nav.get(), 0)).getAdapter().getItemCount());
        assertEquals(7, rows(tab(nav.get(), 2)).getAdapter().getItemCount());
    }

    @Test
    public void archivesAndSchedulesAgainOnlyWithoutCollision() {
        Subject bio = subject("Bio", null, session(0, 9, 30, 10, 30));
        ActivityController<SubjectNavigationActivity> nav = navigation();
        ActivityController<SubjectActivity> screen = openRow(nav, 2, 0);
        confirm(screen.get(), R.id.subject_state_schedule_or_archive);
        // The archive state is checked only after pause, the point at which it is found stored.
        screen.pause();
        assertTrue(stored(bio).isArchived());
        nav.pause().resume();
        idle();
        assertEquals("Bio", text(rows(tab(nav.get(), 1)).getChildAt(0), R.id.subject_name));

        // Chem's Monday 09:00 to 10:00 overlaps Bio's 09:30 to 10:30, so scheduling Bio again must
        // stop at the collision dialog.
        Subject chem = subject("Chem", null, session(0, 9, 0, 10, 0));
        screen.resume();
        confirm(screen.get(), R.id.subject_state_schedule_or_archive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CoincidingSessionsDialog && dialog.isShowing());
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.sessions_recycler_view);
        layout(list);
        assertEquals("Chem", text(list.getChildAt(0), R.id.subject_title));
        screen.pause();
        assertTrue(stored(bio).isArchived());

        // Once Chem is gone, the dialog closes after the resume and the retry schedules Bio.
        mDao.getSubjectDAO().deleteSubject(chem.getId());
        screen.resume();
        idle();
        assertFalse(dialog.isShowing());
        confirm(screen.get(), R.id.subject_state_schedule_or_archive);
        screen.pause();
        assertFalse(stored(bio).isArchived());
    }

    @Test
    public void deletesTheSubjectWithItsSessionsSnapsAndFiles() throws Exception {
        Subject keep = subject("Art", null, session(1, 8, 0, 9, 0));
        Subject gone = subject("Bio", null, session(0, 8, 0, 9, 0), session(2, 8, 0, 9, 0));
        // Bio gets two 40×30 snaps, while Art keeps its own session and must survive the delete.
        snap(gone, 40, 30);
        snap(gone, 40, 30);
        // Row 1 of the all-subjects tab is Bio, after Art.
        SubjectActivity screen = openRow(navigation(), 2, 1).get();
        assertEquals("Bio", screen.getTitle());
        // raw files and small thumbnails, and the cropped thumbnails made when the screen opened
        assertEquals(6, mContext.getFilesDir().listFiles().length);

        confirm(screen, R.id.delete);
        assertTrue(screen.isFinishing());
        assertNull(mDao.getSubjectDAO().readSubject(gone.getId(), 0));
        // Sessions and snaps are counted with raw SQL, since the DAO read of the deleted subject
        // returns null.
        assertEquals(0, count("SELECT COUNT(*) FROM SESSION WHERE SESSION_SUBJECT = " + gone.getId()));
        assertEquals(0, count("SELECT COUNT(*) FROM SNAP"));
        // Every file in the files directory must be gone: Bio's raw pictures and both kinds of
        // thumbnail.
        assertEquals(0, mContext.getFilesDir().listFiles().length);
        assertEquals(1, stored(keep).getSessionList().size());
    }

    @Test
    public void exportsOnePdfPagePerSnapIntoDownloadsAndOffersAViewer() throws Exception {
        // The storage permission is granted on the shadow application before anything is written
        // to Downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Subject bio = subject("Bio 1", null, session(0, 8, 0, 9, 0));
        ActivityController<SubjectActivity> screen = openRow(navigation(), 2, 0);
        // With no snaps, the export stops at an alert and starts nothing.
        click(screen.get(), R.id.to_pdf);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to have at least 1 snap in your subject to be able to generate a PDF file !",
                text(alert.getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        snap(bio, 300, 200);
        snap(bio, 120, 90);
        // A pause and resume lets the screen pick up the two new snaps.
        screen.pause().resume();
        click(screen.get(), R.id.to_pdf);
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent of type application/pdf whose data path is the written file.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        assertEquals("SnapNotes", pdf.getParentFile().getName());
        assertEquals(Environment.DIRECTORY_DOWNLOADS, pdf.getParentFile().getParentFile().getName());
        // The file name starts with the title, its space replaced by an underscore.
        assertTrue(pdf.getName().startsWith("Bio_1_"));
        PdfReader reader = new PdfReader(pdf.getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        // Each page is its snap with the signature, scaled to a third of its width, in a strip under it.
        Bitmap signature = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.signature_1000dp);
        List<String> pages = Arrays.asList(page(reader, 1), page(reader, 2));
        // Page height is the snap height plus the signature scaled to a third of the snap width.
        // For 300×200 the signature is 100 wide, so the strip is
        // signatureHeight×100/signatureWidth high; for 120×90 it is 40 wide. Pages are matched
        // with contains, so their order is not checked.
        assertTrue(pages.contains("300x" + (200 + signature.getHeight() * 100 / signature.getWidth())));
        assertTrue(pages.contains("120x" + (90 + signature.getHeight() * 40 / signature.getWidth())));
        reader.close();

        // Downloads/SnapNotes taken by a file: the export fails, says so and opens nothing.
        File folder = pdf.getParentFile();
        for (File file : folder.listFiles()) file.delete();
        // The folder is emptied and replaced by a plain file of the same name, so the export
        // cannot use it.
        assertTrue(folder.delete() && folder.createNewFile());
        click(screen.get(), R.id.to_pdf);
        assertEquals("Your PDF could not be generated !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // Removes the blocking file.
        folder.delete();
    }

    // ---- rules the jobs rest on ----

    @Test
    public void coincidingSubjectsAreScheduledOthersOverlappingOnTheSameDay() {
        // Chem meets on Monday and Thursday. Old has the same Monday slot but is archived, and is
        // never expected in any result below.
        Subject chem = subject("Chem", null, session(0, 9, 0, 10, 0), session(3, 9, 0, 10, 0));
        subject("Old", new GregorianCalendar(2020, 0, 1), session(0, 9, 0, 10, 0));
        Subject geo = subject("Geo", null, session(2, 8, 0, 9, 0));
        // Sessions that only touch Chem's at 09:00 or 10:00 do not collide, while one extra minute
        // (08:30 to 09:01) does.
        assertEquals("", coinciding(session(0, 10, 0, 11, 0)));
        assertEquals("", coinciding(session(0, 8, 0, 9, 0)));
        assertEquals("", coinciding(session(1, 9, 0, 10, 0)));
        assertEquals("Chem: Monday, 09:00 to 10:00", coinciding(session(0, 9, 30, 9, 45)));
        assertEquals("Chem: Monday, 09:00 to 10:00", coinciding(session(0, 8, 0, 11, 0)));
        assertEquals("Chem: Monday, 09:00 to 10:00", coinciding(session(0, 9, 0, 10, 0)));
        assertEquals("Chem: Monday, 09:00 to 10:00", coinciding(session(0, 8, 30, 9, 1)));
        // For the 09:59 start, only Chem's Thursday session is listed, not its untouched Monday
        // one. Geo's Wednesday 08:00 to 09:00 meets 08:59 to 09:30, and Tuesday collides with
        // nothing.
        assertEquals("Chem: Thursday, 09:00 to 10:00 Geo: Wednesday, 08:00 to 09:00",
                coinciding(session(1, 9, 0, 10, 0), session(2, 8, 59, 9, 30), session(3, 9, 59, 11, 0)));
        // a stored subject never collides with itself
        Subject moved = stored(geo);
        moved.getSessionList().add(session(0, 9, 0, 10, 0));
        // Geo's own Wednesday session stays in the list, yet only Chem comes back.
        List<Subject> found = mDao.getSubjectDAO().coincidingSubjects(moved);
        assertEquals(1, found.size());
        assertEquals(chem.getId(), found.get(0).getId());
    }

    @Test
    public void sessionsMustStartBeforeTheyEndAndNotOverlapEachOther() {
        // A session that starts and ends at the same minute passes, while 09:01 to 09:00 fails.
        assertTrue(with(session(0, 9, 0, 9, 0)).sessionsStartBeforeEnd());
        assertFalse(with(session(0, 9, 0, 10, 0), session(0, 9, 1, 9, 0)).sessionsStartBeforeEnd());
        // Back-to-back sessions and the same hour on different days do not coincide. Equal
        // sessions, nested ones in either order, and sessions overlapping by one minute on the
        // same day do.
        assertFalse(with(session(0, 9, 0, 10, 0), session(0, 10, 0, 11, 0), session(1, 9, 0, 10, 0)).sessionsCoincide());
        assertTrue(with(session(0, 9, 0, 10, 0), session(0, 9, 0, 10, 0)).sessionsCoincide());
        assertTrue(with(session(0, 9, 0, 11, 0), session(0, 9, 30, 10, 0)).sessionsCoincide());
        assertTrue(with(session(0, 9, 30, 10, 0), session(0, 9, 0, 11, 0)).sessionsCoincide());
        assertTrue(with(session(2, 9, 0, 10, 0), session(0, 8, 0, 9, 0), session(2, 9, 59, 11, 0)).sessionsCoincide());
    }

    @Test
    public void updatingSessionsKeepsListedOnesAndLeavesOtherSubjectsAlone() {
        Subject art = subject("Art", null, session(0, 8, 0, 9, 0), session(1, 8, 0, 9, 0));
        Subject bio = subject("Bio", null, session(2, 8, 0, 9, 0));
        // SubjectActivity saves only the archive date, which must leave title and sessions as stored
        Subject stored = stored(bio);
        stored.setTitle("Biology");
        stored.getSessionList().clear();
        // With DATE_ARCHIVED alone, neither the changed title nor the cleared list is written.
        mDao.getSubjectDAO().updateSubject(stored, Subject.Field.DATE_ARCHIVED);
        assertEquals("Bio", stored(bio).getTitle());
        assertEquals(1, stored(bio).getSessionList().size());
        // SESSION_LIST with an empty list removes all of Bio's sessions, while Art's two stay.
        mDao.getSubjectDAO().updateSubject(stored, Subject.Field.SESSION_LIST);
        assertEquals(0, stored(bio).getSessionList().size());
        assertSessions(stored(art), "Monday, 08:00 to 09:00", "Tuesday, 08:00 to 09:00");
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Clicks a control that asks first, and answers yes. */
    private static void confirm(Activity activity, int id) {
        click(activity, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ActivityController<SubjectNavigationActivity> navigation() {
        // Home's check notes button leads to SubjectNavigationActivity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return next(home, SubjectNavigationActivity.class, R.id.check_notes);
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Takes the intent the activity last started and checks its target; if nothing was
        // started, the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    /** Clicks a control of {@code from} and follows it into the screen it starts. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls, int id) {
        click(from, id);
        return next(from, cls);
    }

    /** Taps a row of a tab and follows it into the subject's screen. */
    private static ActivityController<SubjectActivity> openRow(ActivityController<SubjectNavigationActivity> nav, int tab, int position) {
        // getChildAt matches the adapter position only while every row fits on the laid-out
        // screen.
        rows(tab(nav.get(), tab)).getChildAt(position).performClick();
        idle();
        return next(nav.get(), SubjectActivity.class);
    }

    private static View tab(SubjectNavigationActivity nav, int tab) {
        ViewPager pager = (ViewPager) nav.findViewById(R.id.viewPager);
        ((TabLayout) nav.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        idle();
        layout(pager);
        // The page's fragment is looked up by the tag "android:switcher:<pager id>:<position>", so
        // this finds it only while the pager's fragments are tagged that way.
        return nav.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    private static RecyclerView rows(View page) {
        RecyclerView rows = (RecyclerView) page.findViewById(R.id.subjects_recycler_view);
        layout(rows);
        return rows;
    }

    private static void layout(View view) {
        // 1080×1920 so lists lay out all their rows, which the getChildAt lookups in the tests
        // rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void assertRow(RecyclerView list, int position, int headerId, String header, int nameId, String name) {
        View row = list.getChildAt(position);
        TextView headerView = (TextView) row.findViewById(headerId);
        // A null header means the row must hide its header view (GONE); otherwise the header must
        // be visible with this text.
        if (header == null) {
            assertEquals(View.GONE, headerView.getVisibility());
        } else {
            assertEquals(View.VISIBLE, headerView.getVisibility());
            assertEquals(header, headerView.getText().toString());
        }
        assertEquals(name, text(row, nameId));
    }

    private static AddSessionViewHolder row(Activity edit, int position) {
        RecyclerView list = (RecyclerView) edit.findViewById(R.id.sessions_recycler_view);
        layout(list);
        return (AddSessionViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Sets a row's weekday through its spinner and its times through the pickers its buttons open. */
    private static void setSession(Activity edit, int position, int day, int fromH, int fromM, int toH, int toM) {
        AddSessionViewHolder row = row(edit, position);
        // Weekdays count from 0 for Monday, as the session strings show.
        row.getDaysOfWeekSpinner().setSelection(day);
        layout(row.itemView);
        // Layout and idle let the spinner's selection reach the row before the times are set.
        idle();
        pickTime(row.getFromButton(), fromH, fromM);
        pickTime(row.getToButton(), toH, toM);
    }

    private static void pickTime(View button, int hour, int minute) {
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Firing the positive click hands the chosen time to the picker's listener; the picker is
        // then dismissed by hand.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        picker.dismiss();
        idle();
    }

    private static Session session(int day, int fromH, int fromM, int toH, int toM) {
        // NO_ID marks a session not yet stored.
        return new Session(Session.NO_ID, day, fromH, fromM, toH, toM);
    }

    /** Stores a subject (archived when a date is given) and returns it with its id. */
    private Subject subject(String title, GregorianCalendar archived, Session... sessions) {
        Subject subject = new Subject();
        subject.setTitle(title);
        subject.getSessionList().addAll(Arrays.asList(sessions));
        subject.setDateArchived(archived);
        mDao.getSubjectDAO().createSubject(subject);
        // The new id is taken as the highest subject id, which holds only while ids grow; the
        // returned Subject carries just the id and title.
        return new Subject(count("SELECT MAX(SUBJECT_ID) FROM SUBJECT"), title);
    }

    private Subject stored(Subject subject) {
        return mDao.getSubjectDAO().readSubject(subject.getId(), ALL);
    }

    /** A snap as the camera flow leaves it: a JPEG raw file, a small thumbnail, a mode and a subject. */
    private void snap(Subject subject, int width, int height) throws Exception {
        Snap snap = new Snap(subject);
        // A raw picture of the given size and an 8×6 small thumbnail, with no cropped thumbnail.
        snap.setRawFile(jpeg(width, height));
        snap.setSmallThumbnailFile(jpeg(8, 6));
        snap.setEffectsMode(EffectsMode.ORIGINAL);
        mDao.getSnapDAO().createSnap(snap);
        Thread.sleep(5); // snaps of a subject are told apart by their creation time
    }

    private File jpeg(int width, int height) throws Exception {
        // nanoTime keeps the names distinct; the bitmap is left blank.
        File file = new File(mContext.getFilesDir(), "snap" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String page(PdfReader reader, int page) {
        // Page size as width x height in whole points, compared as text by the export test.
        return (int) reader.getPageSize(page).getWidth() + "x" + (int) reader.getPageSize(page).getHeight();
    }

    private static Subject with(Session... sessions) {
        // NO_ID gives an id that no stored subject has, so none is skipped as the subject itself.
        return new Subject(Subject.NO_ID, "x", null, null, null, Arrays.asList(sessions));
    }

    /** The subjects that a new subject with these sessions collides with, and their colliding sessions. */
    private String coinciding(Session... sessions) {
        // Builds "Title: session session" per subject, separated by one space, in the order the
        // DAO returns them; the result is empty when nothing collides.
        StringBuilder text = new StringBuilder();
        for (Subject subject : mDao.getSubjectDAO().coincidingSubjects(with(sessions))) {
            text.append(text.length() > 0 ? " " : "").append(subject.getTitle()).append(':');
            for (String session : sessionTexts(subject)) text.append(' ').append(session);
        }
        return text.toString();
    }

    private long count(String sql) {
        // A single-value query on the DAO's database; subject() also uses it for MAX(SUBJECT_ID).
        return DatabaseUtils.longForQuery(mDao.getReadableDatabase(), sql, null);
    }

    private static List<String> sessionTexts(Subject subject) {
        return subject.getSessionList().stream().map(Session::toString).collect(Collectors.toList());
    }

    private static void assertSessions(Subject subject, String... expected) {
        List<Session> sessions = new ArrayList<>(subject.getSessionList());
        // Sorts by minute of the week: day×1440 plus hour×60 plus minute. Wednesday 09:00 is
        // 2×1440+540 = 3420, after Monday 08:30 at 510. The sorted list is written back into the
        // given subject.
        sessions.sort(Comparator.comparingInt(a -> a.getWeekDay() * 1440 + a.getFromHour() * 60 + a.getFromMinute()));
        subject.setSessionList(sessions);
        assertEquals(Arrays.asList(expected), sessionTexts(subject));
    }
}
