/*
 * Reads and reloads the point products of PointProductModel. It offers a lookup by product id
 * passed as a String, a listing by exchange_point ascending, a count, and insertAll replacing the
 * table in one transaction. No update stamp is stored.
 */
package com.solnefen.model.dao;

import com.solnefen.model.PointProductModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class PointProductModelDAO {

	private final String TAG = this.getClass().getSimpleName();

    /**
     * プロダクトIDを指定して1行の該当のエンティティを取得する
     * @param product_id プロダクトID
     * @return ポイントプロダクトのエンティティ
     */
    public PointProductModel findByProductID(String product_id) {
        QueryBuilder qb = new QueryBuilder();
        // Only the first row with the given product id is returned.
        PointProductModel point_product = qb.from(PointProductModel.class)
                .where("product_id = ?", product_id)
                .getFirst();
        return point_product;
    }

	/**
	 * ポイントプロダクトテーブルの件数を取得する
	 * @return ポイントプロダクトの件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Every row is loaded just to take the list size.
		List<PointProductModel> point_products = qb
				.from(PointProductModel.class).getList();
		return point_products.size();
	}

    /**
     * ポイント商品のすべてのデータを抽出する
     *
     * @return ポイント商品の配列
     */
    public List<PointProductModel> getSelectAll() {
        QueryBuilder qb = new QueryBuilder();
        // Cheapest first; for example, exchange points 500, 100, 300 are listed as 100, 300, 500.
        List<PointProductModel> point_products = qb.from(PointProductModel.class)
				.orderBy("exchange_point ASC")
                .getList();
        return point_products;
    }

	public void insertAll(List<PointProductModel> point_products) {
        PointProductModel point_productModel = new PointProductModel();
        DatabaseUtil.beginTransaction();
        try {
			// The table is emptied inside the transaction, which restarts ids as well.
			point_productModel.trancate(PointProductModel.class);
			// リストの要素数だけループする
			int loopSize = point_products.size();
			// An empty list leaves the table empty, and the transaction is still marked
			// successful.
			for (int i = 0; i < loopSize; i++) {
				PointProductModel point_product = point_products
						.get(i);
				point_product.save();
			}
        	// Skipped if any save throws; finally ends the transaction either way.
        	DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
