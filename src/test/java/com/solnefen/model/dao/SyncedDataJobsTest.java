/*
 * Exercises the DAOs that store rows and also write sync stamps and flags into
 * SolnefenApplication's preferences; each test reads those values back through getPreference after
 * insertAll. setUp rebuilds the database holder before each test and keeps the application
 * instance for those reads and for seeding flags. The catalogue test chains main categories, sub
 * categories, products and the frame tables. The character test checks a partial merge with soft
 * delete, and the queue test checks that download entries are appended and marked complete.
 */
package com.solnefen.model.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.FrameProductModel;
import com.solnefen.model.FrameSizeModel;
import com.solnefen.model.MyCharacterModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import unnamed.DatabaseHolder;
import unnamed.DatabaseUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The synced-data jobs whose DAOs keep their stamps and flags in SolnefenApplication's preferences,
 * fed as ApiRequestManager feeds them.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncedDataJobsTest {

    // ApiRequestManager's Gson settings
    private final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();
    /**
     * The application whose preferences the DAOs write; tests seed flags into it with
     * setPreference and read stamps back with getPreference.
     */
    private SolnefenApplication app;

    @Before
    public void setUp() {
        // as AppDriver.server(), without the backend: the holder outlives each test's application
        DatabaseHolder.dispose();
        // Bound to this test's application, so the DAOs and SolnefenApplication.getInstance()
        // below refer to the same run.
        DatabaseUtil.init(RuntimeEnvironment.getApplication());
        app = SolnefenApplication.getInstance();
    }

    private <T> List<T> parse(String json, Class<T> type) {
        return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }

    @Test
    public void catalogueReplacedAndRead() {
        CharacterMainCategoryModelDAO main = new CharacterMainCategoryModelDAO();
        // The second argument is the stamp the DAO stores under main_category_data_update; both
        // this batch and its stamp are replaced by the next call.
        main.insertAll(parse("[{\"main_category_id\":9,\"rank\":1,\"character_type\":\"girl\"}]",
                CharacterMainCategoryModel.class), "old");
        main.insertAll(parse("[{\"main_category_id\":2,\"rank\":2,\"character_type\":\"girl\"},"
                + "{\"main_category_id\":1,\"rank\":1,\"character_type\":\"girl\"},"
                + "{\"main_category_id\":101,\"rank\":1,\"character_type\":\"boy\"}]",
                CharacterMainCategoryModel.class), "20240401000000");
        List<CharacterMainCategoryModel> girl = main.getCharacterTypeSelectAll("girl");
        assertEquals(2, girl.size());
        // Category 1 is sent after category 2 but has the lower rank, so it comes first; a listing
        // in arrival order would fail here.
        assertEquals(1, girl.get(0).main_category_id);
        // Category 9 came only in the replaced batch, so it is gone; this lookup takes the id as a
        // string.
        assertNull(main.findByMainCategoryID("9"));
        assertEquals("boy", main.findByMainCategoryID("101").character_type);
        // The stamp kept is the one passed with the latest batch.
        assertEquals("20240401000000", app.getPreference(2, "main_category_data_update"));

        CharacterSubCategoryModelDAO sub = new CharacterSubCategoryModelDAO();
        sub.insertAll(parse("[{\"sub_category_id\":12,\"main_category_id\":1,\"rank\":2},"
                + "{\"sub_category_id\":11,\"main_category_id\":1,\"rank\":1},"
                + "{\"sub_category_id\":21,\"main_category_id\":2,\"rank\":1}]",
                CharacterSubCategoryModel.class), "s");
        // Sub category 11 is sent after 12 but has rank 1, so it heads main category 1's list.
        assertEquals(11, sub.findMainCategoryID(1).get(0).sub_category_id);
        assertEquals(2, sub.findBySubCategoryID(21).main_category_id);
        assertEquals("s", app.getPreference(2, "sub_category_data_update"));

        // the server sends the renamed fields under their Java names
        CharacterProductModelDAO product = new CharacterProductModelDAO();
        // Two view_rank values are repeated, and one is a comma-joined pair; getViewRanks below
        // has to collapse these.
        product.insertAll(parse("[{\"product_id\":133,\"parent_category_id\":1,\"category_id\":11,\"view_rank\":\"100\"},"
                + "{\"product_id\":131,\"parent_category_id\":1,\"category_id\":11,\"view_rank\":\"100\"},"
                + "{\"product_id\":88,\"parent_category_id\":2,\"category_id\":21,\"view_rank\":\"240\",\"view_rank_sub\":\"20\"},"
                + "{\"product_id\":86,\"parent_category_id\":2,\"category_id\":21,\"view_rank\":\"40,100\",\"view_rank_sub\":\"240\"}]",
                CharacterProductModel.class), "p");
        List<CharacterProductModel> parts = product.findByMainAndSubCategoryID(1, 11);
        assertEquals(2, parts.size());
        // Products 133 and 131 share category 11 and view_rank "100"; the test expects 131 first,
        // though it was sent second.
        assertEquals(131, parts.get(0).product_id);
        assertEquals(21, product.findByProductID(88).category_id);
        List<String> ranks = product.getViewRanks();
        assertEquals(4, ranks.size());
        // The four rows carry six rank strings across view_rank and view_rank_sub: 100, 100, 240,
        // 20, 40,100 and 240. These collapse to four distinct values, and "40,100" stays whole
        // rather than being split. A size of 4 alongside an equal set means the list has no
        // duplicates.
        assertEquals(new HashSet<>(Arrays.asList("100", "240", "40,100", "20")), new HashSet<>(ranks));
        assertEquals("p", app.getPreference(2, "product_data_update"));

        FrameSizeModelDAO size = new FrameSizeModelDAO();
        size.insertAll(parse("[{\"frame_size_id\":1,\"rank\":1},{\"frame_size_id\":2,\"rank\":2}]", FrameSizeModel.class), "fs");
        new FrameProductModelDAO().insertAll(parse("[{\"product_id\":5,\"frame_size_id\":2},{\"product_id\":6,\"frame_size_id\":2},"
                + "{\"product_id\":7,\"frame_size_id\":1}]", FrameProductModel.class), "fp");
        // Sizes come back in rank order, so index 1 is frame_size_id 2.
        List<FrameSizeModel> sizes = size.getSelectAll();
        assertEquals(2, sizes.size());
        // Products 5 and 6 belong to size 2. A new DAO instance finds them, so the rows are in the
        // database, not in the instance that inserted them.
        assertEquals(2, new FrameProductModelDAO().findByFrameSizeID(sizes.get(1).frame_size_id).size());
        assertEquals("fs", app.getPreference(2, "frame_size_data_update"));
        assertEquals("fp", app.getPreference(2, "frame_product_data_update"));
    }

    /**
     * Builds a JSON character list from space-separated rows of id, type, name and del_flg, with
     * member_id fixed at 7 and thumnail_file set to the name plus ".png". For example, "1 girl a
     * 0" gives id 1, type girl, name a, a.png and del_flg "0". Fields must contain no spaces.
     */
    private List<MyCharacterModel> characters(String... rows) {
        StringBuilder json = new StringBuilder();
        for (String row : rows) {
            String[] f = row.split(" "); // id type name del_flg
            // The builder is empty only before the first row, so that row opens the array and
            // every later row is preceded by a comma. With no rows the text would be just the
            // closing bracket, so callers pass at least one.
            json.append(json.length() == 0 ? "[" : ",").append("{\"my_character_id\":").append(f[0])
                    .append(",\"member_id\":7,\"my_character_type\":\"").append(f[1]).append("\",\"my_character_name\":\"")
                    .append(f[2]).append("\",\"thumnail_file\":\"").append(f[2]).append(".png\",\"del_flg\":\"").append(f[3]).append("\"}");
        }
        return parse(json + "]", MyCharacterModel.class);
    }

    @Test
    public void myCharactersMergedWithSoftDelete() {
        // Seeded before the DAO is used, with the same member id 7 that every generated row
        // carries.
        app.setPreference(1, "member_id", 7);
        MyCharacterModelDAO dao = new MyCharacterModelDAO();
        dao.insertAll(characters("1 girl a 0", "2 boy b 0", "3 girl c 0"));
        MyCharacterModel first = dao.findByMyCharacterID(1);
        first.thumnail_dl_complete_flag = true; // FileDownloader after the thumbnail arrived
        dao.insertOrUpdate(first);
        // Only character 1 is flagged, so characters 2 and 3 are still waiting for thumbnails.
        assertEquals(2, dao.findByThumnailDLNoneComplete().size());

        // the next sync returns only the changed rows: 1 renamed, 2 deleted
        dao.insertAll(characters("1 girl a2 0", "2 boy b 1"));
        // Character 3 is absent from the partial sync but still listed, so insertAll merges rows
        // rather than replacing the table.
        List<MyCharacterModel> girls = dao.findByCharacterType(7, "girl", 4);
        assertEquals(2, girls.size());
        // The third argument caps the result: 4 admits both girls, 1 admits only one.
        assertEquals(1, dao.findByCharacterType(7, "girl", 1).size());
        // Character 2 arrived with del_flg "1", so the type listing hides it.
        assertTrue(dao.findByCharacterType(7, "boy", 4).isEmpty());
        assertEquals("a2", dao.findByMyCharacterID(1).my_character_name);
        // The merged row takes the incoming object, whose flag is false because the JSON lacks it,
        // so character 1 counts as not downloaded again.
        assertFalse(dao.findByMyCharacterID(1).thumnail_dl_complete_flag);
        assertNull(dao.findByMyCharacterID(2));
        // The soft-deleted row stays in the table and can still be reached through the lookup that
        // includes deleted rows.
        assertEquals("1", dao.findByMyCharacterIDinDel(2).del_flg);
        // Still two pending, but now characters 1 and 3: character 1 lost its flag, and character
        // 2, being deleted, is no longer counted.
        assertEquals(2, dao.findByThumnailDLNoneComplete().size());
        // The record count includes the soft-deleted row, giving 3.
        assertEquals(3, dao.getRecodeCount());

        // the server restores a deleted character
        dao.insertAll(characters("2 boy b 0"));
        // A later row with del_flg "0" makes character 2 visible again; this overload takes no
        // limit.
        assertEquals(1, dao.findByCharacterType(7, "boy").size());
    }

    @Test
    public void downloadQueueAppendsAndMarksComplete() {
        // Seeded true so the test can see which kinds of insert clear it.
        app.setPreference(3, "first_zip_image_download_all_complete", true);
        DownloadFileListModelDAO dao = new DownloadFileListModelDAO();
        // An empty list must leave the seeded flag true and still set
        // dl_file_list_insert_complete.
        dao.insertAll(parse("[]", DownloadFileListModel.class), "20240101000000");
        assertTrue((Boolean) app.getPreference(3, "first_zip_image_download_all_complete"));
        assertTrue((Boolean) app.getPreference(3, "dl_file_list_insert_complete"));

        String list = "[{\"file_url\":\"http://127.0.0.1/dl/chara.zip\",\"file_type\":\"chara\",\"file_sIze_kb\":\"3\"},"
                + "{\"file_url\":\"http://127.0.0.1/dl/frame.zip\",\"file_type\":\"frame\",\"file_sIze_kb\":\"1\"}]";
        dao.insertAll(parse(list, DownloadFileListModel.class), "20240401000000");
        // A non-empty list clears the flag, and its stamp becomes last_dl_datetime.
        assertFalse((Boolean) app.getPreference(3, "first_zip_image_download_all_complete"));
        assertEquals("20240401000000", app.getPreference(2, "last_dl_datetime"));

        List<DownloadFileListModel> queue = dao.findByCompleteFalse();
        assertEquals(2, queue.size());
        // Completing index 0 leaves only the frame entry pending, so the queue lists the chara
        // entry first.
        dao.fileDownloadComplete(queue.get(0)); // ZipUtil after unzipping
        assertEquals(1, dao.findByCompleteFalse().size());
        assertEquals("frame", dao.findByCompleteFalse().get(0).file_type);

        // a later list is appended to the queue
        dao.insertAll(parse(list, DownloadFileListModel.class).subList(0, 1), "20240501000000");
        assertEquals(2, dao.findByCompleteFalse().size());
        assertEquals(3, dao.getSelectAll().size());
    }
}
