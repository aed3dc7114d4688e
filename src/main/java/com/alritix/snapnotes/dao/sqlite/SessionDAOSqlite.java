/*
 * Maps schedule sessions to the SESSION table, where each row holds a week day, a start and an end
 * time as hour and minute, and its subject's id. readScheduleSessions joins sessions with their
 * subjects, keeps only subjects with no archive date and orders the rows by day and time. The
 * column-list and row-reading helpers are static, so joined queries can reuse them.
 */
package com.alritix.snapnotes.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.Pair;

import com.alritix.snapnotes.dao.SessionDAO;
import com.alritix.snapnotes.model.Session;
import com.alritix.snapnotes.model.Subject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionDAOSqlite implements SessionDAO {

    public static final String TABLE_NAME = "SESSION";

    /**
     * Names carry the table prefix, e.g. SESSION_WEEK_DAY, so they stay unique in joins and can be
     * looked up by name on a joined cursor.
     */
    public static final String ID_FIELD = TABLE_NAME + "_ID";
    public static final String FROM_HOUR_FIELD = TABLE_NAME + "_FROM_HOUR";
    public static final String FROM_MINUTE_FIELD = TABLE_NAME + "_FROM_MINUTE";
    public static final String TO_HOUR_FIELD = TABLE_NAME + "_TO_HOUR";
    public static final String TO_MINUTE_FIELD = TABLE_NAME + "_TO_MINUTE";
    public static final String WEEK_DAY_FIELD = TABLE_NAME + "_WEEK_DAY";
    public static final String SUBJECT_FIELD = TABLE_NAME + "_SUBJECT";

    private SQLiteDatabase mDatabase;

    /**
     * Uses the connection opened by DAOSqlite; this class never closes it.
     */
    public SessionDAOSqlite(Context context, SQLiteDatabase sqLiteDatabase) {
        mDatabase = sqLiteDatabase;
    }

    static void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format(Locale.US,
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER NOT NULL,%s " +
                "INTEGER NOT NULL,%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s INTEGER NOT NULL,%s " +
                "INTEGER NOT NULL);", TABLE_NAME, ID_FIELD, WEEK_DAY_FIELD, FROM_HOUR_FIELD,
                FROM_MINUTE_FIELD, TO_HOUR_FIELD, TO_MINUTE_FIELD, SUBJECT_FIELD));
    }

    /**
     * Appends to the given list and returns it. The six session columns are added whatever fields
     * holds, and the same mask goes to SubjectDAOSqlite when the SUBJECT bit is set.
     */
    public static List<String> getColumnNamesFromFields(int fields, List<String> list) {
        list.add(ID_FIELD);
        list.add(FROM_HOUR_FIELD);
        list.add(FROM_MINUTE_FIELD);
        list.add(TO_HOUR_FIELD);
        list.add(TO_MINUTE_FIELD);
        list.add(WEEK_DAY_FIELD);
        // Also selects the subject's columns.
        if ((fields & Session.Field.SUBJECT) != 0) {
            SubjectDAOSqlite.getColumnNamesFromFields(fields, list);
        }
        return list;
    }

    /**
     * Reads the current row by column name, so the query must include the columns listed by
     * getColumnNamesFromFields. The subject stays null for the caller to set.
     */
    public static Session readSessionFromCursor(Cursor c, int fields) {
        return new Session(
                c.getLong(c.getColumnIndex(ID_FIELD)),
                c.getInt(c.getColumnIndex(WEEK_DAY_FIELD)),
                c.getInt(c.getColumnIndex(FROM_HOUR_FIELD)),
                c.getInt(c.getColumnIndex(FROM_MINUTE_FIELD)),
                c.getInt(c.getColumnIndex(TO_HOUR_FIELD)),
                c.getInt(c.getColumnIndex(TO_MINUTE_FIELD)),
                null);
    }

    @Override
    public List<Session> readScheduleSessions() {
        String [] tables = new String[]{
                TABLE_NAME,
                SubjectDAOSqlite.TABLE_NAME
        };

        // The subject flag, plus the subject's title, which is forwarded to SubjectDAOSqlite to
        // choose its columns.
        List<String> columnNames = getColumnNamesFromFields(Session.Field.SUBJECT | Subject.Field.TITLE,
                new LinkedList<String>());

        List<Pair<String, String>> innerJoins = Arrays.asList(
                new Pair<>(SubjectDAOSqlite.ID_FIELD, SUBJECT_FIELD)
        );

        StringBuilder selection = new StringBuilder();
        // Sessions of archived subjects are left out of the schedule.
        selection.append(SubjectDAOSqlite.DATE_ARCHIVED_FIELD).append(" IS NULL");

        // For example, two Monday sessions starting at 9:00 and ending at 10:00 and 11:00 come in
        // that order.
        String orderBy = WEEK_DAY_FIELD + ',' + FROM_HOUR_FIELD + ',' + FROM_MINUTE_FIELD + ',' +
                TO_HOUR_FIELD + ',' + TO_MINUTE_FIELD;

        Cursor cursor = DAOSqlite.select(mDatabase, tables, innerJoins, columnNames,
                selection.toString(), null, null, null, orderBy, null);

        // Subjects already read, so sessions of the same subject share one instance
        Map<Long, Subject> subjectCache = new HashMap<>();
        List<Session> sessions = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            long subjectId = cursor.getLong(cursor.getColumnIndex(SubjectDAOSqlite.ID_FIELD));
            Subject subject;
            // For example, three sessions of subject 4 read its title once and then share that
            // object.
            if (subjectCache.containsKey(subjectId)) {
                subject = subjectCache.get(subjectId);
            } else {
                subject = SubjectDAOSqlite.readSubjectFromCursor(cursor, Subject.Field.TITLE);
                subjectCache.put(subjectId, subject);
            }

            Session session = SessionDAOSqlite.readSessionFromCursor(cursor, Session.Field.NONE);
            session.setSubject(subject);

            sessions.add(session);
        }
        // select requires the cursor to be closed, and the built sessions no longer need it.
        cursor.close();

        return sessions;
    }
}
