package unnamed;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.dao.DownloadFileListModelDAO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads every pending file listed in DownloadFileListModelDAO, shows progress in the
 * activity's bar, and marks the whole set complete when no IOException occurred.
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean> {

	/** タスクの現在数 */
	public int totalCount = 0;
	/** 完了タスク数 */
	public int doneCount = 0;
	/** エラーか否か */
	private boolean hasError;
	/** ダウンロードファイル総数 */
	private int fileTotal;
	/** ダウンロードファイルリスト */
	private List<DownloadFileListModel> downloadList;
	/** アクティビティ */
	public BaseActivity activity;
	/** アプリの共有変数などを扱う */
	public SolnefenApplication app;
	/** ファイルのダウンローダー */
	public FileDownloader downloader;
	/** 進捗バー */
	public ProgressBar progressBar;
	/** 進捗バーのテキスト */
	public TextView taskText, percentText;

	/** コンストラクタ */
	public ImageDownloadTask(BaseActivity activity) {
		this.activity = activity;
		app = SolnefenApplication.getInstance();
		downloader = new FileDownloader(this);
		progressBar = this.activity.getProgressBar();
	}

	/** ファイルのリストをもとにデータをロード */
	private boolean loadFileList() {
		// ファイルリストの読み込みが完了するまで待つ
		boolean complete = false;
		// Spins without sleeping until the list-insert flag turns true, so the calling thread is
		// blocked for the whole wait. It stops when the screen is finishing, as when a failed
		// sync's alert closes it to start again.
		do {
			complete = (Boolean) app.getPreference(3, "dl_file_list_insert_complete");
		} while (!complete && !activity.isFinishing());

		// False when the screen finished before the list was in.
		if (complete) {
			// ファイル数を取得
			fileTotal = (Integer) app.getPreference(1, "file_total_count");
			// ダウンロードリストの設定
			DownloadFileListModelDAO listDao = new DownloadFileListModelDAO();
			downloadList = listDao.findByCompleteFalse();

			// データ件数の設定
			fileTotal = downloadList.size();
			// totalCount is the pending count from the DAO, not the stored file_total_count, which
			// is overwritten two lines above.
			totalCount = fileTotal;

			// Set only after downloadList is filled, so readers of this flag can rely on the list
			// being loaded.
			app.setPreference(3, "dl_file_list_setting_complete", true);
			downloadList.size();

			return true;
		}
		return false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// ネットワークの接続確認
		return AppHelper.isNetworkConnected(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// The views are looked up here because the constructor runs before the layout may be
		// ready, and FileDownloader dereferences them.
		taskText = (TextView) activity.findViewById(R.id.progressbar_task_text);
		percentText = (TextView) activity.findViewById(R.id.progressbar_per_text);
		// ファイル数情報を設定
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				taskText.setText(doneCount + " / " + totalCount);
				percentText.setText("0%");
				// 進捗バー制御
				progressBar.setVisibility(View.INVISIBLE);
				taskText.setVisibility(View.INVISIBLE);
				percentText.setVisibility(View.INVISIBLE);
			}
		});

		List<String> zipNames = new ArrayList<String>();

		// ダウンロード処理開始
		try {
			// ファイルリストの読み込み
			if (!loadFileList()) {
				cancel(false);
				return;
			}
			// Nothing is shown when there are no pending files; the bar and texts stay INVISIBLE
			// from the runnable above.
			if (downloadList.size() > 0) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.VISIBLE);
						taskText.setVisibility(View.VISIBLE);
						percentText.setVisibility(View.VISIBLE);
					}
				});
				for (DownloadFileListModel dModel : downloadList) {
					// Incremented before the download, so the "done / total" text shown during a
					// download counts the current file, e.g. "1 / 3" while the first file is
					// loading.
					doneCount++;
					String zipName = downloader.downloadZip(dModel.file_url, dModel.file_type);
					// A non-200 answer returns null: it fails as an IOException does, and the
					// file stays pending instead of being unzipped and marked complete.
					if (zipName == null) {
						throw new IOException("zip download failed: " + dModel.file_url);
					}
					zipNames.add(zipName);
					// Runs after each zip is written; a failure in any file stops the loop and
					// leaves the later files pending.
					if (ZipUtil.unzip(activity, dModel, this) == null) {
						throw new IOException("unzip failed: " + dModel.file_url);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// onPostExecute checks this flag, not the network result, to choose between success
			// and the error dialog.
			hasError = true;
		}
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
		Log.v("progressupdate", "" + progress);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// 正常終了
		if (!hasError) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
					taskText.setVisibility(View.GONE);
					percentText.setVisibility(View.GONE);
				}
			});
			// Runs only when every download finished without an IOException.
			ZipUtil.clearZipFiles(activity);
			app.setPreference(3, "first_zip_image_download_all_complete", true);
			// 終了ログ
			activity.logResult(result);
		} else {
			// エラーの表示
			if (app.isInForeground()) {
				// A dialog is shown only while the app is in the foreground; otherwise the app is
				// marked active instead.
				AppHelper.showAlertDialog(activity, "alert_type_network_connected_error", null);
			}else{
				app.setActive(true);
			}
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
	}

}
