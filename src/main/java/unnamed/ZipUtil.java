/*
 * Extracts a downloaded ZIP from the app's files directory into that same directory, and can later
 * remove .zip files there. unzip derives the archive name from the file type and the URL's last
 * segment. It writes each entry to disk after checking that its path stays inside the files
 * directory and collects the written paths. Only then does it mark the record complete through the
 * DAO. Any exception ends extraction with null and leaves files already written in place.
 * clearZipFiles walks the files directory recursively and deletes names ending in .zip.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.dao.DownloadFileListModelDAO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public static List<String> unzip(Context con, DownloadFileListModel fileInfo, ImageDownloadTask task) {
        List<String> absolutePathList = null;

        String fileType = fileInfo.file_type;
        String fileurl = fileInfo.file_url;

        ZipInputStream zipInputStream = null;
        ZipFile zipFile = null;


        try {
            int lastSlash = fileurl.lastIndexOf("/");
            // For type img and a URL ending /data/pack.zip, target becomes img_pack.zip. With no
            // slash, substring(-1) throws and unzip returns null.
            String target = fileurl.substring(lastSlash != -1 ? lastSlash + 1 : lastSlash);
            target = fileType + "_" + target;

            // The ZipFile is used only to log the entry count; extraction reads through the
            // separate ZipInputStream. A missing archive fails here and unzip returns null.
            zipFile = new ZipFile(con.getFilesDir() + "/" + target);
            Log.v("ZipUtil" ,"ZIPファイル数:" + zipFile.size());
            // 解凍後のパスを保持するリスト
            absolutePathList = new ArrayList<>();
            // ZIPファイル指定
            zipInputStream = new ZipInputStream(new FileInputStream(con.getFilesDir() + "/" + target));
            // エントリ指定
            ZipEntry zipEntry = null;

            File filesDir = new File(con.getFilesDir().getPath());

            // ZIPファイル内のエントリのループ
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                // 解凍ファイルを生成
                File entryFile = new File(zipEntry.getName());
                // Rejects entries such as ../x that resolve outside filesDir; the thrown
                // IOException ends the whole extraction with null.
                checkEntryPath(filesDir, entryFile);

                // エントリがディレクトリの場合、ディレクトリを作成
                if (zipEntry.isDirectory()) {
                    File zipDir = new File(filesDir+"/"+entryFile.getPath());

                    // ディレクトリが存在しない場合にはディレクトリを格納するディレクトリを作成
                    if( !zipDir.exists() ) {
                        AppLogger.debug("zipDir: ディレクトリがないので作成:"+filesDir+"/"+entryFile.getPath());
                        zipDir.mkdirs();
                    } else {
                        AppLogger.debug("zipDir: ディレクトリがある:"+filesDir+"/"+entryFile.getPath());
                    }
                } else {
                    // ファイルの場合、指定されたパスに解凍したファイルを出力（親ディレクトリが無ければ作成）
                    new File(filesDir, entryFile.getPath()).getParentFile().mkdirs();
                    FileOutputStream fileOutputStream = new FileOutputStream(filesDir+"/"+entryFile.getPath());
                    String absolutePath = filesDir+"/"+entryFile.getPath();

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                    // 8KBずつ読み込みを行う
                    final int BUFFER_SIZE = 8 * 1024;
                    // Copies each entry in 8 KB chunks until read returns -1 at the end of that
                    // entry.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int size = 0;
                    double percent = 0;
                    // ZIPファイル内のファイルに対する読み込み終了になるまでループ
                    while ((size = zipInputStream.read(buffer)) != -1) {
                        // バッファ分のデータをファイルに書き込み
                        bufferedOutputStream.write(buffer, 0, size);
                    }
                    AppLogger.debug("ZIPBYTE:" + zipFile.size() + ": " + percent);

                    // ZipInputStream内の現在のエントリを閉じる
                    zipInputStream.closeEntry();
                    // Closing flushes the buffered bytes to disk before the path is recorded as
                    // extracted.
                    bufferedOutputStream.close();

                    // 解凍したファイルを保持
                    absolutePathList.add(absolutePath);
                    // Logs, under the path as tag, whether the file now exists.
                    AppLogger.debugWithTag(absolutePath, new File(absolutePath).exists()+"");
                }
            }
            // Only a whole extraction marks the record complete; a failed one stays pending.
            new DownloadFileListModelDAO().fileDownloadComplete(fileInfo);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            // Also catches runtime errors such as the failing substring, so unzip never throws;
            // callers see only null and cannot tell which entries were written.
            e.printStackTrace();
            return null;
        } finally {
            // Runs whether extraction succeeded or not; failures while closing are only logged and
            // don't change the return value.
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // An empty list when the archive holds only directories.
        return absolutePathList;
    }

    /**
     * エントリの出力先が解凍先ディレクトリ内にあることを確認する
     */
    private static void checkEntryPath(File baseDir, File entryFile) throws IOException {
        // Canonical paths resolve .. segments and symlinks, so the prefix test compares real
        // locations.
        String basePath = baseDir.getCanonicalPath();
        String entryPath = new File(baseDir, entryFile.getPath()).getCanonicalPath();
        // Appending the separator keeps a sibling such as /files2 from passing as inside /files;
        // the base itself is allowed.
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryFile.getPath());
        }
    }

    /**
     * 再帰的に ZIPファイル全削除
     */
    private static void deleteZipFiles(final File path) throws Exception {

        if (path.exists()) {

            // 再帰的に削除
            if (path.isDirectory()) {
                // listFiles returns null for an unreadable directory, which would throw here and
                // make clearZipFiles return false.
                for (File child : path.listFiles()) {
                    deleteZipFiles(child);
                }
            }

            // Checked after the recursion, so a directory whose own name ends in .zip is removed
            // only if it is empty by then.
            if (path.getPath().endsWith(".zip")) {
                // The boolean from delete is ignored, so a file that can't be removed still counts
                // as success.
                path.delete();
            }
        }
    }

    /**
     * フォルダ内のzipを削除する。
     */
    public static boolean clearZipFiles(Context con) {
        File filesDir = new File(con.getFilesDir().getPath());

        try {
            // Starts from the files directory root, so .zip files in every subdirectory are
            // removed too.
            deleteZipFiles(filesDir);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }



}
