/*
 * Models one captured note image and the files derived from it: the raw capture, an optional
 * processed version, an intermediate file and two thumbnails, plus crop corners, two rotations, an
 * effect and an owning Subject. Each setter for the raw, processed and thumbnail files deletes the
 * file it replaces, so a Snap owns those files on disk. The thumbnail and persist methods write
 * new files through FileUtils and then hand them to those setters, which clears out the old
 * copies. State crosses process boundaries via Parcel, with writeToParcel and the private Parcel
 * constructor sharing one field order.
 */
package com.alritix.snapnotes.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alritix.snapnotes.R;
import com.alritix.snapnotes.utils.BitmapUtils;
import com.alritix.snapnotes.utils.FileUtils;
import com.alritix.snapnotes.utils.Utils;

import java.io.File;

public class Snap implements Parcelable {
    /**
     * Id of a snap that has no real id yet; isNew compares against it.
     */
    private static final long NO_ID = -1;
    private long mId;
    private File mRawFile;
    private File mProcessedFile;
    private File mCroppedThumbnailFile;
    private File mSmallThumbnailFile;
    private PointF[] mCorners;
    /**
     * Only the Snap(Subject) constructor keeps this MAGIC default. The other constructors
     * overwrite it, and the shorter ones pass null.
     */
    private EffectsMode mEffectsMode = EffectsMode.MAGIC;
    private Subject mSubject;
    private int mRotationBeforeCrop = 0;
    private int mRotationAfterCrop = 0;
    private File mIntermediateFile;

    /**
     * Starts an unsaved snap with no files, no corners, zero rotations and the default MAGIC
     * effect.
     */
    public Snap(Subject subject) {
        mId = NO_ID;
        mSubject = subject;
    }

    /**
     * Chains to the full constructor, so corners, effect and subject are null and both rotations
     * are 0.
     */
    public Snap(long id) {
        this(id, null, null, null, null);
    }

    public Snap(long id, File rawFile, File processedFile, File croppedThumbnailFile, File smallThumbnailFile) {
        this(id, rawFile, processedFile, croppedThumbnailFile, smallThumbnailFile, null, null, null, 0, 0);
    }

