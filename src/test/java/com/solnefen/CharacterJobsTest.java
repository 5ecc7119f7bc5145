/*
 * Exercises character creation end to end under Robolectric against a fresh server and database
 * for each test. Tests log in or start as a guest, drive the create screens through their grids
 * and click handlers, then check the server's member record and the app's local DAO. The private
 * helpers build on each other: tap clicks a grid cell built from its adapter, pick adds a wait for
 * the delay layer, and open selects a main then a sub category. Cases cover saving, editing and
 * resetting parts, deleting, unlocking a paid part, layering of optional ranks, guest redirection,
 * and refusals on full storage, empty name and low balance.
 */
package com.solnefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import stub.backend.BackendServer;
import stub.backend.Member;
import unnamed.AppHelper;
import unnamed.CharacterCreateTask;
import unnamed.FileDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CharacterJobsTest {

    /**
     * Set by setUp before each test; tests seed members and characters into it and read back what
     * the app sent.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // Must run before any activity is built: it cancels the previous test's pending requests,
        // reopens the database and resets the server, so nothing leaks between tests.
        server = AppDriver.server();
    }

    /** Taps cell i of a grid through its adapter's own click listener. */
    private static void tap(Activity a, int gridId, int i) {
        GridView grid = (GridView) a.findViewById(gridId);
        // The cell is built by the adapter rather than taken from the grid's laid-out children, so
        // the tap works whether or not the grid has been measured.
        grid.getAdapter().getView(i, null, grid).performClick();
        // Runs posted work so the click's effects, such as refilled grids or a shown dialog, are
        // visible to the caller.
        ShadowLooper.idleMainLooper();
    }

    /** Picks part i of the listed ones and waits out the pick delay. */
    private static void pick(final BaseCharaCreateActivity a, int i) {
        tap(a, R.id.chara_create_product_gridview, i);
        // Waits until the delay layer is GONE again, so assertions after pick see the finished
        // choice rather than a pending one.
        AppDriver.idleUntil("the picked part", () -> a.findViewById(R.id.common_chara_create_layer_delay).getVisibility() == View.GONE);
    }

    /**
     * The main category is tapped first, then the sub category, so the product grid lists that sub
     * category's parts; both arguments are grid positions, not ids.
     */
    private static void open(BaseCharaCreateActivity a, int mainCategory, int subCategory) {
        tap(a, R.id.chara_create_main_category_gridview, mainCategory);
        tap(a, R.id.chara_create_sub_category_gridview, subCategory);
    }

    /**
     * The selected-products map is keyed by view rank as a string (see the "120" and "140" lookups
     * below); a set makes the comparisons ignore order.
     */
    private static HashSet<Integer> parts(BaseCharaCreateActivity a) {
        return new HashSet<>(a.getSelectedProducts().values());
    }

    private static HashSet<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    private static boolean drawn(ViewGroup layers, int i) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) layers.getChildAt(i)).getDrawable();
        // An empty layer has either no drawable or a drawable without a bitmap; both count as not
        // drawn.
        return d != null && d.getBitmap() != null;
    }

    private static int offBadge(GridView grid, int i) {
        // VISIBLE marks the cell that empties an optional rank; GONE means cell i is an ordinary
        // part.
        return grid.getAdapter().getView(i, null, grid).findViewById(R.id.common_chara_select_list_item_off).getVisibility();
    }

    private static String alertText() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert was shown, so the contains checks fail instead of
        // throwing.
        return alert == null ? "" : AppDriver.texts(alert.getWindow().getDecorView());
    }

    /** MyChara tab → the first girl → her dialog's edit button. */
    private static CharaCreateGirlActivity openSavedGirl(MainActivity main) {
        // Cell 0 is the first saved girl; the tap opens a dialog whose edit button starts the edit
        // screen, which next then builds and resumes.
        tap(main, R.id.fragment_mychara_girl_gridview, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_mycharacter_edit_btn).performClick();
        return AppDriver.next(main);
    }

    @Test
    public void memberCreatesAGirlFromPartsAndSavesIt() throws Exception {
        // Gems then coins: 10 gems and 20 coins.
        Member hana = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        main.findViewById(R.id.fragment_mychara_create_girl_btn).performClick();
        CharaCreateGirlActivity create = AppDriver.next(main);

        open(create, 0, 0);     // からだ / はだ
        pick(create, 1);        // はだ2
        ((TextView) create.findViewById(R.id.chara_create_chara_name_text)).setText("Yume");
        create.onSaveClick(null);
        // The complete screen starts only after the save reply has been handled, so this also
        // waits for the server.
        CharaCreateCompleteActivity complete = AppDriver.awaitNext(create);

        Member.Chara saved = hana.characters.get(0);
        assertEquals("Yume", saved.name);
        // The picked part 133 comes with the defaults of every other rank, six ids in all.
        assertEquals(set(133, 84, 86, 116, 120, 232), new HashSet<>(saved.products));
        MyCharacterModel local = new MyCharacterModelDAO().findByMyCharacterID(saved.id);
        // thumnail_file is a name relative to the app's files directory.
        File thumbnail = new File(complete.getFilesDir(), local.thumnail_file);
        long length = thumbnail.length();
        assertTrue(length > 0);
        // a thumbnail downloaded again replaces the file
        new FileDownloader(new CharacterCreateTask(complete)).downloadCharacterFile(local, "character_thumnail");
        // A length that doubled would mean the second download was appended to the existing file.
        assertEquals(length, thumbnail.length());
    }

    @Test
    public void memberEditsASavedGirlAndResetsHerParts() {
        Member hana = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        Member.Chara rin = server.addCharacter(hana, "girl", "Rin", 133, 116, 120, 86, 84);
        CharaCreateGirlActivity edit = openSavedGirl(AppDriver.login("hana@example.com", "secret1"));

        assertEquals("Rin", ((TextView) edit.findViewById(R.id.chara_create_chara_name_text)).getText().toString());
        // The edit screen loads exactly the five parts the server holds for her.
        assertEquals(set(133, 116, 120, 86, 84), parts(edit));
        edit.onClickCharacterAllReset(null);
        // A full reset puts 131 where 133 was and adds 232; the plain reset that follows returns
        // to the parts she was saved with.
        assertEquals(set(131, 116, 120, 86, 84, 232), parts(edit));
        edit.onClickCharacterReset(null);
        assertEquals(set(133, 116, 120, 86, 84), parts(edit));

        open(edit, 2, 1);       // ふく / こもの
        pick(edit, 1);          // リボン
        edit.onSaveClick(null);
        AppDriver.awaitNext(edit);
        // Still one character: saving an edit updates her record instead of adding a new one.
        assertEquals(1, hana.characters.size());
        // Picking index 1 of the sub category adds 232 to her five saved parts.
        assertEquals(set(133, 116, 120, 86, 84, 232), new HashSet<>(rin.products));
    }

    @Test
    public void memberDeletesASavedGirl() {
        Member hana = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        final Member.Chara rin = server.addCharacter(hana, "girl", "Rin", 131, 116);
        final CharaCreateGirlActivity edit = openSavedGirl(AppDriver.login("hana@example.com", "secret1"));
        assertNotNull(new MyCharacterModelDAO().findByMyCharacterID(rin.id));

        // The delete area opens a confirmation dialog; only its delete button sends the request.
        edit.onClickMyCharacterDeleteArea(null);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_mycharacter_delete_btn).performClick();
        // The screen finishes once the delete reply has been handled, so this is the wait for the
        // server.
        AppDriver.idleUntil("the edit screen to close", edit::isFinishing);

        assertTrue(rin.deleted);
        // The local copy is removed as well as the server's record being flagged.
        assertNull(new MyCharacterModelDAO().findByMyCharacterID(rin.id));
    }

    @Test
    public void memberUnlocksACoinPartAndUsesIt() {
        // 120 coins, so the 50-coin part leaves 120 − 50 = 70.
        final Member hana = server.addMember("hana@example.com", "secret1", "はな", 10, 120);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        main.findViewById(R.id.fragment_mychara_create_girl_btn).performClick();
        final CharaCreateGirlActivity create = AppDriver.next(main);

        open(create, 0, 1);     // からだ / かお: ウインク costs 50 coins
        // Tapping a locked part opens the exchange dialog instead of picking it.
        tap(create, R.id.chara_create_product_gridview, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_product_exchange_exec).performClick();
        AppDriver.idleUntil("the unlocked part", () -> AppHelper.isReleaseProduct(117));

        assertEquals(70, hana.point);
        assertEquals("70", ((TextView) create.findViewById(R.id.header_coin_num)).getText().toString());
        GridView grid = (GridView) create.findViewById(R.id.chara_create_product_gridview);
        View cell = grid.getAdapter().getView(1, null, grid);
        // A freshly built cell has no lock mask, so the adapter reads the new release.
        assertEquals(View.GONE, cell.findViewById(R.id.common_chara_select_list_item_mask_wrap).getVisibility());
        pick(create, 1);
        // The unlocked part becomes the value for rank key "120".
        assertEquals(Integer.valueOf(117), create.getSelectedProducts().get("120"));
    }

    @Test
    public void delayStaysBetweenTheServersBounds() {
        // Three hundred draws, each of which must fall in the inclusive range 200..300.
        for (int i = 0; i < 300; i++) {
            long delay = AppHelper.randomMonthDelay(200, 300);
            assertTrue(delay + " outside 200..300", delay >= 200 && delay <= 300);
        }
    }

    @Test
    public void partsLayerByViewRankOnlyOptionalRanksOfferNoneOnePickAtATimeAndAGuestLogsInToSave() throws Exception {
        // No member exists, so the app runs as a guest, reaching the main screen from the splash
        // screen's button.
        SplashActivity splash = AppDriver.start();
        splash.onClickMainCharaFragment(null);
        MainActivity main = AppDriver.next(splash);
        main.findViewById(R.id.fragment_mychara_create_girl_btn).performClick();
        CharaCreateGirlActivity create = AppDriver.next(main);
        // one layer per view rank, lowest at the back: 20, 40, 100, 120, 130, 140, 240
        ViewGroup layers = (ViewGroup) create.findViewById(R.id.common_chara_create_layer_wrap);
        assertEquals(7, layers.getChildCount());

        open(create, 2, 0);     // ふく / ワンピース: rank 240 is required, no "none"
        GridView grid = (GridView) create.findViewById(R.id.chara_create_product_gridview);
        // Index 0 of ワンピース is a part, so its none badge is hidden.
        assertEquals(View.GONE, offBadge(grid, 0));
        tap(create, R.id.chara_create_sub_category_gridview, 1);   // こもの: rank 140 may be empty
        assertEquals(View.VISIBLE, offBadge(grid, 0));
        // the "none" row recycled for a part drops its badge
        View part = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(View.GONE, part.findViewById(R.id.common_chara_select_list_item_off).getVisibility());
        // Layer 5 is rank 140 in the list above, drawn before none is chosen.
        assertTrue(drawn(layers, 5));
        // "none", then リボン while "none" is pending: the second pick is ignored
        tap(create, R.id.chara_create_product_gridview, 0);
        pick(create, 1);
        // Real time passes so that a delayed second pick would land before the checks.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        // Rank 140 has no entry and its layer is empty, while rank 240 (layer 6) stays drawn.
        assertFalse(create.getSelectedProducts().containsKey("140"));
        assertFalse(drawn(layers, 5));
        assertTrue(drawn(layers, 6));

        ((TextView) create.findViewById(R.id.chara_create_chara_name_text)).setText("Yume");
        create.onSaveClick(null);
        // A guest's save starts the login screen instead of sending the character.
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullStorageEmptyNameAndShortBalanceAreRefused() {
        // Zero gems, ten coins and four saved girls.
        Member hana = server.addMember("hana@example.com", "secret1", "はな", 0, 10);
        for (int i = 0; i < 4; i++) {
            server.addCharacter(hana, "girl", "G" + i, 131);
        }
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        main.findViewById(R.id.fragment_mychara_create_girl_btn).performClick();
        ShadowLooper.idleMainLooper();
        // With four girls saved, the girl button starts nothing and shows the limit alert instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(alertText().contains(main.getString(R.string.str_alert_mycharacter_throttle_max_title)));

        main.findViewById(R.id.fragment_mychara_create_boy_btn).performClick();
        // The boy button is not refused, even with four girls saved.
        CharaCreateBoyActivity boy = AppDriver.next(main);
        boy.onSaveClick(null);
        ShadowLooper.idleMainLooper();
        // An unnamed character is refused locally with a caution alert.
        assertTrue(alertText().contains(boy.getString(R.string.str_non_name_caution)));

        open(boy, 0, 0);        // からだ / はだ: はだ2 costs 40 coins
        tap(boy, R.id.chara_create_product_gridview, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_product_exchange_exec).performClick();
        ShadowLooper.idleMainLooper();
        // Ten coins fall short of 40, so an alert shows and the server keeps its four characters,
        // its balance and an empty released list.
        assertTrue(alertText().contains(boy.getString(R.string.str_alert_type_number_of_coins_title)));
        assertEquals(4, hana.characters.size());
        assertEquals(10, hana.point);
        assertTrue(hana.released.isEmpty());
    }
}
