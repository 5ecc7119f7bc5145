/*
 * Keeps temp_* snapshot copies of the frame, main-category, sub-category and character-product
 * master (m_*) tables, and finds master rows that differ from those copies. The convert methods
 * write into the temp tables through their DAOs, either every master row or a list the caller
 * gives, and do nothing when fromInit is true. The four diff methods read each master table
 * against its temp table with ModelQuery and return master models. The two path methods accept
 * those model types and flatten them into image path strings. Every call builds fresh DAOs,
 * queries and lists, so the class holds no state besides its log tag.
 */
package com.solnefen.model.vo;

import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.FrameProductModel;
import com.solnefen.model.TempCharacterMainCategoryModel;
import com.solnefen.model.TempCharacterProductModel;
import com.solnefen.model.TempCharacterSubCategoryModel;
import com.solnefen.model.TempFrameProductModel;
import com.solnefen.model.dao.CharacterMainCategoryModelDAO;
import com.solnefen.model.dao.CharacterProductModelDAO;
import com.solnefen.model.dao.CharacterSubCategoryModelDAO;
import com.solnefen.model.dao.FrameProductModelDAO;
import com.solnefen.model.dao.TempCharacterMainCategoryModelDAO;
import com.solnefen.model.dao.TempCharacterProductModelDAO;
import com.solnefen.model.dao.TempCharacterSubCategoryModelDAO;
import com.solnefen.model.dao.TempFrameProductModelDAO;

import java.util.ArrayList;
import java.util.List;

import unnamed.ModelQuery;
import unnamed.AppLogger;

public class GetTokenUpdateTimeDiffVO {

    /**
     * Resolves to the runtime class's simple name and prefixes every debug line that reports a
     * diff size.
     */
    private final String TAG = getClass().getSimpleName();

    // キャラクターデータを登録している場合
    public void convertToCharacterDataFromTempData(boolean fromInit) {
        // When fromInit is true nothing is written. Otherwise each temp DAO receives every row
        // read from its master DAO, in this order: main category, then sub category, then product.
        if (!fromInit) {
            new TempCharacterMainCategoryModelDAO()
                    .convertToModels(new CharacterMainCategoryModelDAO().getSelectAll());
            new TempCharacterSubCategoryModelDAO()
                    .convertToModels(new CharacterSubCategoryModelDAO().getSelectAll());
            new TempCharacterProductModelDAO()
                    .convertToModels(new CharacterProductModelDAO().getSelectAll());
        }
    }

    /**
     * Uses the same fromInit gating as the overload above, but passes the caller's three lists to
     * the temp DAOs' save-or-update instead of reading every master row.
     */
    public void convertToCharacterDataFromTempData(boolean fromInit, List<CharacterMainCategoryModel> mainList, List<CharacterSubCategoryModel> subList, List<CharacterProductModel> productList) {
        if (!fromInit) {
            new TempCharacterMainCategoryModelDAO()
                    .convertToModelSaveOrUpdate(mainList);
            new TempCharacterSubCategoryModelDAO()
                    .convertToModelSaveOrUpdate(subList);
            new TempCharacterProductModelDAO()
                    .convertToModelSaveOrUpdate(productList);
        }
    }

    // フレームデータを登録する場合
    public void convertToFrameDataFromTempData(boolean fromInit) {
        // Frame counterpart of the character overload. It is skipped when fromInit is true;
        // otherwise all master frame rows go to the temp frame DAO.
        if (!fromInit) {
            new TempFrameProductModelDAO()
                    .convertToModels(new FrameProductModelDAO().getSelectAll());
        }
    }

    /**
     * Frame counterpart of the list overload. Unless fromInit is true, the given models are handed
     * to the temp frame DAO's save-or-update.
     */
    public void convertToFrameDataFromTempData(boolean fromInit, List<FrameProductModel> models) {
        if (!fromInit) {
            new TempFrameProductModelDAO()
                    .convertToModelSaveOrUpdate(models);
        }
    }

