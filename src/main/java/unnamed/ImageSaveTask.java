/*
 * Downloads one character image to /solnefen/ on external storage before the task body runs.
 * Afterwards, if that worked and the monthly member flag is set, the image is renamed to a
 * timestamped .png and registered with the media scanner, whose callback shows a completion toast.
 * setModel must be called before the task runs. Neither the base onPreExecute nor the base
 * onPostExecute is called, so the base zip flow and its progress views are not used.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.model.MyCharacterModel;

import java.io.File;
import java.io.IOException;

public class ImageSaveTask extends ImageDownloadTask {

	/** モデル */
	private MyCharacterModel model;
	/** ターゲット */
	private String target;
	/** ファイル名 */
	private String fileName;
	/** タグ情報取得 */
	private final String tag = getClass().getSimpleName();

	private boolean downloadFailed;
	/** コンストラクタ */
	public ImageSaveTask(BaseActivity activity) {
		super(activity);
	}

	/**
	 * Overrides the base method without calling super. A null result and an IOException both set
	 * downloadFailed.
	 */
	protected void onPreExecute() {
		try {
			// 画像のダウンロード（200以外はnullが返るのでエラー扱い）
			if (downloader.downloadImage(model) == null) {
				downloadFailed = true;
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

	@Override
	protected void onPostExecute(Boolean result) {
		AppLogger.info("ダウンロード完了:レスポンスコントロール:" + target);
		// Without the monthly member flag, or after a failed download, the file is left under its
		// URL name and nothing more is done.
		if (!downloadFailed && AppHelper.isMonthlyMemberFlag()) {
			// ダウンロードした画像の保存場所を取得
			File downloadedFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + new File(model.image_url).getName());
			// リネーム後のファイル
			File saveFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + System.currentTimeMillis() + ".png");
			new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + saveFile);

			// 既に同名ファイルがあるか否かをチェック
			String message = "アルバム：";
			// If the name already exists or the rename fails, nothing is scanned and no completion
			// toast is shown.
			if (!saveFile.exists() && downloadedFile.renameTo(saveFile)) {
				message += "ファイルリネーム成功";
			} else {
				AppLogger.info(message + "ファイルリネーム失敗");
				return;
			}
			AppLogger.info(message);

			// MediaScannerへの通知し、リネームしたファイルの保存場所ファイルをコンテントプロバイダへ登録する
			MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] { saveFile.getPath() }, new String[] { "image/" + "png" },
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(final String path, final Uri uri) {
							AppLogger.debug("アルバム：スキャンしたファイルのパス-> path=" + path);
							AppLogger.debug("アルバム：ContentProviderのURI-> uri=" + uri);
							// The scan callback can arrive off the UI thread, so the toast is
							// posted through runOnUiThread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity, activity.getString(R.string.str_image_download_complete), Toast.LENGTH_SHORT).show();
								}
							});
							}
					});
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}

	/**
	 * モデル設定
	 * @param model the model to set
	 */
	public void setModel(MyCharacterModel model) {
		this.model = model;
	}

	/**
	 * ファイル名設定
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
