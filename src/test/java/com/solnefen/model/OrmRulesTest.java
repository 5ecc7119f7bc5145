/*
 * Checks the ORM behaviour the DAOs rely on, with the database opened by DatabaseUtil.init before
 * each test and disposed after it. Rows are made through the models' save, read back through
 * QueryBuilder or ModelQuery, and compared field by field. The file, product and frame helpers
 * each build and save one row for the tests that follow them.
 */
package com.solnefen.model;

import android.app.Application;

import com.google.gson.Gson;
import com.solnefen.model.dao.BaseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.DatabaseHolder;
import unnamed.DatabaseUtil;
import unnamed.ModelQuery;
import unnamed.QueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The ORM rules the DAOs rest on: boolean binding, insert-or-update by id, ordering, grouping, the
 * join queries and adding a column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrmRulesTest {

    @Before
    public void openDatabase() {
        // Paired with dispose in closeDatabase, so each test opens the database anew.
        DatabaseUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void closeDatabase() {
        DatabaseHolder.dispose();
    }

    /**
     * Saves one download row and returns the model, which keeps its id so a later save updates the
     * same row.
     */
    private static DownloadFileListModel file(String url, boolean complete) {
        DownloadFileListModel model = new DownloadFileListModel();
        model.file_url = url;
        model.complete_flag = complete;
        model.save();
        return model;
    }

    @Test
    public void booleansBindAsZeroAndOne() {
        DownloadFileListModel pending = file("a.zip", false);
        file("b.zip", true);
        // false is passed as the bound value, and the single match with a.zip shows it is compared
        // against the stored flag as 0.
        List<DownloadFileListModel> queue = new QueryBuilder().from(DownloadFileListModel.class)
                .where("complete_flag = ?", false).getList();
        assertEquals(1, queue.size());
        assertEquals("a.zip", queue.get(0).file_url);
        assertFalse(queue.get(0).complete_flag);

        // Saving the same model again updates its row instead of adding one, so no pending row
        // remains and a.zip reads back complete.
        pending.complete_flag = true;
        pending.save();
        assertEquals(0, new QueryBuilder().from(DownloadFileListModel.class).where("complete_flag = ?", false).list().size());
        assertTrue(((DownloadFileListModel) new QueryBuilder().from(DownloadFileListModel.class)
                .where("file_url = ?", "a.zip").getFirst()).complete_flag);
    }

    @Test
    public void saveInsertsOnceThenUpdatesById() {
        // A model made by Gson from JSON with no id has a null id, so its save inserts.
        UserModel user = new Gson().fromJson("{\"member_id\":\"3\",\"nick_name\":\"a\"}", UserModel.class);
        assertNull(user.getId());
        DatabaseUtil.beginTransaction();
        user.save();
        DatabaseUtil.endTransaction(); // no success mark: rolled back on the shared connection
        assertEquals(0, new QueryBuilder().from(UserModel.class).list().size());

        // The second save finds the id set by the first and updates, so one row remains, holding
        // nick_name b.
        user = new UserModel();
        user.nick_name = "a";
        user.save();
        user.nick_name = "b";
        user.save();
        UserModel loaded = new QueryBuilder().from(UserModel.class).first();
        assertEquals(user.getId(), loaded.getId());
        assertEquals("b", loaded.nick_name);
        // The id is left out of the Gson output of a loaded model.
        assertFalse(new Gson().toJson(loaded).contains("\"id\""));

        loaded.delete();
        assertNull(new QueryBuilder().from(UserModel.class).first());
        // After trancate the next insert gets id 1 again, so the id counter is reset, not only the
        // rows.
        BaseModel.trancate(UserModel.class);
        new UserModel().save();
        assertEquals(Long.valueOf(1), new QueryBuilder().from(UserModel.class).<UserModel>first().getId());
    }

    /**
     * Saves one product under parent category 1 and the given sub category.
     */
    private static CharacterProductModel product(int id, int sub, String viewRank, String viewRankSub) {
        CharacterProductModel model = new CharacterProductModel();
        model.product_id = id;
        model.parent_category_id = 1;
        model.category_id = sub;
        model.view_rank = viewRank;
        model.view_rank_sub = viewRankSub;
        model.save();
        return model;
    }

    @Test
    public void orderingGroupingAndColumnNames() {
        // The query names main_category_id and sub_category_id although the rows were set through
        // parent_category_id and category_id, so those fields are stored under those columns; of
        // ids 100 and 20 under sub 2, ascending order puts 20 first.
        product(100, 2, "03", null);
        product(20, 2, "01", "02");
        product(7, 3, "01", null);
        List<CharacterProductModel> parts = new QueryBuilder().from(CharacterProductModel.class)
                .where("main_category_id = ? and sub_category_id = ?", 1, 2).orderBy("product_id ASC").getList();
        assertEquals(2, parts.size());
        assertEquals(20, parts.get(0).product_id);
        assertEquals(2, parts.get(0).category_id);

        // Grouping by view_rank folds ranks 03, 01 and 01 into two rows; only one product has a
        // non-null view_rank_sub.
        List<CharacterProductModel> ranks = new QueryBuilder().distinct().from(CharacterProductModel.class)
                .where("view_rank IS NOT NULL").groupBy("view_rank").getList();
        assertEquals(2, ranks.size());
        assertEquals(1, new QueryBuilder().distinct().from(CharacterProductModel.class)
                .where("view_rank_sub IS NOT NULL").groupBy("view_rank_sub").getList().size());

        // Selecting only view_rank loads partial models: sub 2 has ranks 03 and 01, descending
        // order with limit 1 keeps 03, and the unselected id and product_id stay null and 0.
        List<CharacterProductModel> onlyRanks = new QueryBuilder("view_rank").from(CharacterProductModel.class)
                .where("sub_category_id = ?", 2).groupBy("view_rank").orderBy("view_rank DESC").limit(1).getList();
        assertEquals(1, onlyRanks.size());
        assertEquals("03", onlyRanks.get(0).view_rank);
        assertNull(onlyRanks.get(0).getId());
        assertEquals(0, onlyRanks.get(0).product_id);
    }

    @Test
    public void columnAddedOnceAndFoundByColumnName() {
        // createIfNeedColumn returns true for a column that already exists and false when it had
        // to add one, so the second birthday call returns true.
        assertTrue(DBHelper.createIfNeedColumn(CharacterProductModel.class, "sub_category_id"));
        assertFalse(DBHelper.createIfNeedColumn(UserModel.class, "birthday"));
        assertTrue(DBHelper.createIfNeedColumn(UserModel.class, "birthday"));
    }

    /**
     * Saves one frame row with the given product id and update string, in the temp table when temp
     * is true and the main table otherwise.
     */
    private static void frame(boolean temp, int id, String updateDate) {
        if (temp) {
            TempFrameProductModel model = new TempFrameProductModel();
            model.product_id = id;
            model.update_date = updateDate;
            model.save();
        } else {
            FrameProductModel model = new FrameProductModel();
            model.product_id = id;
            model.update_date = updateDate;
            model.save();
        }
    }

    @Test
    public void joinQueriesFindUpdatedAndAddedRows() {
        // The temp table gets products 9, 1 and 2 and the main table 1, 2 and 3; only product 2
        // has a greater main update_date, and product 3 exists only in the main table.
        frame(true, 9, "20240101");
        frame(true, 1, "20240101");
        frame(true, 2, "20240101");
        frame(false, 1, "20240101");
        frame(false, 2, "20240301");
        frame(false, 3, "20240301");
        // The inner join on product id with a greater main update_date finds only product 2, and
        // the row keeps the main table's id 2, from its insert order, and update_date.
        List<FrameProductModel> updated = new ModelQuery().table(FrameProductModel.class)
                .innerJoin(TempFrameProductModel.class)
                .where("m_frame_product.product_id = temp_frame_product.product_id")
                .where("m_frame_product.update_date > temp_frame_product.update_date").list();
        assertEquals(1, updated.size());
        assertEquals(2, updated.get(0).product_id);
        assertEquals(Long.valueOf(2), updated.get(0).getId());
        assertEquals("20240301", updated.get(0).update_date);

        // A second table call keeps main rows that have no temp match, with a null temp
        // product_id, so the IS NULL check leaves product 3, the one main product missing from the
        // temp table.
        List<FrameProductModel> added = new ModelQuery().table(FrameProductModel.class)
                .table(TempFrameProductModel.class)
                .where("m_frame_product.product_id = temp_frame_product.product_id")
                .where("temp_frame_product.product_id IS NULL").list();
        assertEquals(1, added.size());
        assertEquals(3, added.get(0).product_id);
    }
}
