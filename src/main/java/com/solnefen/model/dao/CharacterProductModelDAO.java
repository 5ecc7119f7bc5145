/*
 * Queries and reloads the character product rows of CharacterProductModel. Lookups filter by main
 * and sub category ids, sorted by product_id, or by a single product id. insertAll swaps the whole
 * table inside one transaction and stores the update stamp under product_data_update. getViewRanks
 * merges the distinct view_rank and view_rank_sub values into one list.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.CharacterProductModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class CharacterProductModelDAO {

	private final String TAG = "CharacterProductModelDAO";

	public CharacterProductModelDAO() {
	}


	/**
	 * メインカテゴリーIDとサブカテゴリーIDを指定して、
	 * 一致するキャラクター商品の配列を取得する
	 * 
	 * @param main_category_id
	 *            メインカテゴリーID
	 * @param sub_category_id
	 *            サブカテゴリーID
	 * @return CharacterProductModelの配列
	 */
	public List<CharacterProductModel> findByMainAndSubCategoryID(
			int main_category_id, int sub_category_id) {
		QueryBuilder qb = new QueryBuilder();
		// Both ids must match. For example, main 3 and sub 7 returns only products with that exact
		// pair, lowest product_id first.
		List<CharacterProductModel> character_products = qb
				.from(CharacterProductModel.class)
				.where("main_category_id = ? and sub_category_id = ?",
						main_category_id, sub_category_id)
				.orderBy("product_id ASC").getList();
		return character_products;
	}

	/**
	 * プロダクトIDを指定して、1行のエンティティを取得する
	 * 
	 * @param product_id
	 *            プロダクトID
	 * @return CharacterProductModelのエンティティ
	 */
	public CharacterProductModel findByProductID(int product_id) {
		QueryBuilder qb = new QueryBuilder();
		// Only the first row matching the product id is returned.
		CharacterProductModel character_product = qb
				.from(CharacterProductModel.class)
				.where("product_id = ?", product_id).getFirst();
		return character_product;
	}



	/**
	 * キャラクター商品を件数を取得する。
	 * 
	 * @return キャラクター商品の件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Every row is loaded just to take the list size.
		List<CharacterProductModel> character_products = qb
				.from(CharacterProductModel.class).getList();
		return character_products.size();
	}

	/**
	 * キャラクター商品テーブルのすべてのデータを抽出する
	 * 
	 * @return CharacterProductModelの配列
	 */
	public List<CharacterProductModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<CharacterProductModel> character_products = qb
				.from(CharacterProductModel.class).getList();
		return character_products;
	}

	/**
	 * 取得したキャラクター商品の配列をもとにDBに保存
	 * 
	 * @param characters
	 *            キャラクター商品のエンティティの配列
	 */
	public void insertAll(List<CharacterProductModel> characters,
			String data_update) {
		CharacterProductModel characterModel = new CharacterProductModel();
		DatabaseUtil.beginTransaction();
		try {
			// trancate is static, so characterModel serves only as the receiver of the call.
			characterModel.trancate(CharacterProductModel.class);
			// リストの要素数だけループする
			int loopSize = characters.size();
			// An empty list leaves the table empty but still counts as a successful load.
			for (int i = 0; i < loopSize; i++) {
				CharacterProductModel character = characters.get(i);
				character.save();
			}
			
			// This is reached only if every save returned without throwing, so product_data_update
			// is never written after a partial insert.
			DatabaseUtil.setTransactionSuccessful();
			SolnefenApplication application = SolnefenApplication.getInstance();
			application.setPreference(2, "product_data_update", data_update);
		} finally {
			DatabaseUtil.endTransaction();
		}

		
	}

	/**
	 * view_rankとview_rank_subの一覧を重複なしで返す
	 */
	public List<String> getViewRanks() {
		List<String> viewRanks = new ArrayList<String>();
		List<CharacterProductModel> t1;
		List<CharacterProductModel> t2;
		// The two queries run separately. The first keeps rows with a non-null view_rank and
		// reduces them to one per value; the second does the same for view_rank_sub.
		QueryBuilder qb1 = new QueryBuilder ().distinct().from(CharacterProductModel.class).where("view_rank IS NOT NULL").groupBy("view_rank");
		QueryBuilder qb2 = new QueryBuilder().distinct().from(CharacterProductModel.class).where("view_rank_sub IS NOT NULL").groupBy("view_rank_sub");		
		t1 = qb1.getList();
		t2 = qb2.getList();
		AppLogger.log("COUNTCOUNT" + t1.size() + " " + t2.size());
		// Values from the first query go in unchecked, because grouping already makes them
		// distinct.
		for (int i = 0; i < t1.size(); i++) {
		    viewRanks.add(t1.get(i).view_rank);
		}
		
		for (int i = 0; i < t2.size(); i++) {
			// A sub value is added only if it is not already present, and first-seen order is
			// kept. For example, view_rank A, B with view_rank_sub B, C gives A, B, C. contains
			// scans the list each time.
			if(!viewRanks.contains(t2.get(i).view_rank_sub)) {
				viewRanks.add(t2.get(i).view_rank_sub);
			}
		}
		return viewRanks;
	}
}
