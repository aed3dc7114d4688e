/*
 * Shows one subject's snaps as a list and lets the user open a snap, edit, delete, archive or
 * schedule the subject, import a picture, and export the subject to a PDF. The subject id comes in
 * once through the intent in onCreate. Each onResume calls refreshData, which reloads mSubject,
 * fills in missing cropped thumbnails, and gives the subject to the adapter. Archive and schedule
 * changes only alter mSubject in memory; onPause writes back the archived date alone. The click
 * handlers read mSubject, so they rely on refreshData having run in onResume before any tap.
 */
package com.alritix.snapnotes.ui.activity.subject;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.activity.snap.SnapPagerActivity;
import com.alritix.snapnotes.ui.adapter.GoTo;
import com.alritix.snapnotes.ui.adapter.SnapRecyclerAdapter;
import com.alritix.snapnotes.utils.PdfUtils;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

public class SubjectActivity extends MyActivity {

    /**
     * Extra key for the subject id, read in onCreate and also passed on to EditSubjectActivity so
     * the edit screen gets the same subject.
     */
    public static final String SUBJECT_ID_INTENT = "SUBJECT_ID_INTENT";

    /**
     * refreshData is not involved here: generatePdf both writes into this folder under the public
     * Downloads directory and builds the viewer URI from it, so the two must stay the same path.
     */
    private static final File PDF_DIRECTORY = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "SnapNotes");

    private SnapRecyclerAdapter mSnapRecyclerAdapter;


    /**
     * Set once in onCreate and used for every DAO read and delete; it is 0 when the intent carries
     * no id.
     */
    private long subjectId;
    /**
     * Null until the first refreshData, then replaced on each resume and after each picture edit.
     */
    private Subject mSubject;
    private ImageView mSubjectStateImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping a snap row opens the pager at that snap's id.
        mSnapRecyclerAdapter = new SnapRecyclerAdapter(new GoTo() {
            @Override
            public void go(long id) {
                Intent intent = new Intent(SubjectActivity.this, SnapPagerActivity.class);
                intent.putExtra(SnapPagerActivity.SNAP_ID_INTENT, id);
                startActivity(intent);
            }
        });

        subjectId = getIntent().getLongExtra(SUBJECT_ID_INTENT, 0);

        ImageView editSubjectImage = (ImageView) findViewById(R.id.edit);
        editSubjectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubjectActivity.this, EditSubjectActivity.class);
                intent.putExtra(SUBJECT_ID_INTENT, subjectId);
                startActivity(intent);
            }
        });

        ImageView toPDFImage = (ImageView) findViewById(R.id.to_pdf);
        toPDFImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF is written to shared external storage, so write permission is asked
                // first; the first runnable runs when it is granted and the second shows the
                // refusal toast.
                SubjectActivity.this.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new Runnable() {
                    @Override
                    public void run() {
                        SubjectActivity.this.generatePdf();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SubjectActivity.this, "Write to external storage permission is required !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        ImageView fromGalleryImageView = (ImageView) findViewById(R.id.from_gallery);
        fromGalleryImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchImportPictureIntent(mSubject);
            }
        });

        ImageView deleteImage = (ImageView) findViewById(R.id.delete);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SubjectActivity.this)
                        .setTitle("Delete Subject")
                        .setMessage("Are you sure you want to delete " + mSubject.getTitle() + " ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by stored id rather than through mSubject, then closes
                                // the screen because the subject no longer exists.
                                getDAO().getSubjectDAO().deleteSubject(subjectId);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        //init recyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.snaps_recycler_view);
        // Tells the RecyclerView that item changes never change its own size, so it can skip a
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        recyclerView.setAdapter(mSnapRecyclerAdapter);
    }

    /**
     * The ORed Subject and Snap field flags choose which parts are loaded, including the snap list
     * and its file fields; any field left out here would not be filled on mSubject or its snaps.
     */
    private void refreshData() {
        mSubject = getDAO().getSubjectDAO().readSubject(subjectId, Subject.Field.DATE_ARCHIVED
                | Subject.Field.SESSION_LIST | Subject.Field.SNAP_LIST | Subject.Field.TITLE
                | Snap.Field.RAW_FILE | Snap.Field.PROCESSED_FILE | Snap.Field.CROPPED_THUMBNAIL_FILE
                | Snap.Field.SMALL_THUMBNAIL_FILE);

        // Each snap still lacking a cropped thumbnail gets one built and only that field saved, so
        // later resumes find it set and skip the work.
        for (Snap snap : mSubject.getSnapList()) {
            if (snap.getCroppedThumbnailFile() == null) {
                snap.generateCroppedThumbnail(this);
                getDAO().getSnapDAO().updateSnap(snap, Snap.Field.CROPPED_THUMBNAIL_FILE);
            }
        }

        setTitle(mSubject.getTitle());
        // The runnable is what the adapter calls to start taking a new picture for this subject.
        mSnapRecyclerAdapter.setSubject(mSubject, new Runnable() {
            @Override
            public void run() {
                dispatchTakePictureIntent(mSubject);
            }
        });

        // Runs last so the state icon and its click handler match the freshly loaded archived
        // date.
        setSubjectState();
    }

    @Override
    public void onEditPictureSuccess() {
        super.onEditPictureSuccess();
        // Reloads after a picture edit so the list and thumbnails show the changed snap.
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the archived date is saved, which is how archive and schedule toggles made on this
        // screen are kept.
        getDAO().getSubjectDAO().updateSubject(mSubject, Subject.Field.DATE_ARCHIVED);
    }

    /**
     * A non-null archived date means archived: the icon shows archived and a tap offers to
     * schedule; otherwise the icon shows scheduled and a tap offers to archive. Each confirmed
     * change calls this method again so the icon and listener swap to the other state.
     */
    private void setSubjectState() {
        if (mSubject.getDateArchived() != null) {
            mSubjectStateImageView.setImageResource(R.drawable.archive_bg_30dp);
            mSubjectStateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SubjectActivity.this)
                            .setTitle(mSubject.getTitle())
                            .setMessage("Do you want to schedule " + mSubject.getTitle() + " ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Scheduling is refused while other subjects coincide with
                                    // this one; the coinciding-sessions dialog is shown and the
                                    // archived date stays set.
                                    if (getDAO().getSubjectDAO().coincidingSubjects(mSubject).size() > 0) {
                                        showCoincidingSessionsDialog(mSubject);
                                    } else {
                                        mSubject.setDateArchived(null);
                                        setSubjectState();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        } else {
            mSubjectStateImageView.setImageResource(R.drawable.schedule_bg_30dp);
            mSubjectStateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(SubjectActivity.this)
                            .setTitle(mSubject.getTitle())
                            .setMessage("Do you want to archive " + mSubject.getTitle() + " ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Archiving stamps the current time; it reaches storage only
                                    // on the next onPause.
                                    mSubject.setDateArchived(new GregorianCalendar());
                                    setSubjectState();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
        }
    }

    /**
     * With no snaps an alert explains that a PDF needs at least one; otherwise the file is built
     * in a background task behind a progress dialog.
     */
    private void generatePdf() {
        if (mSubject.getSnapList().size() > 0) {
            new ProgressDialogAsyncTask<Void, Void, String>("Generating PDF file..") {
                @Override
                protected String doInBackground(Void... params) {

                    try {
                        return PdfUtils.generateSubjectPdf(SubjectActivity.this, mSubject, new PdfUtils.ProgressListener() {
                            @Override
                            public void progressChanged(float value) {
                                // The listener gives a fraction from 0 to 1; for 0.427 the cast of
                                // 42.7 truncates to 42, so the text reads "42%".
                                setMessage("Generating PDF file.. " + (int) (value * 100) + "%");
                            }
                        }, PDF_DIRECTORY);
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Reached only after a document or I/O exception, and the null tells
                    // onPostExecute that no file exists.
                    return null;
                }

                @Override
                protected void onPostExecute(String fileName) {
                    // A document or I/O error above leaves no file to open.
                    if (fileName == null) {
                        Toast.makeText(SubjectActivity.this, "Your PDF could not be generated !", Toast.LENGTH_LONG).show();
                        super.onPostExecute(fileName);
                        return;
                    }

                    Intent target = new Intent(Intent.ACTION_VIEW);
                    // The name comes back without an extension, so ".pdf" is added; a returned
                    // name "Notes" opens SnapNotes/Notes.pdf in Downloads.
                    target.setDataAndType(Uri.fromFile(new File(PDF_DIRECTORY, fileName + ".pdf")), "application/pdf");
                    // The viewer is kept out of the back stack once the user leaves it.
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    // A chooser lets the user pick a viewer; if nothing can handle it, the catch
                    // below explains that the file was still saved.
                    Intent intent = Intent.createChooser(target, "Open File");
                    try {
                        Toast.makeText(SubjectActivity.this, "Success, Your PDF was generated onto the Download directory.", Toast.LENGTH_SHORT).show();
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(SubjectActivity.this, "Your PDF was generated onto the Download directory but no default pdf reader found.", Toast.LENGTH_LONG).show();
                    }

                    // Both the failure path and this one end with the base onPostExecute, so its
                    // handling runs whether or not a viewer opened.
                    super.onPostExecute(fileName);
                }
            }.execute();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("You need to have at least 1 snap in your subject to be able to generate a PDF file !")
                    .setNeutralButton("Ok", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_subject;
    }

    @Override
    protected void initializeViews() {
        // setSubjectState uses this view, so it must be looked up here before refreshData runs.
        mSubjectStateImageView = (ImageView) findViewById(R.id.subject_state_schedule_or_archive);
    }
}
