/*
 * Reads and replaces the main category rows of CharacterMainCategoryModel. Every method builds a
 * fresh QueryBuilder chain. Lookups filter by character type or by main category id, several sort
 * by rank ascending, and one groups by view_rank. insertAll swaps the table contents for a
 * downloaded list and then stores the given update stamp in a preference under
 * main_category_data_update.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.CharacterMainCategoryModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class CharacterMainCategoryModelDAO {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * キャラクタータイプに割り当てられているカテゴリーIDの抽出をする
	 * 
	 * @param character_type
	 *            選択中のキャラクタータイプ
	 * @return CharacterMainCategoryModelの配列
	 */
	public List<CharacterMainCategoryModel> findByCharacterType(
			String character_type) {
		/** 変数宣言とデータの収集 */
		QueryBuilder qb = new QueryBuilder();
		// No orderBy is set, so rows come in whatever order the database returns them;
		// getCharacterTypeSelectAll is the same filter sorted by rank.
		List<CharacterMainCategoryModel> character_main_categorys = qb
				.from(CharacterMainCategoryModel.class)
				.where("character_type = ?", character_type).getList();

		/** 戻す */
		return character_main_categorys;
	}

	/**
	 * メインカテゴリーIDを指定して、1行のエンティティを取得する
	 * 
	 * @param main_category_id
	 *            メインカテゴリーID
	 * @return CharacterMainCategoryModelのエンティティ
	 */
	public CharacterMainCategoryModel findByMainCategoryID(
			String main_category_id) {
		QueryBuilder qb = new QueryBuilder();
		// getFirst yields a single model even when several rows share the id.
		CharacterMainCategoryModel character_main_category = qb
				.from(CharacterMainCategoryModel.class)
				.where("main_category_id = ?", main_category_id).getFirst();
		return character_main_category;
	}

	/**
	 * キャラクタータイプを指定して、ランク順にメインカテゴリーを取得する
	 * 
	 * @param category_type
	 *            キャラクタータイプ
	 * @return CharacterMainCategoryModelの配列
	 */
	public List<CharacterMainCategoryModel> getCharacterTypeSelectAll(
			String category_type) {
		QueryBuilder qb = new QueryBuilder();
		// Rows are sorted by rank ascending; for example, ranks 3, 1, 2 come back as 1, 2, 3.
		List<CharacterMainCategoryModel> character_main_categorys = qb
				.from(CharacterMainCategoryModel.class)
				.where("character_type = ?", category_type).orderBy("rank ASC")
				.getList();
		return character_main_categorys;
	}

	/**
	 * メインカテゴリーの件数を取得する。
	 * 
	 * @return メインカテゴリーの件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count comes from loading every row and taking the list size, so its cost grows with
		// the table.
		List<CharacterMainCategoryModel> character_main_categorys = qb
				.from(CharacterMainCategoryModel.class).getList();
		return character_main_categorys.size();
	}

	/**
	 * メインカテゴリーテーブルのすべてのデータをランク順に抽出する
	 * 
	 * @return CharacterMainCategoryModelの配列
	 */
	public List<CharacterMainCategoryModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<CharacterMainCategoryModel> character_main_categorys = qb
				.from(CharacterMainCategoryModel.class).orderBy("rank ASC")
				.getList();
		return character_main_categorys;
	}

	/**
	 * view_rankでグルーピングする
	 * 
	 * @param character_type
	 *            キャラクタータイプ
	 */
	public List<CharacterMainCategoryModel> getViewRankGroupBy(
			String character_type) {

		// groupBy leaves one row per distinct view_rank within the type; for example, rows ranked
		// A, A and B give two models.
		QueryBuilder qb = new QueryBuilder("view_rank")
				.from(CharacterMainCategoryModel.class)
				.where("character_type = ?", character_type).groupBy("view_rank");
		List<CharacterMainCategoryModel> character_main_categorys = qb.getList();
		return character_main_categorys;
	}

	/**
	 * 取得したメインカテゴリーの配列をもとにDBに保存
	 * 
	 * @param categorys
	 *            メインカテゴリーのエンティティの配列
	 */
	public void insertAll(List<CharacterMainCategoryModel> categorys,
			String data_update) {
		CharacterMainCategoryModel categoryModel = new CharacterMainCategoryModel();
		// Everything from the truncation to the preference write runs between beginTransaction and
		// the endTransaction in finally, so endTransaction still runs when a save throws.
		DatabaseUtil.beginTransaction();
		// trancate is static and is only called through this empty model, so the instance plays no
		// other part.
		try {
			// The table is emptied inside the transaction, so a failed save keeps the old rows.
			categoryModel.trancate(CharacterMainCategoryModel.class);
			// リストの要素数だけループする
			int loopSize = categorys.size();
			// Entities are saved in list order. An empty list leaves the table empty, still marks
			// the transaction successful and still stores data_update.
			for (int i = 0; i < loopSize; i++) {
				CharacterMainCategoryModel category = categorys.get(i);
				category.save();
			}

			// This line is reached only after every save has returned. A throw skips both this and
			// the preference write, so data_update is not recorded for a partial load.
			DatabaseUtil.setTransactionSuccessful();
			SolnefenApplication application = SolnefenApplication.getInstance();
			application.setPreference(2, "main_category_data_update", data_update);
		} finally {
			DatabaseUtil.endTransaction();
		}

	}
}
