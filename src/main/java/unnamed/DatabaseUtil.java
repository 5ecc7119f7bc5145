package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * アプリ内DBを扱うユーティリティクラスです。
 */
public final class DatabaseUtil {

	/**
	 * 初期化済みのデータベースを取得します。
	 * @return SQLiteDatabase DBマネージャー
	 */
	public static SQLiteDatabase getDatabase(){
		// Every call goes through DatabaseHolder, so init must have run first for a usable
		// database to come back.
		return DatabaseHolder.getDatabase();
	}
	
	/**
	 * データベースをクローズします。
	 */
	public static void closeDatabase(){
		DatabaseHolder.closeDatabase();
	}
	
	/**
	 * デフォルトの設定値でDBを初期化します。
	 * @param context コンテキスト
	 */
	public static void init(Context context) { 
		DbConfig config = new DbConfig.DbConfigBuilder(context).build();
		initWithConfig(config);
	}

	/**
	 * 指定のDB設定値でDBを初期化します。
	 * @param config 設定値
	 */
	public static void initWithConfig(DbConfig config) {
		initWithConfig(config, false);
	}

	/**
	 * 指定の設定値でDBを初期化します。
	 * @param config 設定値
	 * @param debugEnabled デバッグモード有効化フラグ
	 */
	public static void initWithConfig(DbConfig config, boolean debugEnabled) {
		// Debug mode is set before the holder is initialised, so it is already in effect while the
		// database is opened.
		setDebugEnabled(debugEnabled);
		DatabaseHolder.init(config);
	}

	/**
	 * SQLステートメントを直接実行します。
	 * @param sql 実行するSQL
	 */
	public static void execSql(String sql){
		getDatabase().execSQL(sql);
	}
	
	/**
	 * デバッグモードを設定します。
	 * @param enabled 設定値
	 */
	public static void setDebugEnabled(boolean enabled){
		DebugSettings.setEnabled(enabled);
	}
	
	/**
	 * These three forward to the shared database, so callers must pair begin with end on that same
	 * instance and mark success in between.
	 */
	public static void beginTransaction() {
		getDatabase().beginTransaction();	
	}
	public static void endTransaction() {
		getDatabase().endTransaction();	
	}
	/**
	 * SQLトランザクションの成功をマークします。
	 */
	public static void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

}
