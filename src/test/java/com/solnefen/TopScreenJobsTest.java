package com.solnefen;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6 (top screen), 7 (my characters) and 11 (layout) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopScreenJobsTest {

    private static final String EMAIL = "hana@example.com";
    private BackendServer server;
    private int girl, boy;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.addMember(EMAIL, "secret1", "はな", 100, 0);
        girl = server.addCharacter(EMAIL, "girl", "さくら", "131,116,120");
        boy = server.addCharacter(EMAIL, "boy", "たろう", "15004,15027");
    }

    @Test
    public void topScreenShowsTheMainCharacterAndSwitchesSlots() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        List<MyCharacterThrottleModel> slots = new MyCharacterThrottleModelDAO().findByMemberID(1);
        assertEquals(4, slots.size());
        slots.get(1).convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(girl));
        slots.get(1).save();
        slots.get(3).convertToThrottleModel(new MyCharacterModelDAO().findByMyCharacterID(boy));
        slots.get(3).save();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("さくら", text(main, R.id.contents_mainchara_chara_name));
        assertEquals("はな", text(main, R.id.fragment_mainchara_username_text));
        assertEquals(3, drawnLayers(main, R.id.common_chara_create_layer_wrap));
        GridView grid = (GridView) main.findViewById(R.id.contents_mainchara_gridview);
        assertEquals(4, grid.getAdapter().getCount());

        cell(grid, 3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("たろう", text(main, R.id.contents_mainchara_chara_name));
        assertEquals(2, drawnLayers(main, R.id.common_chara_create_layer_wrap));
        cell(grid, 0).performClick();
        assertEquals("たろう", text(main, R.id.contents_mainchara_chara_name));
    }

    @Test
    public void myCharacterGoesIntoATopSlotAndOut() {
        MainActivity main = myCharaTab();
        assertEquals("1/4", text(main, R.id.fragment_mychara_girl_title_storage_num));
        GridView slots = (GridView) main.findViewById(R.id.fragment_mychara_throttle_gridview);

        cell((GridView) main.findViewById(R.id.fragment_mychara_girl_gridview), 0).performClick();
        Dialog modal = dialog();
        assertEquals("さくら", text(modal, R.id.modal_mycharacter_name));
        modal.findViewById(R.id.modal_mycharacter_use_btn).performClick();
        assertTrue(slots.getBackground() instanceof ColorDrawable);
        cell(slots, 2).performClick();
        assertEquals(girl, new MyCharacterThrottleModelDAO().findByMemberID(1).get(2).mycharacter_id);

        cell((GridView) main.findViewById(R.id.fragment_mychara_throttle_gridview), 2).performClick();
        modal = dialog();
        assertEquals("さくら", text(modal, R.id.modal_mycharacter_throttle_name));
        modal.findViewById(R.id.modal_mycharacter_use_btn).performClick();
        assertEquals("empty", new MyCharacterThrottleModelDAO().findByMemberID(1).get(2).my_character_type);
    }

    @Test
    public void addingStorageCostsGemsAndRaisesTheCount() {
        MainActivity main = myCharaTab();
        int gem = server.member(EMAIL).gem;
        main.findViewById(R.id.fragment_mychara_girl_add_storage).performClick();
        dialog().findViewById(R.id.modal_add_storage_exec).performClick();
        AppDriver.idleUntil("the storage reply", () -> "1/5".equals(text(main, R.id.fragment_mychara_girl_title_storage_num)));
        assertEquals(gem - 30, server.member(EMAIL).gem);
        assertEquals(String.valueOf(gem - 30), text(main, R.id.header_billing_currency_num));
    }

    private static MainActivity myCharaTab() {
        MainActivity main = AppDriver.login(EMAIL, "secret1");
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_view_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    private static View cell(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int drawnLayers(android.app.Activity a, int id) {
        ViewGroup wrap = (ViewGroup) a.findViewById(id);
        int n = 0;
        for (int i = 0; i < wrap.getChildCount(); i++) {
            Drawable d = ((ImageView) wrap.getChildAt(i)).getDrawable();
            n += d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null ? 1 : 0;
        }
        return n;
    }
}
