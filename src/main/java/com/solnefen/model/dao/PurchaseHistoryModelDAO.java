/*
 * Reads and reloads the purchase history rows of PurchaseHistoryModel, with newest gd_datetime
 * first in every listing. insertAll replaces the whole table in one transaction and stores no
 * update stamp.
 */
package com.solnefen.model.dao;

import com.solnefen.model.PurchaseHistoryModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class PurchaseHistoryModelDAO {

	private final String TAG = this.getClass().getSimpleName();

    /**
     * アイテムIDを指定して該当する購入履歴を新しい順に取得する
     * @param item_id アイテムID
     * @return 購入履歴の配列
     */
    public List<PurchaseHistoryModel> findByItemID(int item_id) {
        QueryBuilder qb = new QueryBuilder();
		// Only purchases of one item, newest gd_datetime first.
		List<PurchaseHistoryModel> purchase_histories = qb
				.from(PurchaseHistoryModel.class)
				.where("item_id = ?", item_id)
				.orderBy("gd_datetime DESC")
				.getList();
        return purchase_histories;
    }

	/**
	 * 購入履歴テーブルの件数を取得する
	 * @return 購入履歴の件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count is the size of a full load of the table.
		List<PurchaseHistoryModel> purchase_histories = qb
				.from(PurchaseHistoryModel.class).getList();
		return purchase_histories.size();
	}

    /**
     * 購入履歴のすべてのデータを抽出する
     *
     * @return 購入履歴の配列
     */
    public List<PurchaseHistoryModel> getSelectAll() {
        QueryBuilder qb = new QueryBuilder();
        List<PurchaseHistoryModel> purchase_histories = qb.from(PurchaseHistoryModel.class)
				.orderBy("gd_datetime DESC")
                .getList();
        return purchase_histories;
    }

	public void insertAll(List<PurchaseHistoryModel> purchase_histories) {
        PurchaseHistoryModel purchase_historyModel = new PurchaseHistoryModel();
        DatabaseUtil.beginTransaction();
        try {
			// Truncation clears all history, so insertAll must receive the full history, not just
			// new purchases.
			purchase_historyModel.trancate(PurchaseHistoryModel.class);
			// リストの要素数だけループする
			int loopSize = purchase_histories.size();
			// Rows are saved in list order; an empty list leaves no history.
			for (int i = 0; i < loopSize; i++) {
				PurchaseHistoryModel purchase_history = purchase_histories
						.get(i);
				purchase_history.save();
			}
        	// Reached only when every save returned; finally ends the transaction either way.
        	DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
