/*
 * Drives the share screen reached after a character is saved, the daily tweet quota, the settings
 * dialog and push registration, all under Robolectric against a local backend server. The share
 * tests register a character through ApiRequester so that the app moves on to
 * CharaCreateCompleteActivity. They then follow the Twitter or LINE intents it starts and fetch
 * the linked pages from the server. The settings tests open the dialog from the main screen for a
 * member and for a guest and check where each button leads. The push tests compare the
 * installation id saved in preferences with the one the server holds.
 */
package com.solnefen;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.nifty.cloud.mb.core.NCMBInstallation;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.service.NCMBCustomService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.Member;
import unnamed.ApiRequester;
import unnamed.AppHelper;
import unnamed.TwitterKitCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingsJobsTest {

    /**
     * The backend the app talks to; tests add members to it and read their records back from it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Clears any active Twitter session, so the share test starts with the login button
        // showing and not the tweet button.
        TwitterKitCore.getInstance().getSessionManager().setActiveSession(null);
    }

    /** Logs in, saves a character as the create screen does and returns the share screen it leads to. */
    private CharaCreateCompleteActivity shareScreen() {
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        Map<String, String> params = new HashMap<>();
        // These parameters mirror the create screen's save request; the name Sakura is what the
        // share texts below must contain.
        params.put("execute_type", "1");
        params.put("my_character_id", "0");
        params.put("my_character_type", "girl");
        params.put("my_character_rank", "1");
        params.put("my_character_name", "Sakura");
        params.put("my_character_channel", "APP");
        params.put("product_id", "");
        params.put("my_character_top_view_rank", "1");
        new ApiRequester(main).request(main, "RegistMyCharacterData", params, "mychara_register");
        // The request's reply moves the main screen on to the share screen, which is returned.
        return AppDriver.awaitNext(main);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the failure message, so a reply other than 200 names the page that failed.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 so the callers can search it for markup.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void shareLogsInToTwitterTweetsTheLinkAndEarnsTheTweetReward() throws IOException {
        CharaCreateCompleteActivity share = shareScreen();
        assertTrue(share.findViewById(R.id.modal_mycharacter_contribution_tw_login).isShown());
        assertFalse(share.findViewById(R.id.modal_mycharacter_contribution_tw_tweet).isShown());

        share.findViewById(R.id.modal_mycharacter_contribution_tw_login).performClick();
        // The login button leads to a screen that shows the tweet button instead.
        share = AppDriver.next(share);
        assertTrue(share.findViewById(R.id.modal_mycharacter_contribution_tw_tweet).isShown());

        share.findViewById(R.id.modal_mycharacter_contribution_tw_tweet).performClick();
        // Peeking leaves the composer intent queued, so AppDriver.next below can still follow it.
        Intent composer = shadowOf(share).peekNextStartedActivity();
        String text = composer.getStringExtra(Intent.EXTRA_TEXT);
        // The tweet text is the name, a newline and the character page link. The link is
        // everything from the first "http", and that page must contain an image.
        assertTrue(text, text.contains("Sakura\n" + server.baseUrl() + "/user_data/character.php?character_sub_img="));
        assertTrue(fetch(text.substring(text.indexOf("http"))).contains("<img"));

        final Member member = server.member("hana@example.com");
        // The gem count before the reward, so the reward is checked as a difference of 3.
        final int gem = member.gem;
        // Following the composer completes the tweet; the wait ends when the day's tweet count
        // reaches 1.
        AppDriver.next(share);
        AppDriver.idleUntil("the tweet reward", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return (int) SolnefenApplication.getInstance().getPreference(1, "tweet_increase_count") == 1;
            }
        });
        assertEquals(gem + 3, member.gem);
    }

    @Test
    public void lineSharesTheCharacterLink() {
        CharaCreateCompleteActivity share = shareScreen();

        share.findViewById(R.id.modal_mycharacter_contribution_li).performClick();

        Intent line = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        // In the LINE link the name is followed directly by the page link, and the share screen
        // finishes after starting it.
        assertTrue(line.getDataString(), line.getDataString().startsWith("line://msg/text/Sakura" + server.baseUrl()
                + "/user_data/character.php?character_img="));
        assertTrue(share.isFinishing());
    }

    @Test
    public void tweetQuotaLastsForTheDayAndResetsOnANewDay() {
        AppDriver.start();
        SolnefenApplication app = SolnefenApplication.getInstance();
        // With a quota of 2 for today, one tweet used leaves quota and two used do not.
        app.setPreference(1, "tweet_increase_valid_count", 2);
        app.setPreference(2, "tweet_increase_date", AppHelper.getTodayDateString());
        app.setPreference(1, "tweet_increase_count", 1);
        assertTrue(AppHelper.isTweetQuotaLeft("TWEET_CC"));
        app.setPreference(1, "tweet_increase_count", 2);
        assertFalse(AppHelper.isTweetQuotaLeft("TWEET_CC"));

        // A stored day other than today makes the check report quota left, and the check also
        // resets the used count to 0.
        app.setPreference(2, "tweet_increase_date", "20000101");
        assertTrue(AppHelper.isTweetQuotaLeft("TWEET_CC"));
        assertEquals(0, (int) app.getPreference(1, "tweet_increase_count"));
    }

    private Dialog settings(MainActivity main) {
        main.findViewById(R.id.fragment_mainchara_setting_area).performClick();
        AppDriver.idleUntil("the settings", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The latest dialog must also be showing, because an earlier dismissed dialog can
                // still be the latest one.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsShowVersionAndOpenEachPageFromTheServer() throws IOException {
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        int[] buttons = {R.id.modal_setting_webview_kiyaku_btn, R.id.modal_setting_operating_company_btn,
                R.id.modal_setting_webview_privacy_policy_btn, R.id.modal_setting_operation_q_and_a_btn,
                R.id.modal_setting_webview_character_usage_guideline_btn, R.id.modal_setting_password_forgot_btn};
        // The dialog is opened again for each button, because each click closes it, as the check
        // below shows.
        for (int button : buttons) {
            Dialog dialog = settings(main);
            // Every time it opens, the dialog shows the app version text "ver 1.0(1)".
            assertEquals("ver 1.0(1)", ((TextView) dialog.findViewById(R.id.modal_setting_app_version)).getText().toString());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            WebViewActivity page = AppDriver.next(main);
            // The page screen's WebView must load a URL on the backend, and that page must come
            // back with a heading.
            String url = shadowOf((WebView) page.findViewById(R.id.webView_base)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.baseUrl() + "/"));
            assertTrue(fetch(url).contains("<h1>"));
        }
        settings(main).findViewById(R.id.modal_setting_account_update_btn).performClick();
        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // latest click.
        assertEquals(AccountUpdateRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        settings(main).findViewById(R.id.modal_setting_purchase_history_btn).performClick();
        assertEquals(PurchaseHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsOfferLogoutToAMemberAndLoginToAGuest() {
        server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        Dialog dialog = settings(main);
        // A logged-in member sees logout but not login.
        assertFalse(dialog.findViewById(R.id.modal_setting_login_btn).isShown());
        dialog.findViewById(R.id.modal_setting_logout_btn).performClick();
        final SplashActivity splash = AppDriver.awaitNext(main);
        // Logging out returns to the splash screen as a guest.
        assertFalse(AppHelper.isLoggedIn(splash));
        // The guest buttons must appear before the guest entry is clicked.
        AppDriver.idleUntil("the guest buttons", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return splash.findViewById(R.id.splash_buttons_wrap).isShown();
            }
        });
        splash.onClickMainCharaFragment(null);
        MainActivity guest = AppDriver.next(splash);
        dialog = settings(guest);
        // A guest sees login but not logout, and the login button starts the login screen.
        assertFalse(dialog.findViewById(R.id.modal_setting_logout_btn).isShown());
        dialog.findViewById(R.id.modal_setting_login_btn).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // For a guest, account update also leads to the login screen.
        settings(guest).findViewById(R.id.modal_setting_account_update_btn).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startRegistersThePushInstallationAndAPushOpensTheApp() {
        AppDriver.start();
        // Starting the app registers a push installation, and its id is saved and matches the one
        // the server holds.
        String objectId = (String) SolnefenApplication.getInstance().getPreference(2, "u_push_object_id");
        assertFalse(objectId.isEmpty());
        assertEquals(objectId, server.pushObjectId());

        // A push is built as the messaging receive intent and handed straight to the app's push
        // service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", "sender");
        push.putExtra("title", "お知らせ");
        push.putExtra("message", "新しいパーツが届きました");
        push.putExtra("com.nifty.PushId", "push1");
        Robolectric.buildService(NCMBCustomService.class, push).create().startCommand(0, 1);

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts notification 0. It needs an existing channel and the push's title, and
        // a tap opens the splash screen carrying the push id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("お知らせ", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("push1", open.getStringExtra("com.nifty.PushId"));
    }

    @Test
    public void anInstallationAlreadyRegisteredKeepsItsIdAndALostOneIsRegisteredAnew() {
        AppDriver.start();
        SolnefenApplication app = SolnefenApplication.getInstance();
        String objectId = (String) app.getPreference(2, "u_push_object_id");
        // A second start keeps the saved id, and the server still holds that same id.
        AppDriver.start();
        assertEquals(objectId, app.getPreference(2, "u_push_object_id"));
        assertEquals(objectId, server.pushObjectId());

        NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        // Re-registering yields a new non-empty id, saved in preferences and set on the
        // installation object.
        AppHelper.reRegisterInstallation(installation);
        String renewed = (String) app.getPreference(2, "u_push_object_id");
        assertFalse(renewed.isEmpty() || renewed.equals(objectId));
        assertEquals(renewed, installation.getObjectId());
    }
}
