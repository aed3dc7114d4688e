/*
 * Shows one subject's snaps in a ViewPager and lets the user rotate, re-edit or delete the shown
 * one. onCreate reads the opening snap only for its subject id. refreshData then loads that
 * subject with SUBJECT_FIELDS and hands it to the adapter. Every later change, whether a delete or
 * a saved edit, goes back through refreshData, which closes the screen once the subject has no
 * snaps. Pager positions index straight into mSubject's snap list, so the adapter and getShownSnap
 * must see the same loaded subject. Edits go to SnapCropActivity, and the result comes back to a
 * stateless parcelable listener that saves in the background and then calls onEditPictureSuccess.
 */
package com.alritix.snapnotes.ui.activity.snap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.ui.activity.MyActivity;
import com.alritix.snapnotes.ui.adapter.SnapPagerAdapter;
import com.alritix.snapnotes.ui.fragment.ViewPagerFragment;

/**
 * Pages through the snaps of one subject, opened on the snap whose id comes under
 * "SNAP_ID_INTENT". The shown snap can be rotated, edited again through the crop and effects
 * screens, or deleted.
 */
public class SnapPagerActivity extends MyActivity {

    public static final String SNAP_ID_INTENT = "SNAP_ID_INTENT";

    /**
     * Subject title for the edit screens, its snap list, and every snap field the pages and the
     * edit screens use.
     */
    private static final int SUBJECT_FIELDS = Subject.Field.TITLE | Subject.Field.SNAP_LIST
            | Snap.Field.RAW_FILE | Snap.Field.PROCESSED_FILE | Snap.Field.CROPPED_THUMBNAIL_FILE
            | Snap.Field.SMALL_THUMBNAIL_FILE | Snap.Field.CORNERS | Snap.Field.EFFECTS_MODE
            | Snap.Field.ROTATION_BEFORE_CROP | Snap.Field.ROTATION_AFTER_CROP;

