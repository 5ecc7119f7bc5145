/*
 * Robolectric tests that drive the account screens end to end against a stub backend server. They
 * cover registering, logging in, changing details, logging out, and the form checks these rest on.
 * Each test starts from AppDriver, which supplies the server and the splash screen and hands over
 * the activity a screen started. The tests use next where a click starts the screen directly, and
 * awaitNext or idleUntil where the step goes through the server. Assertions compare what the
 * screens show with the server's member records, the app's preferences and the local tables read
 * through the DAOs.
 */
package com.solnefen;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;
import com.solnefen.model.dao.ReleaseProductModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;
import stub.backend.Member;
import unnamed.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // Fetched before each test. Tests add members to it before driving the screens and read
        // the resulting records afterwards.
        server = AppDriver.server();
    }

    /**
     * Writes text straight into the view with that id; the cast needs a TextView or a subclass
     * such as EditText.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reaches the login screen through the splash screen's login button.
     */
    private static AccountLoginActivity loginForm() {
        SplashActivity splash = AppDriver.start();
        splash.onClickLogin(null);
        return AppDriver.next(splash);
    }

    /**
     * Goes splash, login, then register, so the register screen is started on top of the other
     * two.
     */
    private static AccountRegisterActivity registerForm() {
        AccountLoginActivity login = loginForm();
        login.onClickRegister(null);
        return AppDriver.next(login);
    }

    /**
     * Fills only the four text fields; tests pick the security question separately through
     * questionSpinner.
     */
    private static void fill(AccountRegisterActivity form, String nick, String email, String password, String answer) {
        type(form, R.id.account_register_nickname_edittext, nick);
        type(form, R.id.account_register_email_edittext, email);
        type(form, R.id.account_register_password_edittext, password);
        type(form, R.id.account_register_answer_edittext, answer);
    }

    /** Opens the settings modal from the top screen's setting area. */
    private static Dialog settings(MainActivity main) {
        main.findViewById(R.id.fragment_mainchara_setting_area).performClick();
        // Idles the main looper so the click's posted work runs and the modal is shown before it
        // is taken as the latest dialog.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void idleRequests() {
        // Keeps idling for one second of wall-clock time, so background replies can land. The
        // condition looks only at the clock, not at app state.
        AppDriver.idleUntil("replies", new BooleanSupplier() {
            // The deadline is fixed when the supplier is created, one second after this call.
            long end = System.currentTimeMillis() + 1000;

            @Override
            public boolean getAsBoolean() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void registerFromTheLoginScreenEndsOnTheTopScreenAsMember() {
        AccountRegisterActivity form = registerForm();
        // The terms link opens the web screen with a URL built from the stub server's base URL.
        form.findViewById(R.id.account_register_kiyaku_text).performClick();
        WebViewActivity terms = AppDriver.next(form);
        assertEquals(server.baseUrl() + "/user_data/kiyaku_app.php", terms.getIntent().getStringExtra("webview_url"));
        // Index 1 is expected to reach the server as question type 2 and to show as entry 1 of the
        // keyword array on the confirm screen.
        form.questionSpinner.setSelection(1);
        fill(form, "さくら ももこ", "sakura@example.com", "pass1234", "いぬ");
        form.onClickConfirm(null);
        AccountConfirmActivity confirm = AppDriver.awaitNext(form);
        assertEquals("sakura@example.com", text(confirm, R.id.account_confirm_email));
        assertEquals(form.getResources().getStringArray(R.array.password_keyword)[1], text(confirm, R.id.account_confirm_question));

        confirm.onClickRegister(null);
        AccountCompleteActivity complete = AppDriver.awaitNext(confirm);
        // The member now exists on the stub server under the entered address, with the nickname
        // and question type the form sent.
        Member m = server.member("sakura@example.com");
        assertEquals("さくら ももこ", m.nickName);
        assertEquals(2, m.questionType);
        assertTrue(AppHelper.isLoggedIn(complete));
        // The stored member_id preference must equal the id the server assigned, which shows the
        // app kept the new login.
        assertEquals(m.memberId, (int) SolnefenApplication.getInstance().getPreference(1, "member_id"));
        // Both the form and the confirm screen are finishing, so Back cannot return to them.
        assertTrue(form.isFinishing() && confirm.isFinishing());

        complete.onClickTop(null);
        MainActivity main = AppDriver.next(complete);
        assertEquals("さくら ももこ", text(main, R.id.fragment_mainchara_username_text));
    }

    @Test
    public void memberChangesDetailsFromTheSettingsModal() {
        Member m = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        // Preset so the update form can be checked for prefilling, and the question type for
        // staying unchanged through the update.
        m.answer = "ねこ";
        m.questionType = 3;
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        // The update button is in the settings modal; next is enough because the click starts the
        // form directly.
        settings(main).findViewById(R.id.modal_setting_account_update_btn).performClick();
        AccountUpdateRegisterActivity form = AppDriver.next(main);
        assertEquals("はな", text(form, R.id.account_register_nickname_edittext));
        assertEquals("ねこ", text(form, R.id.account_register_answer_edittext));

        type(form, R.id.account_register_nickname_edittext, "はなこ");
        type(form, R.id.account_register_email_edittext, "hanako@example.com");
        form.onClickConfirm(null);
        AccountUpdateConfirmActivity confirm = AppDriver.awaitNext(form);
        confirm.onClickRegister(null);
        AccountCompleteActivity complete = AppDriver.awaitNext(confirm);

        // On the update path the complete screen hides its button area.
        assertEquals(View.GONE, complete.findViewById(R.id.account_complete_btn_wrap).getVisibility());
        // The same member object is now found under the new address and none under the old one, so
        // the update changed the existing account.
        assertEquals(m, server.member("hanako@example.com"));
        assertEquals("はなこ", m.nickName);
        assertEquals(3, m.questionType);
        assertNull(server.member("hana@example.com"));
        // Idles before reading the stored email, so pending work has had time to run.
        idleRequests();
        assertEquals("hanako@example.com", SolnefenApplication.getInstance().getPreference(2, "email"));
    }

    @Test
    public void loginSyncsTheMembersData() {
        Member m = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        // Seeds one character, one released item and one history row on the server, so each can be
        // found in a local table after login.
        server.addCharacter(m, "girl", "みく", 131, 116);
        m.released.put(133, "2026-01-01 00:00:00");
        Member.Hist h = new Member.Hist();
        h.gd_event_type = "LOGIN";
        h.gd_type = "INCREASE";
        h.gd_balance = "5";
        m.history.add(h);

        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        idleRequests();

        // Login copied the server's data into the local tables: the character by name, one release
        // row, and one purchase history row per server history entry.
        assertEquals("みく", new MyCharacterModelDAO().getSelectAll().get(0).my_character_name);
        assertEquals(1, new ReleaseProductModelDAO().getRecodeCount());
        assertEquals(m.history.size(), new PurchaseHistoryModelDAO().getRecodeCount());
        assertEquals("はな", text(main, R.id.fragment_mainchara_username_text));
    }

    @Test
    public void logoutFromTheSettingsModalReturnsToTheSplashAsGuest() {
        Member m = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        // A release row is synced first, so the test can see logout remove it.
        m.released.put(133, "2026-01-01 00:00:00");
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        idleRequests();
        assertEquals(1, new ReleaseProductModelDAO().getRecodeCount());

        settings(main).findViewById(R.id.modal_setting_logout_btn).performClick();
        SplashActivity splash = AppDriver.awaitNext(main);
        // The test waits until the splash screen shows its guest buttons before checking the
        // logged-out state.
        AppDriver.idleUntil("the guest buttons", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return splash.findViewById(R.id.splash_buttons_wrap).getVisibility() == View.VISIBLE;
            }
        });

        assertFalse(AppHelper.isLoggedIn(splash));
        // After logout member_id reads -1 and the synced release rows are gone.
        assertEquals(-1, (int) SolnefenApplication.getInstance().getPreference(1, "member_id"));
        assertEquals(0, new ReleaseProductModelDAO().getRecodeCount());
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void registerFormFlagsEachBadFieldAndSendsNothing() {
        AccountRegisterActivity form = registerForm();
        // Each field breaks a rule: an empty nickname, an address with no @, a five-character
        // password and an empty answer.
        fill(form, "", "not-an-address", "12345", "");
        form.onClickConfirm(null);
        idleRequests();

        assertEquals(form.getString(R.string.str_please_enter_a_nickname), text(form, R.id.account_register_nickname_error));
        assertEquals(form.getString(R.string.str_email_address_is_wrong), text(form, R.id.account_register_email_error));
        assertEquals(form.getString(R.string.str_password_is_error), text(form, R.id.account_register_password_error));
        assertEquals(form.getString(R.string.str_please_enter_keywords), text(form, R.id.account_register_answer_error));
        // No activity was started, so the failed check did not lead to the confirm screen.
        assertNull(shadowOf(form).getNextStartedActivity());

        // A thirteen-character password fails too, while the seven- and eight-character passwords
        // used in the other tests pass.
        type(form, R.id.account_register_password_edittext, "1234567890123");
        form.onClickConfirm(null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.account_register_password_error).getVisibility());
    }

    @Test
    public void registerWithATakenAddressShowsTheDuplicateError() {
        // The address already belongs to a member. The error can only appear after the server
        // replies, so the test waits for it.
        server.addMember("hana@example.com", "secret1", "はな", 0, 0);
        AccountRegisterActivity form = registerForm();
        fill(form, "はな2", "hana@example.com", "pass1234", "いぬ");
        form.onClickConfirm(null);
        AppDriver.idleUntil("the duplicate error", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return form.findViewById(R.id.account_register_email_error).getVisibility() == View.VISIBLE;
            }
        });

        assertEquals(form.getString(R.string.str_mail_address_is_duplicate), text(form, R.id.account_register_email_error));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void updateKeepingItsOwnAddressIsNotADuplicate() {
        // The answer is preset so the prefilled update form passes its checks with only the
        // password changed.
        server.addMember("hana@example.com", "secret1", "はな", 0, 0).answer = "ねこ";
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        settings(main).findViewById(R.id.modal_setting_account_update_btn).performClick();
        AccountUpdateRegisterActivity form = AppDriver.next(main);
        type(form, R.id.account_register_password_edittext, "secret2");
        form.onClickConfirm(null);
        AccountUpdateConfirmActivity confirm = AppDriver.next(form);
        confirm.onClickRegister(null);
        AppDriver.awaitNext(confirm);

        // The email error is still INVISIBLE, so the member's own unchanged address is not
        // reported as a duplicate, and the new password reached the server.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.account_register_email_error).getVisibility());
        assertEquals("secret2", server.member("hana@example.com").password);
    }

    @Test
    public void wrongCredentialsShowTheApiErrorAlert() {
        server.addMember("hana@example.com", "secret1", "はな", 0, 0);
        SplashActivity splash = AppDriver.start();
        splash.onClickLogin(null);
        AccountLoginActivity login = AppDriver.next(splash);
        type(login, R.id.account_login_email_edittext, "hana@example.com");
        type(login, R.id.account_login_password_edittext, "wrong12");
        login.onClickLogin(null);
        // Waits for the alert showing the login error message.
        AppDriver.awaitAlert("メールアドレスまたはパスワードが正しくありません。");

        assertFalse(AppHelper.isLoggedIn(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aPasswordWithAnAmpersandAndAnEqualsSignLogsIn() {
        // & and = separate fields in form-encoded bodies and query strings, so this login works
        // only if the app encodes the password before sending it.
        server.addMember("hana@example.com", "pa&ss=12", "はな", 0, 0);
        assertEquals("はな", text(AppDriver.login("hana@example.com", "pa&ss=12"), R.id.fragment_mainchara_username_text));
    }

    @Test
    public void stackCodeClosesTheScreensBelowTheCurrentOne() {
        AccountLoginActivity login = loginForm();
        login.onClickRegister(null);
        AccountRegisterActivity form = AppDriver.next(login);
        form.findViewById(R.id.account_register_kiyaku_text).performClick();
        WebViewActivity terms = AppDriver.next(form);
        // With the stack code stack_two, the two screens under the terms page, login and register,
        // are finished while the terms page stays open.
        AppHelper.navigateToScreen(terms, "stack_two");
        assertTrue(login.isFinishing() && form.isFinishing() && !terms.isFinishing());
    }

    @Test
    public void registeringAfterSteppingBackFromTheConfirmScreenClosesTheLoginScreenToo() {
        AccountLoginActivity login = loginForm();
        login.onClickRegister(null);
        AccountRegisterActivity form = AppDriver.next(login);
        form.questionSpinner.setSelection(1);
        fill(form, "さくら", "sakura@example.com", "pass1234", "いぬ");
        form.onClickConfirm(null);
        // Waits until the form has started the confirm screen, then launches that same intent by
        // hand, so the test controls the screen's lifecycle.
        AppDriver.idleUntil("the confirm screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        // the user steps back to the form once, and Android destroys that confirm screen
        ActivityController<AccountConfirmActivity> first = Robolectric.buildActivity(AccountConfirmActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        // Confirming again must still close the login screen along with the form and the new
        // confirm screen once registration completes.
        form.onClickConfirm(null);
        AccountConfirmActivity confirm = AppDriver.awaitNext(form);
        confirm.onClickRegister(null);
        AppDriver.awaitNext(confirm);
        assertTrue(login.isFinishing() && form.isFinishing() && confirm.isFinishing());
    }
}
