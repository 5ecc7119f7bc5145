/*
 * Manages MyCharacterThrottleModel rows: slots per member, ordered by my_character_throttle_rank.
 * setEnptyUpdate clears a slot by marking it with type "empty" and id -1 instead of deleting it,
 * and findByMemberIDAndCharacterTypeNotENPTY skips such slots. deleteOne, updateOne, seveOrUpdate
 * and insertAll wrap their writes in a transaction; setEnptyUpdate saves directly.
 */
package com.solnefen.model.dao;

import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class MyCharacterThrottleModelDAO {

	/**
	 * マイキャラクターthrottleから1つのオブジェクトを削除する
	 * 
	 * @param model
	 *            削除するマイキャラクター
	 */
	public void deleteOne(MyCharacterThrottleModel model) {

		// The row is removed inside a transaction, which finally always ends.
		DatabaseUtil.beginTransaction();
		try {
			model.delete();
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}

	/**
	 * キャラクタータイプを指定して、マッチするマイキャラクターのエンテティティを取得する
	 * 
	 * @param my_character_type
	 *            キャラクタータイプ
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterThrottleModel> findByCharacterType(
			String my_character_type) {
		QueryBuilder qb = new QueryBuilder();
		// Cleared slots match this too when "empty" is passed as the type.
		List<MyCharacterThrottleModel> items = qb
				.from(MyCharacterThrottleModel.class)
				.where("my_character_type = ?", my_character_type).getList();

		return items;
	}

	/**
	 * メンバーIDを指定して、マイキャラクターthrottleのデータをランク順に抽出する
	 * 
	 * @return マイキャラクターデータの配列
	 */
	public List<MyCharacterThrottleModel> findByMemberID(int member_id) {
		QueryBuilder qb = new QueryBuilder();
		// Slots come back in ascending rank, cleared ones included.
		List<MyCharacterThrottleModel> mycharacter_thrttle_list = qb
				.from(MyCharacterThrottleModel.class)
				.where("member_id = ?", member_id)
				.orderBy("my_character_throttle_rank ASC").getList();
		return mycharacter_thrttle_list;

	}

	/**
	 * メンバーIDを指定して、キャラクタータイプがemptyでないマイキャラクターthrottleの配列を取得する
	 * @param member_id
	 *            メンバーID
	 */
	public List<MyCharacterThrottleModel> findByMemberIDAndCharacterTypeNotENPTY(
			int member_id) {
		QueryBuilder qb = new QueryBuilder();
		// Cleared slots are dropped. For example, rank 1 of type A, rank 2 "empty" and rank 3 of
		// type B gives ranks 1 and 3.
		List<MyCharacterThrottleModel> mycharacter_thrttle_list = qb
				.from(MyCharacterThrottleModel.class)
				.where("member_id = ? and my_character_type <> ?", member_id,
						"empty").orderBy("my_character_throttle_rank ASC")
				.getList();
		return mycharacter_thrttle_list;
	}

	/**
	 * mycharacter_idを指定して、マッチするマイキャラクターのエンティティを取得する
	 * 
	 * @param my_character_id
	 *            マイキャラクターのマイキャラクターID
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterThrottleModel> findByMyCharacterID(String my_character_id) {
		QueryBuilder qb = new QueryBuilder();
		// The id is passed as a String, unlike the int ids used elsewhere in this class.
		List<MyCharacterThrottleModel> items = qb
				.from(MyCharacterThrottleModel.class)
				.where("my_character_id = ?", my_character_id).getList();

		return items;
	}

	/**
	 * マイキャラクターthrottleテーブルの件数を取得
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count is the size of a full load of the table.
		List<MyCharacterThrottleModel> items = qb
				.from(MyCharacterThrottleModel.class).getList();
		return items.size();
	}

	/**
	 * マイキャラクターthrottleテーブルのすべてのデータを抽出する
	 * 
	 * @return マイキャラクターデータの配列
	 */
	public List<MyCharacterThrottleModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<MyCharacterThrottleModel> mycharacter_thrttle_list = qb
				.from(MyCharacterThrottleModel.class)
				.orderBy("my_character_throttle_rank ASC").getList();
		return mycharacter_thrttle_list;
	}

	/**
	 * Nothing is truncated; each model is simply saved, so the existing rows stay in place. size()
	 * is read again on every pass.
	 */
	public void insertAll(List<MyCharacterThrottleModel> mycharaThrottle) {
		DatabaseUtil.beginTransaction();
		try {
			// リストの要素数だけループする
			for (int i = 0; i < mycharaThrottle.size(); i++) {
				mycharaThrottle.get(i).save();
			}
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}

	/**
	 * マイキャラクターを1件保存する
	 * 
	 * @param model
	 *            保存するマイキャラクター
	 */
	public void updateOne(MyCharacterModel model) {
		// This saves a MyCharacterModel, not a throttle row, in its own transaction.
		DatabaseUtil.beginTransaction();
		try {
			model.save();
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}

	/**
	 * 更新するモデルのプロパティをEMPTYに更新する
	 */
	public void setEnptyUpdate(MyCharacterThrottleModel model) {
		// These are placeholder values: the type "empty" is what the NotENPTY query filters on.
		// Rank and member_id are left as they are, so the slot keeps its place in the order.
		model.mycharacter_id = -1;
		model.thumnail_file = "";
		model.image_file = "";
		model.my_character_type = "empty";
		// The save runs with no transaction opened here.
		model.save();
	}

	/**
	 * A single throttle save in its own transaction; the model's save handles both a new row and
	 * an existing one.
	 */
	public void seveOrUpdate(MyCharacterThrottleModel model) {
		DatabaseUtil.beginTransaction();
		try {
			model.save();
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
