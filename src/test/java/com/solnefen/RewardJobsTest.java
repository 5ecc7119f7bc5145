/*
 * Drives the app under Robolectric against a local backend server to check rewards: the landing
 * bonus and its video, coins for a video, the timed boost with its overlay countdown, and saving a
 * character's picture to external storage. Each test logs a member in through AppDriver and clicks
 * the app's own views. It then waits with AppDriver.idleUntil for dialogs or header values and
 * checks the screen, the saved preferences, the server's member record or files on disk. The chara
 * field is set only by openCharacter, so openCharacter must run before imageName or picture is
 * used.
 */
package com.solnefen;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.dialog.AlertDialogAdCustomFragment;
import com.solnefen.fragment.ModalBonusFragment;
import com.solnefen.fragment.ModalMyCharacterFragment;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;
import com.solnefen.service.CountDownOverlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import stub.backend.BackendServer;
import stub.backend.Member;
import unnamed.AppHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-20: daily bonus, coins for a video, boost, saving a character's image. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /**
     * Login address of the member that setUp adds to the server; every test that logs in uses it.
     */
    private static final String EMAIL = "hana@example.com";
    private BackendServer server;
    private SolnefenApplication app;
    /**
     * Stays null until openCharacter runs, and imageName reads it without a check.
     */
    private Member.Chara chara;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // The header amounts the tests expect build on the amounts this member is created with.
        server.addMember(EMAIL, "secret1", "はな", 10, 20);
        app = SolnefenApplication.getInstance();
    }

    @After
    public void tearDown() {
        // The image tests set a long video length, so it is put back to 0 and a later test does
        // not wait on a long video.
        RewardedVideoAd.setVideoLength(0);
    }

    private static <T extends Fragment> T awaitDialog(final Activity activity, final Class<T> type) {
        // Runs the main looper until the fragment shows up, using the type's simple name as the
        // label of what is awaited.
        AppDriver.idleUntil(type.getSimpleName(), () -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // A fragment that exists but is not added, or was removed, is skipped, so null means
            // no such dialog is on screen; the first added match wins.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps a dialog's video button once its video has loaded. */
    private static void watchVideo(android.app.DialogFragment dialog, int button) {
        final View b = dialog.getDialog().findViewById(button);
        // The button stays disabled until the video has loaded, so a click made earlier would do
        // nothing.
        AppDriver.idleUntil("the video to load", b::isEnabled);
        b.performClick();
    }

    /** Premium from here on (the subscription is checked when MainActivity is created). */
    private void premium() {
        // Marks the member premium both in the server's record and in the app's own preferences.
        server.member(EMAIL).premium = true;
        app.setPreference(2, "monthly_member_type", "YES");
    }

    private static String header(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyBonusOnLandingAndItsVideoGivesMoreGemsOnceADay() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        ModalBonusFragment bonus = awaitDialog(main, ModalBonusFragment.class);
        // Landing opens the bonus dialog, and the gem header reads 15 once the bonus is granted.
        AppDriver.idleUntil("the bonus in the header", () -> header(main, R.id.header_billing_currency_num).equals("15"));

        watchVideo(bonus, R.id.modal_bonus_title_right_btn);
        // Watching the bonus video raises the header from 15 to 20.
        AppDriver.idleUntil("the video's gems in the header", () -> header(main, R.id.header_billing_currency_num).equals("20"));
        // The local purchase history then holds two rows, one for the bonus and one for the video.
        AppDriver.idleUntil("the history", () -> new PurchaseHistoryModelDAO().getSelectAll().size() == 2);

        // the same day, a new start: no second bonus
        MainActivity again = AppDriver.awaitNext(AppDriver.start());
        // A second start on the same day leaves the header at 20, opens no bonus dialog and leaves
        // the server's gem count at 20.
        AppDriver.idleUntil("the start's replies", () -> header(again, R.id.header_billing_currency_num).equals("20"));
        assertNull(find(again, ModalBonusFragment.class));
        assertEquals(20, server.member(EMAIL).gem);

        // a new day
        app.setPreference(1, "issue_date", Integer.parseInt(AppHelper.getTodayDateString()) - 1);
        server.setToday("29991231");
        MainActivity next = AppDriver.awaitNext(AppDriver.start());
        awaitDialog(next, ModalBonusFragment.class);
        AppDriver.idleUntil("the second bonus", () -> header(next, R.id.header_billing_currency_num).equals("25"));
    }

    @Test
    public void coinsForAVideoWithTheFeeByMembership() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        // The second extension image is the coin button, and it opens the video dialog.
        main.findViewById(R.id.fragment_mainchara_info_extension2_img).performClick();
        watchVideo(awaitDialog(main, AlertDialogAdCustomFragment.class), R.id.alert_dialog_custom_title_right_btn);
        AppDriver.idleUntil("the coins in the header", () -> header(main, R.id.header_coin_num).equals("30"));

        // a premium member gets the premium fee
        premium();
        main.findViewById(R.id.fragment_mainchara_info_extension2_img).performClick();
        watchVideo(awaitDialog(main, AlertDialogAdCustomFragment.class), R.id.alert_dialog_custom_title_right_btn);
        // The same video now takes the header from 30 to 50, so that step of 20 is the premium
        // member's fee.
        AppDriver.idleUntil("the premium coins", () -> header(main, R.id.header_coin_num).equals("50"));
    }

    @Test
    public void aGuestIsSentToLogInForCoins() {
        SplashActivity splash = AppDriver.start();
        // Passing null to the splash's click handler enters the main screen as a guest, without
        // logging in.
        splash.onClickMainCharaFragment(null);
        MainActivity guest = AppDriver.next(splash);
        guest.findViewById(R.id.fragment_mainchara_info_extension2_img).performClick();
        Intent next = shadowOf(guest).getNextStartedActivity();
        // A guest's click starts the login screen, and no video dialog is opened.
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(find(guest, AlertDialogAdCustomFragment.class));
    }

    private static View overlay() {
        // The countdown overlay is added as its own window, not inside an activity, so it is found
        // by scanning every window's root view for the count text.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(R.id.service_countdown_overlay_counttext) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void boostShowsTheCountdownWithBoostIntervalsThenRestoresTheNormalOnes() {
        // Overlay permission is granted first; boostChecksOverlayPermissionAndBoostsPerDay covers
        // the case without it.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        // 200 is the normal lower interval; the normal upper one is 300, as checked at the end.
        assertEquals(200, app.getCharacterIntervalFrom());
        main.findViewById(R.id.fragment_mainchara_info_extension1_img).performClick();
        watchVideo(awaitDialog(main, AlertDialogAdCustomFragment.class), R.id.alert_dialog_custom_title_right_btn);
        // Robolectric records a started service without running it, so the test builds the service
        // from the recorded intent and sends it one start command.
        AppDriver.idleUntil("the service to be started", () -> shadowOf(main).peekNextStartedService() != null);
        Intent intent = shadowOf(main).getNextStartedService();
        ServiceController<CountDownOverlayService> controller = Robolectric.buildService(CountDownOverlayService.class, intent).create().startCommand(0, 1);
        CountDownOverlayService service = controller.get();

        View overlay = overlay();
        // The overlay must use the application-overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        // Starting the boost switches the intervals to 100 to 150 and counts one boost for today.
        assertTrue(app.isBoostEnabled());
        assertEquals(100, app.getCharacterIntervalFrom());
        assertEquals(150, app.getCharacterIntervalTo());
        assertEquals(1, (int) app.getPreference(1, "boost_oneday_count"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView count = overlay.findViewById(R.id.service_countdown_overlay_counttext);
        // After 2 seconds the text shows one to four seconds left.
        assertTrue(count.getText().toString().matches("00:0[1-4]"));

        // the boost dialog's restart of the running service counts from the full time again
        CountDownOverlayService.getInstance(main).countDownRestart();
        // Together the checks put the full time above 4 and at most 6 seconds. Without the
        // restart, the 2 seconds plus these 4 would already have ended the countdown, yet the
        // boost is still on and the service still runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(app.isBoostEnabled());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // the countdown's end restores the normal intervals
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds end it: the text reads 00:00, the normal 200 to 300 intervals return
        // and the service stops itself.
        assertEquals("00:00", count.getText().toString());
        assertFalse(app.isBoostEnabled());
        assertEquals(200, app.getCharacterIntervalFrom());
        assertEquals(300, app.getCharacterIntervalTo());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void aNewProcessReadsTheSavedIntervals() {
        // Running the application's onCreate again, after a login, acts as a fresh process, so the
        // interval of 200 must come from what was saved.
        AppDriver.login(EMAIL, "secret1");
        ((SolnefenApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(200, SolnefenApplication.getInstance().getCharacterIntervalFrom());
    }

    @Test
    public void boostChecksOverlayPermissionAndBoostsPerDay() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        View boost = main.findViewById(R.id.fragment_mainchara_info_extension1_img);
        // Without overlay permission the boost click shows the permission alert.
        ShadowSettings.setCanDrawOverlays(false);
        boost.performClick();
        assertAlert(main, R.string.str_alert_type_overlay_permission_title);

        ShadowSettings.setCanDrawOverlays(true);
        // With 3 boosts already used today, the boost is refused with its own alert and no video
        // dialog opens.
        app.setPreference(1, "boost_oneday_count", 3);
        boost.performClick();
        assertAlert(main, R.string.str_alert_type_boost_invalid_title);
        assertNull(find(main, AlertDialogAdCustomFragment.class));

        // a new day resets the count on resume
        app.setPreference(2, "date_old", "20000101");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, (int) app.getPreference(1, "boost_oneday_count"));
        next.findViewById(R.id.fragment_mainchara_info_extension1_img).performClick();
        awaitDialog(next, AlertDialogAdCustomFragment.class);
    }

    @Test
    public void theAlertStillWorksAfterTheScreenIsRecreated() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.fragment_mainchara_info_extension1_img).performClick();
        AppDriver.awaitAlert(main.getString(R.string.str_alert_type_overlay_permission_title));
        // The permission alert must be shown again on the recreated screen.
        MainActivity again = AppDriver.recreate(main);
        AppDriver.awaitAlert(again.getString(R.string.str_alert_type_overlay_permission_title))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts the overlay-permission settings screen for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }

    private static void assertAlert(Activity activity, int title) {
        AppDriver.awaitAlert(activity.getString(title)).dismiss();
        // Clears Robolectric's record of alert dialogs, so a later check does not find this
        // dismissed one.
        ShadowAlertDialog.reset();
    }

    private static File[] album() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "solnefen").listFiles();
        // listFiles returns null when the folder does not exist yet, which counts here as an empty
        // album.
        return files == null ? new File[0] : files;
    }

    private String imageName() {
        // The name under which the server serves the picture, built from the character's id and
        // stamp.
        return chara.id + "_" + chara.stamp + "_image.png";
    }

    /** The character's picture as the server sends it. */
    private byte[] picture() throws Exception {
        // Reads the picture straight from the server, so the saved file can be compared byte for
        // byte.
        try (InputStream in = new URL(server.baseUrl() + "/mychara/" + imageName()).openStream()) {
            return in.readAllBytes();
        }
    }

    private MainActivity openCharacter() {
        // Added before login, so the girl grid lists exactly this one character.
        chara = server.addCharacter(server.member(EMAIL), "girl", "ゆい", 131, 116);
        // Storage permission is granted up front, so no permission prompt holds up the save to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        GridView girls = main.findViewById(R.id.fragment_mychara_girl_gridview);
        AppDriver.idleUntil("the character", () -> girls.getAdapter() != null && girls.getAdapter().getCount() == 1);
        // Clicking the first grid cell opens the character dialog that the image tests use.
        girls.getAdapter().getView(0, null, girls).performClick();
        return main;
    }

    @Test
    public void memberSavesTheImageAfterAVideoUnderANewName() throws Exception {
        RewardedVideoAd.setVideoLength(60000);
        MainActivity main = openCharacter();
        awaitDialog(main, ModalMyCharacterFragment.class).getDialog()
                .findViewById(R.id.modal_mycharacter_image_dl_btn).performClick();
        watchVideo(awaitDialog(main, AlertDialogAdCustomFragment.class), R.id.alert_dialog_custom_title_right_btn);
        // The saved file gets a new 13-digit name instead of the server's name, and its bytes must
        // match the server's picture.
        AppDriver.idleUntil("the saved image", () -> album().length == 1 && album()[0].getName().matches("\\d{13}\\.png"));
        assertArrayEquals(picture(), Files.readAllBytes(album()[0].toPath()));
    }

    @Test
    public void theBonusCharacterAndVideoDialogsComeBackWhenTheScreenIsRecreated() throws Exception {
        RewardedVideoAd.setVideoLength(60000);
        MainActivity opened = openCharacter();
        // The daily bonus dialog also opens on landing, so both dialogs are open before the screen
        // is recreated.
        awaitDialog(opened, ModalBonusFragment.class);
        awaitDialog(opened, ModalMyCharacterFragment.class);
        MainActivity main = AppDriver.recreate(opened);
        assertTrue(AppDriver.texts(awaitDialog(main, ModalBonusFragment.class).getDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.str_daily_bonus)));
        awaitDialog(main, ModalMyCharacterFragment.class).getDialog()
                .findViewById(R.id.modal_mycharacter_image_dl_btn).performClick();
        awaitDialog(main, AlertDialogAdCustomFragment.class);
        // The video dialog itself is recreated once more before the video is watched, and the save
        // still completes.
        watchVideo(awaitDialog(AppDriver.recreate(main), AlertDialogAdCustomFragment.class), R.id.alert_dialog_custom_title_right_btn);
        AppDriver.idleUntil("the saved image", () -> album().length == 1 && album()[0].getName().matches("\\d{13}\\.png"));
        assertArrayEquals(picture(), Files.readAllBytes(album()[0].toPath()));
    }

    @Test
    public void premiumMemberSavesTheImageAtOnceOverALeftOverDownload() throws Exception {
        MainActivity main = openCharacter();
        premium();
        File dir = new File(Environment.getExternalStorageDirectory(), "solnefen");
        dir.mkdirs();
        // A three-byte file is left under the server's name in the album folder.
        Files.write(new File(dir, imageName()).toPath(), new byte[] {1, 2, 3});
        awaitDialog(main, ModalMyCharacterFragment.class).getDialog()
                .findViewById(R.id.modal_mycharacter_image_dl_btn).performClick();
        // No video is watched for a premium member. Afterwards the album holds exactly one file,
        // with a new name and the server's bytes, so the left-over file does not remain.
        AppDriver.idleUntil("the saved image", () -> album().length == 1 && album()[0].getName().matches("\\d{13}\\.png"));
        assertArrayEquals(picture(), Files.readAllBytes(album()[0].toPath()));
    }
}
