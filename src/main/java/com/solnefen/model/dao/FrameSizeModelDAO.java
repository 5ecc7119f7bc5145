/*
 * Reads and reloads the frame size rows of FrameSizeModel. It offers a single lookup by frame size
 * id, a full count, a full listing, and insertAll, which replaces the whole table and then stores
 * data_update under frame_size_data_update.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.FrameSizeModel;

import java.util.List;

import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class FrameSizeModelDAO {

	private final String TAG = "FrameSizeModelDAO";

    public FrameSizeModelDAO() {
    }
    /**
     * フレームサイズIDを指定して1行の該当のエンティティを取得する
     * @param frame_size_id フレームサイズID
     * @return フレームサイズのエンティティ
     */
    public FrameSizeModel findByFrameSizeID(int frame_size_id) {
        QueryBuilder qb = new QueryBuilder();
        // Only the first row with the given frame size id is returned.
        FrameSizeModel frame_size = qb.from(FrameSizeModel.class)
                .where("frame_size_id = ?", frame_size_id)
                .getFirst();
        return frame_size;
    }

	/**
	 * フレームサイズテーブルの件数を取得する
	 * @return フレームサイズの件数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// The count is the size of a list holding every row.
		List<FrameSizeModel> frame_sizes = qb
				.from(FrameSizeModel.class).getList();
		return frame_sizes.size();
	}

    /**
     * フレームサイズテーブルのすべてのデータを抽出する
     *
     * @return フレームサイズの配列
     */
    public List<FrameSizeModel> getSelectAll() {
        QueryBuilder qb = new QueryBuilder();
        List<FrameSizeModel> frame_sizes = qb.from(FrameSizeModel.class)
                .getList();
        return frame_sizes;
    }

	/**
	 * Empties and refills the frame size table within one transaction that is always ended in
	 * finally. data_update is written only if every save returns, and an empty list leaves the
	 * table empty.
	 */
	public void insertAll(List<FrameSizeModel> frame_size,
			String data_update) {
		FrameSizeModel frame_sizeModel = new FrameSizeModel();
		DatabaseUtil.beginTransaction();
		try {
			frame_sizeModel.trancate(FrameSizeModel.class);
			// リストの要素数だけループする
			int loopSize = frame_size.size();
			for (int i = 0; i < loopSize; i++) {
				FrameSizeModel entity = frame_size.get(i);
				entity.save();
			}

			// This is skipped when any save throws, which also skips the preference write below.
			DatabaseUtil.setTransactionSuccessful();
			SolnefenApplication application = SolnefenApplication.getInstance();
			application.setPreference(2, "frame_size_data_update", data_update);
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
