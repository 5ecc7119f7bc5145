/*
 * Drives start-up and login through AppDriver against a BackendServer and checks what results: the
 * first start filling the catalogue tables and image files, ZipUtil unpacking a good archive and
 * failing on a broken one, a login landing on MainActivity, the forced-update and network alerts,
 * and the token check on a return to the foreground. Each test changes the server first and then
 * starts screens, so start-up sees those settings. Results are read back through the DAOs, the
 * files directory and the shown dialogs.
 */
package com.solnefen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.dao.CharacterMainCategoryModelDAO;
import com.solnefen.model.dao.DownloadFileListModelDAO;
import com.solnefen.model.dao.FrameSizeModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.backend.BackendServer;
import unnamed.ZipUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * The backend every test talks to; members, the minimum version and the down state are set on
     * it before a screen is started.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Taken from AppDriver before each test; addMember, setMinimumAppVersion and setDown below
        // act on this object.
        server = AppDriver.server();
    }

    @Test
    public void firstStartSyncsCatalogueAndImagesThenShowsGuestButtons() {
        // The assertions read the sync results right after start, so the test passes only if start
        // returns after the catalogue and downloads are done.
        SplashActivity splash = AppDriver.start();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_buttons_wrap).getVisibility());
        assertFalse(new CharacterMainCategoryModelDAO().getSelectAll().isEmpty());
        assertFalse(new FrameSizeModelDAO().getSelectAll().isEmpty());
        // An empty list of incomplete downloads means every queued file was fetched and marked
        // complete.
        assertTrue(new DownloadFileListModelDAO().findByCompleteFalse().isEmpty());
        // The first category's image name is resolved against the files directory, so the sync
        // must have unpacked image files there, not only stored rows.
        String image = new CharacterMainCategoryModelDAO().getSelectAll().get(0).cate_image;
        assertTrue(new File(splash.getFilesDir(), image).isFile());
    }

    @Test
    public void unzipMakesTheFoldersTheArchiveOnlyNamesAndReturnsTheWrittenPathsOrLeavesABrokenOnePending() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The archive sits in the files directory as img_a.zip, named after the file_type img and
        // the URL's a.zip, and unzip reads it without any download.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(app.getFilesDir(), "img_a.zip")))) {
            // Only a file entry is written, with no entries for img/ or img/parts/, so unzip must
            // make those folders itself.
            zip.putNextEntry(new ZipEntry("img/parts/a.png"));
            zip.write(new byte[] {1, 2, 3});
        }
        DownloadFileListModel file = new DownloadFileListModel();
        file.file_type = "img";
        file.file_url = server.baseUrl() + "/dl/a.zip";

        List<String> paths = ZipUtil.unzip(app, file, null);
        // One entry gives one returned path, and a length of 3 matches the three bytes written, so
        // the path points at the unpacked file.
        assertEquals(1, paths.size());
        assertEquals(3, new File(paths.get(0)).length());

        // A broken archive fails and its file stays pending for the next start.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "img_b.zip"))) {
            // Three raw bytes are not a zip archive, so reading img_b.zip fails.
            out.write(new byte[] {1, 2, 3});
        }
        DownloadFileListModel broken = new DownloadFileListModel();
        broken.file_type = "img";
        broken.file_url = server.baseUrl() + "/dl/b.zip";
        // Inserted first so the DAO holds a pending row for the failed unzip to leave in place.
        new DownloadFileListModelDAO().insertOne(broken);
        assertNull(ZipUtil.unzip(app, broken, null));
        // Only the broken row counts, since the first model was never inserted.
        assertEquals(1, new DownloadFileListModelDAO().findByCompleteFalse().size());
    }

    @Test
    public void memberLandsOnTheTopScreen() {
        // The gem count checked below is read back from the server's member rather than assumed
        // from these arguments.
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);

        MainActivity main = AppDriver.login("hana@example.com", "secret1");

        assertEquals(MainActivity.class, main.getClass());
        // Page 2 is where a login lands; the top screen tests reach the my-characters page at
        // position 1.
        assertEquals(2, main.getCurrentPosition());
        assertEquals(String.valueOf(server.member("hana@example.com").gem),
                ((android.widget.TextView) main.findViewById(R.id.header_billing_currency_num)).getText().toString());
    }

    @Test
    public void oldVersionGetsTheForcedUpdateAlert() {
        // A minimum far above the app's own version makes this start count as outdated.
        server.setMinimumAppVersion("99.0");
        // The progress dialog is an AlertDialog too: wait for the alert with the version text.
        SplashActivity splash = AppDriver.start(() -> true);
        assertTrue(AppDriver.awaitAlert(splash.getString(R.string.str_error_version_up_title)).isShowing());
    }

    @Test
    public void unreachableServerGetsTheNetworkAlertAndItsRetryStartsOnce() {
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        AppDriver.login("hana@example.com", "secret1");
        // Taken down after the login so only the following start meets an unreachable server.
        server.setDown(true);
        SplashActivity splash = AppDriver.start(() -> true);
        AlertDialog alert = AppDriver.awaitAlert(splash.getString(R.string.str_network_is_not_connected));

        // OK closes the screens and starts the app again; the closed start goes no further.
        server.setDown(false);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // next gives the splash started by the OK click, and awaitNext follows it on to
        // MainActivity.
        SplashActivity again = AppDriver.next(splash);
        assertEquals(MainActivity.class, AppDriver.awaitNext(again).getClass());
        // A second of real time is idled so a delayed start from the closed splash would have had
        // time to fire; none may be recorded on it.
        final long end = System.currentTimeMillis() + 1000;
        AppDriver.idleUntil("a second", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void returnToTheForegroundAsksForTheTokenAgain() {
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        final MainActivity main = AppDriver.login("hana@example.com", "secret1");

        // Raised after the login, so the alert can only come from a new token request when the
        // screen returns.
        server.setMinimumAppVersion("99.0");
        AppDriver.leaveAndReturn(main);

        AppDriver.awaitAlert(main.getString(R.string.str_error_version_up_title));
    }
}
