package com.solnefen;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stub.backend.BackendServer;
import stub.backend.Member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CharacterJobsTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Taps cell i of a grid through its adapter's own click listener. */
    private static void tap(BaseCharaCreateActivity a, int gridId, int i) {
        GridView grid = (GridView) a.findViewById(gridId);
        grid.getAdapter().getView(i, null, grid).performClick();
    }

    /** Picks a part and waits out the pick delay. */
    private static void pick(final BaseCharaCreateActivity a, int i) {
        tap(a, R.id.chara_create_product_gridview, i);
        AppDriver.idleUntil("the picked part", () -> a.findViewById(R.id.common_chara_create_layer_delay).getVisibility() == View.GONE);
    }

    @Test
    public void memberCreatesAGirlFromPartsAndSavesIt() {
        Member hana = server.addMember("hana@example.com", "secret1", "はな", 10, 20);
        MainActivity main = AppDriver.login("hana@example.com", "secret1");
        main.findViewById(R.id.fragment_mychara_create_girl_btn).performClick();
        CharaCreateGirlActivity create = AppDriver.next(main);

        tap(create, R.id.chara_create_main_category_gridview, 0);   // からだ
        tap(create, R.id.chara_create_sub_category_gridview, 0);    // はだ
        pick(create, 1);                                            // はだ2
        assertEquals(Integer.valueOf(133), create.getSelectedProducts().get("100"));
        ((TextView) create.findViewById(R.id.chara_create_chara_name_text)).setText("Yume");
        create.onSaveClick(null);
        CharaCreateCompleteActivity complete = AppDriver.awaitNext(create);

        Member.Chara saved = hana.characters.get(0);
        assertEquals("Yume", saved.name);
        assertTrue(saved.products.containsAll(Arrays.asList(133, 84, 86, 116, 120, 232)));
        MyCharacterModel local = new MyCharacterModelDAO().findByMyCharacterID(saved.id);
        assertTrue(new File(complete.getFilesDir(), local.thumnail_file).length() > 0);
    }
}