    /**
     * フレーム画像リストを取得
     */
    public List<FrameProductModel> getFrameProductDiffFilePashList() {
        // 差分の対象を保持する
        List<FrameProductModel> resultList = new ArrayList<>();

        // 更新日時に差分があるもの(特定のproduct_idは除外)
        List<FrameProductModel> updateDiffList = new ModelQuery()
                .table(FrameProductModel.class)
                .innerJoin(TempFrameProductModel.class)
                .where("m_frame_product.product_id = temp_frame_product.product_id")
                .where("m_frame_product.product_id <> 97")
                .where("m_frame_product.product_id <> 5051")
                .where("m_frame_product.update_date > temp_frame_product.update_date")
                .list();
        // updateDiffList holds master frame rows that have a temp row with the same product_id and
        // a strictly later update_date, with ids 97 and 5051 left out. Equal dates do not count,
        // so a row saved again with the same timestamp is not listed.
        AppLogger.debug(TAG + ":FrameProductUpdateDiffSize:" + updateDiffList.size());

        // 追加されたもの
        List<FrameProductModel> recordDiffList = new ModelQuery()
                .table(FrameProductModel.class)
                .table(TempFrameProductModel.class)
                .where("m_frame_product.product_id = temp_frame_product.product_id")
                .where("m_frame_product.product_id <> 97")
                .where("temp_frame_product.product_id IS NULL")
                .list();
        // This second query leaves out only product_id 97, not 5051. It pairs master and temp rows
        // by equal product_id and keeps those where the temp id is NULL.
        AppLogger.debug(TAG + ":FrameProductRecordDiffSize:" + recordDiffList.size());

        // 差分データを結合
        resultList.addAll(updateDiffList);
        // Update rows come first, then the second query's rows. Nothing removes duplicates, so a
        // row matched by both queries appears twice. Example: 3 update rows and 2 others give a
        // list of 5, with the 3 update rows first.
        resultList.addAll(recordDiffList);

        // Never null: with no matches the list is empty.
        return resultList;
    }

    /**
     * メインカテゴリ画像リストを取得
     */
    public List<CharacterMainCategoryModel> getMainCategoryDiffFilePashList() {
        // 差分の対象を保持する
        List<CharacterMainCategoryModel> resultList = new ArrayList<>();

        // 更新日時に差分があるもの
        List<CharacterMainCategoryModel> updateDiffList = new ModelQuery()
                .table(CharacterMainCategoryModel.class)
                .innerJoin(TempCharacterMainCategoryModel.class)
                .where("m_character_main_category.main_category_id = temp_character_main_category.main_category_id")
                .where("m_character_main_category.update_date > temp_character_main_category.update_date")
                .list();
        // Same strictly-later update_date rule as the frame query, keyed on main_category_id, with
        // no ids excluded.
        AppLogger.debug(TAG + ":MainUpdateDiffSize:" + updateDiffList.size());

        // 追加されたもの
        List<CharacterMainCategoryModel> recordDiffList = new ModelQuery()
                .table(CharacterMainCategoryModel.class)
                .table(TempCharacterMainCategoryModel.class)
                .where("m_character_main_category.main_category_id = temp_character_main_category.main_category_id")
                .where("temp_character_main_category.main_category_id IS NULL")
                .list();
        // Only the temp main_category_id IS NULL condition filters this query; no ids are
        // excluded.
        AppLogger.debug(TAG + ":MainRecordDiffSize:" + recordDiffList.size());

        // 差分データを結合
        resultList.addAll(updateDiffList);
        // Update rows come first, then the second query's rows, with duplicates kept.
        resultList.addAll(recordDiffList);

        return resultList;
    }

    /**
     * プロダクト画像リストを取得
     */
    public List<CharacterProductModel> getProductDiffFilePashList() {
        // 差分の対象を保持する
        List<CharacterProductModel> resultList = new ArrayList<>();

        // 更新日時に差分があるもの(特定のproduct_idは除外)
        List<CharacterProductModel> updateDiffList = new ModelQuery()
                .table(CharacterProductModel.class)
                .innerJoin(TempCharacterProductModel.class)
                .where("m_character_product.product_id = temp_character_product.product_id")
                .where("m_character_product.product_id <> 97")
                .where("m_character_product.product_id <> 5051")
                .where("m_character_product.update_date > temp_character_product.update_date")
                .list();
        // Mirrors the frame update query on the character product tables: strictly later
        // update_date, with ids 97 and 5051 excluded.
        AppLogger.debug(TAG + ":ProductUpdateDiffSize:" + updateDiffList.size());

        // 追加されたもの
        List<CharacterProductModel> recordDiffList = new ModelQuery()
                .table(CharacterProductModel.class)
                .table(TempCharacterProductModel.class)
                .where("m_character_product.product_id = temp_character_product.product_id")
                .where("m_character_product.product_id <> 97")
                .where("temp_character_product.product_id IS NULL")
                .list();
        // As in the frame method, only id 97 is excluded from this second query.
        AppLogger.debug(TAG + ":ProductRecordDiffSize:" + recordDiffList.size());

        // 差分データを結合
        resultList.addAll(updateDiffList);
        // Combined in the same order as the other diff methods, update rows first.
        resultList.addAll(recordDiffList);

        return resultList;
    }

