/*
 * Stores snaps as rows of the SNAP table and rebuilds them. onCreate creates the table, createSnap
 * inserts a row, and readSnap, updateSnap and deleteSnap each act on the one row whose id matches.
 * Reads first build their column list with getColumnNamesFromFields and then map the row back with
 * readSnapFromCursor, so both must test the same flags. Files are stored by name only, and the
 * held Context turns each name back into a File through FileUtils.getPersistentFile. deleteSnap
 * reads the file columns first, removes those files, and only then deletes the row.
 */
package com.alritix.snapnotes.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.support.v4.util.Pair;

import com.alritix.snapnotes.dao.SnapDAO;
import com.alritix.snapnotes.model.EffectsMode;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.utils.FileUtils;
import com.alritix.snapnotes.utils.Utils;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Maps Snap objects to the SNAP table. Every read, update and column list is driven by one bit
 * mask of Snap.Field flags.
 */
public class SnapDAOSqlite implements SnapDAO {

	public static final String TABLE_NAME              = "SNAP";

	/**
	 * Every single-row query and update matches on this column, and getColumnNamesFromFields
	 * always lists it.
	 */
	public static final String ID_FIELD                = "SNAP_ID";
	public static final String RAW_PATH_FIELD          = "SNAP_RAW_PATH";
	public static final String PROCESSED_PATH_FIELD    = "SNAP_PROCESSED_PATH";
	public static final String CROPPED_THUMBNAIL_FIELD = "SNAP_CROPPED_THUMBNAIL_PATH";
	public static final String SMALL_THUMBNAIL_FIELD   = "SNAP_SMALL_THUMBNAIL_PATH";
	public static final String CREATION_DATE_FIELD     = "SNAP_CREATION_DATE";
	public static final String EFFECT_MODE_FIELD       = "SNAP_EFFECT_MODE";
	public static final String SUBJECT_FIELD           = "SNAP_SUBJECT";
	public static final String ROTATION_BEFORE_CROP_FIELD = "SNAP_ROTATION_BEFORE_CROP";
	public static final String ROTATION_AFTER_CROP_FIELD  = "SNAP_ROTATION_AFTER_CROP";

	/**
	 * The eight corner columns hold the x and y of four PointF values. Array index 0 is top-left,
	 * 1 top-right, 2 bottom-left and 3 bottom-right, on both write and read. SQLite's INTEGER
	 * affinity keeps a float with a fraction as REAL, so getFloat returns it unchanged.
	 */
	public static final String TOP_LEFT_X_FIELD        = "SNAP_TOP_LEFT_X";
	public static final String TOP_RIGHT_X_FIELD       = "SNAP_TOP_RIGHT_X";
	public static final String BOTTOM_LEFT_X_FIELD     = "SNAP_BOTTOM_LEFT_X";
	public static final String BOTTOM_RIGHT_X_FIELD    = "SNAP_BOTTOM_RIGHT_X";
	public static final String TOP_LEFT_Y_FIELD        = "SNAP_TOP_LEFT_Y";
	public static final String TOP_RIGHT_Y_FIELD       = "SNAP_TOP_RIGHT_Y";
	public static final String BOTTOM_LEFT_Y_FIELD     = "SNAP_BOTTOM_LEFT_Y";
	public static final String BOTTOM_RIGHT_Y_FIELD    = "SNAP_BOTTOM_RIGHT_Y";

	/**
	 * Supplied by the caller and never closed here.
	 */
	private final SQLiteDatabase mDatabase;
	/**
	 * Needed only to resolve stored file names into File objects.
	 */
	private final Context        mContext;

	public SnapDAOSqlite(final Context context, final SQLiteDatabase database) {
		super();
		mDatabase = database;
		mContext  = context;
	}

