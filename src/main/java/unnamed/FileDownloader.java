/*
 * Fetches files over HTTP GET for a download task and writes them in 1024-byte chunks to one of
 * three places. An album image goes to /solnefen/ on external storage. A character thumbnail or
 * image goes to the app's files directory at the path stored on the model. A zip goes to the files
 * directory while the download drives the task's progress bar and texts. The character path then
 * marks the model's flag for that type and saves the model through its DAO. Paths under the files
 * directory pass through requireInside before any stream is opened. The zip byte counters live in
 * fields so the posted UI runnables can read them.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ファイルのダウンロードを行う
 */
public class FileDownloader {

	/** タスク */
	private ImageDownloadTask task;
	/** アプリ */
	private Context context;
	/** ファイルサイズ */
	int totalLength;
	double lastCount=0;
	/** ファイル読み込み値 */
	double bytesRead=0;
	/** 現在位置 */
	double bytesDone=0;
	/** タグ情報取得 */
	private final String tag = getClass().getSimpleName();
	
	/** コンストラクタ */
	public FileDownloader(ImageDownloadTask task) {
		this.task = task;
		this.context = task.activity;
	}

	/** マイキャラ画像のダウンロード処理 */
	public String downloadImage(MyCharacterModel model) throws IOException {
		
		// キャラ画像の場合
		String imgUrl = model.image_url;
		String fileName = new File(model.image_url).getName();
		// Saved directly under /solnefen/ on external storage, using the last path segment of the
		// URL as the file name.
		String imgPath = Environment.getExternalStorageDirectory().getPath() + "/solnefen/{#text}";
		// For an image_url ending in img/chara01.png, the saved path is the external storage root
		// plus /solnefen/chara01.png. An earlier file with that name is overwritten.
		imgPath = imgPath.replace("{#text}", fileName);
		
		URL url = new URL(imgUrl);
		AppLogger.info(tag + ":マイキャラ画像ダウンロードアルバム:url->"+ imgUrl + "saveFilePath->" + imgPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.connect();
		// http通信結果確認
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// ファイル生成
			String dir = new File(imgPath).getParent().toString();
			AppLogger.info(tag + ":ファイル生成:ディレクトリ->" + dir);
			// ディレクトリが無ければ作る
			File targetDir = new File(Environment.getExternalStorageDirectory().getPath() +"/solnefen/");
			AppLogger.info(tag + ":ファイル生成:ターゲットディレクトリ->" + targetDir.toString());
			// mkdir creates only this one level, so the external storage root must already exist.
			// Its boolean result is not checked.
			if (!targetDir.exists()) {
				targetDir.mkdir();
				AppLogger.info(tag + ":マイキャラダウンロード:ディレクトリがないので作成:" + targetDir.getAbsolutePath());
			}
			// ファイルの生成
			File targetFile = new File(imgPath);
			AppLogger.info(tag + ":ファイル生成:ターゲットファイル->" + targetFile.getAbsolutePath());
			int contentLength = conn.getContentLength();
			InputStream iStream = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(iStream);
			DataInputStream dis = new DataInputStream(bis);
			boolean append = false;
			FileOutputStream fStream = new FileOutputStream(targetFile, append);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fStream));

			// ファイル書き込み
			int size = 0;
			int readTotal = 0;
			byte[] buf = new byte[1024];
			// read returns up to 1024 bytes per pass and -1 at end of stream. Only the first size
			// bytes of buf are written, since the rest may still hold an earlier pass.
			while ((size = dis.read(buf)) != -1) {
				dos.write(buf, 0, size);
				readTotal += size;
				AppLogger.info(tag + "マイキャラデータダウンロード:byte:" + contentLength + ":" + readTotal+targetFile);
			}
			// 終了処理
			dis.close();
			// Closing the data stream flushes the buffered bytes; until then they may not be in
			// the file.
			dos.close();
			
