/*
 * Collects the parts of a single-table SELECT and runs it only when list() or first() is called.
 * Model.loadAll turns each row into an instance of the from() class. from() must come before
 * list(), because the table name and the model type both come from it. where() and limit() replace
 * any earlier value rather than adding to it.
 */
package unnamed;

import java.util.List;

/**
 * SELECT on one model's table: new QueryBuilder([columns]).from(X.class)[.where(..)][.groupBy(..)]
 * [.orderBy(..)][.limit(n)] then list()/getList() or first()/getFirst(). Rows come back as X.
 */
public final class QueryBuilder {

    private final String[] columns;
    private boolean distinct;
    private Class<? extends Model> type;
    private String where;
    private String[] whereArgs;
    private String groupBy;
    private String orderBy;
    private String limit;

    /**
     * @param columns SELECTするカラム(省略時は全カラム)
     */
    public QueryBuilder(String... columns) {
        // An empty varargs array becomes null, which SQLiteDatabase.query reads as every column.
        this.columns = columns.length == 0 ? null : columns;
    }

    public QueryBuilder distinct() {
        distinct = true;
        return this;
    }

    public QueryBuilder from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /**
     * Each ? takes the next argument; a boolean binds as 1 or 0.
     */
    public QueryBuilder where(String clause, Object... args) {
        where = clause;
        whereArgs = toArgs(args);
        return this;
    }

    public QueryBuilder groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public QueryBuilder orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public QueryBuilder limit(int limit) {
        // Kept as text because SQLiteDatabase.query takes the LIMIT clause as a string; limit(5)
        // becomes "5".
        this.limit = String.valueOf(limit);
        return this;
    }

    public <T extends Model> List<T> list() {
        // HAVING is always null here. Model.loadAll reads the cursor into models and closes it.
        return Model.loadAll(type, DatabaseHolder.getDatabase().query(distinct,
                DatabaseHolder.getTableName(type), columns, where, whereArgs, groupBy, null, orderBy, limit));
    }

    /**
     * @return 最初の行(ない場合はnull)
     */
    public <T extends Model> T first() {
        // This sets the limit on this builder itself, so any later list() on the same builder also
        // returns at most one row.
        limit(1);
        List<T> models = list();
        return models.isEmpty() ? null : models.get(0);
    }

    public <T extends Model> List<T> getList() {
        return list();
    }

    public <T extends Model> T getFirst() {
        return first();
    }

    static String[] toArgs(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // For args (3, true, "a") the result is {"3", "1", "a"}. A false binds as "0",
            // matching the 0/1 that Model.save stores for booleans.
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }
}
