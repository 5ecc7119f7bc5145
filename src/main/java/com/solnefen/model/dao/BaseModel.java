/*
 * Deletes every row of the table mapped to a model class, then removes that table's entry in
 * SQLite's sqlite_sequence, so AUTOINCREMENT ids start again from the beginning when rows are
 * added.
 */
package com.solnefen.model.dao;

import unnamed.Model;
import unnamed.DatabaseHolder;
import unnamed.DatabaseUtil;
import unnamed.TableInfo;

/**
 * Model subclasses share this helper for emptying a whole table.
 */
public abstract class BaseModel extends Model {
	/**
	 * 全件削除
	 */
	public static void trancate(Class<? extends Model> tClass) {
		TableInfo tableInfo = DatabaseHolder.getTableInfo(tClass);

		String deleteSql = String.format("DELETE FROM %s;", tableInfo.getTableName());
		DatabaseUtil.execSql(deleteSql);

		// Without this second delete, new rows would keep numbering on from the old highest id.
		String sequenceSql = String.format("DELETE FROM sqlite_sequence WHERE name='%s';", tableInfo.getTableName());
		DatabaseUtil.execSql(sequenceSql);
	}
}
