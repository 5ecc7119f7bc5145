/*
 * Static holder that, after init, owns one SQLite helper, a type registry and an LRU model cache.
 * init must run first, since every other accessor dereferences these fields and would throw
 * NullPointerException before init or after dispose. Cache keys are built as tableName@id, so
 * models of any classes sharing a table name share one key space.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;

import java.util.Collection;

public final class DatabaseHolder {

    public static Context getContext() {
        return context;
    }

    private static Context context;

    public static synchronized SQLiteDatabase getDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    private static TypeRegistry typeRegistry;

    private static LruCache<String, Model> cache;

    private static DatabaseHelper databaseHelper;

    private static boolean initialized;



    public static synchronized Model getCachedModel(Class<? extends Model> type,
                                                         long id) {
        return cache.get(getKey(type, id));
    }

    public static synchronized TableInfo getTableInfo(
            Class<? extends Model> type) {
        return typeRegistry.getTableInfo(type);
    }

    public static String getKey(Model model) {
        return getKey(model.getClass(), model.getId());
    }

    public static synchronized String getTableName(
            Class<? extends Model> type) {
        return typeRegistry.getTableInfo(type).getTableName();
    }

    public static String getKey(Class<? extends Model> type, Long id) {
        // A type mapped to table Items with id 5 yields Items@5, and a null id yields Items@null.
        return getTableName(type) + "@" + id;
    }



    public static synchronized Collection<TableInfo> getTableInfos() {
        return typeRegistry.getTableInfos();
    }



    public static synchronized ModelAdapter getModelInfo(final Class<?> type) {
        return typeRegistry.getModelAdapter(type);
    }

    // Database management

    public static synchronized void dispose() {
        // Runs before the helper is nulled, and needs a prior init because it dereferences the
        // helper.
        closeDatabase();
        cache = null;
        typeRegistry = null;
        databaseHelper = null;
        initialized = false;
        DbLogger.log("ActiveAndroid disposed. Call initialize to use library.");
    }

    public static synchronized void init(DbConfig configuration) {
        // Repeated init calls are ignored, so a new configuration takes effect only after dispose.
        if (initialized) {
            DbLogger.log("ActiveAndroid already initialized.");
            return;
        }
        context = configuration.getContext();
        typeRegistry = new TypeRegistry(configuration);
        databaseHelper = new DatabaseHelper(configuration);
        cache = new LruCache<String, Model>(configuration.getCacheSize());
        // Forces the database open once during init; the returned handle is discarded.
        DatabaseHolder.getDatabase();

        initialized = true;
        DbLogger.log("ActiveAndroid initialized successfully.");
    }

    public static synchronized void cacheModel(Model entity) {
        // Putting an existing key replaces the earlier model, and once the configured size is
        // exceeded the least recently used entry is evicted.
        cache.put(getKey(entity), entity);
    }

    public static synchronized void closeDatabase() {
        databaseHelper.close();
    }


    public static synchronized void removeFromCache(Model model) {
        cache.remove(DatabaseHolder.getKey(model));
    }

}