    /**
     * サブカテゴリ画像リストを取得
     */
    public List<CharacterSubCategoryModel> getSubCategoryDiffFilePashList() {
        // 差分の対象を保持する
        List<CharacterSubCategoryModel> resultList = new ArrayList<>();

        // 更新日時に差分があるもの
        List<CharacterSubCategoryModel> updateDiffList = new ModelQuery()
                .table(CharacterSubCategoryModel.class)
                .innerJoin(TempCharacterSubCategoryModel.class)
                .where("m_character_sub_category.sub_category_id = temp_character_sub_category.sub_category_id")
                .where("m_character_sub_category.update_date > temp_character_sub_category.update_date")
                .list();
        // Keyed on sub_category_id with no excluded ids, like the main category query.
        AppLogger.debug(TAG + ":SubUpdateDiffSize:" + updateDiffList.size());

        // 追加されたもの
        List<CharacterSubCategoryModel> recordDiffList = new ModelQuery()
                .table(CharacterSubCategoryModel.class)
                .table(TempCharacterSubCategoryModel.class)
                .where("m_character_sub_category.sub_category_id = temp_character_sub_category.sub_category_id")
                .where("temp_character_sub_category.sub_category_id IS NULL")
                .list();
        // Filtered only by the temp sub_category_id being NULL.
        AppLogger.debug(TAG + ":SubRecordDiffSize:" + recordDiffList.size());

        // 差分データを結合
        resultList.addAll(updateDiffList);
        // The result holds update rows first, then the second query's rows, with duplicates kept.
        resultList.addAll(recordDiffList);

        return resultList;
    }

    /**
     * 更新されているキャラ画像のPathリストを返す
     *
     * @param mainModels    メインカテゴリ
     * @param subModels     サブカテゴリ
     * @param productModels プロダクト
     */
    public List<String> getUpdateDiffCharacterImagePaths(List<CharacterMainCategoryModel> mainModels, List<CharacterSubCategoryModel> subModels, List<CharacterProductModel> productModels) {
        // Collects raw field values in input order. A null argument list throws
        // NullPointerException at size(). Null or repeated image fields are added as they are,
        // since nothing filters them.
        List<String> imagePaths = new ArrayList<>();

        // メインカテゴリ画像
        for (int i = 0; i < mainModels.size(); i++) {
            // Adds one path per main category, then one per sub category, then two per product.
            imagePaths.add(mainModels.get(i).cate_image);
        }

        // サブカテゴリ画像
        for (int i = 0; i < subModels.size(); i++) {
            imagePaths.add(subModels.get(i).cate_image);
        }

        // プロダクト(mainList・main)
        for (int i = 0; i < productModels.size(); i++) {
            // Each product adds its list image before its main image. Example: 2 main categories,
            // 1 sub category and 3 products give 2 + 1 + 6 = 9 paths, the last six alternating
            // list and main images.
            imagePaths.add(productModels.get(i).main_list_image);
            imagePaths.add(productModels.get(i).main_image);
        }

        return imagePaths;
    }

    /**
     * 更新されているフレーム画像のPathリストを返す
     *
     * @param models プロダクト
     */
    public List<String> getUpdateDiffFrameImagePaths(List<FrameProductModel> models) {
        // Applies the same rule as the character version to frames only: two entries per model,
        // list image first, so 4 frames give 8 paths. Null fields stay as null entries, and a null
        // list throws at size().
        List<String> imagePaths = new ArrayList<>();

        // プロダクト(mainList・main)
        for (int i = 0; i < models.size(); i++) {
            imagePaths.add(models.get(i).main_list_image);
            imagePaths.add(models.get(i).main_image);
        }

        return imagePaths;
    }
}
