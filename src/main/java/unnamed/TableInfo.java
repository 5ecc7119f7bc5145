/*
 * Reads a model class's table annotation and its fields' column annotations once, at construction.
 * TypeRegistry builds one TableInfo per model class. DatabaseHelper turns it into CREATE TABLE
 * SQL. Model reads its fields and column names when saving and loading rows.
 */
package unnamed;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One model's table, read from @Table and @Column: the table name, the id column and the column
 * name of each field.
 */
public final class TableInfo {

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    private final Map<Field, String> columnNames = new LinkedHashMap<Field, String>();

    public TableInfo(Class<? extends Model> type) {
        this.type = type;
        // A class without @Table leaves table null, and the next line throws a
        // NullPointerException, so every model class must carry it.
        Table table = type.getAnnotation(Table.class);
        tableName = table.name();
        idName = table.id();
        // getFields returns public fields only, including inherited ones, so a @Column on a
        // non-public field is not mapped. The LinkedHashMap keeps the order getFields returned,
        // which sets the column order in CREATE TABLE and in saves.
        for (Field field : type.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                columnNames.put(field, column.name());
            }
        }
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public Collection<Field> getFields() {
        return columnNames.keySet();
    }

    public String getColumnName(Field field) {
        return columnNames.get(field);
    }
}
