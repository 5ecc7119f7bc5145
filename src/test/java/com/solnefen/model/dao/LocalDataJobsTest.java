/*
 * Exercises the local-data DAOs against a Robolectric database, feeding each one lists parsed by
 * the shared Gson. Each test starts from openDatabase's freshly initialized database, and
 * closeDatabase releases the holder afterwards. The tests cover filling and emptying padded
 * character slots, whole-table replacement on insertAll, listing order, and creating the user
 * record and then updating it.
 */
package com.solnefen.model.dao;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solnefen.model.MyCharacterDetailModel;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.PointProductModel;
import com.solnefen.model.PurchaseHistoryModel;
import com.solnefen.model.ReleaseProductModel;
import com.solnefen.model.UserModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Modifier;
import java.util.List;

import unnamed.DatabaseHolder;
import unnamed.DatabaseUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The local-data jobs through their DAOs, fed as ApiRequestManager feeds them (Gson lists).
 * Catalogue, my-character merge and download-queue DAOs need SolnefenApplication: SyncedDataJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDataJobsTest {

    // ApiRequestManager's Gson settings
    private final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

    /**
     * Runs before every test, so each DAO built inside a test finds a database bound to this
     * test's application.
     */
    @Before
    public void openDatabase() {
        DatabaseUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        // Releases the holder after each test so the next test's init does not reuse state opened
        // for this one.
        DatabaseHolder.dispose();
    }

    private <T> List<T> parse(String json, Class<T> type) {
        // A plain List.class would leave Gson with no element type, and it would build maps
        // instead of model objects; getParameterized supplies List<type> at run time.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    @Test
    public void topSlotPaddedThenFilledKeepsOneRowPerSlot() {
        MyCharacterThrottleModelDAO dao = new MyCharacterThrottleModelDAO();
        // Slot 2 is saved before slot 1, so the later check that index 0 holds rank 1 shows that
        // findByMemberID orders by rank, not by insertion.
        MyCharacterThrottleModel second = new MyCharacterThrottleModel();
        second.setEnptyData(2, 7);
        second.save();
        MyCharacterThrottleModel first = new MyCharacterThrottleModel();
        first.setEnptyData(1, 7);
        first.save();
        // MyCharacterThrottleAdapter fills the padded object itself and saves it again
        MyCharacterModel chara = parse("[{\"my_character_id\":42,\"member_id\":7,\"my_character_type\":\"girl\",\"del_flg\":\"0\"}]",
                MyCharacterModel.class).get(0);
        // The padded slot-1 object is filled in place and saved a second time; the size of 2 below
        // requires that second save to update its row rather than add a third.
        first.convertToThrottleModel(chara);
        first.save();

        List<MyCharacterThrottleModel> slots = dao.findByMemberID(7);
        assertEquals(2, slots.size());
        assertEquals(42, slots.get(0).mycharacter_id);
        assertEquals(1, slots.get(0).my_character_top_throttle_rank);
        assertEquals("empty", slots.get(1).my_character_type);
        // The padded slot 2 still has type "empty", so this lookup returns only the filled slot,
        // character 42.
        assertEquals(42, dao.findByMemberIDAndCharacterTypeNotENPTY(7).get(0).mycharacter_id);
        // deleting the character empties its slot in place (ApiRequestManager)
        dao.setEnptyUpdate(dao.findByMyCharacterID("42").get(0));
        // Emptying keeps the row: the table still has two rows, and slot 1 reverts to type "empty"
        // instead of being deleted.
        assertEquals(2, dao.getSelectAll().size());
        assertEquals("empty", dao.findByMemberID(7).get(0).my_character_type);
    }

    @Test
    public void characterDetailsReplacedAndReadPerCharacter() {
        MyCharacterDetailModelDAO dao = new MyCharacterDetailModelDAO();
        dao.insertAll(parse("[{\"my_character_id\":1,\"product_id\":10},{\"my_character_id\":2,\"product_id\":20}]",
                MyCharacterDetailModel.class));
        // The second batch replaces the whole table. Character 1 ends with its two new rows, not
        // three, and character 2, which is absent from this batch, is left with none.
        dao.insertAll(parse("[{\"my_character_id\":1,\"product_id\":11},{\"my_character_id\":1,\"product_id\":12}]",
                MyCharacterDetailModel.class));
        assertEquals(2, dao.findMyCharaID(1).size());
        assertEquals(0, dao.findMyCharaID(2).size());
    }

    @Test
    public void unlockedPartsReplacedAndClearedOnLogout() {
        ReleaseProductModelDAO dao = new ReleaseProductModelDAO();
        dao.insertAll(parse("[{\"product_id\":5,\"release_date\":\"20240101\"}]", ReleaseProductModel.class));
        dao.insertAll(parse("[{\"product_id\":6,\"release_date\":\"20240102\"}]", ReleaseProductModel.class));
        // Product 5 came only in the first batch, so the replacing insert drops it.
        assertNull(dao.findByProductID(5));
        assertEquals("20240102", dao.findByProductID(6).release_date);
        // trancate is a static call on the model that takes the class; afterwards not even the
        // latest product is found.
        ReleaseProductModel.trancate(ReleaseProductModel.class);
        assertNull(dao.findByProductID(6));
    }

    @Test
    public void pointProductsListedByExchangePoint() {
        PointProductModelDAO dao = new PointProductModelDAO();
        String json = "[{\"product_id\":1,\"exchange_point\":100,\"comsume_gem\":10},"
                + "{\"product_id\":2,\"exchange_point\":20,\"comsume_gem\":2}]";
        dao.insertAll(parse(json, PointProductModel.class));
        // The same two products are inserted twice yet only two rows remain, so the second
        // insertAll replaces the first rather than appending.
        dao.insertAll(parse(json, PointProductModel.class));
        List<PointProductModel> products = dao.getSelectAll();
        assertEquals(2, products.size());
        // Listed by ascending exchange_point: product 2 (20) comes before product 1 (100), which
        // is the row carrying comsume_gem 10.
        assertEquals(20, products.get(0).exchange_point);
        assertEquals(10, products.get(1).comsume_gem);
    }

    @Test
    public void purchaseHistoryNewestFirst() {
        PurchaseHistoryModelDAO dao = new PurchaseHistoryModelDAO();
        dao.insertAll(parse("[{\"gd_datetime\":\"2024-01-02 10:00:00\",\"item_id\":\"gem100\"},"
                + "{\"gd_datetime\":\"2024-03-01 09:00:00\",\"item_id\":\"gem500\"}]", PurchaseHistoryModel.class));
        List<PurchaseHistoryModel> history = dao.getSelectAll();
        assertEquals(2, history.size());
        // gem500 was sent second but has the later gd_datetime, so a newest-first listing puts it
        // at index 0.
        assertEquals("gem500", history.get(0).item_id);
    }

    @Test
    public void userRecordCreatedAtLoginThenStampUpdated() {
        UserModelDAO dao = new UserModelDAO();
        // The record must not exist before login creates it.
        assertNull(dao.findByMemberID(15));
        UserModel um = new UserModel();
        // member_id is stored as a string, yet the lookups pass the int 15.
        um.member_id = "15";
        um.my_character_data_last_update = "";
        dao.insertOrUpdateOne(um);

        um = dao.findByMemberID(15);
        assertNotNull(um);
        um.my_character_data_last_update = "20240101120000";
        // save() on the object read back from the DAO must update the existing row; the count of 1
        // rules out a duplicate.
        um.save();
        assertEquals(1, dao.getSelectAll().size());
        assertEquals("20240101120000", dao.findByMemberID(15).my_character_data_last_update);
    }
}
