package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every model: one object is one row of its @Table, its @Column fields are the columns.
 * The id is transient, so Gson neither writes nor fills it and a parsed object is a new row.
 */
public abstract class Model {

    /**
     * Null until save inserts the row or a cursor supplies the id column.
     */
    private transient Long id;

    public final Long getId() {
        return id;
    }

    /**
     * Inserts the row when it has no id yet and keeps the new id; otherwise writes row _id = id.
     * Booleans are stored as 0/1.
     */
    public final void save() {
        TableInfo tableInfo = DatabaseHolder.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        // With an id, REPLACE overwrites that row; without one, the database assigns a new id.
        if (id != null) {
            values.put(tableInfo.getIdName(), id);
        }
        for (Field field : tableInfo.getFields()) {
            String column = tableInfo.getColumnName(field);
            Object value = get(field);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                // Stored as long, so a double or float loses its fraction, e.g. 2.7 becomes 2.
                values.put(column, ((Number) value).longValue());
            } else {
                // Any other value is stored as its toString, e.g. a File as its path.
                values.put(column, value.toString());
            }
        }
        // On a failed write replaceOrThrow throws SQLException and id keeps its old value.
        id = DatabaseHolder.getDatabase().replaceOrThrow(tableInfo.getTableName(), null, values);
    }

    public final void delete() {
        TableInfo tableInfo = DatabaseHolder.getTableInfo(getClass());
        // An unsaved model binds the text "null", which matches no integer id.
        DatabaseHolder.getDatabase().delete(tableInfo.getTableName(), tableInfo.getIdName() + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Fills the fields from the cursor's current row by column name; columns the SELECT lacks
     * keep their default.
     */
    final void loadFromCursor(Cursor cursor) {
        TableInfo tableInfo = DatabaseHolder.getTableInfo(getClass());
        int index = cursor.getColumnIndex(tableInfo.getIdName());
        // A missing or NULL id column leaves id as it was.
        if (index >= 0 && !cursor.isNull(index)) {
            id = cursor.getLong(index);
        }
        for (Field field : tableInfo.getFields()) {
            index = cursor.getColumnIndex(tableInfo.getColumnName(field));
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class) {
                set(field, cursor.getInt(index));
            } else if (type == long.class) {
                set(field, cursor.getLong(index));
            } else if (type == boolean.class) {
                set(field, cursor.getInt(index) != 0);
            } else {
                set(field, cursor.getString(index));
            }
        }
    }

    /**
     * Reads every row of the cursor as a model of the given type and closes the cursor.
     */
    static <T extends Model> List<T> loadAll(Class<? extends Model> type, Cursor cursor) {
        List<T> models = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T model = (T) type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed on the error path too.
            cursor.close();
        }
        return models;
    }

    private Object get(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void set(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
