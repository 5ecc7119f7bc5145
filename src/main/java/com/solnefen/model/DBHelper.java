/*
 * Wraps SQLiteOpenHelper with constructors that only forward to it and empty create and upgrade
 * hooks. It adds a static helper that adds a missing TEXT column to a model's table, working on
 * the database from DatabaseUtil rather than one opened through this helper.
 */
package com.solnefen.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import unnamed.Model;
import unnamed.DatabaseUtil;
import unnamed.TableInfo;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Returns true if the column already existed in the table; otherwise adds it. The new column is
     * always TEXT.
     */
    public static boolean createIfNeedColumn(Class<? extends Model> type, String columnName) {
        Log.i("WWWW", "WWWWWWWWW3");
        TableInfo tableInfo = new TableInfo(type);
        Log.i("WWWW", "WWWWWWWWW4");

        boolean isExistColumn = false;

        Cursor cursor = DatabaseUtil.getDatabase().rawQuery("PRAGMA table_info(" + tableInfo.getTableName() + ")", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            Log.i("WWWWWWWWWW:", name );
            // The match ignores case, so asking for "Paid_Flg" when "paid_flg" exists finds it,
            // skips the ALTER and returns true.
            if (columnName.equalsIgnoreCase(name)) {
                Log.i("WWWWWWWWWW:", name );
                isExistColumn = true;
                break;
            }
        }
        cursor.close();

        if (!isExistColumn) {
            Log.i("WWWW", "WWWWWWWWW5");
            // columnName goes straight into the SQL, so it must be a plain valid identifier; the
            // new column has no default, so existing rows read it as NULL.
            String sql = "ALTER TABLE " + tableInfo.getTableName() + " ADD COLUMN " + columnName + " TEXT;";
            DatabaseUtil.execSql(sql);
        }

        return isExistColumn;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
