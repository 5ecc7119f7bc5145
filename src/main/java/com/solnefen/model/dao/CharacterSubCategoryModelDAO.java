/*
 * Looks up and reloads the sub category rows of CharacterSubCategoryModel. Single rows are fetched
 * by sub category id, and lists by their parent main category id in ascending rank. insertAll
 * replaces the table in one transaction, then stores data_update under sub_category_data_update.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.CharacterSubCategoryModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class CharacterSubCategoryModelDAO {

	public CharacterSubCategoryModelDAO() {
	}

	/**
	 * サブカテゴリーIDを指定して、1行のエンティティを取得する
	 * 
	 * @param sub_category_id
	 *            サブカテゴリーID
	 * @return CharacterSubCategoryModelのエンティティ
	 */
	public CharacterSubCategoryModel findBySubCategoryID(int sub_category_id) {
		QueryBuilder qb = new QueryBuilder();
		// Only the first row with the given sub category id is returned.
		CharacterSubCategoryModel character_sub_category = qb
				.from(CharacterSubCategoryModel.class)
				.where("sub_category_id = ?", sub_category_id).getFirst();
		return character_sub_category;
	}

	/**
	 * メインカテゴリーIDを指定して、合致するサブカテゴリーの配列を取得する
	 * 
	 * @param main_category_id
	 *            メインカテゴリーID
	 * @return サブカテゴリーの配列
	 */
	public List<CharacterSubCategoryModel> findMainCategoryID(
			int main_category_id) {
		QueryBuilder qb = new QueryBuilder();
		// Sub categories of one main category are ordered by rank; for example, ranks 2, 1, 3 are
		// returned as 1, 2, 3.
		List<CharacterSubCategoryModel> sub_categorys = qb
				.from(CharacterSubCategoryModel.class)
				.where("main_category_id = ?", main_category_id)
				.orderBy("rank ASC").getList();
		return sub_categorys;
	}

	/**
	 * サブカテゴリーの件数を取得する。
	 * 
	 * @return サブカテゴリーの全件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count is the size of a full load of the table.
		List<CharacterSubCategoryModel> sub_categorys = qb
				.from(CharacterSubCategoryModel.class).getList();
		return sub_categorys.size();
	}

	/**
	 * サブカテゴリーのすべてのデータを抽出する
	 * 
	 * @return サブカテゴリーの配列
	 */
	public List<CharacterSubCategoryModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<CharacterSubCategoryModel> sub_categorys = qb
				.from(CharacterSubCategoryModel.class).getList();
		return sub_categorys;
	}

	/**
	 * 取得したサブカテゴリーの配列をもとにDBに保存
	 * 
	 * @param categorys
	 *            サブカテゴリーのエンティティの配列
	 */
	public void insertAll(List<CharacterSubCategoryModel> categorys,
			String data_update) {
		CharacterSubCategoryModel categoryModel = new CharacterSubCategoryModel();
		// The truncation, all saves and the preference write share this one transaction, which is
		// always ended in finally.
		DatabaseUtil.beginTransaction();
		try {
			// The table is emptied inside the transaction.
			categoryModel.trancate(CharacterSubCategoryModel.class);
			// リストの要素数だけループする
			int loopSize = categorys.size();
			// An empty list leaves the table empty and still records data_update.
			for (int i = 0; i < loopSize; i++) {
				CharacterSubCategoryModel category = categorys.get(i);
				category.save();
			}
			
			// This is reached only when no save threw, so sub_category_data_update reflects a
			// complete load.
			DatabaseUtil.setTransactionSuccessful();
			SolnefenApplication application = SolnefenApplication.getInstance();
			application.setPreference(2, "sub_category_data_update", data_update);
		} finally {
			DatabaseUtil.endTransaction();
		}
		
	}
}
