/*
 * Holds a temporary table of main-category IDs and their update dates, filled from
 * CharacterMainCategoryModel data. convertToModels maps each item through convertToModel and
 * passes the list to insertAll, which replaces the whole table. convertToModelSaveOrUpdate instead
 * merges items one by one, keyed on the ID found by findByMainCategoryID. The other methods read
 * the table back through QueryBuilder.
 */
package com.solnefen.model.dao;

import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.TempCharacterMainCategoryModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

/**
 * @description タイムスタンプでupdateしたときの差分一時保存用CharacterMainCategoryModel用DAO.
 */
public class TempCharacterMainCategoryModelDAO {
    /**
     * Simple class name, used as the prefix of the per-item log line in
     * convertToModelSaveOrUpdate.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * modelクラス変換.
     *
     * @param store_data
     * @return
     */
    public TempCharacterMainCategoryModel convertToModel(CharacterMainCategoryModel store_data) {
        // 差分一時保存用モデル
        TempCharacterMainCategoryModel tempModel = new TempCharacterMainCategoryModel();
        // Only these two fields are carried over from the source model.
        tempModel.main_category_id = store_data.main_category_id;
        tempModel.update_date = store_data.update_date;
        return tempModel;
    }

    /**
     * テーブルの中身を差分で上書き更新する.
     *
     * @param store_data
     * @return
     */
    public boolean convertToModelSaveOrUpdate(List<CharacterMainCategoryModel> store_data) {

        // 差分で入れ替えることを前提に、トランザクション開始
        DatabaseUtil.beginTransaction();
        // If a lookup or save throws, setTransactionSuccessful is skipped and the finally block
        // ends the transaction unmarked before the exception reaches the caller.
        try {
            for (int i = 0; i < store_data.size(); i++) {
                //入れるデータのカテゴリーIDと同じIDがあるか検索する
                TempCharacterMainCategoryModel check_model
                        = findByMainCategoryID(store_data.get(i).main_category_id);

                // A null lookup result means no stored row has this ID. Example: input IDs 5 and 9
                // with only 5 stored; item 5 reuses the found model and receives the new
                // update_date, while item 9 gets a fresh model.
                if (check_model == null) {
                    //　新規のカテゴリーデータだったため新規モデル作成
                    check_model = new TempCharacterMainCategoryModel();
                }

                //入力されているモデルから、検索されたモデルに上書きする（新規作成された場合は、保存、すでにデータがある場合は上書きされる）
                check_model.main_category_id = store_data.get(i).main_category_id;
                check_model.update_date = store_data.get(i).update_date;

                //保存もしくは上書き保存する
                check_model.save();

                AppLogger.log(TAG + ":DIFF:product_id:" + check_model.main_category_id
                        + " update_date:" + check_model.update_date);
            }

            //上手くいったらコミットする
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            //　エラー発行したら閉じる
            DatabaseUtil.endTransaction();
        }
        // Reached only after every item was saved, so the result is always true. An empty list
        // commits nothing and still returns true. Stored rows whose IDs are absent from the input
        // are kept, unlike in insertAll.
        return true;
    }

    /**
     * 取得データをモデルに流し込み SQLite に保存する.
     *
     * @param store_data
     */
    public void convertToModels(List<CharacterMainCategoryModel> store_data) {

        // モデルの作成
        List<TempCharacterMainCategoryModel> list = new ArrayList<>();

        //キャラクターデータ追加
        for (int i = 0; i < store_data.size(); i++) {

            //// 差分一時保存用モデル
            TempCharacterMainCategoryModel tempModel = convertToModel(store_data.get(i));
            //作成したモデルをリストに保存
            list.add(tempModel);
        }
        //すべての商品データをSQLに保存
        insertAll(list);
    }

    /**
     * カテゴリーIDを検索
     *
     * @param id
     */
    public TempCharacterMainCategoryModel findByMainCategoryID(int id) {
        // Takes the first row whose main_category_id matches; convertToModelSaveOrUpdate treats
        // null as no such row.
        return new QueryBuilder()
                .from(TempCharacterMainCategoryModel.class)
                .where("main_category_id = ?", id)
                .first();
    }

    /**
     * キャラクタータイプで商品検索
     *
     * @param type(キャラクタータイプ)
     * @return ArrayList<Model>
     */
    public List<TempCharacterMainCategoryModel> getCharacterTypeSelectAll(String type) {
        return new QueryBuilder()
                .from(TempCharacterMainCategoryModel.class)
                .where("character_type = ?", type)
                .list();
    }

    /**
     * レコードの数
     *
     * @type DAO
     */
    public int getRecodeCount() {
        // Loads every row into a list and takes its size, so an empty table gives 0.
        return new QueryBuilder()
                .from(TempCharacterMainCategoryModel.class)
                .list()
                .size();
    }

    /**
     * 全レコードの取得(差分を確認するためにすべてのデータを取得)
     *
     * @type DAO
     */
    public List<TempCharacterMainCategoryModel> getSelectAll() {
        return new QueryBuilder()
                .from(TempCharacterMainCategoryModel.class)
                .list();
    }

    /**
     * 全商品データの保存.
     *
     * @type DAO
     */
    public void insertAll(List<TempCharacterMainCategoryModel> models) {

        // This instance only serves as the receiver for trancate and is never saved.
        TempCharacterMainCategoryModel model = new TempCharacterMainCategoryModel();

        //保存
        DatabaseUtil.beginTransaction();
        // Emptying the table and the inserts sit in one transaction, so they are marked successful
        // together or not at all.
        try {
            //テーブル中身削除
            model.trancate(TempCharacterMainCategoryModel.class);
            // An empty list still truncates, which leaves the table empty.
            int models_size = models.size();

            for (int i = 0; i < models_size; i++) {
                TempCharacterMainCategoryModel tempModel = models.get(i);
                tempModel.save();
            }
            // トランザクション成功
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            // トランザクションの終了（コミット、ロールバック）
            DatabaseUtil.endTransaction();
        }
    }
}
