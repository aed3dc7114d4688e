/*
 * Stores and loads subjects in a SQLite table and keeps their session and snap rows consistent
 * with them. Reads build a projection from a bit mask with getColumnNamesFromFields, query the
 * subject table, turn each row into a Subject with readSubjectFromCursor, and then query the
 * session and snap tables once per subject when SESSION_LIST or SNAP_LIST is set. Writes go the
 * other way: the subject row is inserted or updated, and session rows are written with the
 * subject's id in their subject column. Deletion removes sessions, then snap image files, then
 * snap rows, and finally the subject row. Schedule queries compare times as minutes of the day,
 * computed as hour*60+minute on both the Java and SQL side.
 */
package com.alritix.snapnotes.dao.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.alritix.snapnotes.dao.SubjectDAO;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Snap;
import com.alritix.snapnotes.model.Subject;
import com.alritix.snapnotes.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The instance methods share one database handle and a context; the class never opens or closes
 * the database, so whoever created it owns its lifetime. The static helpers take no instance and
 * can be called without one.
 */
public class SubjectDAOSqlite implements SubjectDAO {

   /**
    * Every query, insert, update and delete in the instance methods runs on this handle.
    */
   private final SQLiteDatabase mDatabase;
   /**
    * Used only to hand to SnapDAOSqlite.readSnapFromCursor when snap rows are turned into Snap
    * objects.
    */
   private final Context mContext;

   public static final String TABLE_NAME = "SUBJECT";
   public static final String ID_FIELD = "SUBJECT_ID";
   public static final String TITLE_FIELD = "SUBJECT_TITLE";
   public static final String DATE_CREATED_FIELD = "SUBJECT_DATE_CREATED";
   /**
    * Holds the archive time in epoch milliseconds or NULL; NULL marks a subject that is not
    * archived, which is how readScheduleSubjects, readArchiveSubjects, coincidingSubjects and
    * currentSubject tell the two sets apart.
    */
   public static final String DATE_ARCHIVED_FIELD = "SUBJECT_DATE_ARCHIVE";

   /**
    * Both date columns hold epoch milliseconds from GregorianCalendar.getTimeInMillis; only the
    * archive column may be NULL, and AUTOINCREMENT keeps SQLite from reusing the ids of deleted
    * subjects.
    */
   static void onCreate(SQLiteDatabase database) {
      database.execSQL(String.format(Locale.US, "CREATE TABLE %s " +
                                                "(%s INTEGER PRIMARY KEY " +
                                                         "AUTOINCREMENT," +
                                                 "%s TEXT NOT NULL," +
                                                 "%s INTEGER NOT NULL," +
                                                 "%s INTEGER" +
                                                 ");",
            TABLE_NAME, ID_FIELD, TITLE_FIELD, DATE_CREATED_FIELD,
            DATE_ARCHIVED_FIELD));
   }

   /**
    * This method oversees to obtain the columns names associated with the
    * specified field of the Subject's fields.
    *
    * @param fields   binary field that indicates what data is to be retrieved
    *                 from the database
    * @param projection list to which the names of the columns from the
    *                 database table are added
    * @return list with the names of the columns from the database table that
    * must be selected
    */
   public static List<String>
   getColumnNamesFromFields(int fields, List<String> projection) {
      // The id column is added whatever the mask says, because readSubjectFromCursor always reads
      // it to build the Subject; for example TITLE|DATE_ARCHIVED gives SUBJECT_ID, SUBJECT_TITLE,
      // SUBJECT_DATE_ARCHIVE.
      projection.add(ID_FIELD);
      // Callers also pass SESSION_LIST and SNAP_LIST to load sessions and snaps; those two bits
      // add no column here.
      if((fields & Subject.Field.TITLE) != 0) {
         projection.add(TITLE_FIELD);
      }
      if((fields & Subject.Field.DATE_CREATED) != 0) {
         projection.add(DATE_CREATED_FIELD);
      }
      if((fields & Subject.Field.DATE_ARCHIVED) != 0) {
         projection.add(DATE_ARCHIVED_FIELD);
      }

      // The same list that was passed in is returned, so a caller can pass this result to another
      // getColumnNamesFromFields and collect columns of two tables in one list, as
      // coincidingSubjects does.
      return projection;
   }

