/*
 * Exercises gem purchases, gem-to-coin exchanges, the premium subscription and the purchase
 * history under Robolectric. Each test starts from a fresh server, and most log in through member,
 * which seeds gems, coins, the premium flag and history rows, then waits for the local history
 * table to fill. Purchases go through IabHelper. Without approveNextPurchase the purchase does not
 * reach the server, as buyGems's first tap shows. dropSubscription consumes a held monthly
 * subscription before and after the tests that need a normal member. Assertions compare header
 * texts, the server's member record and the local PurchaseHistoryModelDAO.
 */
package com.solnefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.billing.IabHelper;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;
import stub.backend.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * Every test's member uses this address, so server.member(EMAIL) finds the record the app
     * changed.
     */
    private static final String EMAIL = "hana@example.com";
    private BackendServer server;

    @Before
    public void setUp() {
        // Gives each test an empty server and database; the previous test's requests are cancelled
        // first.
        server = AppDriver.server();
    }

    /** A member on the top screen once the day's login bonus and its history have come back. */
    private MainActivity member(int gem, int point, boolean premium, String... history) {
        Member member = server.addMember(EMAIL, "secret1", "はな", gem, point);
        member.premium = premium;
        for (String row : history) {
            Member.Hist h = new Member.Hist();
            // Each row reads as a timestamp, a space and an event type: the first 19 characters
            // are the timestamp, and everything from index 20 on is the type.
            h.gd_datetime = row.substring(0, 19);
            h.gd_event_type = row.substring(20);
            // Every seeded row gets the same balance; the tests compare only titles and order.
            h.gd_balance = "10";
            member.history.add(h);
        }
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        // Waits until the local table holds at least one row, so tests begin after the post-login
        // history has been stored.
        AppDriver.idleUntil("the login bonus in the history", () -> new PurchaseHistoryModelDAO().getRecodeCount() > 0);
        return main;
    }

    /**
     * Works on any screen that carries the shared header, such as WebViewActivity and
     * CharaCreateBoyActivity below.
     */
    private static String header(android.app.Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The given cell of a purchase tab grid, after a tap on the header's gem or coin area. */
    private static View cell(MainActivity main, int area, int grid, int i) {
        ((View) main.findViewById(area).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // The header tap must bring the pager to position 0, the tab holding both purchase grids.
        assertEquals(0, main.getCurrentPosition());
        // Child i of the laid-out grid, in the order the products are shown.
        return ((ViewGroup) main.findViewById(grid)).getChildAt(i);
    }

    @Test
    public void buyGemsFromTheHeaderGemArea() {
        final MainActivity main = member(0, 0, false);
        final int gem = server.member(EMAIL).gem;
        View first = cell(main, R.id.header_billing_currency_num, R.id.fragment_purchase_accounting_gridview, 0);
        // Amount and price of each of the three gem products, in grid order.
        assertEquals("100\n¥120\n550\n¥250\n1200\n¥490\n", AppDriver.texts(main.findViewById(R.id.fragment_purchase_accounting_gridview)));

        first.performClick();
        ShadowLooper.idleMainLooper();
        // No approval was given, so the first purchase leaves the server balance unchanged.
        assertEquals(gem, server.member(EMAIL).gem);

        IabHelper.approveNextPurchase();
        ((ViewGroup) first.getParent()).getChildAt(1).performClick();
        AppDriver.idleUntil("the gems in the header", () -> header(main, R.id.header_billing_currency_num).equals(String.valueOf(gem + 550)));
        assertEquals(gem + 550, server.member(EMAIL).gem);
        // Nothing is left pending once the purchase has been recorded.
        assertTrue(MainActivity.pendingPurchases.isEmpty());
        // The local history gains a PURCHASE row with balance 550.
        AppDriver.idleUntil("the purchase in the history", () -> new PurchaseHistoryModelDAO().getSelectAll().stream()
                .anyMatch(h -> h.gd_event_type.equals("PURCHASE") && h.gd_balance.equals("550")));
    }

    @Test
    public void exchangeGemsForCoinsFromTheHeaderCoinArea() {
        // 100 gems and 20 coins.
        final MainActivity main = member(100, 20, false);
        final int gem = server.member(EMAIL).gem;
        View cell = cell(main, R.id.header_coin_num, R.id.fragment_purchase_coin_gridview, 1);
        // Product 1 gives 550 coins for 50 gems.
        assertEquals("550\n50\n", AppDriver.texts(cell));

        cell.performClick();
        dialogButton(R.id.modal_coin_exchange_exec).performClick();
        // 20 + 550 = 570 coins; the gem header is checked after this because both values arrive in
        // the same reply.
        AppDriver.idleUntil("both balances in the header", () -> header(main, R.id.header_coin_num).equals("570"));
        assertEquals(String.valueOf(gem - 50), header(main, R.id.header_billing_currency_num));
        assertEquals(gem - 50, server.member(EMAIL).gem);
        assertEquals(570, server.member(EMAIL).point);
    }

    @Test
    public void premiumFromTheHeaderBannerOfAnyScreen() {
        // Runs before login, so the subscription check that follows login finds nothing in the
        // store.
        dropSubscription();
        final MainActivity main = member(0, 0, true);
        // the store holds no subscription for this premium member: it lapses
        AppDriver.idleUntil("the lapse", () -> !server.member(EMAIL).premium);
        assertEquals(main.getString(R.string.str_normal_member), header(main, R.id.header_member_rank_text));

        main.findViewById(R.id.header_layout_premium_status).performClick();
        // Without approval the purchase dialog leaves the member normal.
        dialogButton(R.id.modal_monthly_discription_purchase_wrap).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(server.member(EMAIL).premium);

        main.findViewById(R.id.header_layout_premium_status).performClick();
        dialogButton(R.id.modal_monthly_discription_terms).performClick();
        final WebViewActivity terms = AppDriver.next(main);
        // The terms button opens a web view whose URL ends with the terms page path.
        assertTrue(terms.getIntent().getStringExtra("webview_url").endsWith("/user_data/kiyaku_app.php"));

        IabHelper.approveNextPurchase();
        // The premium banner works from the web view's header too; the approved purchase makes the
        // server member premium and this header follows.
        terms.findViewById(R.id.header_layout_premium_status).performClick();
        dialogButton(R.id.modal_monthly_discription_purchase_wrap).performClick();
        AppDriver.idleUntil("the premium header", () -> header(terms, R.id.header_member_rank_text).equals(terms.getString(R.string.str_premium_member)));
        assertTrue(server.member(EMAIL).premium);
        // Leaves no subscription behind for later tests in the run.
        dropSubscription();
    }

    @Test
    public void purchaseHistoryFromTheSettingsListsNewestFirst() {
        // older rows, out of order
        MainActivity main = member(0, 0, false, "2026/01/05 10:00:00 PURCHASE", "2025/12/24 09:00:00 TWEET_CC", "2026/02/01 08:00:00 C_EXCHANGE");
        main.findViewById(R.id.fragment_mainchara_setting_area).performClick();
        dialogButton(R.id.modal_setting_purchase_history_btn).performClick();
        PurchaseHistoryActivity history = AppDriver.next(main);
        ShadowLooper.idleMainLooper();

        ViewGroup list = (ViewGroup) history.findViewById(R.id.purchase_history_list);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.purchase_history_list_title)).getText()).append(',');
        }
        // Newest first: the login bonus from this run, then the seeded rows sorted by timestamp
        // rather than by insertion order, each titled by its event type.
        assertEquals("ログインボーナス,コイン交換,ダイヤ購入,ツイート,", titles.toString());
        assertEquals(View.GONE, history.findViewById(R.id.purchase_history_empty).getVisibility());
    }

    @Test
    public void tooFewGemsAreRefusedByTheAppAndByTheServer() {
        // 12 gems: product 1 costs 50, so the app refuses it.
        final MainActivity main = member(12, 0, false);
        View cell = cell(main, R.id.header_coin_num, R.id.fragment_purchase_coin_gridview, 1);
        // the first row recycled for the second product shows it and checks its gems
        GridView coins = (GridView) cell.getParent();
        // Row 0 is passed as convertView, so this checks that the adapter rebinds text, image and
        // click for product 1.
        View recycled = coins.getAdapter().getView(1, coins.getAdapter().getView(0, null, coins), coins);
        assertEquals("550\n50\n", AppDriver.texts(recycled));
        BitmapDrawable image = (BitmapDrawable) ((ImageView) recycled.findViewById(R.id.fragment_purchase_exchange_item_image)).getDrawable();
        // The reused row shows the second product's image resource.
        assertEquals(R.mipmap.chage_coin_2, shadowOf(image.getBitmap()).getCreatedFromResId());
        // Both the reused row and the laid-out row refuse with the gem-shortage alert.
        for (View row : new View[] {recycled, cell}) {
            row.performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(AppDriver.texts(alert.getWindow().getDecorView()).contains(main.getString(R.string.str_alert_type_number_of_dismonds_title)));
        }

        // the app's balance is stale: the server refuses and nothing changes
        ((ViewGroup) cell.getParent()).getChildAt(0).performClick();
        // The app still holds 12 gems while the server now holds 3, so the server refuses the
        // exchange.
        server.member(EMAIL).gem = 3;
        dialogButton(R.id.modal_coin_exchange_exec).performClick();
        final long sent = System.currentTimeMillis();
        // No screen change signals the refusal, so the test lets 1.5 seconds of real time pass for
        // the reply to arrive and be handled.
        AppDriver.idleUntil("the reply", () -> System.currentTimeMillis() > sent + 1500);
        assertEquals(3, server.member(EMAIL).gem);
        assertEquals(0, server.member(EMAIL).point);
        // The coin header keeps its old value after the refusal.
        assertEquals("0", header(main, R.id.header_coin_num));
    }

    @Test
    public void guestsAreSentToLogInFromGemsCoinsAndPremium() {
        // No member exists, so every purchase path runs as a guest.
        SplashActivity splash = AppDriver.start();
        splash.onClickMainCharaFragment(null);
        MainActivity main = AppDriver.next(splash);
        cell(main, R.id.header_billing_currency_num, R.id.fragment_purchase_accounting_gridview, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click before it.
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        cell(main, R.id.header_coin_num, R.id.fragment_purchase_coin_gridview, 0).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.fragment_purchase_premium_wrap).performClick();
        dialogButton(R.id.modal_monthly_discription_purchase_wrap).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyHistoryShowsItsMessage() {
        AppDriver.start();
        // Built directly after the first start, with no login, so this test's fresh table has no
        // rows.
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.purchase_history_empty).getVisibility());
    }

    @Test
    public void theBoyScreenAsksOnlyNormalMembersToSubscribe() {
        dropSubscription();
        final MainActivity main = member(0, 0, false);
        main.onClickCreateBoy(null);
        final CharaCreateBoyActivity boy = AppDriver.next(main);
        IabHelper.approveNextPurchase();
        // The boy screen opens the subscription dialog for a normal member; the approved purchase
        // turns its header premium.
        dialogButton(R.id.modal_monthly_discription_purchase_wrap).performClick();
        AppDriver.idleUntil("the premium header", () -> header(boy, R.id.header_member_rank_text).equals(boy.getString(R.string.str_premium_member)));
        assertTrue(server.member(EMAIL).premium);

        main.onClickCreateBoy(null);
        AppDriver.next(main);
        ShadowLooper.idleMainLooper();
        // Opened again as a premium member, the latest dialog is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        dropSubscription();
    }

    /** The shown dialog's view with the given id, after the looper has run. */
    private static View dialogButton(int id) {
        // Runs the looper first so that a dialog shown by a posted task is the latest one.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /** The billing stand-in keeps a subscription for the whole run: drop it. */
    private static void dropSubscription() {
        final IabHelper billing = new IabHelper(null, null);
        // The callback consumes the monthly subscription only if the store's inventory holds it.
        billing.queryInventoryAsync(false, null, null, (result, inventory) -> {
            if (inventory.hasPurchase("com.solnefen.monthly_premium")) {
                billing.consumeAsync(inventory.getPurchase("com.solnefen.monthly_premium"), (purchase, r) -> { });
            }
        });
    }
}