    public Snap(long id, File rawFile, File processedFile, File croppedThumbnailFile, File smallThumbnailFile, PointF[] corners, EffectsMode effectsMode, Subject subject, int rotationBeforeCrop, int rotationAfterCrop) {
        mId = id;
        this.mRawFile = rawFile;
        this.mProcessedFile = processedFile;
        this.mCroppedThumbnailFile = croppedThumbnailFile;
        this.mSmallThumbnailFile = smallThumbnailFile;
        this.mCorners = corners;
        this.mEffectsMode = effectsMode;
        this.mSubject = subject;
        this.mRotationBeforeCrop = rotationBeforeCrop;
        this.mRotationAfterCrop = rotationAfterCrop;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so any two unsaved snaps, both holding -1, compare equal.
        return o != null && o instanceof Snap && ((Snap) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // From the id alone, as equals.
        return (int) (mId ^ (mId >>> 32));
    }

    public long getId() {
        return mId;
    }

    /**
     * The int argument is widened to the long id.
     */
    public void setId(int id) {
        this.mId = id;
    }

    public boolean isNew() {
        return mId == NO_ID;
    }

    public File getRawFile() {
        return this.mRawFile;
    }

    public void setRawFile(File rawFile) {
        // Deletes the previous file when a different File object replaces it. The check compares
        // references, not paths, and delete failures are ignored. Passing null deletes the old
        // file and clears the field.
        if (this.mRawFile != null && this.mRawFile != rawFile) {
            try {
                this.mRawFile.delete();
            }
            catch (Exception ex) {
            }
        }
        this.mRawFile = rawFile;
    }

    public PointF[] getCorners() {
        return this.mCorners;
    }

    public void setCorners(PointF[] corners) {
        this.mCorners = corners;
    }

    public File getProcessedFile() {
        return this.mProcessedFile;
    }

    public void setProcessedFile(File processedFile) {
        if (this.mProcessedFile != null && processedFile != this.mProcessedFile) {
            try {
                this.mProcessedFile.delete();
            }
            catch (Exception ex) {
            }
        }
        this.mProcessedFile = processedFile;
    }

    public File getSmallThumbnailFile() {
        return this.mSmallThumbnailFile;
    }

    public void setSmallThumbnailFile(File thumbnailFile) {
        if (this.mSmallThumbnailFile != null && thumbnailFile != this.mSmallThumbnailFile) {
            try {
                this.mSmallThumbnailFile.delete();
            }
            catch (Exception ex) {
            }
        }
        this.mSmallThumbnailFile = thumbnailFile;
    }

    public File getCroppedThumbnailFile() {
        return mCroppedThumbnailFile;
    }

    public void setCroppedThumbnailFile(File croppedThumbnailFile) {
        if (this.mCroppedThumbnailFile != null && croppedThumbnailFile != this.mCroppedThumbnailFile) {
            try {
                this.mCroppedThumbnailFile.delete();
            }
            catch (Exception ex) {
            }
        }
        mCroppedThumbnailFile = croppedThumbnailFile;
    }

    public EffectsMode getEffectsMode() {
        return this.mEffectsMode;
    }

    public void setEffectsMode(EffectsMode effectsMode) {
        this.mEffectsMode = effectsMode;
    }

    public Subject getSubject() {
        return mSubject;
    }

    public void setSubject(Subject subject) {
        mSubject = subject;
    }

    /**
     * Removes the intermediate file from disk and drops the reference; does nothing when none is
     * set.
     */
    public void deleteIntermediateFile() {
        if (mIntermediateFile != null) {
            mIntermediateFile.delete();
            mIntermediateFile = null;
        }
    }

    public void deleteRawFile() {
        if (mRawFile != null) {
            mRawFile.delete();
            mRawFile = null;
        }
    }

    /**
     * Builds the thumbnail from getSnapFile, so it uses the processed image when present and the
     * raw one otherwise; one of them must be set or getAbsolutePath fails. The size comes from the
     * small_thumbnail_size dimension, truncated to int (96.7 becomes 96) and used for both width
     * and height. The bitmap is saved to a new persistent file, and the setter then deletes any
     * earlier small thumbnail.
     */
    public void generateSmallThumbnail(Context context) {
        int thumbnailSize = (int) context.getResources().getDimension(R.dimen.small_thumbnail_size);
        Bitmap thumbnailBitmap = BitmapUtils.getMaximumSizeBitmap(getSnapFile().getAbsolutePath(), thumbnailSize, thumbnailSize, 0);
        File thumbnailFile = FileUtils.createPersistentFile(context);
        FileUtils.saveSnapBitmapToJpegFile(thumbnailFile, thumbnailBitmap);
        setSmallThumbnailFile(thumbnailFile);
    }

    /**
     * Follows the same flow as generateSmallThumbnail, but with a cropped bitmap at the app's
     * thumbnail width and height, saved through the thumbnail JPEG writer, and it replaces and
     * deletes any earlier cropped thumbnail.
     */
    public void generateCroppedThumbnail(Context context) {
        Bitmap croppedThumbnail = BitmapUtils.getCroppedBitmap(getSnapFile().getAbsolutePath(), Utils.getThumbnailWidth(context), Utils.getThumbnailHeight(context));
        File thumbnailFile = FileUtils.createPersistentFile(context);
        FileUtils.saveSnapThumbnailBitmapToJpegFile(thumbnailFile, croppedThumbnail);
        setCroppedThumbnailFile(thumbnailFile);
    }

    /**
     * Copies the current raw file into a new persistent file. setRawFile then deletes the original
     * and points at the copy, so the net effect is a move into persistent storage.
     */
    public void persistRawFile(Context context) {
        File persistentRawFile = FileUtils.createPersistentFile(context);
        FileUtils.copy(mRawFile, persistentRawFile);
        setRawFile(persistentRawFile);
    }

    public int getRotationBeforeCrop() {
        return mRotationBeforeCrop;
    }

    public void setRotationBeforeCrop(int rotationBeforeCrop) {
        mRotationBeforeCrop = rotationBeforeCrop;
    }

    public int getRotationAfterCrop() {
        return mRotationAfterCrop;
    }

    public void setRotationAfterCrop(int rotationAfterCrop) {
        mRotationAfterCrop = rotationAfterCrop;
    }

    public File getIntermediateFile() {
        return mIntermediateFile;
    }

    public void setIntermediateFile(File intermediateFile) {
        mIntermediateFile = intermediateFile;
    }

    /**
     * Reads fields in the same order that writeToParcel writes them, including the intermediate
     * file, which has no constructor argument of its own.
     */
    private Snap(Parcel in) {
        mId = in.readLong();
        mRawFile = (File) in.readSerializable();
        mIntermediateFile = (File) in.readSerializable();
        mProcessedFile = (File) in.readSerializable();
        mCroppedThumbnailFile = (File) in.readSerializable();
        mSmallThumbnailFile = (File) in.readSerializable();

        // The array comes back as a Parcelable[], so its elements are placed into a PointF[] of
        // the same length. A null array stays null, which keeps the case of no corners apart from
        // an empty array.
        Parcelable[] parcelables = in.readParcelableArray(PointF.class.getClassLoader());
        mCorners = parcelables == null ? null : Utils.castArray(parcelables, new PointF[parcelables.length]);

        // The effect travels as a Serializable, which Java enums support by writing their constant
        // name.
        mEffectsMode = (EffectsMode) in.readSerializable();
        mSubject = in.readParcelable(Subject.class.getClassLoader());
        mRotationBeforeCrop = in.readInt();
        mRotationAfterCrop = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeSerializable(mRawFile);
        dest.writeSerializable(mIntermediateFile);
        dest.writeSerializable(mProcessedFile);
        dest.writeSerializable(mCroppedThumbnailFile);
        dest.writeSerializable(mSmallThumbnailFile);
        dest.writeParcelableArray(mCorners, flags);
        dest.writeSerializable(mEffectsMode);
        dest.writeParcelable(mSubject, flags);
        dest.writeInt(mRotationBeforeCrop);
        dest.writeInt(mRotationAfterCrop);
    }

    public static final Creator CREATOR = new Creator<Snap>() {
        public Snap createFromParcel(Parcel source) {
            return new Snap(source);
        }

        public Snap[] newArray(int size) {
            return new Snap[size];
        }
    };

    /**
     * The processed image takes precedence and the raw capture is the fallback; the result is null
     * if neither is set.
     */
    public File getSnapFile() {
        return getProcessedFile() != null ? getProcessedFile() : getRawFile();
    }

    /**
     * One bit per Snap field, from 1<<5 to 1<<13, kept apart from the bits that Subject and
     * Session use.
     */
    static public interface Field {
        int NONE = 0;
        int RAW_FILE = 1<<5;
        int PROCESSED_FILE = 1<<6;
        int CROPPED_THUMBNAIL_FILE = 1<<7;
        int SMALL_THUMBNAIL_FILE = 1<<8;
        int CORNERS = 1<<9;
        int EFFECTS_MODE = 1<<10;
        int SUBJECT = 1<<11;
        int ROTATION_BEFORE_CROP = 1<<12;
        int ROTATION_AFTER_CROP = 1<<13;
    }
}
