/*
 * Tracks files to download as DownloadFileListModel rows that carry a complete_flag. insertAll
 * appends a fetched list with every flag cleared and records progress preferences.
 * fileDownloadComplete sets the flag on one row as its file finishes, and findByCompleteFalse
 * returns the rows still pending. Nothing here truncates the table, so rows pile up across calls.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.DownloadFileListModel;

import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class DownloadFileListModelDAO {
	
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * The application is fetched once in the constructor and is used only for preference writes.
	 */
	private SolnefenApplication application;
	
	public DownloadFileListModelDAO() {
		application = SolnefenApplication.getInstance();
	}
	
	/**
	 * ダウンロードダイアログが出る前にダウンロードされるリストの
	 * データベースへの保存をする。
	 * @param file_lists
	 *            ダウンロードファイルの配列
	 */
	public void insertAll(List<DownloadFileListModel> file_lists, String last_date_time){
		DatabaseUtil.beginTransaction();
		try {
			// リストの要素数だけループする
			int loopSize = file_lists.size();
			// Rows are appended, not replaced, and each save runs inside the shared transaction.
			for (int i = 0; i < loopSize; i++) {
				AppLogger.log("file_url insert:" + file_lists.get(i).file_url);
				// complete_flag is forced to false whatever value came in, so every inserted file
				// counts as pending.
				file_lists.get(i).complete_flag = false;
				file_lists.get(i).save();
			}
			// This point is reached only after all saves returned. The preference writes below are
			// skipped if any save throws.
			DatabaseUtil.setTransactionSuccessful();
			AppLogger.log("ラストデイトタイム:" + last_date_time);
			application.setPreference(2, "last_dl_datetime", last_date_time);
			// An empty list leaves first_zip_image_download_all_complete untouched, so an earlier
			// state survives. Any new file resets it to false.
			if (file_lists.size() > 0) {
				application.setPreference(3, "first_zip_image_download_all_complete", false);
			}
			// This is set to true even for an empty list, marking that the insert step ran to
			// completion.
			application.setPreference(3, "dl_file_list_insert_complete", true);
		} finally {
			DatabaseUtil.endTransaction();
		}
	}

	/**
	 * １件のデータを保存する
	 * @param model
	 *            保存するデータ
	 */
	public void insertOne(DownloadFileListModel model){
		// A single save wrapped in its own transaction.
		DatabaseUtil.beginTransaction();
		try {
			model.save();
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
	
	/**
	 * ダウンロード完了フラグを立てて保存する
	 * @param model
	 *            ダウンロードが完了したデータ
	 */
	public void fileDownloadComplete(DownloadFileListModel model) {
		DatabaseUtil.beginTransaction();
		try {
			// The flag is set on the caller's object before the save, so that object shows
			// completion even if the save then throws.
			model.complete_flag = true;
			model.save();
			DatabaseUtil.setTransactionSuccessful();
			AppLogger.log(
					"DownloadFileListModelDAO->fileDownloadComplete: FileType->" + model.file_type + " FileURL" + model.file_url);
		} finally {
			DatabaseUtil.endTransaction();
		}
	}	
	
	/**
	 * ファイルタイプを指定して、該当するデータの配列を取得する
	 * @param file_type
	 *            ファイルタイプ
	 * @return DownloadFileListModelの配列
	 */
	public List<DownloadFileListModel> findByFileListType(String file_type) {
		QueryBuilder qb = new QueryBuilder();
		// No limit and no order are set; this returns every row of the given file type.
		List<DownloadFileListModel> file_lists = qb
				.from(DownloadFileListModel.class)
				.where("file_type = ?", file_type).getList();
		return file_lists;
	}

	
	/**
	 * ファイルタイプを指定して、該当するデータを指定件数まで取得する
	 * @param file_type
	 *            ファイルタイプ
	 * @param limit_count
	 *            取得件数の上限
	 * @return DownloadFileListModelの配列
	 */
	public List<DownloadFileListModel> findByFileListType(String file_type, int limit_count) {
		QueryBuilder qb = new QueryBuilder();
		// limit caps how many rows come back. With no orderBy, which rows make the cut is not
		// fixed.
		List<DownloadFileListModel> file_lists = qb
				.from(DownloadFileListModel.class)
				.where("file_type = ?", file_type).limit(limit_count).getList();
		return file_lists;
	}
	
	
	/**
	 * まだダウンロードしていないファイルを取得する
	 * @return List<DownloadFileListModel>
	 */
	public List<DownloadFileListModel> findByCompleteFalse() {
		QueryBuilder qb = new QueryBuilder();
		// Rows saved by insertAll show up here until fileDownloadComplete saves them with the flag
		// set.
		List<DownloadFileListModel> file_lists = qb
				.from(DownloadFileListModel.class)
				.where("complete_flag = ?", false).getList();
		return file_lists;
	}

	
	/**
	 * ダウンロードファイルリストの件数を取得する。
	 * 
	 * @return ダウンロードファイルリストの件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count is the size of a full load of the table.
		List<DownloadFileListModel> file_lists = qb
				.from(DownloadFileListModel.class).getList();
		return file_lists.size();
	}

	
	/**
	 * ダウンロードファイルリストテーブルのすべてのデータを抽出する
	 * 
	 * @return ダウンロードファイルリストの配列
	 */
	public List<DownloadFileListModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<DownloadFileListModel> file_lists = qb
				.from(DownloadFileListModel.class).getList();
		return file_lists;
	}
	
	
	
	
}
