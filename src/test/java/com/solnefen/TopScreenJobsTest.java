/*
 * Checks the top screen, the my-characters page and the layout screen by logging in through
 * AppDriver and driving the views directly. setUp gives one member a girl and a boy character on
 * the server; tests then change local slot rows or server data, click cells built by calling the
 * adapters' getView, and compare names, drawn image layers and stored slot types. Modals come from
 * the latest dialog after idling the main looper, and server replies are waited for with
 * AppDriver.idleUntil. The private helpers at the end read text views by id and count image views
 * that hold a bitmap.
 */
package com.solnefen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stub.backend.BackendServer;
import unnamed.ApiRequester;
import unnamed.AppHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (top screen), 7 (my characters) and 11 (layout) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopScreenJobsTest {

    /**
     * Login email used by setUp, by every login below and by each server member lookup.
     */
    private static final String EMAIL = "hana@example.com";
    private BackendServer server;
    /**
     * Server ids of the two characters made in setUp; local rows are found from them with
     * findByMyCharacterID and slot rows are compared against them.
     */
    private int girl, boy;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.addMember(EMAIL, "secret1", "はな", 100, 0);
        // The number of values after the name differs per character; the tests below check only
        // the names and how many layers each draws.
        girl = server.addCharacter(server.member(EMAIL), "girl", "さくら", 131, 116, 120, 88).id;
        boy = server.addCharacter(server.member(EMAIL), "boy", "たろう", 15004, 15027).id;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void topScreenShowsTheMainCharacterAndSwitchesSlots() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        // Member id 1 is the logged-in member's local id, and the login sync gives it four slot
        // rows.
        List<MyCharacterThrottleModel> slots = new MyCharacterThrottleModelDAO().findByMemberID(1);
        assertEquals(4, slots.size());
        // Slots 1 and 2 take the girl and slot 3 the boy; slot 2's thumbnail file is cleared so
        // the recycled row check at the end has a filled slot with no thumbnail.
        slots.get(1).convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(girl));
        slots.get(1).save();
        slots.get(3).convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(boy));
        slots.get(3).save();
        slots.get(2).convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(girl));
        slots.get(2).thumnail_file = null;
        slots.get(2).save();
        // A new MainActivity is built so the top screen reads the slots saved just now rather than
        // those loaded at login.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("さくら", text(main, R.id.contents_mainchara_chara_name));
        assertEquals("はな", text(main, R.id.fragment_mainchara_username_text));
        // The main character is the girl, drawn with five layer views that hold a bitmap.
        assertEquals(5, drawnLayers(main, R.id.common_chara_create_layer_wrap));
        GridView grid = (GridView) main.findViewById(R.id.contents_mainchara_gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // The slot grid spans the display width, within 4 pixels.
        assertEquals(AppHelper.getDisplaySize(main).x, grid.getLayoutParams().width, 4);

        // Cell 3 holds the boy, so clicking it makes him the main character, drawn with two
        // layers.
        cell(grid, 3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("たろう", text(main, R.id.contents_mainchara_chara_name));
        assertEquals(2, drawnLayers(main, R.id.common_chara_create_layer_wrap));
        // Slot 0 was not filled here, and clicking it leaves the boy as the main character.
        cell(grid, 0).performClick();
        assertEquals("たろう", text(main, R.id.contents_mainchara_chara_name));
        // a slot without a thumbnail file shows none on a row recycled from one with a thumbnail
        View row = cell(grid, 1);
        assertTrue(hasBitmap((ImageView) row.findViewById(R.id.common_chara_select_list_item_img)));
        // Passing row as the convertView makes the adapter rebind that view for position 2 instead
        // of making a new one.
        row = grid.getAdapter().getView(2, row, grid);
        assertFalse(hasBitmap((ImageView) row.findViewById(R.id.common_chara_select_list_item_img)));
    }

    @Test
    public void myCharacterGoesIntoATopSlotAndOut() {
        MainActivity main = myCharaTab();
        // One girl from setUp out of four girl storage places.
        assertEquals("1/4", text(main, R.id.fragment_mychara_girl_title_storage_num));
        GridView slots = (GridView) main.findViewById(R.id.fragment_mychara_throttle_gridview);

        View girlCell = cell((GridView) main.findViewById(R.id.fragment_mychara_girl_gridview), 0);
        assertTrue(hasBitmap((ImageView) girlCell.findViewById(R.id.common_chara_select_list_item_img)));
        girlCell.performClick();
        Dialog modal = dialog();
        assertEquals("さくら", text(modal, R.id.modal_mycharacter_name));
        // Use puts the page into slot choosing, shown by a plain colour background on the slot
        // grid until a slot is clicked.
        modal.findViewById(R.id.modal_mycharacter_use_btn).performClick();
        assertTrue(slots.getBackground() instanceof ColorDrawable);
        // Clicking slot 2 stores the girl's server id in that member's third slot row.
        cell(slots, 2).performClick();
        assertEquals(girl, new MyCharacterThrottleModelDAO().findByMemberID(1).get(2).mycharacter_id);
        assertTrue(hasBitmap((ImageView) cell(slots, 2).findViewById(R.id.common_chara_select_list_item_img)));
        // Page 2 is the top screen, which now shows the girl; the test then returns to page 1.
        pager(main).setCurrentItem(2);
        assertEquals("さくら", text(main, R.id.contents_mainchara_chara_name));
        pager(main).setCurrentItem(1);

        // A filled slot opens the slot modal, whose name view differs from the character modal's.
        cell((GridView) main.findViewById(R.id.fragment_mychara_throttle_gridview), 2).performClick();
        modal = dialog();
        assertEquals("さくら", text(modal, R.id.modal_mycharacter_throttle_name));
        // The same use button here takes the girl out, leaving the slot's type as empty.
        modal.findViewById(R.id.modal_mycharacter_use_btn).performClick();
        assertEquals("empty", new MyCharacterThrottleModelDAO().findByMemberID(1).get(2).my_character_type);
        pager(main).setCurrentItem(2);
        // With the slot emptied the top screen draws six layers holding a bitmap.
        assertEquals(6, drawnLayers(main, R.id.common_chara_create_layer_wrap));
    }

    @Test
    public void addingStorageCostsGemsAndRaisesTheCount() {
        MainActivity main = myCharaTab();
        // Read before the purchase so the cost is checked as a difference.
        int gem = server.member(EMAIL).gem;
        main.findViewById(R.id.fragment_mychara_girl_add_storage).performClick();
        dialog().findViewById(R.id.modal_add_storage_exec).performClick();
        // The reply comes back asynchronously, so the test idles until the girl count reads 1/5,
        // one place more than the 1/4 at start.
        AppDriver.idleUntil("the storage reply", () -> "1/5".equals(text(main, R.id.fragment_mychara_girl_title_storage_num)));
        // One storage place costs 30 gems, on the server and in the header alike.
        assertEquals(gem - 30, server.member(EMAIL).gem);
        assertEquals(String.valueOf(gem - 30), text(main, R.id.header_billing_currency_num));
    }

    @Test
    public void layoutPutsSavedCharactersOnAFrameAndMovesThem() {
        // A third character, another boy, is added on the server before the login sync.
        server.addCharacter(server.member(EMAIL), "boy", "けん", 15004);
        MainActivity main = myCharaTab();
        cell((GridView) main.findViewById(R.id.fragment_mychara_girl_gridview), 0).performClick();
        // The layout button of the character modal starts CharaLayoutActivity, which next picks up
        // as the activity started from main.
        dialog().findViewById(R.id.modal_mycharacter_layoutcreate_btn).performClick();
        CharaLayoutActivity layout = AppDriver.next(main);
        // The first character's wrap draws the chosen girl's five layers.
        assertEquals(5, drawnLayers(layout, R.id.chara_layout_chara1_wrap));

        Spinner spinner = (Spinner) layout.findViewById(R.id.chara_layout_frame_size_spinner);
        // Picks the second frame size; the idle lets the selection take effect before the grid is
        // read.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // the first size's row recycled for the second shows the second's name
        SpinnerAdapter sizes = spinner.getAdapter();
        assertEquals(AppDriver.texts(sizes.getView(1, null, spinner)), AppDriver.texts(sizes.getView(1, sizes.getView(0, null, spinner), spinner)));
        GridView grid = (GridView) layout.findViewById(R.id.chara_layout_gridview);
        // With a size chosen the grid lists one frame and is a quarter of the display wide, within
        // 4 pixels.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(AppHelper.getDisplaySize(layout).x / 4, grid.getLayoutParams().width, 4);
        // Clicking that frame puts its image on the layout background.
        cell(grid, 0).performClick();
        assertTrue(hasBitmap((ImageView) layout.findViewById(R.id.chara_layout_layer_background)));
        // onClickLayout switches the grid to the saved characters, with the boy at index 1, and
        // widens it to three quarters of the display.
        layout.onClickLayout(null);
        assertNamedWithImage(cell(grid, 1), "たろう");
        assertEquals(AppHelper.getDisplaySize(layout).x * 3 / 4, grid.getLayoutParams().width, 4);

        // onClickChara2 runs twice before the picker is read from whichever dialog is latest.
        layout.onClickChara2(null);
        layout.onClickChara2(null);
        GridView picker = (GridView) dialog().findViewById(R.id.modal_mycharacter_select_gridview);
        View boyCell = cell(picker, 1);
        assertNamedWithImage(boyCell, "たろう");
        // Picking the boy draws his two layers in the second character's wrap.
        boyCell.performClick();
        assertEquals(2, drawnLayers(layout, R.id.chara_layout_chara2_wrap));

        View wrap = layout.findViewById(R.id.chara_layout_chara2_wrap);
        // Two right moves give 30, so each step is 15 pixels; one up move gives -15, one expansion
        // scales to 1.05 and one left rotation turns -15 degrees.
        layout.onClickMoveRight(null);
        layout.onClickMoveRight(null);
        layout.onClickMoveTop(null);
        layout.onClickExpansion(null);
        layout.onClickRotateLeft(null);
        assertEquals(30f, wrap.getTranslationX(), 0f);
        assertEquals(-15f, wrap.getTranslationY(), 0f);
        assertEquals(1.05f, wrap.getScaleX(), 0.001f);
        assertEquals(-15f, wrap.getRotation(), 0f);
        // Only the second character, the one last picked, moves; the first stays at 0.
        assertEquals(0f, layout.findViewById(R.id.chara_layout_chara1_wrap).getTranslationX(), 0f);
        // Reset returns translation and rotation to 0 and the scale to 1.
        layout.onClickMoveReset(null);
        assertEquals(0f, wrap.getTranslationX() + wrap.getTranslationY() + wrap.getRotation(), 0f);
        assertEquals(1f, wrap.getScaleY(), 0f);
    }

    @Test
    public void slotOfACharacterDeletedElsewhereIsEmptiedOnTheNextSync() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        // The girl goes into slot 0 locally and is then deleted on the server only, so the local
        // data is stale until the next sync.
        MyCharacterThrottleModel slot = new MyCharacterThrottleModelDAO().findByMemberID(1).get(0);
        slot.convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(girl));
        slot.save();
        server.deleteCharacter(EMAIL, girl);

        // Requests GetToken tagged return_to_foreground, the same request made when the app comes
        // back to the foreground.
        new ApiRequester(main).request(main, "GetToken", null, "return_to_foreground");
        AppDriver.idleUntil("the slot emptied",
                () -> "empty".equals(new MyCharacterThrottleModelDAO().findByMemberID(1).get(0).my_character_type));
        // The deleted girl is gone from the local characters, leaving the boy first.
        assertEquals("boy", new MyCharacterModelDAO().getSelectAll().get(0).my_character_type);
    }

    @Test
    public void boyStorageExtraCountsForMonthlyMembersOnly() {
        // Three more boys make four in all, alongside one bought extra boy place.
        for (int i = 0; i < 3; i++) {
            server.addCharacter(server.member(EMAIL), "boy", "b" + i, 15004);
        }
        server.member(EMAIL).storageBoy = 1;
        MainActivity main = myCharaTab();
        // Without a monthly membership the extra place is not counted, so four boys fill four
        // places.
        assertEquals("4/4", text(main, R.id.fragment_mychara_boy_title_storage_num));
        assertEquals(4, ((GridView) main.findViewById(R.id.fragment_mychara_boy_gridview)).getAdapter().getCount());
        // With the boy storage full, creating a boy starts no activity.
        main.onClickCreateBoy(null);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Premium is turned on at the server and the member info is fetched again; the test waits
        // until the local monthly flag is set.
        server.member(EMAIL).premium = true;
        new ApiRequester(main).request(main, "GetMemberInfo", null, null);
        AppDriver.idleUntil("the premium member info", AppHelper::isMonthlyMemberFlag);
        main.findViewById(R.id.fragment_mychara_boy_add_storage).performClick();
        dialog().findViewById(R.id.modal_add_storage_exec).performClick();
        // After one more purchase as a monthly member the count reads 4/10, so the extras now
        // count.
        AppDriver.idleUntil("the storage reply", () -> "4/10".equals(text(main, R.id.fragment_mychara_boy_title_storage_num)));
        // With free places, creating a boy starts CharaCreateBoyActivity.
        main.onClickCreateBoy(null);
        assertEquals(CharaCreateBoyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageIsRefusedWhenGemsAreTooFew() {
        // 20 gems is below the 30 a storage place costs.
        server.member(EMAIL).gem = 20;
        MainActivity main = myCharaTab();
        main.findViewById(R.id.fragment_mychara_boy_add_storage).performClick();
        dialog().findViewById(R.id.modal_add_storage_exec).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal shows an alert carrying the too-few-diamonds title, while the server's boy
        // storage stays at 0 and its gems below 30.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(alert.getWindow().getDecorView())
                .contains(main.getString(R.string.str_alert_type_number_of_dismonds_title)));
        assertEquals(0, server.member(EMAIL).storageBoy);
        assertTrue(server.member(EMAIL).gem < 30);
    }

    /**
     * Logs in and moves to page 1, the my-characters page.
     */
    private static MainActivity myCharaTab() {
        return myCharaTab(AppDriver.login(EMAIL, "secret1"));
    }

    private static MainActivity myCharaTab(MainActivity main) {
        pager(main).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.main_view_pager);
    }

    /**
     * Idles first so a dialog opened by the last click is shown, then fails the test if there is
     * none.
     */
    private static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /**
     * Builds a cell with no convertView, so each call gives a new view bound to position i.
     */
    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void assertNamedWithImage(View cell, String name) {
        assertEquals(name, ((TextView) cell.findViewById(R.id.common_chara_select_list_item_name)).getText().toString());
        assertTrue(hasBitmap((ImageView) cell.findViewById(R.id.common_chara_select_list_item_img)));
    }

    /**
     * True only for a BitmapDrawable that holds a bitmap; a colour drawable or no drawable counts
     * as no image.
     */
    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    /**
     * Counts the children of a wrap that hold a bitmap; every child is cast to ImageView, so a
     * wrap with any other child type throws ClassCastException.
     */
    private static int drawnLayers(android.app.Activity a, int id) {
        ViewGroup wrap = (ViewGroup) a.findViewById(id);
        int n = 0;
        for (int i = 0; i < wrap.getChildCount(); i++) {
            n += hasBitmap((ImageView) wrap.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }
}
