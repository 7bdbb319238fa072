/*
 * Stores ReportEvent and ErrorReport beans through a lazily created singleton with its own
 * DbHelper, in the same pattern as AppInfoDb. Each synchronized call opens and closes the
 * database. Inserts pass no key column, so every call appends a new row instead of replacing one.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;

import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;

import java.util.List;

/**
 * 数据库调用封装
 */
public class ReportDb extends DBUtils {

    private static DbHelper dbHelper;

    private static ReportDb instance;

    /**
     * Only the first caller's context builds the helper; later contexts are ignored.
     */
    public static synchronized ReportDb getInstance(Context context) {
        if (instance == null) {
            instance = new ReportDb(context);
        }
        return instance;
    }

    private ReportDb(Context context) {
        dbHelper = new DbHelper(context);
    }


    public synchronized long insertReport(ReportEvent event) {
        ContentValues cv = makeContentValues(event);
        // The empty key column skips DbHelper's delete-before-insert step; returns the new row id
        // or -1.
        return dbHelper.insert(getTableName(ReportEvent.class), cv, "", "");
    }

    public synchronized long insertReport(ErrorReport event) {
        ContentValues cv = makeContentValues(event);
        return dbHelper.insert(getTableName(ErrorReport.class), cv, "", "");
    }

    /**
     * Returns null, not an empty list, when no row has that state.
     */
    public synchronized List findEventByState(int state, Class clazz) {
        return dbHelper.find(getTableName(clazz), null, "state=?", new String[]{state
                + ""}, null, null, null, clazz);
    }

    /**
     * True unless the delete threw, even if no row had that id.
     */
    public synchronized boolean deleteById(long id, Class clazz) {
        return dbHelper.delete(getTableName(clazz), "_id=?", new String[]{id + ""});
    }

    /**
     * 按 id 更新记录
     */
    public synchronized long updateById(ReportEvent event) {
        ContentValues cv = makeContentValues(event);
        return dbHelper.update(getTableName(ReportEvent.class), cv, "_id=?", new String[]{event.id + ""});
    }

    public synchronized long updateById(ErrorReport event) {
        ContentValues cv = makeContentValues(event);
        return dbHelper.update(getTableName(ErrorReport.class), cv, "_id=?", new String[]{event.id + ""});
    }

    /**
     * Removes every row with that state; true or false means the same as in deleteById.
     */
    public synchronized boolean deleteByState(int state, Class clazz) {
        return dbHelper.delete(getTableName(clazz), "state=?", new String[]{state + ""});
    }

}