   /**
    * Method that provides a Subject instance that has the data retrieved by
    * the select query with the Subject table.
    *
    * @param cursor the cursor that contains the current row data of a select
    *               query with the Subject table
    * @param fields binary field that indicates what data is to be loaded from
    *               the database
    * @return Subject object instance that has the data retrieved by the select
    * query with the Subject table
    * @see SubjectDAOSqlite#getColumnNamesFromFields(int, List)
    */
   public static Subject readSubjectFromCursor(Cursor cursor, int fields) {
      // The cursor must contain every column that the mask asks for, plus the id; when a column is
      // missing, getColumnIndex returns -1 and the read fails, so the mask here must match the one
      // used to build the projection.
      Subject subject = new Subject(cursor.getLong(cursor
            .getColumnIndex(SubjectDAOSqlite.ID_FIELD)));
      if((fields & Subject.Field.TITLE) != 0) {
         subject.setTitle(cursor.getString(cursor
               .getColumnIndex(SubjectDAOSqlite.TITLE_FIELD)));
      }
      if((fields & Subject.Field.DATE_CREATED) != 0) {
         GregorianCalendar dateCreated = new GregorianCalendar();
         dateCreated.setTimeInMillis(cursor
               .getLong(cursor.getColumnIndex(SubjectDAOSqlite.DATE_CREATED_FIELD)));
         subject.setDateCreated(dateCreated);
      }
      // A NULL archive column means the subject is not archived; in that case setDateArchived is
      // not called at all rather than being given a calendar built from 0.
      if((fields & Subject.Field.DATE_ARCHIVED) != 0 &&
         !cursor.isNull(cursor.getColumnIndex(SubjectDAOSqlite.DATE_ARCHIVED_FIELD))) {
         GregorianCalendar dateArchived = new GregorianCalendar();
         dateArchived.setTimeInMillis(
               cursor.getLong(cursor.getColumnIndex(DATE_ARCHIVED_FIELD)));
         subject.setDateArchived(dateArchived);
      }

      return subject;
   }

   /**
    * Each DAO shares the caller's database; constructing one runs no queries.
    */
   public SubjectDAOSqlite(Context context, SQLiteDatabase database) {
      mDatabase = database;
      mContext = context;
   }

   @Override
   public void createSubject(Subject subject) {
      // A null subject is ignored; otherwise getDateCreated must be non-null, since
      // getTimeInMillis is called on it and the column is NOT NULL.
      if(subject != null) {
         ContentValues subjectValues = new ContentValues();
         subjectValues.put(SubjectDAOSqlite.TITLE_FIELD, subject.getTitle());
         subjectValues.put(SubjectDAOSqlite.DATE_CREATED_FIELD,
                           subject.getDateCreated().getTimeInMillis());
         // A null archive date is stored as SQL NULL, so a newly created subject without one shows
         // up in the schedule queries and not in the archive.
         subjectValues.put(SubjectDAOSqlite.DATE_ARCHIVED_FIELD,
                           subject.getDateArchived() != null
                           ? subject.getDateArchived().getTimeInMillis()
                           : null);
         // The row id returned by insert is the only link between the new subject row and its
         // sessions; it goes into each session's subject column below.
         long id = mDatabase.insert(SubjectDAOSqlite.TABLE_NAME, null,
                                            subjectValues);
         // Every session in the list is inserted as a new row, whatever id or isNew value it
         // carries; updateSubject is the path that keeps existing session rows.
         for(Session session : subject.getSessionList()) {
            ContentValues sessionValues = new ContentValues();
            sessionValues.put(SessionDAOSqlite.WEEK_DAY_FIELD,
                              session.getWeekDay());
            sessionValues.put(SessionDAOSqlite.FROM_HOUR_FIELD,
                              session.getFromHour());
            sessionValues.put(SessionDAOSqlite.FROM_MINUTE_FIELD,
                              session.getFromMinute());
            sessionValues.put(SessionDAOSqlite.TO_HOUR_FIELD,
                              session.getToHour());
            sessionValues.put(SessionDAOSqlite.TO_MINUTE_FIELD,
                              session.getToMinute());
            sessionValues.put(SessionDAOSqlite.SUBJECT_FIELD, id);
            mDatabase.insert(SessionDAOSqlite.TABLE_NAME, null, sessionValues);
         }
      }
   }

