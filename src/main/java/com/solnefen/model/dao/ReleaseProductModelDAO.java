/*
 * Reads and reloads the release products of ReleaseProductModel. It offers a lookup by product id,
 * a count, a listing with the newest release_date first, and insertAll replacing the table in one
 * transaction with no update stamp stored.
 */
package com.solnefen.model.dao;

import com.solnefen.model.ReleaseProductModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class ReleaseProductModelDAO {

	private final String TAG = this.getClass().getSimpleName();

    /**
     * プロダクトIDを指定して1行の該当のエンティティを取得する
     * @param product_id プロダクトID
     * @return リリース商品のエンティティ
     */
    public ReleaseProductModel findByProductID(int product_id) {
        QueryBuilder qb = new QueryBuilder();
		// getFirst yields one product even when the id is repeated.
		ReleaseProductModel release_product = qb
				.from(ReleaseProductModel.class)
				.where("product_id = ?", product_id).getFirst();
        return release_product;
    }

	/**
	 * リリース商品テーブルの件数を取得する
	 * @return リリース商品の件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Every row is loaded just to take the list size.
		List<ReleaseProductModel> release_products = qb
				.from(ReleaseProductModel.class).getList();
		return release_products.size();
	}

    /**
     * リリース商品のすべてのデータをリリース日の新しい順に抽出する
     *
     * @return リリース商品の配列
     */
    public List<ReleaseProductModel> getSelectAll() {
        QueryBuilder qb = new QueryBuilder();
        // Newest release first, ordered by release_date descending.
        List<ReleaseProductModel> release_products = qb.from(ReleaseProductModel.class)
				.orderBy("release_date DESC")
                .getList();
        return release_products;
    }

	public void insertAll(List<ReleaseProductModel> release_products) {
        ReleaseProductModel release_productModel = new ReleaseProductModel();
        DatabaseUtil.beginTransaction();
        try {
			// The table is emptied inside the transaction, and ids restart from the beginning.
			release_productModel.trancate(ReleaseProductModel.class);
			// リストの要素数だけループする
			int loopSize = release_products.size();
			// An empty list leaves the table empty and still ends in a successful transaction.
			for (int i = 0; i < loopSize; i++) {
				ReleaseProductModel release_product = release_products
						.get(i);
				release_product.save();
			}
        	// Skipped when a save throws; endTransaction in finally runs in both cases.
        	DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
