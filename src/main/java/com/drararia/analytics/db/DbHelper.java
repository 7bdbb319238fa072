/*
 * Owns the SQLite database for the three bean classes and creates their tables from the reflected
 * CREATE statements. It rebuilds those tables when the version changes. Insert, update, find and
 * delete each open the database, run one operation and close it again. Any exception is logged and
 * turned into a sentinel result (-1, null or false). insert can first remove a row that shares a
 * key column, so the new row replaces it.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.drararia.analytics.util.Logger;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.push.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

class DbHelper extends SQLiteOpenHelper {

    private static String TAG = "DbHelper";
    private static final String DB_NAME = "drararia_analytics";
    /**
     * Raising this value runs onUpgrade, which drops and recreates every table, so all stored rows
     * are lost.
     */
    private static final int DB_VERSION = 6;

    /**
     * Holds bean classes, not names: each class's Table annotation gives the table and its Column
     * fields give the schema. A class added here gets its table on create and on upgrade.
     */
    public static final Class[] TABLE_NAMES = {ReportEvent.class, ErrorReport.class, AppInfo.class};

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class clazz : TABLE_NAMES) {
            db.execSQL(DBUtils.makeCreateTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Old and new versions are not compared; every table is dropped first, then all are
        // created again from the current classes.
        for (Class clazz : TABLE_NAMES) {
            String tableName = DBUtils.getTableName(clazz);
            if (!TextUtils.isEmpty(tableName)) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
        for (Class clazz : TABLE_NAMES) {
            db.execSQL(DBUtils.makeCreateTableSql(clazz));
        }
    }

    /**
     * With an empty col there is no lookup and the row is always added, as in ReportDb. With a key
     * column, the first row whose column equals value is deleted and the new row is inserted under
     * a new _id. Returns the id from SQLiteDatabase.insert, or -1 on error.
     */
    public long insert(String table, ContentValues cv, String col, String value) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = this.getWritableDatabase();
            if (!TextUtils.isEmpty(col)) {
                // remove an existing row with the same key before inserting
                Cursor cursor = db.rawQuery("select *from " + table + " where " + col + "=?",
                        new String[]{String.valueOf(value)});
                while (cursor.moveToNext()) {
                    // makeCreateTableSql names the key column "_id".
                    int appinfoId = cursor.getInt(cursor.getColumnIndex("_id"));
                    if (appinfoId > 0) {
                        db.delete(table, "_id=?", new String[]{appinfoId + ""});
                    }
                    // Only the first matching row is removed; any further duplicates stay.
                    break;
                }
                cursor.close();
            }
            id = db.insert(table, null, cv);
        } catch (Exception e) {
            Logger.error(TAG, " ERROR : insert->" + table + e.getMessage());
        } finally {
            if (db != null) {
                try {
                    // The database is closed after every call, so each operation opens it again.
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return id;
    }

    public long update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        long id = -1;
        try {
            db = this.getWritableDatabase();
            // SQLiteDatabase.update returns the count of rows changed: 0 when no row matched, and
            // -1 here only after an exception.
            id = db.update(table, cv, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.error(TAG, " ERROR : update->" + table + " : " + e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return id;
    }

    /**
     * The list is created on the first row, so an empty result gives null. Each row goes through
     * makeObject, and a row it cannot map is added as a null element.
     */
    public List find(String table, String[] columns, String selection,
                     String[] selectionArgs, String groupBy, String having,
                     String orderBy, Class clazz) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List list = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy,
                    having, orderBy);
            while (cursor.moveToNext()) {
                if (list == null) {
                    list = new ArrayList(cursor.getCount());
                }
                list.add(DBUtils.makeObject(cursor, clazz));
            }
        } catch (Exception e) {
            Logger.error(TAG, " ERROR : find->" + table + " : " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    public boolean delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            // The number of rows removed is ignored, so true means only that no exception
            // occurred.
            db.delete(table, whereClause, whereArgs);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, " ERROR : delete->" + table + " : " + e.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }
}
