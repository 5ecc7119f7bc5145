/*
 * Downloads a set of character files for one download type. Afterwards the base task's network
 * check has run, and the screen is routed by target: request GetDLFileList again, just hide the
 * dialog, or, for a numeric character ID, copy that character into its throttle records and open
 * the completion screen. setModels, setDlType, setTarget, setMemberId and setLastUpdate must all
 * be called before the task runs, because both callbacks read their fields directly. Only when
 * every download succeeded is lastUpdate written into the member's user record.
 */
package unnamed;

import android.content.Intent;

import com.solnefen.CharaCreateCompleteActivity;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.UserModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;
import com.solnefen.model.dao.UserModelDAO;

import java.io.IOException;
import java.util.List;

public class CharacterCreateTask extends ImageDownloadTask {

	/** モデル */
	private List<MyCharacterModel> models;
	/** ターゲット */
	private String target;
	/** ダウンロードタイプ */
	private String dlType;
	/** タグ情報取得 */
	private final String tag = getClass().getSimpleName();

	/** コンストラクタ */
	public CharacterCreateTask(BaseActivity activity) {
		super(activity);
	}

	private boolean downloadFailed;
	private String lastUpdate;
	/**
	 * Replaces the base onPreExecute without calling super, so the zip-list flow is skipped. A
	 * null result does not stop the loop, but an IOException ends it and the remaining models are
	 * not tried.
	 */
	protected void onPreExecute() {
		try {
			for (int i = 0; i < models.size(); i++) {
				// A non-200 answer returns null: flagged too, so lastUpdate is not stored.
				if (downloader.downloadCharacterFile(models.get(i), dlType) == null) {
					downloadFailed = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			downloadFailed = true;
		}

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return super.doInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	private int memberId;
	public void setMemberId(int memberId){
		this.memberId=memberId;
	}
	@Override
	protected void onPostExecute(Boolean result) {
		AppLogger.info("ダウンロード完了:レスポンスコントロール:" + target);
		if (target.equals("first_api_excecute")|| target.equals("return_to_foreground")) {
			// API呼び出し
			ApiRequester apiRequester = new ApiRequester(activity);
			apiRequester.request(activity, "GetDLFileList", null, target);
		} else if (target.equals("login_response")) {
			activity.hideProgressDialog();
		} else {
			// ダイアログ消す
			activity.hideProgressDialog();
			// キャラ設定をスロットルタイムに
			MyCharacterThrottleModelDAO throttleDao = new MyCharacterThrottleModelDAO();
			// Any other target is treated as a numeric character ID; a non-numeric value throws
			// NumberFormatException at the parse below.
			List<MyCharacterThrottleModel> throttleModels = throttleDao.findByMyCharacterID(target);
			if (throttleModels.size() > 0) {
				// The same character is looked up and copied into every throttle record for that
				// ID. With no records nothing is saved, but the completion screen still opens.
				for (int i = 0; i < throttleModels.size(); i++) {
					MyCharacterModelDAO modelDao = new MyCharacterModelDAO();
					MyCharacterModel model = modelDao.findByMyCharacterID(Integer.parseInt(target));
					// モデルにスロットル関連の情報を持たせる
					throttleModels.get(i).convertToThrottleModel(model);
					throttleModels.get(i).save();
				}
			}
			// 完了画面を表示
			try {
				Intent intent = new Intent(activity, CharaCreateCompleteActivity.class);
				intent.putExtra("charaCreateCompleteModel", Integer.parseInt(target));
				activity.startActivity(intent);
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs after every target branch, including the ones that only hide the dialog or request
		// the list again. If setLastUpdate was never called, null is stored.
		if(!downloadFailed){
			UserModelDAO uDao = new UserModelDAO();
			UserModel uModel = uDao.findByMemberID(memberId);
			AppLogger.info("マイキャラアップデートタイム前->"+" メンバーID ->"+ 
			uModel.member_id + " ラストタイム -> " + uModel.my_character_data_last_update);
			uModel.my_character_data_last_update = lastUpdate;
			uDao.insertOrUpdateOne(uModel);
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}
	/**
	 * ターゲット設定
	 * @param target the target to set
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * モデル設定
	 * @param models the models to set
	 */
	public void setModels(List<MyCharacterModel> models) {
		this.models = models;
	}

	/**
	 * @param dlType the dlType to set
	 */
	public void setDlType(String dlType) {
		this.dlType = dlType;
	}

	public void setLastUpdate(String date){
		this.lastUpdate=date;
	}
}