			// ファイルパスを返す
			return targetFile.getPath();
		} else {
			// 取得エラー処理の分岐
			AppLogger.error("取得コードエラー処理:NG");
			// A non-200 response returns null without throwing; callers check for null as well as
			// IOException.
			return null;
		}
	}
	
	/** マイキャラファイルのダウンロード処理 */
	public String downloadCharacterFile(MyCharacterModel model, String dlType) throws IOException {
		
		// ダウンロードタイプに応じてURLと保存先を決める
		String imgUrl = "";
		String imgPath = "";
		// If dlType is neither value, imgUrl stays empty and the URL constructor throws
		// MalformedURLException, which is an IOException.
		if(dlType.equals("character_thumnail")){
			imgUrl = model.thumnail_url;	
			imgPath = model.thumnail_file;
		}else if(dlType.equals("character_image")){
			imgUrl = model.image_url;
			imgPath = model.image_file;
		}
		
		URL url = new URL(imgUrl);
		AppLogger.info(tag + ":マイキャラダウンロード:url->"+ imgUrl + "appPath->" + imgPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.connect();
		// http通信結果確認
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// ファイル生成
			String dir = new File(imgPath).getParent().toString();
			AppLogger.info(tag + ":ファイル生成:ディレクトリ->" + dir);
			// ディレクトリが無ければ作る
			File targetDir = requireInside(context.getFilesDir(), new File(context.getFilesDir().getPath() + "/" + dir));
			AppLogger.info(tag + ":ファイル生成:ターゲットディレクトリ->" + targetDir.toString());
			if (!targetDir.exists()) {
				targetDir.mkdir();
				AppLogger.info(tag + ":マイキャラダウンロード:ディレクトリがないので作成:" + targetDir.getAbsolutePath());
			}
			// ファイルの生成
			File targetFile = requireInside(context.getFilesDir(), new File(context.getFilesDir().getPath() + "/" + imgPath));
			AppLogger.info(tag + ":ファイル生成:ターゲットファイル->" + targetFile.getAbsolutePath());
			int contentLength = conn.getContentLength();
			InputStream iStream = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(iStream);
			DataInputStream dis = new DataInputStream(bis);
			// A re-downloaded file replaces the old one.
			boolean append = false;
			FileOutputStream fStream = new FileOutputStream(targetFile, append);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fStream));

			// ファイル書き込み
			int size = 0;
			int readTotal = 0;
			byte[] buf = new byte[1024];
			while ((size = dis.read(buf)) != -1) {
				dos.write(buf, 0, size);
				readTotal += size;
				AppLogger.info(tag + "マイキャラデータダウンロード:byte:" + contentLength + ":" + readTotal+targetFile);
			}
			// 終了処理
			dis.close();
			dos.close();
			// DL完了フラグON
			if(dlType.equals("character_thumnail")){
				model.thumnail_dl_complete_flag=true;
			}else if(dlType.equals("character_image")){
				model.image_dl_complete_flag=true;
			}			
			
			MyCharacterModelDAO mcDAO = new MyCharacterModelDAO();
			mcDAO.insertOrUpdate(model);
			
			// ファイルパスを返す
			return targetFile.getPath();
		} else {
			// 取得エラー処理の分岐
			AppLogger.error("取得コードエラー処理:NG");
			return null;
		}
	}

	/** Zipファイルのダウンロード処理 */
	public String downloadZip(String zipUrl, String baseFileName) throws IOException {
		URL url = new URL(zipUrl);
		int indexStartZipName = zipUrl.lastIndexOf("/");
		// For baseFileName image and a URL ending in /pack01.zip, the local name is
		// image_pack01.zip.
		String zipName = baseFileName + "_" + zipUrl.substring(indexStartZipName == -1 ? indexStartZipName : indexStartZipName + 1, zipUrl.length());

		AppLogger.info("ZipFile = " + zipName + " download_url", zipUrl);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestProperty("accept-encoding", "gzip");
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
		conn.setRequestMethod("GET");
		conn.connect();
		// http通信結果確認
		int resCode = conn.getResponseCode();
		if (resCode != HttpURLConnection.HTTP_OK) {
			// 取得エラー処理
			Log.v("取得コードエラー処理", "NG：" + resCode + " " + conn.getResponseMessage());
			return null;
		}
		// ファイル生成
		totalLength = conn.getContentLength();
		InputStream iStream = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(iStream);
		DataInputStream dis = new DataInputStream(bis);
		FileOutputStream fStream = new FileOutputStream(requireInside(context.getFilesDir(), new File(context.getFilesDir() + "/" + zipName)));
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fStream));

		// プログレスバーのセットアップ
		task.progressBar.setMax(totalLength);
		task.progressBar.setProgress(0);
		// UI情報を更新
		task.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shows doneCount, which the caller increments before each call, so the first file
				// reads 1 / totalCount.
				task.taskText.setText(task.doneCount + " / " + task.totalCount);
			}
		});
		// ファイル書き込み処理
		byte[] buf = new byte[1024];
		bytesRead = 0;
		bytesDone = 0;
		// bytesRead and bytesDone are fields because the runnable below reads them. bytesDone is
		// reset above so each zip's percentage starts from zero.
		while ((bytesRead = dis.read(buf)) != -1) {

			dos.write(buf, 0, (int) bytesRead);
			bytesDone += bytesRead;

			task.progressBar.incrementProgressBy((int) bytesRead);
			// コンソール用ダウンロードプログレス
			task.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads bytesDone when it runs, so it may show a later count than the chunk
					// that posted it. For 512 of 2048 bytes it shows 25.0%.
					BigDecimal per = new BigDecimal(bytesDone / totalLength * 100).setScale(1, BigDecimal.ROUND_HALF_DOWN);
					task.percentText.setText(per + "%");
				}
			});

		}
		// 終了処理
		dis.close();
		dos.close();
		// 成功:ファイル名を返す
		return baseFileName;
	}

	/** ファイルが基準ディレクトリ配下にあることを確認する */
	private static File requireInside(File baseDir, File file) throws IOException {
		// Canonical paths resolve .. segments and symbolic links, so the comparison is made on
		// real locations.
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The separator suffix keeps a sibling such as /data/files2 from passing as inside
		// /data/files. The base directory itself is accepted.
		if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid file path: " + file.getPath());
		}
		return file;
	}

}
