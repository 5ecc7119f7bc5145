/*
 * Reads and writes UserModel rows through QueryBuilder and DatabaseUtil transactions. insertAll
 * saves a batch in one transaction without clearing the table, then reads every row back and logs
 * it. insertOrUpdateOne saves a single model in its own transaction and logs its member ID and
 * last character update time.
 */
package com.solnefen.model.dao;

import android.util.Log;

import com.solnefen.model.UserModel;

import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

/**
 * ユーザーデータモデルDAO.
 *
 */
public class UserModelDAO {
    /**
     * Simple class name, used as the tag for the verbose log in insertAll.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * 全データの取得.
     *
     * @type DAO
     */
    public List<UserModel> getSelectAll() {
        return new QueryBuilder()
                .from(UserModel.class)
                .list();
    }

    /**
     * 単数データの取得.
     *
     * @type DAO
     */
    public UserModel findByMemberID(int member_id) {
        return new QueryBuilder()
                .from(UserModel.class)
                .where("member_id = ?", member_id)
                .first();
    }

    /**
     * 全データ保存.
     *
     * @type DAO
     */
    public void insertAll(List<UserModel> models) {

        //保存
        DatabaseUtil.beginTransaction();
        try {
            // No truncation happens here, so the batch is saved alongside the rows already stored.
            int models_size = models.size();

            for (int i = 0; i < models_size; i++) {
                UserModel tempModel = models.get(i);
                tempModel.save();
            }
            // トランザクション成功
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            // トランザクションの終了（コミット、ロールバック）
            DatabaseUtil.endTransaction();
        }

        //保存されているデータをログ確認
        List<UserModel> temp_model = getSelectAll();
        // The read-back runs after the transaction has ended and is reached only if no save threw.
        // It logs every stored row, not just the ones just saved.
        for (int i = 0; i < temp_model.size(); i++) {
            UserModel user_model = temp_model.get(i);
            Log.v(TAG,
                    "member_id:" + user_model.member_id
                            + " nick_name:" + user_model.nick_name
                            + " email:" + user_model.email
                            + " question_type:" + user_model.question_type
            );
        }
    }

    /**
     * レコードの数
     *
     * @type DAO
     * @get getRecodeCount
     */
    public int getRecodeCount() {
        // Loads all rows and returns the list size, so an empty table gives 0.
        return new QueryBuilder()
                .from(UserModel.class)
                .list()
                .size();
    }

    /**
     * ユーザー情報のインサート、またはレコード更新.
     *
     * @type DAO
     */
    public void insertOrUpdateOne(UserModel temp_model) {
        //保存
        DatabaseUtil.beginTransaction();
        try {
            // A single save still gets its own transaction; if it throws, the success mark is
            // skipped and the exception propagates.
            temp_model.save();
            // トランザクション成功
            DatabaseUtil.setTransactionSuccessful();
        } finally {
            // トランザクションの終了（コミット、ロールバック）
            DatabaseUtil.endTransaction();
        }

        // Reached only after a successful save, because a thrown exception leaves the method from
        // the finally block first.
        AppLogger.log("マイキャラアップデートタイム後-> メンバーID ->" + temp_model.member_id + " ラストタイム -> " + temp_model.my_character_data_last_update);
    }
}
