/*
 * Opens the app's SQLite database and hands out the subject, snap and session DAOs, which all
 * share one writable connection. When the database does not exist yet, SQLiteOpenHelper calls
 * onCreate, which creates the subject, session and snap tables in that order. The inherited
 * SQLiteOpenHelper.close() satisfies DAO.close(). The static select helper builds raw SELECT
 * statements with inner joins for the per-entity DAOs.
 */
package com.alritix.snapnotes.dao.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.Pair;

import com.alritix.snapnotes.dao.DAO;
import com.alritix.snapnotes.dao.SessionDAO;
import com.alritix.snapnotes.dao.SnapDAO;
import com.alritix.snapnotes.dao.SubjectDAO;

import java.util.List;

public class DAOSqlite extends SQLiteOpenHelper implements DAO {

    private static final String DATABASE_NAME = "database";
    private static final int DATABASE_VERSION = 1;

    private final SnapDAOSqlite mSnapDAOSqlite;
    private final SubjectDAOSqlite mSubjectDAOSqlite;
    private final SessionDAOSqlite mSessionDAOSqlite;

    public DAOSqlite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, null);

        // On first launch getWritableDatabase runs onCreate before the three fields below are
        // assigned, so onCreate must not rely on them being set.
        SQLiteDatabase db = getWritableDatabase();
        mSnapDAOSqlite = new SnapDAOSqlite(context, db);
        mSubjectDAOSqlite = new SubjectDAOSqlite(context, db);
        mSessionDAOSqlite = new SessionDAOSqlite(context, db);
    }

    // Returned Cursor must be closed.
    public static Cursor select(SQLiteDatabase db,
                           String[] tables, // first is main table, others are for joins
                           List<Pair<String, String>> innerJoinColumnPairs, // to put after the FROM clause
                           List<String> columnNames, // with table prefix
                           String selection,
                           String[] selectionArgs,
                           String groupBy,
                           String having,
                           String orderBy,
                           String limit) { // Example "5", "2,5"

        // Assembles SELECT, then FROM with its joins, then WHERE, GROUP BY, HAVING, ORDER BY and
        // LIMIT, skipping each clause whose argument is null. Only selectionArgs are bound as ?
        // parameters; every other part is pasted in as text.
        StringBuilder query = new StringBuilder();

        query.append("SELECT ");
        int index = 0;
        for (String columnName : columnNames) {
            // index is 0 only for the first name, so commas go between names with none leading or
            // trailing.
            if (index++ > 0) query.append(',');
            query.append(columnName);
        }

        query.append(" FROM ").append(tables[0]);

        if (innerJoinColumnPairs != null) {
            // Pair i joins tables[i]. For example, tables {A, B} with the pair (x, y) gives "FROM
            // A INNER JOIN B ON x = y", so tables needs one more entry than there are pairs.
            int tableIndex = 1;
            for (Pair<String, String> p : innerJoinColumnPairs) {
                query.append(" INNER JOIN ").append(tables[tableIndex++]).
                        append(" ON ").append(p.first).append(" = ").append(p.second);
            }
        }

        if (selection != null) query.append(" WHERE ").append(selection);
        if (groupBy != null) query.append(" GROUP BY ").append(groupBy);
        if (having != null) query.append(" HAVING ").append(having);
        if (orderBy != null) query.append(" ORDER BY ").append(orderBy);
        if (limit != null) query.append(" LIMIT ").append(limit);

        return db.rawQuery(query.toString(), selectionArgs);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mSubjectDAOSqlite.onCreate(db);
        mSessionDAOSqlite.onCreate(db);
        mSnapDAOSqlite.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SubjectDAO getSubjectDAO() {
        return mSubjectDAOSqlite;
    }

    @Override
    public SnapDAO getSnapDAO() {
        return mSnapDAOSqlite;
    }

    @Override
    public SessionDAO getSessionDAO() {
        return mSessionDAOSqlite;
    }
}