	/**
	 * Each %s is filled by position, so the name list must keep the same order as the type list.
	 * For example, the third %s becomes RAW_PATH_FIELD as TEXT NOT NULL. The nullable columns are
	 * the processed path, the cropped thumbnail and the eight corners, which are exactly the
	 * columns readSnapFromCursor null-checks.
	 */
	static void onCreate(final SQLiteDatabase db) {
		db.execSQL(
				String.format(
						Locale.US,
						"CREATE TABLE %s (" +
								"%s INTEGER PRIMARY KEY AUTOINCREMENT," +
								"%s INTEGER NOT NULL," +
								"%s TEXT NOT NULL," +
								"%s TEXT," +
								"%s TEXT," +
								"%s TEXT NOT NULL," +
								"%s INTEGER NOT NULL," +
								"%s INTEGER NOT NULL," +
								"%s INTEGER NOT NULL," +
								"%s INTEGER NOT NULL," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER," +
								"%s INTEGER" +
								");",
								TABLE_NAME,
								ID_FIELD,
								CREATION_DATE_FIELD,
								RAW_PATH_FIELD,
								PROCESSED_PATH_FIELD,
								CROPPED_THUMBNAIL_FIELD,
								SMALL_THUMBNAIL_FIELD,
								EFFECT_MODE_FIELD,
								ROTATION_BEFORE_CROP_FIELD,
								ROTATION_AFTER_CROP_FIELD,
								SUBJECT_FIELD,
								TOP_LEFT_X_FIELD,
								BOTTOM_LEFT_X_FIELD,
								TOP_RIGHT_X_FIELD,
								BOTTOM_RIGHT_X_FIELD,
								TOP_LEFT_Y_FIELD,
								BOTTOM_LEFT_Y_FIELD,
								TOP_RIGHT_Y_FIELD,
								BOTTOM_RIGHT_Y_FIELD
				)
				);
	}

