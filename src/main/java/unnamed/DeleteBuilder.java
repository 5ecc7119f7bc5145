/*
 * Collects a table and a WHERE clause, then runs one DELETE in execute(). If where() is never
 * called, both clause and arguments stay null, and SQLiteDatabase.delete removes every row of the
 * table.
 */
package unnamed;

/**
 * DELETE on one model's table: new DeleteBuilder().from(X.class).where(..).execute().
 */
public final class DeleteBuilder {

    private Class<? extends Model> type;
    private String where;
    private String[] whereArgs;

    public DeleteBuilder from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public DeleteBuilder where(String clause, Object... args) {
        where = clause;
        whereArgs = QueryBuilder.toArgs(args);
        return this;
    }

    /**
     * @return 削除した行数
     */
    public int execute() {
        return DatabaseHolder.getDatabase().delete(DatabaseHolder.getTableName(type), where, whereArgs);
    }
}
