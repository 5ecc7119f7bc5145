/*
 * Reads and reloads the frame product rows of FrameProductModel. Products are listed per frame
 * size id or fetched one at a time by product id, and insertAll replaces the table under one
 * transaction.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.FrameProductModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class FrameProductModelDAO {

	private final String TAG = "FrameProductModelDAO";

    public FrameProductModelDAO() {
    }

    /**
     * フレームサイズIDを指定して、マッチするプロダクトの配列を取得する
     * @param frame_size_id フレームサイズID
     * @return プロダクトの配列
     */
    public List<FrameProductModel> findByFrameSizeID(int frame_size_id) {
        QueryBuilder qb = new QueryBuilder();
        // No orderBy is set, so the products of a frame size come in database order.
        List<FrameProductModel> frame_products = qb.from(FrameProductModel.class)
                .where("frame_size_id = ?", frame_size_id)
                .getList();
        return frame_products;
    }

    /**
     * プロダクトIDを指定して、1行の該当のエンティティを取得する
     * @param product_id プロダクトID
     * @return プロダクトのエンティティ
     */
    public FrameProductModel findByProductID(int product_id) {
        QueryBuilder qb = new QueryBuilder();
        // getFirst returns a single product even if the id is repeated.
        FrameProductModel frame_product = qb.from(FrameProductModel.class)
                .where("product_id = ?", product_id)
                .getFirst();
        return frame_product;
    }

	/**
	 * プロダクト商品を件数を取得する。
	 * 
	 * @return プロダクト商品の件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Every row is loaded just to take the list size.
		List<FrameProductModel> frame_products = qb
				.from(FrameProductModel.class).getList();
		return frame_products.size();
	}

    /**
     * フレームプロダクトテーブルのすべてのデータを抽出する
     *
     * @return フレームプロダクトの配列
     */
    public List<FrameProductModel> getSelectAll() {
        QueryBuilder qb = new QueryBuilder();
        List<FrameProductModel> frame_products = qb.from(FrameProductModel.class)
                .getList();
        return frame_products;
    }

	/**
	 * Replaces the whole frame product table with the list. The table is emptied inside the
	 * transaction, and frame_product_data_update is stored only after all saves succeed.
	 */
	public void insertAll(List<FrameProductModel> frame_product,
			String data_update) {
		FrameProductModel frame_productModel = new FrameProductModel();
		DatabaseUtil.beginTransaction();
		try {
			// trancate is static, so the empty frame_productModel is only the receiver of the
			// call.
			frame_productModel.trancate(FrameProductModel.class);
			// リストの要素数だけループする
			int loopSize = frame_product.size();
			// An empty list leaves the table empty and still stores data_update.
			for (int i = 0; i < loopSize; i++) {
				FrameProductModel product = frame_product
						.get(i);
				product.save();
			}
			DatabaseUtil.setTransactionSuccessful();
			SolnefenApplication application = SolnefenApplication.getInstance();
			// The preference write sits inside try, so endTransaction in finally runs even if this
			// call throws.
			application.setPreference(2, "frame_product_data_update", data_update);
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
