package com.solnefen.model;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;

import unnamed.BaseModel2;
import unnamed.DatabaseUtil;
import unnamed.TableInfo;

/**
 * Only createIfNeedColumn does any schema work; onCreate and onUpgrade are empty.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Returns true if the column already existed. It compares against Java field names from
     * TableInfo, so a field whose column name differs is not matched and the ALTER fails with a
     * duplicate column. The new column is always TEXT.
     */
    public static boolean createIfNeedColumn(Class<? extends BaseModel2> type, String columnName) {
        Log.i("WWWW", "WWWWWWWWW3");
        TableInfo tableInfo = new TableInfo(type);
        Log.i("WWWW", "WWWWWWWWW4");

        boolean isExistColumn = false;

        for (Field field : tableInfo.getFields()) {
            Log.i("WWWWWWWWWW:", field.getName() );
            if (columnName.equals(field.getName())) {
                Log.i("WWWWWWWWWW:", field.getName() );
                isExistColumn = true;
                break;
            }
        }

        if (!isExistColumn) {
            Log.i("WWWW", "WWWWWWWWW5");
            // columnName is joined into the SQL unescaped, so it must be a plain identifier.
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
