package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT of the first table's rows joined with other tables. A second table() is a LEFT OUTER
 * JOIN, innerJoin() an INNER JOIN; the first where() after either is its ON condition, the other
 * where() calls are ANDed.
 */
public final class ModelQuery {

    private Class<? extends Model> type;
    private final StringBuilder from = new StringBuilder();
    private final List<String> wheres = new ArrayList<String>();
    private boolean joinPending;

    public ModelQuery table(Class<? extends Model> table) {
        // The first table() is the one whose rows list() returns.
        if (type == null) {
            type = table;
            from.append(DatabaseHolder.getTableName(table));
            return this;
        }
        return join(" LEFT OUTER JOIN ", table);
    }

    public ModelQuery innerJoin(Class<? extends Model> table) {
        return join(" INNER JOIN ", table);
    }

    public ModelQuery where(String clause) {
        if (joinPending) {
            // Only one ON clause per join; any further where() goes to WHERE.
            from.append(" ON ").append(clause);
            joinPending = false;
        } else {
            wheres.add("(" + clause + ")");
        }
        return this;
    }

    public <T extends Model> List<T> list() {
        // Only the first table's columns are selected, e.g. "SELECT Items.* FROM Items LEFT OUTER
        // JOIN Tags ON a WHERE (b) AND (c)".
        String sql = "SELECT " + DatabaseHolder.getTableName(type) + ".* FROM " + from;
        if (!wheres.isEmpty()) {
            sql += " WHERE " + TextUtils.join(" AND ", wheres);
        }
        // Clauses go into the SQL as text, with no bound arguments.
        return Model.loadAll(type, DatabaseHolder.getDatabase().rawQuery(sql, null));
    }

    private ModelQuery join(String join, Class<? extends Model> table) {
        from.append(join).append(DatabaseHolder.getTableName(table));
        joinPending = true;
        return this;
    }
}