	/**
	 * Builds a Snap from the current row, reading only the columns whose bit is set in
	 * fields. The cursor must hold ID_FIELD and every flagged column, as built by
	 * getColumnNamesFromFields. Columns are looked up by name, so their order in the cursor does
	 * not matter.
	 */
	public static Snap readSnapFromCursor(
			final Context context,
			final Cursor cursor,
			final int fields) {

		// The id column is read unconditionally, which is why every column list starts with it.
		Snap snap = new Snap(
				cursor.getLong(cursor.getColumnIndex(ID_FIELD))
				);

		// Not null-checked because the schema makes the raw path NOT NULL.
		if ((fields & Snap.Field.RAW_FILE) != 0) {
			snap.setRawFile(
					FileUtils.getPersistentFile(
							context,
							cursor.getString(cursor.getColumnIndex(RAW_PATH_FIELD))
							)
					);
		}

		// The processed path may be NULL. In that case the setter is skipped and the Snap keeps
		// its default.
		if ((fields & Snap.Field.PROCESSED_FILE) != 0
				&& !cursor.isNull(cursor.getColumnIndex(PROCESSED_PATH_FIELD))) {
			snap.setProcessedFile(
					FileUtils.getPersistentFile(
							context,
							cursor.getString(cursor.getColumnIndex(PROCESSED_PATH_FIELD))
							)
					);
		}

		if ((fields & Snap.Field.CROPPED_THUMBNAIL_FILE) != 0
				&& !cursor.isNull(cursor.getColumnIndex(CROPPED_THUMBNAIL_FIELD))) {
			snap.setCroppedThumbnailFile(
					FileUtils.getPersistentFile(
							context,
							cursor.getString(
									cursor.getColumnIndex(CROPPED_THUMBNAIL_FIELD)
									)
							)
					);
		}

		// The small thumbnail column is NOT NULL, so no isNull test is made.
		if ((fields & Snap.Field.SMALL_THUMBNAIL_FILE) != 0) {
			snap.setSmallThumbnailFile(
					FileUtils.getPersistentFile(
							context,
							cursor.getString(cursor.getColumnIndex(SMALL_THUMBNAIL_FIELD))
							)
					);
		}

		// Corners are set only when all eight coordinates are present. A single NULL leaves them
		// unset instead of producing a partial array.
		if ((fields & Snap.Field.CORNERS) != 0
				&& !cursor.isNull(cursor.getColumnIndex(TOP_LEFT_X_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(TOP_LEFT_Y_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(TOP_RIGHT_X_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(TOP_RIGHT_Y_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(BOTTOM_LEFT_X_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(BOTTOM_LEFT_Y_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(BOTTOM_RIGHT_X_FIELD))
				&& !cursor.isNull(cursor.getColumnIndex(BOTTOM_RIGHT_Y_FIELD))) {
			snap.setCorners(
					new PointF[]{
							new PointF(
									cursor.getFloat(cursor.getColumnIndex(TOP_LEFT_X_FIELD)),
									cursor.getFloat(cursor.getColumnIndex(TOP_LEFT_Y_FIELD))
									),
							new PointF(
									cursor.getFloat(cursor.getColumnIndex(TOP_RIGHT_X_FIELD)),
									cursor.getFloat(cursor.getColumnIndex(TOP_RIGHT_Y_FIELD))
									),
							new PointF(
									cursor.getFloat(cursor.getColumnIndex(BOTTOM_LEFT_X_FIELD)),
									cursor.getFloat(cursor.getColumnIndex(BOTTOM_LEFT_Y_FIELD))
									),
							new PointF(
									cursor.getFloat(cursor.getColumnIndex(BOTTOM_RIGHT_X_FIELD)),
									cursor.getFloat(cursor.getColumnIndex(BOTTOM_RIGHT_Y_FIELD))
									)
					}
					);
		}

		// fromInt reverses the toInt used by createSnap and updateSnap.
		if ((fields & Snap.Field.EFFECTS_MODE) != 0) {
			snap.setEffectsMode(
					EffectsMode.fromInt(
							cursor.getInt(cursor.getColumnIndex(EFFECT_MODE_FIELD))
							)
					);
		}

		if ((fields & Snap.Field.ROTATION_BEFORE_CROP) != 0) {
			snap.setRotationBeforeCrop(
					cursor.getInt(
							cursor.getColumnIndex(ROTATION_BEFORE_CROP_FIELD)
							)
					);
		}

		if ((fields & Snap.Field.ROTATION_AFTER_CROP) != 0) {
			snap.setRotationAfterCrop(
					cursor.getInt(
							cursor.getColumnIndex(ROTATION_AFTER_CROP_FIELD)
							)
					);
		}

		//FIXME: SET subject

		return snap;
	}

	/**
	 * Appends the column names for fields to the given list and returns that same list.
	 * ID_FIELD is always added first, so readSnapFromCursor can always build the Snap.
	 */
	public static List<String> getColumnNamesFromFields(
			int fields,
			List<String> list) {

		// Added before any flag is tested, so even fields equal to 0 yields a list holding the id
		// column.
		list.add(ID_FIELD);

		if ((fields & Snap.Field.RAW_FILE) != 0) {
			list.add(RAW_PATH_FIELD);
		}

		if ((fields & Snap.Field.PROCESSED_FILE) != 0) {
			list.add(PROCESSED_PATH_FIELD);
		}

		if ((fields & Snap.Field.CROPPED_THUMBNAIL_FILE) != 0) {
			list.add(CROPPED_THUMBNAIL_FIELD);
		}

		if ((fields & Snap.Field.SMALL_THUMBNAIL_FILE) != 0) {
			list.add(SMALL_THUMBNAIL_FIELD);
		}

		// All eight coordinates are added together. Their order here does not matter because
		// readSnapFromCursor finds columns by name.
		if ((fields & Snap.Field.CORNERS) != 0) {
			list.add(TOP_LEFT_X_FIELD);
			list.add(TOP_LEFT_Y_FIELD);
			list.add(TOP_RIGHT_X_FIELD);
			list.add(TOP_RIGHT_Y_FIELD);
			list.add(BOTTOM_RIGHT_X_FIELD);
			list.add(BOTTOM_LEFT_X_FIELD);
			list.add(BOTTOM_LEFT_Y_FIELD);
			list.add(BOTTOM_RIGHT_Y_FIELD);
		}

		if ((fields & Snap.Field.EFFECTS_MODE) != 0) {
			list.add(EFFECT_MODE_FIELD);
		}

		// Appends the subject's own columns to the same list, passing the same mask. SUBJECT_FIELD
		// itself is not listed, because readSnap uses it for the join instead.
		if ((fields & Snap.Field.SUBJECT) != 0) {
			SubjectDAOSqlite.getColumnNamesFromFields(fields, list);
		}

		if ((fields & Snap.Field.ROTATION_AFTER_CROP) != 0) {
			list.add(ROTATION_AFTER_CROP_FIELD);
		}

		if ((fields & Snap.Field.ROTATION_BEFORE_CROP) != 0) {
			list.add(ROTATION_BEFORE_CROP_FIELD);
		}

		return list;
	}

	/**
	 * Needs non-null raw file, small thumbnail, effects mode and subject. No id is put, so
	 * AUTOINCREMENT assigns it.
	 */
	@Override
	public void createSnap(Snap snap) {

		ContentValues snapCV = new ContentValues();

		// The current time in milliseconds since the epoch becomes the creation date, which
		// updateSnap never rewrites.
		snapCV.put(CREATION_DATE_FIELD,       new GregorianCalendar().getTimeInMillis());
		snapCV.put(RAW_PATH_FIELD,            snap.getRawFile().getName());
		// A missing processed file or cropped thumbnail is written as SQL NULL, which the schema
		// allows.
		snapCV.put(PROCESSED_PATH_FIELD,      (snap.getProcessedFile() != null) ? snap.getProcessedFile().getName() : null);
		snapCV.put(CROPPED_THUMBNAIL_FIELD,   (snap.getCroppedThumbnailFile() != null) ? snap.getCroppedThumbnailFile().getName() : null);
		snapCV.put(SMALL_THUMBNAIL_FIELD,     snap.getSmallThumbnailFile().getName());

		// Without corners, the eight columns are left out and stay NULL. With corners, the array
		// must hold at least four points.
		if (snap.getCorners() != null) {
			snapCV.put(TOP_LEFT_X_FIELD,      snap.getCorners()[0].x);
			snapCV.put(TOP_LEFT_Y_FIELD,      snap.getCorners()[0].y);
			snapCV.put(TOP_RIGHT_X_FIELD,     snap.getCorners()[1].x);
			snapCV.put(TOP_RIGHT_Y_FIELD,     snap.getCorners()[1].y);
			snapCV.put(BOTTOM_LEFT_X_FIELD,   snap.getCorners()[2].x);
			snapCV.put(BOTTOM_LEFT_Y_FIELD,   snap.getCorners()[2].y);
			snapCV.put(BOTTOM_RIGHT_X_FIELD,  snap.getCorners()[3].x);
			snapCV.put(BOTTOM_RIGHT_Y_FIELD,  snap.getCorners()[3].y);
		}

		snapCV.put(EFFECT_MODE_FIELD,         snap.getEffectsMode().toInt());
		// Only the subject's id is stored. readSnap joins on it to rebuild the subject.
		snapCV.put(SUBJECT_FIELD,             snap.getSubject().getId());
		snapCV.put(ROTATION_BEFORE_CROP_FIELD, snap.getRotationBeforeCrop());
		snapCV.put(ROTATION_AFTER_CROP_FIELD,  snap.getRotationAfterCrop());

		mDatabase.insert(TABLE_NAME, null, snapCV);
	}

	/**
	 * Returns null when no row has this id. With Snap.Field.SUBJECT set, the subject is joined in and read
	 * from the same row.
	 */
	@Override
	public Snap readSnap(long snapId, int fields) {

		// Each pair names a snap column and the subject column it must equal, for
		// DAOSqlite.select.
		List<Pair<String, String>> joinedTables = new LinkedList<Pair<String, String>>();

		String[] tables = null;

		if ((fields & Snap.Field.SUBJECT) != 0) {
			joinedTables.add(
					new Pair<String, String>(
							SnapDAOSqlite.SUBJECT_FIELD,
							SubjectDAOSqlite.ID_FIELD
							)
					);

			tables = new String[]{SubjectDAOSqlite.TABLE_NAME, SnapDAOSqlite.TABLE_NAME};
		} else {
			tables = new String[]{SnapDAOSqlite.TABLE_NAME};
		}

		List<String> columns =
				SnapDAOSqlite.getColumnNamesFromFields(
						fields,
						new LinkedList<String>()
						);

		// Bound arguments are strings, so "?+0" makes SQLite compare numerically against the
		// integer id. For example, snapId 42 is bound as "42", and "42"+0 gives 42.
		StringBuilder sb = new StringBuilder("?+0 = ").append(SnapDAOSqlite.ID_FIELD);
		String selection = sb.toString();
		String[] selectionArgs = new String[]{Long.toString(snapId)};
		// Null turns off grouping, filtering of groups, ordering and limiting.
		String orderBy = null;
		String having = null;
		String groupBy = null;
		String limit = null;

		Cursor cursor = DAOSqlite.select(
				mDatabase,
				tables,
				joinedTables,
				columns,
				selection,
				selectionArgs,
				groupBy,
				having,
				orderBy,
				limit
				);

		Snap snap = null;
		// The first moveToNext lands on the first row. If nothing matched it returns false, and
		// snap stays null.
		if (cursor.moveToNext()) {
			snap = SnapDAOSqlite.readSnapFromCursor(mContext, cursor, fields);
			// The joined subject columns sit in the same row, so the same cursor position serves
			// both readers.
			if ((fields & Snap.Field.SUBJECT) != 0) {
				snap.setSubject(
						SubjectDAOSqlite.readSubjectFromCursor(cursor, fields)
						);
			}
		}
		// Closed before returning so the cursor does not hold database resources.
		cursor.close();

		return snap;
	}

	@Override
	public void deleteSnap(long snapId) {
		// Only the four file columns are fetched, which is just enough to find the files to
		// remove.
		String          table        = TABLE_NAME;
		// raw, processed, cropped thumbnail and small thumbnail files
		int             fields       = Snap.Field.RAW_FILE | Snap.Field.PROCESSED_FILE
				| Snap.Field.CROPPED_THUMBNAIL_FILE | Snap.Field.SMALL_THUMBNAIL_FILE;
		// query takes a String[], so the list is converted.
		String[]        columns      =
				Utils.listToArray(
						SnapDAOSqlite.getColumnNamesFromFields(fields, new LinkedList<String>())
						);

		// Same numeric comparison as in readSnap, with the operands reversed.
		StringBuilder sb = new StringBuilder(SnapDAOSqlite.ID_FIELD).append("= ?+0");
		String          selection    = sb.toString();
		String[]        selectionArgs = {Long.toString(snapId)};

		String          orderBy      = null;
		String          having       = null;
		String          groupBy      = null;
		String          limit        = null;

		// A plain single-table query suffices because no subject data is needed.
		Cursor cursor = mDatabase.query(
				table,
				columns,
				selection,
				selectionArgs,
				groupBy,
				having,
				orderBy,
				limit
				);
		// If no row matches, no files are touched, and the delete below matches nothing.
		if (cursor.moveToNext()) {
			Snap    snap    = SnapDAOSqlite.readSnapFromCursor(mContext, cursor, fields);
			File    file    = snap.getRawFile();
			// The null checks skip any file the row did not set, such as a processed file whose
			// column was NULL.
			if (file != null) {
				file.delete();
			}

			file = snap.getProcessedFile();
			if (file != null) {
				file.delete();
			}

			file = snap.getCroppedThumbnailFile();
			if (file != null) {
				file.delete();
			}

			file = snap.getSmallThumbnailFile();
			if (file != null) {
				file.delete();
			}
		}
		// The cursor is closed before the row it read is deleted.
		cursor.close();
		// Reuses the same selection and argument, so exactly the row just read is removed.
		mDatabase.delete(table, selection, selectionArgs);
	}

	/**
	 * Writes only the columns flagged in fields. The creation date is never changed. Every
	 * flagged value must be non-null, because raw file, small thumbnail, corners, effects mode and
	 * subject are dereferenced without a check.
	 */
	@Override
	public void updateSnap(Snap snap, int fields) {
		// The id is written back as its own value. The row is actually chosen by the selection
		// below.
		ContentValues snapCV = new ContentValues();
		snapCV.put(ID_FIELD, snap.getId());

		if ((fields & Snap.Field.RAW_FILE) != 0) {
			snapCV.put(RAW_PATH_FIELD, snap.getRawFile().getName());
		}

		// A null processed file clears the column to NULL instead of leaving the old name.
		if ((fields & Snap.Field.PROCESSED_FILE) != 0) {
			snapCV.put(
					PROCESSED_PATH_FIELD,
					(snap.getProcessedFile() != null) ?
							snap.getProcessedFile().getName() : null
					);
		}

		if ((fields & Snap.Field.CROPPED_THUMBNAIL_FILE) != 0) {
			snapCV.put(
					CROPPED_THUMBNAIL_FIELD,
					(snap.getCroppedThumbnailFile() != null) ?
							snap.getCroppedThumbnailFile().getName() : null
					);

		}

		if ((fields & Snap.Field.SMALL_THUMBNAIL_FILE) != 0) {
			snapCV.put(SMALL_THUMBNAIL_FIELD, snap.getSmallThumbnailFile().getName());
		}

		// Needs a corners array of at least four points whenever the CORNERS flag is set.
		if ((fields & Snap.Field.CORNERS) != 0) {
			snapCV.put(TOP_LEFT_X_FIELD,      snap.getCorners()[0].x);
			snapCV.put(TOP_LEFT_Y_FIELD,      snap.getCorners()[0].y);
			snapCV.put(TOP_RIGHT_X_FIELD,     snap.getCorners()[1].x);
			snapCV.put(TOP_RIGHT_Y_FIELD,     snap.getCorners()[1].y);
			snapCV.put(BOTTOM_LEFT_X_FIELD,   snap.getCorners()[2].x);
			snapCV.put(BOTTOM_LEFT_Y_FIELD,   snap.getCorners()[2].y);
			snapCV.put(BOTTOM_RIGHT_X_FIELD,  snap.getCorners()[3].x);
			snapCV.put(BOTTOM_RIGHT_Y_FIELD,  snap.getCorners()[3].y);
		}

		if ((fields & Snap.Field.EFFECTS_MODE) != 0) {
			snapCV.put(EFFECT_MODE_FIELD, snap.getEffectsMode().toInt());
		}

		// Changes only which subject row this snap refers to, not the subject itself.
		if ((fields & Snap.Field.SUBJECT) != 0) {
			snapCV.put(SUBJECT_FIELD, snap.getSubject().getId());
		}

		if ((fields & Snap.Field.ROTATION_AFTER_CROP) != 0) {
			snapCV.put(ROTATION_AFTER_CROP_FIELD,  snap.getRotationAfterCrop());
		}

		if ((fields & Snap.Field.ROTATION_BEFORE_CROP) != 0) {
			snapCV.put(ROTATION_BEFORE_CROP_FIELD,  snap.getRotationBeforeCrop());
		}

		// Same "+0" numeric match on the id as in readSnap and deleteSnap.
		StringBuilder sb = new StringBuilder(SnapDAOSqlite.ID_FIELD).append("= ?+0");
		String        selection = sb.toString();
		String[] selectionArgs = {Long.toString(snap.getId())};

		// If no row has this id, nothing is changed and no row is inserted.
		mDatabase.update(
				SnapDAOSqlite.TABLE_NAME,
				snapCV,
				selection,
				selectionArgs
				);
	}

}
