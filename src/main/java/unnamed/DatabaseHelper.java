/*
 * Turns the configured model classes into SQLite tables. SQLiteOpenHelper calls onCreate for a new
 * database file and onUpgrade when the configured version is above the stored one. Both paths run
 * one CREATE TABLE IF NOT EXISTS per class, built from its TableInfo.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

/**
 * Opens the app database and creates one table per model class of the configuration.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    private final DbConfig configuration;

    DatabaseHelper(DbConfig configuration) {
        super(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion());
        this.configuration = configuration;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            db.execSQL(createTableSql(new TableInfo(type)));
        }
    }

    /**
     * Existing tables keep their names and columns; only missing tables are created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private static String createTableSql(TableInfo tableInfo) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableInfo.getTableName()).append(" (")
                .append(tableInfo.getIdName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : tableInfo.getFields()) {
            Class<?> type = field.getType();
            // Only primitive int, long and boolean become INTEGER; Integer, Long, String and every
            // other type become TEXT. For id _id with fields int count and String name: CREATE
            // TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, count INTEGER, name
            // TEXT);
            boolean integer = type == int.class || type == long.class || type == boolean.class;
            sql.append(", ").append(tableInfo.getColumnName(field)).append(integer ? " INTEGER" : " TEXT");
        }
        return sql.append(");").toString();
    }
}
