/*
 * Stores AppInfo rows through a lazily created singleton that owns a DbHelper. Beans become
 * ContentValues through the inherited reflection helpers, and each table name comes from the
 * class's Table annotation. Every public method is synchronized on the one instance, and each call
 * opens and closes the database inside DbHelper.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.content.Context;

import com.drararia.push.bean.AppInfo;

import java.util.List;

/**
 * 数据库调用封装
 */
public class AppInfoDb extends DBUtils {

    private static DbHelper dbHelper;

    private static AppInfoDb instance;

    /**
     * Only the first caller's context builds the helper; contexts passed on later calls are
     * ignored.
     */
    public static synchronized AppInfoDb getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoDb(context);
        }
        return instance;
    }

    private AppInfoDb(Context context) {
        dbHelper = new DbHelper(context);
    }


    /**
     * Passing "packageName" as the key makes DbHelper delete an existing row with the same package
     * first, so the row is replaced and gets a fresh _id; returns the new row id or -1.
     */
    public synchronized long insertAppinfo(AppInfo bean) {
        ContentValues cv = makeContentValues(bean);
        return dbHelper.insert(getTableName(AppInfo.class), cv, "packageName", bean.packageName);
    }

    /**
     * Both conditions must match. Returns null, not an empty list, when nothing matches or the
     * query fails.
     */
    public synchronized List findAppInfoByPackageAndState(int state, Class clazz, String packageName) {
        return dbHelper.find(getTableName(clazz), null, "state=? AND packageName=?", new String[]{state
                + "", packageName}, null, null, null, clazz);
    }

    /**
     * Selection and arguments go straight to the query; returns null, not an empty list, when no
     * rows match.
     */
    public synchronized List findAppInfo(String selection, String[] selectionArgs, Class clazz) {
        return dbHelper.find(getTableName(clazz), null, selection, selectionArgs, null, null, null, clazz);
    }

    /**
     * Returns true even when no row had that id; false only if the delete threw.
     */
    public synchronized boolean deleteById(long id, Class clazz) {
        return dbHelper.delete(getTableName(clazz), "_id=?", new String[]{id + ""});
    }

    /**
     * Matches on bean.id and returns the number of rows changed, so 0 when none matched and -1 on
     * failure.
     */
    public synchronized long updateById(AppInfo bean) {
        ContentValues cv = makeContentValues(bean);
        return dbHelper.update(getTableName(AppInfo.class), cv, "_id=?", new String[]{bean.id + ""});
    }

    public synchronized boolean deleteByState(int state, Class clazz) {
        return dbHelper.delete(getTableName(clazz), "state=?", new String[]{state + ""});
    }

}
