/*
 * Keeps the MyCharacterModel rows, where del_flg "0" marks a live character. Most lookups add
 * del_flg = "0"; findByMyCharacterIDinDel and getRecodeCount do not and also see deleted rows.
 * insertAll merges a server list by my_character_id, updating existing rows or inserting new ones.
 * It resets the thumbnail and image download flags on live rows, so the two
 * findBy...DLNoneComplete queries pick them up again.
 */
package com.solnefen.model.dao;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.MyCharacterModel;

import java.util.List;

import unnamed.AppLogger;
import unnamed.DatabaseUtil;
import unnamed.QueryBuilder;

public class MyCharacterModelDAO {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * The application is fetched once in the constructor; insertAll reads member_id from its
	 * preferences.
	 */
	private SolnefenApplication application;

	public MyCharacterModelDAO() {
		application = SolnefenApplication.getInstance();
	}

	/**
	 * 選択したキャラクタータイプで、指定した件数までマイキャラクターを抽出する
	 * 
	 * @param member_id
	 *            メンバーID
	 * @param character_type
	 *            キャラクタータイプ
	 * @param limit_count
	 *            取得件数の上限
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterModel> findByCharacterType(int member_id,
			String character_type, int limit_count) {
		QueryBuilder qb = new QueryBuilder();
		// All three filters apply, and at most limit_count rows come back. With no orderBy, which
		// rows are kept is not fixed.
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class)
				.where("member_id = ? and my_character_type = ? and del_flg = ?",
						member_id, character_type, "0")
				.limit(limit_count)
				.getList();

		return mycharacter_list;
	}

	/**
	 * メンバーIDとキャラクタータイプを指定して、マイキャラクターの配列を取得する
	 * 
	 * @param member_id
	 *            メンバーID
	 * @param character_type
	 *            キャラクタータイプ
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterModel> findByCharacterType(int member_id,
			String character_type) {
		QueryBuilder qb = new QueryBuilder();
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class)
				.where("member_id = ? and my_character_type = ? and del_flg = ?",
						member_id, character_type, "0").getList();

		return mycharacter_list;
	}

	/**
	 * まだ詳細でみる画像をダウンロードしていないものの 配列を取得する
	 * 
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterModel> findByImageDLNoneComplete() {
		QueryBuilder qb = new QueryBuilder();
		// Live characters whose full image is still undownloaded. insertAll clears this flag for
		// every live row it touches.
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class)
				.where("image_dl_complete_flag = ? and del_flg = ?", false, "0")
				.getList();
		return mycharacter_list;
	}

	/**
	 * マイキャラクターIDを指定して、マッチするマイキャラクターのエンティティを取得する
	 * 
	 * @param mychara_id
	 *            マイキャラクターのID
	 * @return マイキャラクターのエンティティ
	 */
	public MyCharacterModel findByMyCharacterID(int mychara_id) {
		QueryBuilder qb = new QueryBuilder();
		// Soft-deleted rows are excluded, so asking for a deleted id finds nothing.
		MyCharacterModel model = qb
				.from(MyCharacterModel.class)
				.where("my_character_id = ? and del_flg = ?", mychara_id, "0")
				.getFirst();
		return model;
	}

	/**
	 * 削除フラグ対象無しでマイキャラクターを取得する
	 * 
	 * @param mychara_id
	 *            マイキャラクターのID
	 */
	public MyCharacterModel findByMyCharacterIDinDel(int mychara_id) {
		QueryBuilder qb = new QueryBuilder();
		// With no del_flg filter, deleted rows are found as well. insertAll relies on this to
		// update a deleted row instead of adding a second row with the same id.
		MyCharacterModel model = qb.from(MyCharacterModel.class)
				.where("my_character_id = ?", mychara_id).getFirst();
		return model;
	}

