/*
 * Keeps a temporary table of frame products, each holding a product ID, a frame size ID and an
 * update date copied from FrameProductModel data. convertToModels rebuilds the table through
 * convertToModel and insertAll, which clears it first. convertToModelSaveOrUpdate instead merges
 * by product_id via findByProductID. Each writing call wraps its saves in one DatabaseUtil
 * transaction. Reads go through QueryBuilder by product ID, by frame size ID, or over all rows.
 */
package com.solnefen.model.dao;

import com.solnefen.model.FrameProductModel;
import com.solnefen.model.TempFrameProductModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

/**
 * @description タイムスタンプでupdateしたときの差分一時保存用FrameProductModel用DAO.
 */
public class TempFrameProductModelDAO {
    /**
     * Simple class name, used as the log prefix in the merge loop.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * modelクラス変換.
     *
     * @param store_data
     * @return
     */
    public TempFrameProductModel convertToModel(FrameProductModel store_data) {
        // 差分一時保存用モデル
        TempFrameProductModel tempModel = new TempFrameProductModel();
        // Only these three fields are copied; the result is not saved here.
        tempModel.product_id = store_data.product_id;
        tempModel.frame_size_id = store_data.frame_size_id;
        tempModel.update_date = store_data.update_date;
        return tempModel;
    }

    /**
     * テーブルの中身を差分で上書き更新する.
     *
     * @param store_data
     * @return
     */
    public boolean convertToModelSaveOrUpdate(List<FrameProductModel> store_data) {

        // 差分で入れ替えることを前提に、トランザクション開始
        DatabaseUtil.beginTransaction();
        // Any exception from a lookup or save bypasses setTransactionSuccessful, and the finally
        // block closes the transaction unmarked.
        try {
            for (int i = 0; i < store_data.size(); i++) {
                //入れるデータのカテゴリーIDと同じIDがあるか検索する
                TempFrameProductModel check_model
                        = findByProductID(store_data.get(i).product_id);
                // Matching is by product_id only. Example: if product 3 is stored with frame size
                // 1 and arrives with size 4, the stored model is overwritten to size 4 and saved
                // again.
                if(check_model == null){
                    //　新規のカテゴリーデータだったため新規モデル作成
                    check_model = new TempFrameProductModel();
                }

                //入力されているモデルから、検索されたモデルに上書きする（新規作成された場合は、保存、すでにデータがある場合は上書きされる）
                check_model.product_id = store_data.get(i).product_id;
                check_model.frame_size_id = store_data.get(i).frame_size_id;
                check_model.update_date = store_data.get(i).update_date;

                //保存もしくは上書き保存する
                check_model.save();

                AppLogger.log(TAG + ":DIFF:product_id:" + check_model.product_id + " update_date:" + check_model.update_date);
            }

            //上手くいったらコミットする
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            // エラー発行したら閉じる
            DatabaseUtil.endTransaction();
        }
        // Returns true whenever the loop completes, including for an empty list. Products not in
        // the input are left untouched.
        return true;
    }

    /**
     * 取得データをモデルに流し込み SQLite に保存する.
     *
     * @param store_data
     */
    public void convertToModels(List<FrameProductModel> store_data) {

        // モデルの作成
        List<TempFrameProductModel> list = new ArrayList<>();

        //キャラクターデータ追加
        for (int i = 0; i < store_data.size(); i++) {

            //// 差分一時保存用モデル
            TempFrameProductModel tempModel = convertToModel(store_data.get(i));
            //作成したモデルをリストに保存
            list.add(tempModel);
        }
        //すべての商品データをSQLに保存
        insertAll(list);
    }

    /**
     * 商品取得
     *
     * @param id
     * @type DAO
     */
    public TempFrameProductModel findByProductID(int id) {
        // First row for this product_id, or null, which the merge treats as a new product.
        return new QueryBuilder().from(TempFrameProductModel.class)
                .where("product_id = ?", id)
                .first();
    }

    /**
     * サイズIDから商品取得
     *
     * @param id
     * @type DAO
     */
    public List<TempFrameProductModel> findByFrameSizeID(int id) {
        // Returns every product of one frame size, so the result can hold many rows.
        return new QueryBuilder().from(TempFrameProductModel.class)
                .where("frame_size_id = ?", id)
                .list();
    }

    /**
     * レコードの数
     *
     * @type DAO
     */
    public int getRecodeCount() {
        // Counts by materialising the full row list, giving 0 when the table is empty.
        return new QueryBuilder().from(TempFrameProductModel.class)
                .list()
                .size();
    }

    /**
     * 全レコードの取得(差分を確認するためにすべてのデータを取得)
     *
     * @type DAO
     */
    public List<TempFrameProductModel> getSelectAll() {
        return new QueryBuilder()
                .from(TempFrameProductModel.class)
                .list();
    }

    /**
     * すべて保存
     *
     * @type DAO
     */
    public void insertAll(List<TempFrameProductModel> models) {

        // Only a receiver for trancate; this object is never saved.
        TempFrameProductModel model = new TempFrameProductModel();

        //保存
        DatabaseUtil.beginTransaction();
        try {
            //テーブル中身削除
            model.trancate(TempFrameProductModel.class);
            // Even an empty list leaves the table cleared, because trancate has already run.
            int models_size = models.size();

            for (int i = 0; i < models_size; i++) {
                TempFrameProductModel tempModel = models.get(i);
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
