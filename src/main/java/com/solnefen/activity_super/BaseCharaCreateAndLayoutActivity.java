/*
 * Provides the shared layer-drawing helpers for the character screens. One ImageView is created
 * per layer number and stacked in a FrameLayout, in a map keyed by that number as a string. A
 * product is drawn by looking up the view for its view_rank, and the view for view_rank_sub if it
 * has a second image. A selection map keyed by view rank records which product fills each layer.
 * Before saved, selected or default products are drawn, categoryViewRanks replaces their stored
 * view rank by category ID. Images are decoded from files in the app's files directory.
 */
package com.solnefen.activity_super;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.MyCharacterDetailModel;
import com.solnefen.model.dao.CharacterMainCategoryModelDAO;
import com.solnefen.model.dao.CharacterProductModelDAO;
import com.solnefen.model.dao.MyCharacterDetailModelDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.AppLogger;

/**
 * キャラ作成・レイアウト画面の共通基底クラス。
 */
public abstract class BaseCharaCreateAndLayoutActivity extends BaseActivity {

    /**
     * When true, applyProduct draws the product but leaves the selection map unchanged.
     */
    public boolean immediateUpdate = false;
    private final String logTag = this.getClass().getSimpleName();
    // カテゴリごとのviewRank
    public Map<Integer, Integer> categoryViewRanks = AppHelper.getPointMap();

    /**
     * キャラ選択画面のレイヤー番号一覧を昇順で取得する
     */
    public List<Integer> getLayerNums() {
        AppLogger.debug(logTag + "->getLayerNums");
        List<Integer> layerNums = new ArrayList<Integer>();
        CharacterProductModelDAO productDao = new CharacterProductModelDAO();
        List<String> viewRanks = productDao.getViewRanks();
        for (int i = 0; i < viewRanks.size(); i++) {
            String[] strings = viewRanks.get(i).split(",");
            for (int j = 0; j < strings.length; j++) {
                Log.v(logTag, "item:" + strings[j]);
                layerNums.add(Integer.parseInt(strings[j]));
            }
        }
        Collections.sort(layerNums);
        for (int i = 0; i < layerNums.size(); i++) {
            AppLogger.debug("レイヤー：" + layerNums.get(i));
        }
        return layerNums;
    }

    /**
     * コーディネートレイヤーの作成
     */
    public void createLayerImageViews(FrameLayout layoutId, final Map<String, ImageView> layerImages) {
        CharacterMainCategoryModelDAO mainCategorydao = new CharacterMainCategoryModelDAO();

        List<CharacterMainCategoryModel> mainCategoryModels = mainCategorydao.findByCharacterType("girl");
        for (int i = 0; i < mainCategoryModels.size(); i++) {
            AppLogger.debug(logTag + ":createLayerImageView->mainCategoryModel->" + " characterType:" + mainCategoryModels.get(i).character_type + " main_category_id:" + mainCategoryModels.get(i).main_category_id + " view_rank:" + mainCategoryModels.get(i).view_rank);
        }
        AppLogger.debug(logTag + ":createLayerImageView->mainCategoryModelsCount->" + mainCategoryModels.size());
        List<Integer> layerNums = getLayerNums();
        // Clears old views first so repeated calls do not stack layers. The map is not cleared,
        // but each key is overwritten. A duplicate rank adds two views, and only the later one
        // stays in the map.
        layoutId.removeAllViews();
        for (int i = 0; i < layerNums.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The key is the rank as a string, for example 130 becomes "130", to match
            // product.view_rank lookups.
            layerImages.put(layerNums.get(i).toString(), imageView);
            layoutId.addView(imageView);
        }
        AppLogger.debug(logTag + ":createLayerImageView->LayerCount->" + layoutId.getChildCount());
    }

    /**
     * レイヤー画像をすべて消す
     */
    public void clearLayerImages(Map<String, ImageView> layerImages) {
        for (Map.Entry<String, ImageView> entry : layerImages.entrySet()) {
            entry.getValue().setImageBitmap(null);
        }
    }