	/**
	 * まだサムネイルの画像をダウンロードしていないものの 配列を取得する
	 * 
	 * @return マイキャラクターの配列
	 */
	public List<MyCharacterModel> findByThumnailDLNoneComplete() {
		QueryBuilder qb = new QueryBuilder();
		// Live characters whose thumbnail is still undownloaded.
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class)
				.where("thumnail_dl_complete_flag = ? and del_flg = ?", false,
						"0").getList();
		return mycharacter_list;
	}

	/**
	 * マイキャラクターテーブルのレコード数を取得する
	 * 
	 * @return マイキャラクターのテーブルのレコード数
	 */
	public int getRecodeCount() {
		QueryBuilder qb = new QueryBuilder();
		// Deleted rows are counted too, unlike getSelectAll, which lists only live rows.
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class).getList();
		return mycharacter_list.size();
	}

	/**
	 * マイキャラクターテーブルのすべてのデータを抽出する
	 * 
	 * @return マイキャラクターデータの配列
	 */
	public List<MyCharacterModel> getSelectAll() {
		QueryBuilder qb = new QueryBuilder();
		List<MyCharacterModel> mycharacter_list = qb
				.from(MyCharacterModel.class).where("del_flg = ?", "0").getList();
		return mycharacter_list;
	}

	/**
	 * Merges an incoming list in one transaction without truncating. Each incoming del_flg must be
	 * non-null, because equals is called on it.
	 */
	public void insertAll(List<MyCharacterModel> mychara) {
		DatabaseUtil.beginTransaction();
		try {
			// リストの要素数だけループする
			int loopSize = mychara.size();
			MyCharacterModel model;
			for (int i = 0; i < loopSize; i++) {
				// The lookup ignores del_flg, so an id that exists in any state is updated rather
				// than inserted.
				model = findByMyCharacterIDinDel(mychara.get(i).my_character_id);
				if (model != null) {
					// del_flg is copied first, so a deletion from the incoming data soft-deletes
					// the stored row. A deleted row keeps its old files and flags.
					model.del_flg = mychara.get(i).del_flg;

					// Only live rows take the new files, urls and name, and both download flags
					// reset. For example, a stored row with both flags true and incoming del_flg
					// "0" is saved with both flags false; incoming "1" changes only del_flg.
					if (model.del_flg.equals("0")) {
						model.thumnail_file = mychara.get(i).thumnail_file;
						model.thumnail_url = mychara.get(i).thumnail_url;
						model.image_file = mychara.get(i).image_file;
						model.image_url = mychara.get(i).image_url;
						model.my_character_name = mychara.get(i).my_character_name;
						model.thumnail_dl_complete_flag = false;
						model.image_dl_complete_flag = false;
					}
					model.save();
					AppLogger.log("マイキャラデータ更新:member_id insert:"
							+ model.member_id + " my_character_id:"
							+ model.my_character_id + " my_character_name:"
							+ model.my_character_name + " del_flg:"
							+ model.del_flg);
				} else {
					// New rows get member_id from the preference, overriding the incoming value;
					// the cast requires that preference to hold an Integer.
					mychara.get(i).member_id = (Integer) application
							.getPreference(1, "member_id");
					// New live rows start with both flags cleared; new deleted rows are saved as
					// they came in.
					if (mychara.get(i).del_flg.equals("0")) {
						mychara.get(i).thumnail_dl_complete_flag = false;
						mychara.get(i).image_dl_complete_flag = false;
					}
					AppLogger.log("マイキャラデータインサート:member_id insert:"
							+ mychara.get(i).member_id + " my_character_id:"
							+ mychara.get(i).my_character_id
							+ " my_character_name:"
							+ mychara.get(i).my_character_name + " del_flg:"
							+ mychara.get(i).del_flg);
					mychara.get(i).save();

				}

			}
			// Reached only when every lookup and save returned, so a throw leaves finally to end
			// the transaction without this mark.
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
		// 更新後の確認ログ
		List<MyCharacterModel> model_list = getSelectAll();
		// The log runs after endTransaction. getSelectAll omits deleted rows, so only live
		// characters are listed.
		int modelsize = model_list.size();
		for (int i = 0; i < modelsize; i++) {
			MyCharacterModel model = model_list.get(i);
			AppLogger.log("マイキャラデータインサート後:my_character_id:"
					+ model.my_character_id + " my_character_name:"
					+ model.my_character_name + " my_character_rank:"
					+ model.my_character_rank);
		}
	}

	/**
	 * A single save in its own transaction; the same call serves for a new model and for an
	 * existing one.
	 */
	public void insertOrUpdate(MyCharacterModel model) {
		DatabaseUtil.beginTransaction();
		try {
			model.save();
			DatabaseUtil.setTransactionSuccessful();
		} finally {
			DatabaseUtil.endTransaction();
		}
	}
}