   @Override
   public Subject readSubject(long id, int fields) {
      String table = SubjectDAOSqlite.TABLE_NAME;
      // The projection is built from the same mask that readSubjectFromCursor gets below, so every
      // column it reads is present.
      String[] projection = Utils
            .listToArray(getColumnNamesFromFields(fields, new LinkedList<String>()));
      StringBuilder whereClause = new StringBuilder();
      // Android passes selection arguments as strings; adding 0 turns the bound id into a number
      // before it is compared with the integer column.
      whereClause.append("?+0 = ").append(SubjectDAOSqlite.ID_FIELD);
      String[] whereArgs = new String[]{Long.toString(id)};
      String orderBy = null;
      String having = null;
      String groupBy = null;
      String limit = null;
      Cursor cursor = mDatabase
            .query(table, projection, whereClause.toString(), whereArgs, groupBy,
                   having, orderBy, limit);
      Subject subject = null;
      // An unknown id gives an empty cursor, and the method returns null after closing it in the
      // else branch.
      if(cursor.moveToNext()) {
         subject = SubjectDAOSqlite.readSubjectFromCursor(cursor, fields);
         // The subject cursor is closed before the variable is reused for the session and snap
         // queries, so each cursor opened here is closed exactly once.
         cursor.close();
         if((fields & Subject.Field.SESSION_LIST) != 0) {
            table = SessionDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SessionDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SessionDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            // Grouping by week day and start time collapses sessions that begin at the same moment
            // of the same day into one row, so such duplicates come back as a single Session.
            groupBy = SessionDAOSqlite.WEEK_DAY_FIELD + ',' +
                      SessionDAOSqlite.FROM_HOUR_FIELD + ',' + SessionDAOSqlite.FROM_MINUTE_FIELD;
            limit = null;
            cursor = mDatabase.query(table, projection, whereClause.toString(), whereArgs, groupBy,
                                     having, orderBy, limit);
            // The cursor count sizes the list up front; it equals the number of grouped rows, not
            // the number of stored sessions.
            List<Session> sessionList = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
               Session session = SessionDAOSqlite
                     .readSessionFromCursor(cursor, fields);
               sessionList.add(session);
            }
            subject.setSessionList(sessionList);
            cursor.close();
         }
         if((fields & Subject.Field.SNAP_LIST) != 0) {
            table = SnapDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SnapDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SnapDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            // Grouping by creation date collapses snaps created at the same time into one row of
            // the result.
            groupBy = SnapDAOSqlite.CREATION_DATE_FIELD;
            limit = null;
            cursor = mDatabase.query(table, projection, whereClause.toString(), whereArgs, groupBy,
                                     having, orderBy, limit);
            List<Snap> snapList = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
               Snap snap = SnapDAOSqlite
                     .readSnapFromCursor(mContext, cursor, fields);
               snap.setSubject(subject);
               snapList.add(snap);
            }
            subject.setSnapList(snapList);
            cursor.close();
         }
      }
      else {
         // With no matching row the cursor is still closed here, and subject stays null.
         cursor.close();
      }

      return subject;
   }

   @Override
   public List<Subject> readAllSubjects(int fields) {
      String table = SubjectDAOSqlite.TABLE_NAME;
      String[] projection = Utils
            .listToArray(getColumnNamesFromFields(fields, new LinkedList<String>()));
      StringBuilder whereClause = null;
      String[] whereArgs = null;
      // COLLATE NOCASE sorts titles without regard to letter case, so "algebra" and "Biology" come
      // out in alphabetical order.
      String orderBy = SubjectDAOSqlite.TITLE_FIELD + " COLLATE NOCASE";
      String having = null;
      String groupBy = null;
      String limit = null;
      // A null selection returns every subject, archived or not; each subject then costs up to two
      // more queries, one for sessions and one for snaps.
      Cursor subjectCursor = mDatabase
            .query(table, projection, null, whereArgs, groupBy, having,
                   orderBy, limit);
      List<Subject> subjectList = new ArrayList<>(subjectCursor.getCount());
      while(subjectCursor.moveToNext()) {
         Subject subject = SubjectDAOSqlite
               .readSubjectFromCursor(subjectCursor, fields);
         // The table, projection and clause variables are overwritten per subject; the outer
         // subject cursor is a separate variable, so its iteration is not disturbed.
         if((fields & Subject.Field.SESSION_LIST) != 0) {
            table = SessionDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SessionDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SessionDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            // Sessions come back sorted by week day, then start time, then end time; the grouping
            // below still merges sessions with the same day and start.
            orderBy = SessionDAOSqlite.WEEK_DAY_FIELD + ',' + SessionDAOSqlite.FROM_HOUR_FIELD + ',' +
                      SessionDAOSqlite.FROM_MINUTE_FIELD + ',' + SessionDAOSqlite.TO_HOUR_FIELD + ',' +
                      SessionDAOSqlite.TO_MINUTE_FIELD;
            having = null;
            groupBy = SessionDAOSqlite.WEEK_DAY_FIELD + ',' +
                      SessionDAOSqlite.FROM_HOUR_FIELD + ',' + SessionDAOSqlite.FROM_MINUTE_FIELD;
            limit = null;
            Cursor sessionCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Session> sessionList = new ArrayList<>(sessionCursor.getCount());
            while(sessionCursor.moveToNext()) {
               Session session = SessionDAOSqlite
                     .readSessionFromCursor(sessionCursor, fields);
               session.setSubject(subject);
               sessionList.add(session);
            }
            subject.setSessionList(sessionList);
            sessionCursor.close();
         }
         if((fields & Subject.Field.SNAP_LIST) != 0) {
            table = SnapDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SnapDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SnapDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            groupBy = SnapDAOSqlite.CREATION_DATE_FIELD;
            limit = null;
            Cursor snapCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Snap> snapList = new ArrayList<>(snapCursor.getCount());
            while(snapCursor.moveToNext()) {
               Snap snap = SnapDAOSqlite
                     .readSnapFromCursor(mContext, snapCursor, fields);
               snapList.add(snap);
            }
            subject.setSnapList(snapList);
            snapCursor.close();
         }
         // Subjects are added in cursor order, which is the title order chosen above.
         subjectList.add(subject);
      }
      subjectCursor.close();
      return subjectList;
   }

   @Override
   public List<Subject> readScheduleSubjects(int fields) {
      String table = SubjectDAOSqlite.TABLE_NAME;
      String[] projection = Utils
            .listToArray(getColumnNamesFromFields(fields, new LinkedList<String>()));
      StringBuilder whereClause = new StringBuilder();
      // Only unarchived subjects are read; no order is requested, so the list follows whatever
      // order SQLite returns.
      whereClause.append(SubjectDAOSqlite.DATE_ARCHIVED_FIELD)
                 .append(" IS NULL");
      String[] whereArgs = null;
      String orderBy = null;
      String having = null;
      String groupBy = null;
      String limit = null;
      Cursor subjectCursor = mDatabase
            .query(table, projection, whereClause.toString(), whereArgs, groupBy,
                   having, orderBy, limit);
      List<Subject> subjectList = new ArrayList<>(subjectCursor.getCount());
      while(subjectCursor.moveToNext()) {
         Subject subject = SubjectDAOSqlite
               .readSubjectFromCursor(subjectCursor, fields);
         if((fields & Subject.Field.SESSION_LIST) != 0) {
            table = SessionDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SessionDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SessionDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            groupBy = SessionDAOSqlite.WEEK_DAY_FIELD + ',' +
                      SessionDAOSqlite.FROM_HOUR_FIELD + ',' + SessionDAOSqlite.FROM_MINUTE_FIELD;
            limit = null;
            Cursor sessionCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Session> sessionList = new ArrayList<>(sessionCursor.getCount());
            while(sessionCursor.moveToNext()) {
               Session session = SessionDAOSqlite
                     .readSessionFromCursor(sessionCursor, fields);
               session.setSubject(subject);
               sessionList.add(session);
            }
            subject.setSessionList(sessionList);
            sessionCursor.close();
         }
         if((fields & Subject.Field.SNAP_LIST) != 0) {
            table = SnapDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SnapDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SnapDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            groupBy = SnapDAOSqlite.CREATION_DATE_FIELD;
            limit = null;
            Cursor snapCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Snap> snapList = new ArrayList<>(snapCursor.getCount());
            while(snapCursor.moveToNext()) {
               Snap snap = SnapDAOSqlite
                     .readSnapFromCursor(mContext, snapCursor, fields);
               snap.setSubject(subject);
               snapList.add(snap);
            }
            subject.setSnapList(snapList);
            snapCursor.close();
         }
         subjectList.add(subject);
      }
      subjectCursor.close();
      return subjectList;
   }

   @Override
   public List<Subject> readArchiveSubjects(int fields) {
      String table = SubjectDAOSqlite.TABLE_NAME;
      String[] projection = Utils
            .listToArray(getColumnNamesFromFields(fields, new LinkedList<String>()));
      StringBuilder whereClause = new StringBuilder();
      whereClause.append(SubjectDAOSqlite.DATE_ARCHIVED_FIELD)
                 .append(" IS NOT NULL");
      String[] whereArgs = null;
      // Archived subjects are sorted by archive time ascending, so the earliest archived subject
      // comes first.
      String orderBy = SubjectDAOSqlite.DATE_ARCHIVED_FIELD;
      String having = null;
      String groupBy = null;
      String limit = null;
      Cursor subjectCursor = mDatabase
            .query(table, projection, whereClause.toString(), whereArgs, groupBy,
                   having, orderBy, limit);
      List<Subject> subjectList = new ArrayList<>(subjectCursor.getCount());
      while(subjectCursor.moveToNext()) {
         Subject subject = SubjectDAOSqlite
               .readSubjectFromCursor(subjectCursor, fields);
         if((fields & Subject.Field.SESSION_LIST) != 0) {
            table = SessionDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SessionDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SessionDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            groupBy = SessionDAOSqlite.WEEK_DAY_FIELD + ',' +
                      SessionDAOSqlite.FROM_HOUR_FIELD + ',' + SessionDAOSqlite.FROM_MINUTE_FIELD;
            limit = null;
            Cursor sessionCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Session> sessionList = new ArrayList<>(sessionCursor.getCount());
            while(sessionCursor.moveToNext()) {
               Session session = SessionDAOSqlite
                     .readSessionFromCursor(sessionCursor, fields);
               session.setSubject(subject);
               sessionList.add(session);
            }
            subject.setSessionList(sessionList);
            sessionCursor.close();
         }
         if((fields & Subject.Field.SNAP_LIST) != 0) {
            table = SnapDAOSqlite.TABLE_NAME;
            projection = Utils.listToArray(SnapDAOSqlite
                                                 .getColumnNamesFromFields(fields,
                                                                           new LinkedList<String>()));
            whereClause = new StringBuilder();
            whereClause.append("?+0 = ").append(SnapDAOSqlite.SUBJECT_FIELD);
            whereArgs = new String[]{Long.toString(subject.getId())};
            orderBy = null;
            having = null;
            groupBy = SnapDAOSqlite.CREATION_DATE_FIELD;
            limit = null;
            Cursor snapCursor = mDatabase
                  .query(table, projection, whereClause.toString(), whereArgs,
                         groupBy, having, orderBy, limit);
            List<Snap> snapList = new ArrayList<>(snapCursor.getCount());
            while(snapCursor.moveToNext()) {
               Snap snap = SnapDAOSqlite
                     .readSnapFromCursor(mContext, snapCursor, fields);
               snap.setSubject(subject);
               snapList.add(snap);
            }
            subject.setSnapList(snapList);
            snapCursor.close();
         }
         subjectList.add(subject);
      }
      subjectCursor.close();
      return subjectList;
   }

   @Override
   public void deleteSubject(long id) {
      // Sessions go first; their rows carry nothing that needs cleanup outside the database.
      String table = SessionDAOSqlite.TABLE_NAME;
      StringBuilder whereClause = new StringBuilder();
      whereClause.append(SessionDAOSqlite.SUBJECT_FIELD).append("= ?+0");
      String[] whereArgs = new String[]{Long.toString(id)};
      mDatabase.delete(table, whereClause.toString(), whereArgs);

      // Delete the image files of the subject's snaps
      table = SnapDAOSqlite.TABLE_NAME;
      // Only the snap's file columns are read here.
      int fields = Snap.Field.RAW_FILE | Snap.Field.PROCESSED_FILE |
                   Snap.Field.CROPPED_THUMBNAIL_FILE | Snap.Field.SMALL_THUMBNAIL_FILE;
      // The file paths come from the snap rows, so these rows must be read before the snap rows
      // are deleted below, or the image files could no longer be found.
      String[] projection =
            Utils.listToArray(SnapDAOSqlite.getColumnNamesFromFields(
                  fields, new LinkedList<String>()));
      StringBuilder snapWhereClause = new StringBuilder();
      snapWhereClause.append(SnapDAOSqlite.SUBJECT_FIELD)
                     .append("= ?+0");
      String[] snapWhereArgs = new String[]{Long.toString(id)};
      String orderBy = null;
      String having = null;
      String groupBy = null;
      String limit = null;
      Cursor cursor = mDatabase
            .query(table, projection, snapWhereClause.toString(), snapWhereArgs, groupBy, having,
                   orderBy, limit);
      Snap snap;
      File file;
      // Each file that is present is deleted; the boolean result of File.delete is not checked, so
      // a file that cannot be removed stays on disk while its row is still deleted afterwards.
      while(cursor.moveToNext()) {
         snap = SnapDAOSqlite.readSnapFromCursor(mContext, cursor, fields);
         file = snap.getRawFile();
         if(file != null) {
            file.delete();
         }
         file = snap.getProcessedFile();
         if(file != null) {
            file.delete();
         }
         file = snap.getCroppedThumbnailFile();
         if(file != null) {
            file.delete();
         }
         file = snap.getSmallThumbnailFile();
         if(file != null) {
            file.delete();
         }
      }
      cursor.close();
      // Delete snap rows and subject row

      table = SnapDAOSqlite.TABLE_NAME;
      snapWhereClause = new StringBuilder();
      snapWhereClause.append(SnapDAOSqlite.SUBJECT_FIELD)
                     .append(" = ?+0");
      snapWhereArgs = new String[]{Long.toString(id)};
      // All snap rows of the subject are removed in one statement, after their files were handled
      // above.
      mDatabase.delete(table, snapWhereClause.toString(), snapWhereArgs);
      table = SubjectDAOSqlite.TABLE_NAME;
      whereClause = new StringBuilder();
      whereClause.append(SubjectDAOSqlite.ID_FIELD)
                 .append("= ?+0");
      whereArgs = new String[]{Long.toString(id)};
      // The subject row is deleted last; none of these deletes runs in a transaction here, so each
      // step is committed on its own.
      mDatabase.delete(table, whereClause.toString(), whereArgs);
   }

   @Override
   public boolean areThereSubjects() {
      // COUNT(*) always yields exactly one row, even on an empty table, so moveToFirst below finds
      // it and the count is 0 when no subjects exist.
      Cursor countSubjectCursor = mDatabase
            .rawQuery("SELECT COUNT(*) FROM " + SubjectDAOSqlite.TABLE_NAME,
                      null);
      countSubjectCursor.moveToFirst();
      int countSubjects = countSubjectCursor.getInt(0);
      countSubjectCursor.close();
      return (countSubjects != 0);
   }

   @Override
   public List<Subject> coincidingSubjects(Subject subject) {
      List<Subject> returnSubjectList;
      // A subject without sessions cannot overlap anything, so an empty list is returned and no
      // query runs.
      if(subject.getSessionList().size() == 0) {
         returnSubjectList = new ArrayList<>(0);
      }
      else {
         String[] tables = new String[] {SessionDAOSqlite.TABLE_NAME,
                                         SubjectDAOSqlite.TABLE_NAME};
         // The pair puts SUBJECT_ID against the session table's subject column, which relates each
         // session row to its subject row.
         List<Pair<String, String>> pairs = Arrays
               .asList(new Pair<>(SubjectDAOSqlite.ID_FIELD,
                                  SessionDAOSqlite.SUBJECT_FIELD));
         // Only the subject id and title are selected, plus the session columns. These match the
         // fields used to read each row below.
         List<String> projections = getColumnNamesFromFields(Subject.Field.TITLE,
                                                             new LinkedList<String>());
         // The session columns are appended to the same list, so each result row carries both the
         // subject columns read with TITLE and the session columns read with Session.Field.NONE.
         projections = SessionDAOSqlite.getColumnNamesFromFields(Session.Field.NONE, projections);
         StringBuilder whereClause = new StringBuilder();
         // Archived subjects and the subject itself (the first argument, its own id) are left out
         // of the result.
         whereClause.append(SubjectDAOSqlite.DATE_ARCHIVED_FIELD)
                    .append(" IS NULL AND ?+0 <> ")
                    .append(SubjectDAOSqlite.ID_FIELD)
                    .append(" AND (");
         // Inside each session's parentheses AND binds tighter than OR, so the test reads (start
         // inside) OR (end inside) OR (covers), all tied to the same week day.
         boolean next = false;
         // Each session uses seven arguments (week day, then from, from, to, to, from, to) after
         // the single subject id; three sessions need 7*3+1 = 22 slots.
         String[] whereArgs = new String[(7 * subject.getSessionList().size()) + 1];
         whereArgs[0] = Long.toString(subject.getId());
         int i = 0;
         for(Session session : subject.getSessionList()) {
            if(next) {
               whereClause.append(" OR ");
            }
            // First parameter is the week day
            whereClause.append("?+0 = ")
                       .append(SessionDAOSqlite.WEEK_DAY_FIELD)

                    // Second and third parameter are the "from" time: there is
                    // coincidence if start < from < end
                       .append(" AND (?+0")
                       .append(" > 60*")
                       .append(SessionDAOSqlite.FROM_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.FROM_MINUTE_FIELD)
                       .append(" AND ")
                       .append("?+0")
                       .append(" < 60*")
                       .append(SessionDAOSqlite.TO_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.TO_MINUTE_FIELD)

                    // Fourth and fifth parameter are the "to" time, with the
                    // same condition

                       .append(" OR ")
                       .append("?+0")
                       .append(" > 60*")
                       .append(SessionDAOSqlite.FROM_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.FROM_MINUTE_FIELD)
                       .append(" AND ")
                       .append("?+0")
                       .append(" < 60*")
                       .append(SessionDAOSqlite.TO_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.TO_MINUTE_FIELD)

                    // The sixth parameter (from time) has to be at or before
                    // the stored start and the seventh (to time) at or after
                    // the stored end
                       .append(" OR ")
                       .append(" ?+0")
                       .append(" <= 60*")
                       .append(SessionDAOSqlite.FROM_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.FROM_MINUTE_FIELD)
                       .append(" AND ")
                       .append(" ?+0")
                       .append(" >= 60*")
                       .append(SessionDAOSqlite.TO_HOUR_FIELD)
                       .append("+")
                       .append(SessionDAOSqlite.TO_MINUTE_FIELD)
                       .append(")");
            // Times are compared as minutes of the day: 10:00 becomes 600 and 11:30 becomes 690.
            String from = Integer
                  .toString(60 * session.getFromHour() + session.getFromMinute());
            String to = Integer
                  .toString(60 * session.getToHour() + session.getToMinute());
            String weekDay = Integer.toString(session.getWeekDay());
            // Session i fills slots 7i+1 to 7i+7; the second session (i = 1) starts at index 8,
            // right after the first session's slot 7.
            whereArgs[(7 * i) + 1] = weekDay;
            whereArgs[(7 * i) + 2] = from;
            whereArgs[(7 * i) + 3] = from;
            whereArgs[(7 * i) + 4] = to;
            whereArgs[(7 * i) + 5] = to;
            whereArgs[(7 * i) + 6] = from;
            whereArgs[(7 * i) + 7] = to;
            // From the second session on, each new group is joined with OR, so a match with any of
            // the subject's sessions is enough.
            next = true;
            i++;
         }
         whereClause.append(")");
         String having = null;
         String groupBy = null;
         // Sorting by subject id first keeps all rows of one subject together, which the loop
         // below needs to group sessions under one Subject.
         String orderBy = SessionDAOSqlite.SUBJECT_FIELD + ',' + SessionDAOSqlite.WEEK_DAY_FIELD + ',' +
                          SessionDAOSqlite.FROM_HOUR_FIELD + ',' + SessionDAOSqlite.FROM_MINUTE_FIELD;
         String limit = null;
         Cursor subjectCursor = DAOSqlite.select(mDatabase, tables, pairs,
                                                 projections, whereClause.toString(),
                                                 whereArgs, groupBy, having,
                                                 orderBy, limit);
         returnSubjectList = new LinkedList<>();
         Subject addedSubject = null;
         // The strict comparisons leave back-to-back sessions apart: a stored 9:00-10:00 (540-600)
         // and a new 10:00-11:00 (600-660) fail all three tests, while identical intervals match
         // the third.
         while(subjectCursor.moveToNext()) {
            long subjectId = subjectCursor.getLong(subjectCursor
                                                         .getColumnIndex(SubjectDAOSqlite.ID_FIELD));
            // A new Subject is started whenever the id changes, so rows for subjects 3, 3, 5 give
            // two subjects, the first holding two sessions.
            if(addedSubject == null || subjectId != addedSubject.getId()) {
               addedSubject = readSubjectFromCursor(subjectCursor, Subject.Field.TITLE);
               addedSubject.setSessionList(new LinkedList<Session>());
               returnSubjectList.add(addedSubject);
            }
            // Each row adds one session to the current subject; only the sessions that overlap the
            // given subject are listed, not all of that subject's sessions.
            Session session = SessionDAOSqlite
                  .readSessionFromCursor(subjectCursor, Session.Field.NONE);
            session.setSubject(addedSubject);
            addedSubject.getSessionList().add(session);
         }
         subjectCursor.close();
      }
      return returnSubjectList;
   }

   @Override
   public Subject currentSubject() {
      Subject subject;
      // The date archived is read so that the fallback below, which has no archive filter, can
      // still return a usable Subject.
      int fields = Subject.Field.TITLE | Subject.Field.DATE_ARCHIVED;
      String[] tables = new String[] {SubjectDAOSqlite.TABLE_NAME,
                                      SessionDAOSqlite.TABLE_NAME};
      List<Pair<String, String>> pairs = Arrays
            .asList(new Pair<>(SubjectDAOSqlite.ID_FIELD,
                               SessionDAOSqlite.SUBJECT_FIELD));
      List<String> projections = getColumnNamesFromFields(fields,
                                                          new LinkedList<String>());
      String whereClause;
      String[] whereArgs;
      String having = null;
      String groupBy = null;
      String orderBy = null;
      String limit = "1";
      GregorianCalendar now = new GregorianCalendar();
      // Calendar numbers Sunday as 1 through Saturday as 7; adding 5 modulo 7 maps Monday (2) to
      // 0, Saturday (7) to 5 and Sunday (1) to 6.
      int day = (now.get(GregorianCalendar.DAY_OF_WEEK) + 5) % 7;
      // For example 9:30 gives 9*60+30 = 570.
      int minute = now.get(GregorianCalendar.HOUR_OF_DAY) * 60 +
                   now.get(GregorianCalendar.MINUTE);
      // A session matches when the current minute lies within it, bounds included, so at 570 a
      // session from 540 to 570 still counts; the limit of 1 means only one subject comes back if
      // several match.
      whereClause =
            SubjectDAOSqlite.DATE_ARCHIVED_FIELD +
            " IS NULL AND ?+0 = " + SessionDAOSqlite.WEEK_DAY_FIELD +
            " AND " + SessionDAOSqlite.FROM_HOUR_FIELD + "*60+" +
            SessionDAOSqlite.FROM_MINUTE_FIELD + " <= ?+0" +
            " AND ?+0 <= " + SessionDAOSqlite.TO_HOUR_FIELD + "*60+" +
            SessionDAOSqlite.TO_MINUTE_FIELD;
      whereArgs = new String[]{Integer.toString(day), Integer
            .toString(minute), Integer.toString(minute)};
      Cursor currentSubjectCursor = DAOSqlite
            .select(mDatabase, tables, pairs, projections, whereClause,
                    whereArgs, groupBy, having, orderBy, limit);
      // The first attempt only matches unarchived subjects that have a session running right now.
      if(currentSubjectCursor.moveToNext()) {
         subject = SubjectDAOSqlite.readSubjectFromCursor(currentSubjectCursor, fields);
         currentSubjectCursor.close();
      }
      else {
         // No subject has a session right now: take the nearest one in the week
         currentSubjectCursor.close();
         whereClause = SubjectDAOSqlite.DATE_ARCHIVED_FIELD + " IS NULL";
         whereArgs = null;
         // The minute is turned into a minute of the week: Wednesday (day 2) at 9:30 gives
         // 2*1440+570 = 3450.
         minute += (day * 24 * 60);
         // The two-argument MIN is SQLite's scalar minimum, so each session is ranked by whichever
         // of its end or start lies nearer to now; the distance is taken inside one week, so
         // Sunday night and Monday morning are six days apart here.
         orderBy = "MIN(ABS(" + SessionDAOSqlite.WEEK_DAY_FIELD + "*24*60+" +
                   SessionDAOSqlite.TO_HOUR_FIELD + "*60+" +
                   SessionDAOSqlite.TO_MINUTE_FIELD + "-" + minute + ")," +
                   "ABS(" + SessionDAOSqlite.WEEK_DAY_FIELD + "*24*60+" +
                   SessionDAOSqlite.FROM_HOUR_FIELD + "*60+" +
                   SessionDAOSqlite.FROM_MINUTE_FIELD + "-" + minute + "))";
         currentSubjectCursor = DAOSqlite
               .select(mDatabase, tables, pairs, projections, whereClause,
                       whereArgs, groupBy, having, orderBy, limit);
         // This second attempt finds the unarchived subject whose session is nearest in time; a
         // subject with no sessions cannot appear, since its rows only come from the session
         // table.
         if(currentSubjectCursor.moveToNext()) {
            subject = SubjectDAOSqlite.readSubjectFromCursor(currentSubjectCursor, fields);
            currentSubjectCursor.close();
         }
         else {
            currentSubjectCursor.close();
            whereClause = null;
            whereArgs = null;
            orderBy = null;
            // The last fallback reads the subject table alone, with no filter or order, so it
            // returns whatever row SQLite gives first, archived or not, and with or without
            // sessions.
            currentSubjectCursor = mDatabase
                  .query(SubjectDAOSqlite.TABLE_NAME, Utils
                               .listToArray(projections), whereClause,
                         whereArgs, groupBy, having, orderBy, limit);

            if(currentSubjectCursor.moveToNext()) {
               subject = SubjectDAOSqlite.readSubjectFromCursor(currentSubjectCursor, fields);
               currentSubjectCursor.close();
            }
            else {
               currentSubjectCursor.close();
               subject = null;
            }
         }
      }
      return subject;
   }

   @Override
   public void updateSubject(Subject subject, int fields) {
      // A null subject is ignored; otherwise only the parts named in the mask are written.
      if(subject != null) {
         if((fields & Subject.Field.SESSION_LIST) != 0) {
            StringBuilder whereClause = new StringBuilder();
            // One slot for the subject id and one for each session id to keep; two kept sessions
            // need three arguments.
            String[] whereArgs = new String[subject.getSessionList().size() + 1];
            // The 1=1 keeps the parentheses valid when the list is empty; then the clause is
            // "subject = id AND (1=1)" and every session of the subject is deleted.
            whereClause.append(SessionDAOSqlite.SUBJECT_FIELD)
                       .append(" = ?+0")
                       .append(" AND (1=1");
            whereArgs[0] = Long.toString(subject.getId());
            int i = 1;
            // Each listed id is excluded, so with ids 4 and 7 the delete removes the subject's
            // other sessions and keeps rows 4 and 7.
            for(Session session : subject.getSessionList()) {
               whereClause.append(" AND ")
                          .append(SessionDAOSqlite.ID_FIELD)
                          .append(" <> ?+0");
               whereArgs[i++] = Long.toString(session.getId());
            }
            whereClause.append(")");
            // The delete runs before the inserts below; rows inserted afterwards get fresh ids not
            // in the list, and are therefore not removed by it.
            mDatabase.delete(SessionDAOSqlite.TABLE_NAME, whereClause.toString(), whereArgs);
            ContentValues sessionCV;
            for(Session session : subject.getSessionList()) {
               sessionCV = new ContentValues();
               sessionCV.put(SessionDAOSqlite.WEEK_DAY_FIELD, session
                     .getWeekDay());
               sessionCV.put(SessionDAOSqlite.FROM_HOUR_FIELD, session
                     .getFromHour());
               sessionCV.put(SessionDAOSqlite.FROM_MINUTE_FIELD, session
                     .getFromMinute());
               sessionCV
                     .put(SessionDAOSqlite.TO_HOUR_FIELD, session.getToHour());
               sessionCV.put(SessionDAOSqlite.TO_MINUTE_FIELD, session
                     .getToMinute());
               sessionCV.put(SessionDAOSqlite.SUBJECT_FIELD, subject.getId());
               // isNew decides between insert and update; an updated row is found by its own id,
               // and its subject column is rewritten with this subject's id as well.
               if(session.isNew()) {
                  mDatabase
                        .insert(SessionDAOSqlite.TABLE_NAME, null, sessionCV);
               }
               else {
                  mDatabase
                        .update(SessionDAOSqlite.TABLE_NAME, sessionCV, SessionDAOSqlite.ID_FIELD +
                                                      "= ?+0",
                                new String[]{Long.toString(session.getId())});
               }
            }
         }
         // The subject row is updated even when only SESSION_LIST is set; then the values hold
         // just the id, which is written back unchanged.
         ContentValues subjectCV = new ContentValues();
         // The id is written back with its own value, so the update always has at least one column
         // to set.
         subjectCV.put(SubjectDAOSqlite.ID_FIELD, subject.getId());
         if((fields & Subject.Field.TITLE) != 0) {
            subjectCV.put(SubjectDAOSqlite.TITLE_FIELD, subject.getTitle());
         }
         if((fields & Subject.Field.DATE_CREATED) != 0) {
            subjectCV.put(SubjectDAOSqlite.DATE_CREATED_FIELD, subject
                  .getDateCreated().getTimeInMillis());
         }
         // A null archive date is written as SQL NULL, which moves the subject back out of the
         // archive and into the schedule queries.
         if((fields & Subject.Field.DATE_ARCHIVED) != 0) {
            subjectCV.put(SubjectDAOSqlite.DATE_ARCHIVED_FIELD, subject
                  .getDateArchived() != null
                                        ? subject.getDateArchived()
                  .getTimeInMillis()
                                        : null);
         }
         // The update matches by the subject's id; if no row has it, nothing changes and no row is
         // inserted.
         mDatabase
               .update(SubjectDAOSqlite.TABLE_NAME, subjectCV, ID_FIELD + "= ?+0",
                       new String[]{Long.toString(subject.getId())});
      }
   }
}