    /**
     * キャラ画像の読み込み
     */
    public void loadLayerImages(Map<String, ImageView> layerImages, int myCharaId, Map<String, Integer> selectedProducts) {
        // 保存済みのキャラを読み込んだとき
        clearLayerImages(layerImages);
        MyCharacterDetailModelDAO myCharacterDetailModelDAO = new MyCharacterDetailModelDAO();
        List<MyCharacterDetailModel> list = myCharacterDetailModelDAO.findMyCharaID(myCharaId);
        for (int i = 0; i < list.size(); i++) {
            CharacterProductModelDAO productDao = new CharacterProductModelDAO();
            CharacterProductModel productModel = productDao.findByProductID(list.get(i).product_id);
            try {
//                    システム商品のviewRankとユーザー登録されたキャラデータのviewrankが異なるケースに対応する
                if (categoryViewRanks.containsKey(productModel.category_id)) {
                    // 保持しているviewRankお更新
                    productModel.view_rank = String.valueOf(categoryViewRanks.get(productModel.category_id));
                }
                // 画像読み込み
                showProductImages(layerImages, productModel);
                if (selectedProducts != null) {
                    selectedProducts.put(productModel.view_rank, productModel.product_id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 商品画像の読み込み
     * 商品から同ビューランク、自身のビューランクのLayerImageに画像データを描画
     */
    public void showProductImages(final Map<String, ImageView> layerImages, final CharacterProductModel product) {
        // 該当するLayerを取得
        final ImageView imageView = layerImages.get(product.view_rank);
        // メイン画像
        final Bitmap mainBitmap = BitmapFactory.decodeFile(getApplicationContext().getFilesDir() + "/" + product.main_image);
        runOnUiThread(new Runnable() {
            // 追加のimageView
            ImageView subImageView;
            // サブ画像
            Bitmap subBitmap;
            // サブレイヤーの有無
            boolean hasSubLayer = false;

            public void run() {
                if (!TextUtils.isEmpty(product.view_rank_sub)) {
                    hasSubLayer = true;
//                    追加するImageView取得
                    subImageView = layerImages.get(product.view_rank_sub);
                }

                // The dummy product clears both its main layer and its sub layer instead of
                // drawing them.
                try {
                    if (product.product_id != -99999) {
                        // 「選択なし」のダミー商品のIDは-99999になる
                        // このときの画像は表示したくないので処理を分岐する
                        if (mainBitmap != null) {
                            imageView.setImageBitmap(mainBitmap);
                        }
                        // 商品2(追加分)
                        if (!hasSubLayer) {
                            return;
                        }
                        subBitmap = BitmapFactory.decodeFile(getApplicationContext().getFilesDir() + "/" + product.sub_image1);
                        subImageView.setImageBitmap(subBitmap);
                    } else {
                        imageView.setImageBitmap(null);
                        if (!hasSubLayer) {
                            return;
                        }
                        subImageView.setImageBitmap(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * 選択した商品の画像をすべて適用
     */
    protected void applySelectedProducts(Map<String, ImageView> layerImages, Map<String, Integer> selectedProducts) {
        // Redraws from stored IDs onto freshly cleared layers and skips IDs that no longer resolve
        // to a product. One try block surrounds the whole loop, so an exception stops the
        // remaining products.
        try {
            clearLayerImages(layerImages);
            for (Map.Entry<String, Integer> entry : selectedProducts.entrySet()) {
                CharacterProductModel product = new CharacterProductModelDAO().findByProductID(entry.getValue());
                if (product == null) continue;
                //                    システム商品のviewRankとユーザー登録されたキャラデータのviewrankが異なるケースに対応する
                if (categoryViewRanks.containsKey(product.category_id)) {
                    // 保持しているviewRankお更新
                    product.view_rank = String.valueOf(categoryViewRanks.get(product.category_id));
                }
                // 画像読み込み
                showProductImages(layerImages, product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品の適用
     */
    protected void applyProduct(Map<String, ImageView> layerImages, Map<String, Integer> selectedProducts, CharacterProductModel product) {
        this.showProductImages(layerImages, product);
        if (!immediateUpdate) {
            if (product.product_id != -99999) {
                selectedProducts.put(product.view_rank, product.product_id);
            } else {
                // ダミー商品選択時
                selectedProducts.remove(product.view_rank);
            }
        }
    }

    /**
     * 商品の適用（デフォルトで表示する商品）
     */
    public void applyDefaultProducts(Map<String, ImageView> layerImages, Map<String, Integer> selectedProducts, String characterType) {

        // デフォルトの商品のIDを指定
        Map<String, Integer> defaultProductsGirl = new HashMap<String, Integer>();
        defaultProductsGirl.put("240", 84);
        defaultProductsGirl.put("40", 86);
        defaultProductsGirl.put("170", 113);
        defaultProductsGirl.put("120", 116);
        defaultProductsGirl.put("130", 120);
        defaultProductsGirl.put("160", 128);
        defaultProductsGirl.put("180", 129);
        defaultProductsGirl.put("100", 131);
        defaultProductsGirl.put("190", 132);
        defaultProductsGirl.put("140", 232);

        // デフォルトの商品のIDを指定
        Map<String, Integer> defaultProductsBoy = new HashMap<String, Integer>();
        defaultProductsBoy.put("180", 5708);
        defaultProductsBoy.put("170", 14994);
        defaultProductsBoy.put("190", 14999);
        defaultProductsBoy.put("100", 15004);
        defaultProductsBoy.put("240", 15006);
        defaultProductsBoy.put("120", 15027);
        defaultProductsBoy.put("140", 15036);
        defaultProductsBoy.put("130", 15053);
        Map<String, Integer> defaultProducts = new HashMap<String, Integer>();
        if (characterType.equals("girl")) {
            defaultProducts = defaultProductsGirl;
        } else if (characterType.equals("boy")) {
            defaultProducts = defaultProductsBoy;
        }
        for (Map.Entry entrySet : defaultProducts.entrySet()) {
            CharacterProductModel product = new CharacterProductModelDAO().findByProductID((int) entrySet.getValue());
            if (product != null) {
                AppLogger.debug(" product_id:" + product.product_id + " name:" + product.name + " view_rank:" + product.view_rank);
                applyProduct(layerImages, selectedProducts, product);
            }
        }
    }
    /**
     * The same flow as applyDefaultProducts, but with smaller sets: 6 entries for "girl" instead
     * of 10, and 5 for "boy" instead of 8.
     */
    public void applyBasicProducts(Map<String, ImageView> layerImages, Map<String, Integer> selectedProducts, String characterType) {
        // デフォルトの商品のIDを指定
        Map<String, Integer> defaultProductsGirl = new HashMap<String, Integer>();
        defaultProductsGirl.put("240", 84);
        defaultProductsGirl.put("40", 86);
        defaultProductsGirl.put("120", 116);
        defaultProductsGirl.put("130", 120);
        defaultProductsGirl.put("100", 131);
        defaultProductsGirl.put("140", 232);

        // デフォルトの商品のIDを指定
        Map<String, Integer> defaultProductsBoy = new HashMap<String, Integer>();
        defaultProductsBoy.put("100", 15004);
        defaultProductsBoy.put("240", 15006);
        defaultProductsBoy.put("120", 15027);
        defaultProductsBoy.put("140", 15036);
        defaultProductsBoy.put("130", 15053);
        Map<String, Integer> defaultProducts = new HashMap<String, Integer>();
        if (characterType.equals("girl")) {
            defaultProducts = defaultProductsGirl;
        } else if (characterType.equals("boy")) {
            defaultProducts = defaultProductsBoy;
        }
        for (Map.Entry entrySet : defaultProducts.entrySet()) {
            CharacterProductModel product = new CharacterProductModelDAO().findByProductID((int) entrySet.getValue());

            if (product != null) {
                AppLogger.debug(" product_id:" + product.product_id + " name:" + product.name + " view_rank:" + product.view_rank);
                applyProduct(layerImages, selectedProducts, product);
            }
        }
    }

    /**
     * 共通レイアウト (ヘッダー) の反映
     */
    protected void applyCommonLayout() {
        refreshHeader();
    }
}
