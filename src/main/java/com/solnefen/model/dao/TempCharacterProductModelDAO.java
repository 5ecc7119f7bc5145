/*
 * Keeps a temporary table of product rows, each holding a product ID, category ID, parent category
 * ID and update date copied from CharacterProductModel data. There are two write paths.
 * convertToModels builds one temp model per source item and calls insertAll, which empties the
 * table before saving the list. convertToModelSaveOrUpdate looks up each product_id and writes
 * over the match or a new model. Both paths run inside a DatabaseUtil transaction, and the
 * remaining methods are QueryBuilder reads.
 */
package com.solnefen.model.dao;

import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.TempCharacterProductModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

/**
 * @description タイムスタンプでupdateしたときの差分一時保存用CharacterProductModel用DAO.
 */
public class TempCharacterProductModelDAO {
    /**
     * Simple class name, prefixed to each log line written during the merge.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * modelクラス変換.
     *
     * @param store_data
     * @return
     */
    public TempCharacterProductModel convertToModel(CharacterProductModel store_data) {
        // 差分一時保存用モデル
        TempCharacterProductModel tempModel = new TempCharacterProductModel();
        // All four copied fields come straight from the source; no value is derived or checked.
        tempModel.product_id = store_data.product_id;
        //商品テーブルにカテゴリーIDをそのまま設定
        tempModel.category_id = store_data.category_id;
        tempModel.parent_category_id = store_data.parent_category_id;
        tempModel.update_date = store_data.update_date;
        return tempModel;
    }

    /**
     * テーブルの中身を差分で上書き更新する.
     *
     * @param store_data
     * @return
     */
    public boolean convertToModelSaveOrUpdate(List<CharacterProductModel> store_data) {

        // 差分で入れ替えることを前提に、トランザクション開始
        DatabaseUtil.beginTransaction();
        // The transaction is marked successful only after the loop ends. If any lookup or save
        // throws, the finally block ends it without that mark and the exception propagates.
        try {
            for (int i = 0; i < store_data.size(); i++) {
                //入れるデータのカテゴリーIDと同じIDがあるか検索する
                TempCharacterProductModel check_model
                        = findByProductID(store_data.get(i).product_id);
                // Rows are matched on product_id alone. Example: an incoming product 12 whose row
                // already exists keeps that model and has its category, parent category and update
                // date replaced. An unknown product 40 starts from a new model.
                if (check_model == null) {
                    //　新規のカテゴリーデータだったため新規モデル作成
                    check_model = new TempCharacterProductModel();
                }

                //入力されているモデルから、検索されたモデルに上書きする（新規作成された場合は、保存、すでにデータがある場合は上書きされる）
                check_model.product_id = store_data.get(i).product_id;
                check_model.category_id = store_data.get(i).category_id;
                check_model.parent_category_id = store_data.get(i).parent_category_id;
                check_model.update_date = store_data.get(i).update_date;

                //保存もしくは上書き保存する
                check_model.save();

                AppLogger.log(TAG + ":DIFF:product_id:" + check_model.product_id
                        + " update_date:" + check_model.update_date);
            }

            //上手くいったらコミットする
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            //　エラー発行したら閉じる
            DatabaseUtil.endTransaction();
        }
        // Always true when reached; a failure surfaces as an exception, not as false. Products
        // already stored but missing from the input stay in the table.
        return true;
    }

    /**
     * 取得データをモデルに流し込み SQLite に保存する.
     *
     * @param store_data
     */
    public void convertToModels(List<CharacterProductModel> store_data) {

        // モデルの作成
        List<TempCharacterProductModel> list = new ArrayList<>();

        //キャラクターデータ追加
        for (int i = 0; i < store_data.size(); i++) {

            //差分一時パーモデル
            TempCharacterProductModel tempModel = convertToModel(store_data.get(i));
            //作成したモデルをリストに保存
            list.add(tempModel);
        }
        //すべての商品データをSQLに保存
        insertAll(list);
    }

    /**
     * 商品IDで商品モデルを取得.
     *
     * @type DAO
     */
    public TempCharacterProductModel findByProductID(int id) {
        // Returns the first row with this product_id. A null result is what makes
        // convertToModelSaveOrUpdate create a new model.
        return new QueryBuilder()
                .from(TempCharacterProductModel.class)
                .where("product_id = ?", id)
                .first();
    }

    /**
     * カテゴリーIDとサブカテゴリーHIDで商品モデルを取得.
     *
     * @type DAO
     */
    public List<TempCharacterProductModel> findByMainAndSubCategoryID(int main_category_id, int sub_category_id) {
        // Both conditions must hold, with the two arguments bound to the placeholders in order.
        return new QueryBuilder()
                .from(TempCharacterProductModel.class)
                .where("main_category_id = ? and sub_category_id = ?", main_category_id, sub_category_id)
                .list();
    }

    /**
     * レコードの数
     *
     * @type DAO
     * @get getRecodeCount
     */
    public int getRecodeCount() {
        // The count is taken from a fully loaded list, so every row is read into memory; 0 for an
        // empty table.
        return new QueryBuilder()
                .from(TempCharacterProductModel.class)
                .list()
                .size();
    }

    /**
     * 全レコードの取得(差分を確認するためにすべてのデータを取得)
     *
     * @type DAO
     */
    public List<TempCharacterProductModel> getSelectAll() {
        return new QueryBuilder()
                .from(TempCharacterProductModel.class)
                .list();
    }

    /**
     * 全商品データの保存.
     *
     * @type DAO
     */
    public void insertAll(List<TempCharacterProductModel> models) {
        // A throwaway instance used only to call trancate.
        TempCharacterProductModel model = new TempCharacterProductModel();

        //保存
        DatabaseUtil.beginTransaction();
        // trancate runs inside the same transaction as the saves, so clearing and refilling are
        // marked successful as one unit.
        try {
            //テーブル中身削除
            model.trancate(TempCharacterProductModel.class);
            // The size is read once before the loop; if the list is empty the table is still
            // cleared.
            int models_size = models.size();

            for (int i = 0; i < models_size; i++) {
                TempCharacterProductModel tempModel = models.get(i);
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
