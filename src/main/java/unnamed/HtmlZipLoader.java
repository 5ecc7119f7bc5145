package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HtmlZipLoader implements HtmlLoader {
  /**
   * new Handler() binds to the constructing thread's Looper, so the loader must be built on a
   * thread that has one.
   */
  private Handler handler = new Handler();
  private String indexUrl;
  private final String baseDir;
  private final String zipPath;

  public HtmlZipLoader(Context context, String zipPath, int campaignId) {
    this.zipPath = zipPath;
    // Each campaign id gets its own folder under the app's files directory, created here if it
    // does not exist.
    baseDir = context.getFilesDir().getAbsolutePath()
        + "/WebApiManager/htmls/" + campaignId;

    File file = new File(baseDir);
    if (!file.exists()) {
      file.mkdirs();
    }
  }

  private void unzipHtml() throws Exception {
    try {
      String outputFolder = baseDir + "/output/";
      File f = new File(outputFolder);

      if (f.exists()) {
        // File.delete removes only an empty folder, so files left from an earlier unzip stay
        // unless an entry overwrites them.
        f.delete();
      }
      f.mkdirs();
      // entries that resolve outside the output folder are skipped
      String outputRoot = f.getCanonicalPath() + File.separator;

      // Each file entry is copied through this 1 KB buffer until its stream returns -1.
      byte[] buffer = new byte[1024];

      FileInputStream is = new FileInputStream(zipPath);

      BufferedInputStream bis = new BufferedInputStream(is);
      ZipInputStream zis = new ZipInputStream(bis);
      ZipEntry ze;
      List<String> htmlNames = new ArrayList<>();
      while ((ze = zis.getNextEntry()) != null) {
        String zipEntryName = ze.getName();
        String destPath = outputFolder + zipEntryName;
        if (!new File(destPath).getCanonicalPath().startsWith(outputRoot)) {
          continue;
        }

        if (ze.isDirectory()) {
          File nestedDir = new File(destPath);
          nestedDir.mkdirs();
        } else {

          // Any file whose name contains .html becomes a candidate for the start page.
          if (zipEntryName.contains(".html")) {
            htmlNames.add(destPath);
          }
          // a zip need not list the folders of its files, so an entry's folder is made here
          new File(destPath).getParentFile().mkdirs();
          FileOutputStream fos = new FileOutputStream(destPath);
          int len;
          while ((len = zis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
          }

          fos.flush();
          fos.close();
          zis.closeEntry();
        }
      }

      // A single candidate is used as it is. With several, the first one in zip order whose path
      // contains index.html wins, so for a.html and sub/index.html the page is sub/index.html.
      // With no candidate, or several and none named index.html, the unzip fails.
      if (htmlNames.size() == 1) {
        indexUrl = "file://" + htmlNames.get(0);
      } else {
        String indexName = null;
        for (String name : htmlNames) {
          if (name.contains("index.html")) {
            indexName = name;
            break;
          }
        }
        if (indexName != null) {
          indexUrl = "file://" + indexName;
        }
      }

      if (indexUrl == null) {
        throw new Exception("unzip failure: index.html not found");
      }
      zis.close();
    } catch (MalformedURLException ex) {
      ex.printStackTrace();
      throw ex;
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  @Override
  public void loadHtml(final HtmlLoadCallback callback) {
    if (indexUrl == null) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            unzipHtml();
          } catch (Exception e) {
            // a missing or broken zip, or one without a page, is reported so the ad can end
            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onHtmlFailed();
              }
            });
            return;
          }
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onHtmlReady(indexUrl);
            }
          });
        }
      }).start();
    }
  }
}
