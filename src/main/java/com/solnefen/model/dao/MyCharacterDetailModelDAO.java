/*
 * Manages the detail rows of MyCharacterDetailModel, which are keyed by my_character_id. The rows
 * of one character can be deleted or listed, and insertAll replaces the whole table with a new
 * list inside one transaction. Unlike the catalogue DAOs, it records no update preference.
 */
package com.solnefen.model.dao;

import android.util.Log;

import com.solnefen.model.MyCharacterDetailModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.DeleteBuilder;
import unnamed.QueryBuilder;

public class MyCharacterDetailModelDAO {

    private final String TAG = this.getClass().getSimpleName();

	/**
	 * Deletes every detail row whose my_character_id equals the argument, with no transaction
	 * opened here. An id with no rows deletes nothing.
	 */
	public void deleteMyCharacterID(int mycharacter_id) {
	  DeleteBuilder db = new DeleteBuilder();
	  db.from(MyCharacterDetailModel.class)
	    .where("my_character_id = ?", mycharacter_id)
	    .execute();
	 }
	 
	 /**
	 * マイキャラクター詳細データの配列を取得する
	 * @param mycharacter_id マイキャラクターID
	 * @return マイキャラクター詳細データの配列
	 */
    public List<MyCharacterDetailModel> findMyCharaID(int mycharacter_id) {
    	// Verbose logs of the requested id, written before the query runs.
    	Log.v(TAG, "==findMyCharaID================================================================");
    	Log.v(TAG, String.valueOf(mycharacter_id));
        QueryBuilder qb = new QueryBuilder();
        
        // Every detail row of one character is returned, in no set order.
        List<MyCharacterDetailModel> mycharacter_detail_data = qb.from(MyCharacterDetailModel.class)
                .where("my_character_id = ?", mycharacter_id)
                .getList();
        return mycharacter_detail_data;
    }

	/**
	 * マイキャラクターの詳細テーブルののレコード数を取得する
	 * 
	 * @return マイキャラクターの詳細レコード数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Every row is loaded just to take the list size.
		List<MyCharacterDetailModel> mycharacter_details = qb
				.from(MyCharacterDetailModel.class).getList();
		return mycharacter_details.size();
	}

	/**
	 * マイキャラクターの詳細データテーブルのすべてのデータを抽出する
	 * 
	 * @return マイキャラクター詳細の配列
	 */
	public List<MyCharacterDetailModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<MyCharacterDetailModel> mycharacter_detail_data = qb
				.from(MyCharacterDetailModel.class).getList();
		return mycharacter_detail_data;
	}

    /**
     * マイキャラクターの詳細データを全件入れ替えて保存する。
     * @param all_mycharacter_detail マイキャラクターの詳細データの配列
	 */
    public void insertAll(List<MyCharacterDetailModel> all_mycharacter_detail) {
        MyCharacterDetailModel detail_model = new MyCharacterDetailModel();

        /** DBに保存する処理のはじめの宣言 */
        DatabaseUtil.beginTransaction();
        try {
            // This clears the details of all characters, not just one, so the list passed in must
            // be the complete set.
            detail_model.trancate(MyCharacterDetailModel.class);
            /** 該当のデータの配列だけループする */
            int loopSize = all_mycharacter_detail.size();
            // Rows are saved in list order; an empty list leaves the table empty.
            for (int i = 0; i < loopSize; i++) {
                /** 個々のエンティティ */
                MyCharacterDetailModel character_detail = all_mycharacter_detail
                        .get(i);
                character_detail.save();
            }
            // This is reached only when all saves return; a throw skips it, and finally still ends
            // the transaction.
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            DatabaseUtil.endTransaction();
        }
    }
}