    /**
     * Assigned only in initializeViews, so that must have run before onCreate calls setAdapter.
     */
    private ViewPager mViewPager;
    private SnapPagerAdapter mSnapPagerAdapter;
    /**
     * The page the pager last made primary. It is null until the first page is set, and it is
     * compared by reference to spot a change.
     */
    private ViewPagerFragment mShownFragment;
    private long mSubjectId;
    private Subject mSubject;
    /**
     * Display rotation in degrees: 0, 90, 180 or 270. It is only passed to the adapter; this class
     * never writes it through the DAO.
     */
    private int mRotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mRotation is still 0 here; later turns reach the adapter through setRotation.
        mSnapPagerAdapter = new SnapPagerAdapter(getSupportFragmentManager(), mRotation) {
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // The pager tells the page it leaves that it is no longer selected, and the page
                // it shows that it is.
                if (object != mShownFragment) {
                    // Null on the very first call, when no page had been shown yet.
                    if (mShownFragment != null) {
                        mShownFragment.onPageUnselected();
                    }
                    mShownFragment = (ViewPagerFragment) object;
                    // No page is shown while the pager is empty.
                    if (mShownFragment != null) {
                        mShownFragment.onPageSelected();
                    }
                }
            }
        };
        mViewPager.setAdapter(mSnapPagerAdapter);

        // Only the SUBJECT field is read, since this snap serves to find its subject and its place
        // in that subject's list. A missing extra falls back to id 0.
        Snap snap = getDAO().getSnapDAO().readSnap(getIntent().getLongExtra(SNAP_ID_INTENT, 0), Snap.Field.SUBJECT);
        mSubjectId = snap.getSubject().getId();
        refreshData();
        // The position comes from indexOf, so it depends on Snap equality matching this snap
        // against the list's fully loaded ones. Passing false skips the scroll animation.
        mViewPager.setCurrentItem(mSubject.getSnapList().indexOf(snap), false);

        ImageView rotateImageView = (ImageView) findViewById(R.id.rotate);
        rotateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press adds a quarter turn and wraps, so 270 becomes (270 + 90) % 360 = 0.
                mRotation = (mRotation + 90) % 360;
                mSnapPagerAdapter.setRotation(mRotation);
            }
        });

        ImageView editImageView = (ImageView) findViewById(R.id.edit);
        editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SnapPagerActivity.this, SnapCropActivity.class);
                // The shown snap goes out under SnapEditActivity's key, even though
                // SnapCropActivity is the screen started.
                intent.putExtra(SnapEditActivity.SNAP_INTENT, getShownSnap());
                // The listener keeps no state and receives the activity as a parameter when the
                // result arrives, so it holds no reference to this instance.
                startActivityForResult(intent, new OnEditSnapResultListener());
            }
        });

        ImageView deleteImageView = (ImageView) findViewById(R.id.delete);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at click time and final, so the dialog deletes the snap that was shown
                // when delete was pressed, even if the pager moves while the dialog is open.
                final Snap shownSnap = getShownSnap();
                new AlertDialog.Builder(SnapPagerActivity.this)
                        .setTitle("Delete Snap")
                        .setMessage("Are you sure you want to delete this snap ?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getDAO().getSnapDAO().deleteSnap(shownSnap.getId());
                                // Reloads the list; deleting the last snap makes refreshData
                                // finish the activity.
                                refreshData();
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

    private Snap getShownSnap() {
        // getCurrentItem is a pager position, used directly as an index into mSubject's snap list,
        // which is the list the adapter was given in refreshData.
        return mSubject.getSnapList().get(mViewPager.getCurrentItem());
    }

    /**
     * Reloads the subject's snaps into the pager, or closes it when none is left.
     */
    private void refreshData() {
        // The subject is read afresh on each call, so the pages reflect deletes and saved edits.
        mSubject = getDAO().getSubjectDAO().readSubject(mSubjectId, SUBJECT_FIELDS);
        if (mSubject.getSnapList().isEmpty()) {
            // In this case the adapter keeps its previous subject while the screen closes.
            finish();
        } else {
            mSnapPagerAdapter.setSubject(mSubject);
        }
    }

    @Override
    public void onEditPictureSuccess() {
        super.onEditPictureSuccess();
        // Called from the save task's onPostExecute after updateSnap, so the reload picks up the
        // new files and thumbnails.
        refreshData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_snap_pager;
    }

    @Override
    protected void initializeViews() {
        mViewPager = (ViewPager) findViewById(R.id.snap_view_pager);
    }

    /**
     * Stores the snap handed back by the crop screen: new thumbnails, then the fields the crop
     * and effects screens change.
     */
    private static class OnEditSnapResultListener implements OnActivityResultListener {
        /**
         * Recreates an empty listener. Since writeToParcel writes nothing, nothing is lost across
         * parceling.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator<OnEditSnapResultListener>() {
            @Override
            public OnEditSnapResultListener createFromParcel(Parcel source) {
                return new OnEditSnapResultListener();
            }

            @Override
            public OnEditSnapResultListener[] newArray(int size) {
                return new OnEditSnapResultListener[size];
            }
        };

        @Override
        public void onActivityResultSuccess(final Intent resultIntent, MyActivity activity) {
            final SnapPagerActivity snapPagerActivity = (SnapPagerActivity) activity;
            // ProgressDialogAsyncTask is an inner class of the activity, so it is built on the
            // activity that is passed in.
            snapPagerActivity.new ProgressDialogAsyncTask<Void, Void, Void>("Saving snap..") {
                @Override
                protected Void doInBackground(Void... params) {
                    Snap snap = resultIntent.getParcelableExtra(SnapEditActivity.SNAP_INTENT);
                    // Thumbnails are made before updateSnap, so the new thumbnail files are among
                    // the fields stored.
                    snap.generateSmallThumbnail(snapPagerActivity);
                    snap.generateCroppedThumbnail(snapPagerActivity);
                    // RAW_FILE is not in the written fields, so the raw picture stays as it was.
                    snapPagerActivity.getDAO().getSnapDAO().updateSnap(snap,
                            Snap.Field.PROCESSED_FILE | Snap.Field.CROPPED_THUMBNAIL_FILE
                                    | Snap.Field.SMALL_THUMBNAIL_FILE | Snap.Field.CORNERS
                                    | Snap.Field.EFFECTS_MODE | Snap.Field.SUBJECT
                                    | Snap.Field.ROTATION_BEFORE_CROP | Snap.Field.ROTATION_AFTER_CROP);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread, where the pager can be reloaded.
                    snapPagerActivity.onEditPictureSuccess();
                }
            }.execute();
        }

        /**
         * A cancelled or failed edit leaves both the stored snap and the pager untouched.
         */
        @Override
        public void onActivityResultFail(MyActivity activity) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
