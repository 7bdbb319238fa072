/*
 * Maps annotated bean classes to SQLite by reflection. Column-annotated fields become
 * ContentValues for writes, are copied back from a Cursor for reads, and define the column list of
 * the CREATE TABLE statement, while the Table annotation supplies the table name. The field with
 * isId set is always the "_id" autoincrement key: it is left out of writes and filled from "_id"
 * on reads. Map and Object fields are stored as BLOBs through Java serialization with objectToByte
 * and byteToObject.
 */
package com.drararia.analytics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.drararia.analytics.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class DBUtils {

    public static ContentValues makeContentValues(Object bean) {
        ContentValues values = new ContentValues();
        try {
            // Only fields declared on the bean's own class are seen, so inherited fields are never
            // stored.
            Field[] fields = bean.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // The id is left out so SQLite assigns it through autoincrement, and an update
                    // by id never rewrites the key.
                    if (column.isId()) {
                        continue;
                    }
                    String columnName = column.name();
                    // Types are matched by simple name, so a field of any other type (Integer,
                    // List and so on) gets no entry and is not written.
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        values.put(columnName, field.getInt(bean));
                    } else if (type.equals("long")) {
                        values.put(columnName, field.getLong(bean));
                    } else if (type.equals("String")) {
                        values.put(columnName, (String) field.get(bean));
                    } else if (type.equals("boolean")) {
                        // SQLite stores the Boolean as 1 or 0, which makeObject reads back with !=
                        // 0.
                        values.put(columnName, field.getBoolean(bean));
                    } else if (type.equals("double")) {
                        values.put(columnName, field.getDouble(bean));
                    } else if (type.equals("float")) {
                        values.put(columnName, field.getFloat(bean));
                    } else if (type.equals("byte")) {
                        values.put(columnName, field.getByte(bean));
                    } else if (type.equals("byte[]")) {
                        values.put(columnName, (byte[]) field.get(bean));
                    } else if (type.equals("Map")) {
                        // If serialization fails the column gets an empty array, which
                        // byteToObject later reads back as null.
                        values.put(columnName, objectToByte(field.get(bean)));
                    } else if (type.equals("Object")) {
                        values.put(columnName, objectToByte(field.get(bean)));
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.info("DBBean", "makeContentValues:" + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.info("DBBean", "makeContentValues:" + e.getMessage());
        }
        return values;
    }

    /**
     * Builds one bean from the cursor's current row, so the caller must already have moved the
     * cursor onto a row.
     */
    public static Object makeObject(Cursor cursor, Class clz) {
        Object bean = null;
        try {
            // Needs an accessible no-argument constructor; without one the exception is caught and
            // null is returned.
            bean = clz.newInstance();
            Field[] fields = clz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    String name = field.getName();
                    String type = field.getType().getSimpleName();
                    if (column.isId()) {
                        // The key is always read from "_id", whatever name the annotation gives,
                        // and is narrowed to int for int fields.
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        if (type.equals("int")) {
                            field.setInt(bean, (int) id);
                        } else {
                            field.setLong(bean, id);
                        }
                    } else {
                        // Columns are looked up by the Java field name, not by Column.name(), so
                        // the two must be equal for the value to load.
                        int columnIndex = cursor.getColumnIndex(name);
                        if (type.equals("int")) {
                            // An int field ends here, because none of the else-if tests that
                            // follow match "int".
                            field.setInt(bean, cursor.getInt(columnIndex));
                        }
                        if (type.equals("long")) {
                            field.setLong(bean, cursor.getLong(columnIndex));
                        } else if (type.equals("String")) {
                            field.set(bean, cursor.getString(columnIndex));
                        } else if (type.equals("boolean")) {
                            field.setBoolean(bean, cursor.getInt(columnIndex) != 0);
                        } else if (type.equals("double")) {
                            field.setDouble(bean, cursor.getDouble(columnIndex));
                        } else if (type.equals("float")) {
                            field.setFloat(bean, cursor.getFloat(columnIndex));
                        } else if (type.equals("byte")) {
                            field.setByte(bean, (byte) cursor.getInt(columnIndex));
                        } else if (type.equals("byte[]")) {
                            field.set(bean, cursor.getBlob(columnIndex));
                        } else if (type.equals("Map")) {
                            field.set(bean, byteToObject(cursor.getBlob(columnIndex)));
                        } else if (type.equals("Object")) {
                            field.set(bean, byteToObject(cursor.getBlob(columnIndex)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    /**
     * Example: with Table name "t", an id field and a String field whose column is "title", this
     * returns "CREATE TABLE IF NOT EXISTS t(_id INTEGER PRIMARY KEY autoincrement,title TEXT);".
     */
    public static String makeCreateTableSql(Class clz) {
        String tableName = getTableName(clz);
        StringBuilder s = new StringBuilder();
        if (TextUtils.isEmpty(tableName)) {
            // Without a Table annotation no statement is built and the empty string is returned.
            return "";
        }
        s.append("CREATE TABLE IF NOT EXISTS " + tableName);
        s.append("(");
        Field[] fields = clz.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                if (column.isId()) {
                    s.append("_id INTEGER PRIMARY KEY autoincrement,");
                } else {
                    String columnName = column.name();
                    String type = field.getType().getSimpleName();
                    if (type.equals("int")) {
                        // Only int fields take this branch; the else-if chain below cannot match
                        // "int", so no second column is added.
                        s.append(columnName + " INTEGER,");
                    }
                    if (type.equals("long")) {
                        s.append(columnName + " INTEGER,");
                    } else if (type.equals("String")) {
                        s.append(columnName + " TEXT,");
                    } else if (type.equals("boolean")) {
                        s.append(columnName + " INTEGER,");
                    } else if (type.equals("double")) {
                        s.append(columnName + " REAL,");
                    } else if (type.equals("float")) {
                        s.append(columnName + " REAL,");
                    } else if (type.equals("byte")) {
                        s.append(columnName + " INTEGER,");
                    } else if (type.equals("byte[]")) {
                        s.append(columnName + " BLOB,");
                    } else if (type.equals("Map")) {
                        s.append(columnName + " BLOB,");
                    } else if (type.equals("Object")) {
                        s.append(columnName + " BLOB,");
                    }
                }
            }
        }
        // Every column ends with a comma, so the last character is swapped for the closing ");".
        int len = s.length();
        s.replace(len - 1, len, ");");
        return s.toString();
    }

    /**
     * Returns "" for a class without Table; makeCreateTableSql and onUpgrade test for that.
     */
    public static String getTableName(Class clz) {
        Table table = (Table) clz.getAnnotation(Table.class);
        String tableName = table == null ? "" : table.name();
        return tableName;
    }

    /**
     * 对象转数组
     */
    public static byte[] objectToByte(Object obj) {
        // Starts as an empty array so a failure still returns a non-null value.
        byte[] bytes = new byte[0];
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            bytes = bo.toByteArray();
            oo.close();
            bo.close();
        } catch (Exception e) {
            e.printStackTrace();
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * 数组转对象
     */
    public static Object byteToObject(byte[] bytes) {
        Object obj = null;
        try {
            // bytearray to object
            ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
            ObjectInputStream oi = new ObjectInputStream(bi);
            obj = oi.readObject();
            bi.close();
            oi.close();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
}
