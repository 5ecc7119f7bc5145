/*
 * Keeps a temporary table mapping sub-category IDs to their main category and update date, built
 * from CharacterSubCategoryModel data. The table can be rebuilt whole: convertToModels maps items
 * through convertToModel and insertAll truncates, then saves each one. It can also be merged:
 * convertToModelSaveOrUpdate finds each sub_category_id with findBySubCategoryID and saves over
 * the match or a new model. Both writers use one DatabaseUtil transaction per call. The finders
 * read by sub-category or main-category ID.
 */
package com.solnefen.model.dao;

import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.TempCharacterSubCategoryModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

/**
 * @description タイムスタンプでupdateしたときの差分一時保存用CharacterSubCategoryModel用DAO.
 */
public class TempCharacterSubCategoryModelDAO {
    /**
     * Simple class name, prefixed to each merge log line.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * modelクラス変換.
     *
     * @param store_data
     * @return
     */
    public TempCharacterSubCategoryModel convertToModel(CharacterSubCategoryModel store_data) {
        // 差分一時保存用モデル
        TempCharacterSubCategoryModel tempModel = new TempCharacterSubCategoryModel();
        // sub_category_id is the key that convertToModelSaveOrUpdate later matches on;
        // main_category_id links the row to its parent.
        tempModel.sub_category_id = store_data.sub_category_id;
        //商品テーブルにカテゴリーIDをそのまま設定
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
    public boolean convertToModelSaveOrUpdate(List<CharacterSubCategoryModel> store_data) {

        // 差分で入れ替えることを前提に、トランザクション開始
        DatabaseUtil.beginTransaction();
        // A throw from any lookup or save skips setTransactionSuccessful, so the finally block
        // ends the transaction without the success mark.
        try {
            for (int i = 0; i < store_data.size(); i++) {
                //入れるデータのカテゴリーIDと同じIDがあるか検索する
                TempCharacterSubCategoryModel check_model
                        = findBySubCategoryID(store_data.get(i).sub_category_id);
                // A null result means this sub-category is new. Example: incoming sub-category 7
                // under main 2 while 7 is stored under main 1; the stored model is reused and its
                // main_category_id becomes 2.
                if(check_model == null){
                    //　新規のカテゴリーデータだったため新規モデル作成
                    check_model = new TempCharacterSubCategoryModel();
                }

                //入力されているモデルから、検索されたモデルに上書きする（新規作成された場合は、保存、すでにデータがある場合は上書きされる）
                check_model.sub_category_id = store_data.get(i).sub_category_id;
                check_model.main_category_id = store_data.get(i).main_category_id;
                check_model.update_date = store_data.get(i).update_date;

                //保存もしくは上書き保存する
                check_model.save();

                // The label reads product_id, but the value logged is the sub-category ID.
                AppLogger.log(TAG + ":DIFF:product_id:" + check_model.sub_category_id + " update_date:" + check_model.update_date);
            }

            //上手くいったらコミットする
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            //　エラー発行したら閉じる
            DatabaseUtil.endTransaction();
        }
        // Always true once reached; an empty input commits an empty transaction and returns true.
        // Stored sub-categories not in the input remain.
        return true;
    }

    /**
     * 取得データをモデルに流し込み SQLite に保存する.
     *
     * @param store_data
     */
    public void convertToModels(List<CharacterSubCategoryModel> store_data) {

        // モデルの作成
        List<TempCharacterSubCategoryModel> list = new ArrayList<>();

        //キャラクターデータ追加
        for (int i = 0; i < store_data.size(); i++) {

            //// 差分一時保存用モデル
            TempCharacterSubCategoryModel tempModel = convertToModel(store_data.get(i));
            //作成したモデルをリストに保存
            list.add(tempModel);
        }
        //すべての商品データをSQLに保存
        insertAll(list);
    }

    /**
     * サブカテゴリーIDを検索
     *
     * @param sub_category_id
     */
    public TempCharacterSubCategoryModel findBySubCategoryID(int sub_category_id) {
        // Returns the first row with this sub_category_id, or null when the merge should create a
        // new model.
        return new QueryBuilder()
                .from(TempCharacterSubCategoryModel.class)
                .where("sub_category_id = ?", sub_category_id)
                .first();
    }

    /**
     * メインカテゴリーID で複数データ取得.
     *
     * @param id
     */
    public List<TempCharacterSubCategoryModel> findMainCategoryID(int id) {
        // Unlike findBySubCategoryID, this returns every matching row, since many sub-categories
        // can share one main category.
        return new QueryBuilder()
                .from(TempCharacterSubCategoryModel.class)
                .where("main_category_id = ?", id)
                .list();
    }

    /**
     * レコードの数
     *
     * @type DAO
     */
    public int getRecodeCount() {
        // Reads every row into a list and returns its length; an empty table gives 0.
        return new QueryBuilder()
                .from(TempCharacterSubCategoryModel.class)
                .list()
                .size();
    }

    /**
     * 全レコードの取得(差分を確認するためにすべてのデータを取得)
     *
     * @type DAO
     */
    public List<TempCharacterSubCategoryModel> getSelectAll() {
        return new QueryBuilder()
                .from(TempCharacterSubCategoryModel.class)
                .list();
    }

    /**
     * 全商品データの保存.
     *
     * @type DAO
     */
    public void insertAll(List<TempCharacterSubCategoryModel> models) {

        // Used only to call trancate; it is never saved.
        TempCharacterSubCategoryModel model = new TempCharacterSubCategoryModel();

        //保存
        DatabaseUtil.beginTransaction();
        // Truncation and all saves share the transaction, so they are marked successful together
        // only after the last save.
        try {
            //テーブル中身削除
            model.trancate(TempCharacterSubCategoryModel.class);
            // With an empty list the loop is skipped, but the table has already been truncated.
            int models_size = models.size();

            for (int i = 0; i < models_size; i++) {
                TempCharacterSubCategoryModel tempModel = models.get(i);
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
