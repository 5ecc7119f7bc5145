/*
 * Runs a character-creation screen. onCreate reads the optional my_character_id extra and creates
 * the layer maps. setCharacterType, loadCategoryData and initViews must then run in that order,
 * because initViews sizes its grids from the lists that loadCategoryData fills. Picking a category
 * or product replaces the products list and the current view rank, rebuilds the product grid, and
 * sends the chosen product through applyProduct, which draws it into layerImages and records it in
 * selectedProducts under its view rank. The reset buttons, the enlarged preview and onSaveClick
 * all read from or rebuild that shared selectedProducts map.
 */
package com.solnefen.activity_super;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnefen.AccountLoginActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.fragment.ModalMyCharacterDeleteFragment;
import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.MyCharacterDetailModel;
import com.solnefen.model.dao.CharacterMainCategoryModelDAO;
import com.solnefen.model.dao.CharacterProductModelDAO;
import com.solnefen.model.dao.CharacterSubCategoryModelDAO;
import com.solnefen.model.dao.MyCharacterDetailModelDAO;
import com.solnefen.model.dao.MyCharacterModelDAO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.ApiRequester;
import unnamed.CategoryAdapter;
import unnamed.CharaProductAdapter;
import unnamed.CharaSubCategoryAdapter;
import unnamed.DisplayUtils;

public class BaseCharaCreateActivity extends MainActivity {

    GridView mainCategoryGridView;
    GridView productGridView;
    GridView subCategoryGridView;
    private RelativeLayout mainLayout;
    EditText charaNameText;
    private ViewGroup delayLayout;
    /**
     * Maps each view rank, as a string, to the ImageView drawn at that layer.
     * createLayerImageViews fills it in initViews, and every draw call looks up its layer here.
     */
    private Map<String, ImageView> layerImages;
    /**
     * A second set of layer views with the same keys, shown in the enlarged overlay and redrawn
     * from selectedProducts each time the preview is tapped.
     */
    private Map<String, ImageView> largeLayerImages;
    List<CharacterSubCategoryModel> subCategories;
    List<CharacterMainCategoryModel> mainCategories;
    List<CharacterProductModel> products;
    /**
     * Zero means a new character. A positive value names a saved character, whose products, name
     * and delete button are then loaded or shown.
     */
    private int myCharacterId;
    private int mainCategoryId;
    private int selectedCategoryId;
    private int subCategoryId;
    /**
     * View rank of the layer the current product grid draws into. It is compared as a string
     * against AppConstants.requiredViewRanks and stamped onto every product in the grid.
     */
    private String viewRank;
    private String viewRankSub;
    private String characterType;

    /**
     * A new Timer is created for each delayed pick in selectProduct.
     */
    private Timer delayTimer;
    // ログ用タグ
    private final String logTag = this.getClass().getSimpleName();
    /**
     * Holds one product ID per view rank, so picking a product for a rank replaces the previous
     * one. Choosing the "none" dummy removes that rank's entry.
     */
    private Map<String, Integer> selectedProducts = new HashMap<String, Integer>();
    CategoryAdapter mainCategoryAdapter;
    CharaProductAdapter productAdapter;
    CharaSubCategoryAdapter subCategoryAdapter;
    InputMethodManager inputMethodManager;

    /**
     * Only the product IDs are joined, in HashMap iteration order, and the keys are dropped. For
     * example {"100":131,"240":84} gives "131,84" or "84,131", and an empty map gives "".
     */
    private String joinProductIds(Map<String, Integer> map) {
        //パラメータmapの内容をカンマ区切りの文字列に変換する
        String productIDs = "";
        boolean firstFlag = true;
        for (String key : map.keySet()) {
            if (firstFlag) {
                productIDs = productIDs + String.valueOf(map.get(key));
                firstFlag = false;
            } else {
                productIDs = productIDs + "," + String.valueOf(map.get(key));
            }
        }
        return productIDs;
    }

    // アイテム数に合わせてビューのサイズを設定する
    private void resizeView(ViewGroup view, int numItems, int width, int height) {
        // The width grows with the item count so every item fits in one row, for example 5 items
        // at 90dp give 450dp. The height does not depend on numItems.
        view.setLayoutParams(new RelativeLayout.LayoutParams((int) (numItems * DisplayUtils.dpToPx(width, this)), (int) DisplayUtils.dpToPx(height, this)));
    }

    /**
     * A saved character redraws its stored products. A new one gets the default set for
     * characterType. Both paths fill selectedProducts as well as drawing.
     */
    private void loadInitialLayers(int myCharaId) {
        Log.v(logTag, "setInitLayerImage:myCharacterID = " + myCharaId);
        if (myCharaId > 0) {
            loadLayerImages(this.layerImages, myCharaId, this.selectedProducts);
        } else {
            applyDefaultProducts(this.layerImages, this.selectedProducts, this.characterType);
        }
    }

    private void loadCharacterName(int myCharaID) {
        if (myCharaID > 0) {
            MyCharacterModelDAO myCharaDao = new MyCharacterModelDAO();
            // Assumes the saved character's record exists, because the name is read directly from
            // the lookup result.
            this.charaNameText.setText(myCharaDao.findByMyCharacterID(myCharaID).my_character_name);
        }
    }

    // 「選択なし」用のダミー商品を先頭に追加する
    private void addEmptyProduct() {
        // Inserted at index 0 so the "none" tile comes first. It carries the current viewRank and
        // viewRankSub, so applying it clears that layer and its sub layer, and applyProduct drops
        // that rank from the selection. viewRank must already be set when this is called.
        CharacterProductModel model = new CharacterProductModel();
        model.product_id = -99999;
        model.view_rank = this.viewRank;
        model.view_rank_sub = this.viewRankSub;
        products.add(0, model);
    }

    /**
     * Returns the character type. onSaveClick sends it as my_character_type.
     */
    public String syncPointData() {

        return this.characterType;
    }

    public Map<String, Integer> getSelectedProducts() {
        return this.selectedProducts;
    }

    /**
     * Loads the initial grids: the first main category for the character type, that category's
     * first sub category, and their products. The view rank comes from the first product. If there
     * are no products, it comes from the sub category's rank, falling back to the main category's.
     * Any exception, such as get(0) on an empty list, is swallowed, and the fields after the
     * failing step keep their previous values.
     */
    protected void loadCategoryData() {
        try {
            // maincategoryにあるcharacter_typeに一致しているデータのみ取得、
            CharacterMainCategoryModelDAO mainCategorydao = new CharacterMainCategoryModelDAO();
            mainCategories = mainCategorydao.getCharacterTypeSelectAll(this.characterType);
            this.mainCategoryId = mainCategories.get(0).main_category_id;
            CharacterSubCategoryModelDAO subCategorydao = new CharacterSubCategoryModelDAO();
            subCategories = subCategorydao.findMainCategoryID(this.mainCategoryId);
            this.subCategoryId = subCategories.get(0).sub_category_id;
            CharacterProductModelDAO productDao = new CharacterProductModelDAO();
            products = productDao.findByMainAndSubCategoryID(this.mainCategoryId, this.subCategoryId);

            if (products.size() > 0) {
                this.viewRank = products.get(0).view_rank;
                this.viewRankSub = products.get(0).view_rank_sub;
            } else {
                this.viewRank = (subCategories.get(0).view_rank != null) ? subCategories.get(0).view_rank : mainCategories.get(0).view_rank;
                this.viewRankSub = mainCategories.get(0).view_rank_sub;
            }
            // 一覧にないviewRankの場合は「選択なし」を追加する
            List<String> requiredViewRanks = Arrays.asList(AppConstants.requiredViewRanks);
            // Only ranks outside AppConstants.requiredViewRanks get a "none" tile. A null viewRank
            // becomes "null" here and so also gets one.
            if (!requiredViewRanks.contains(String.valueOf(this.viewRank))) {
                addEmptyProduct();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 商品一覧の読み込み
     */
    public void loadProducts(int mainCategoryId, int subCategoryId) {
        CharacterProductModelDAO productDao = new CharacterProductModelDAO();
        products = productDao.findByMainAndSubCategoryID(mainCategoryId, subCategoryId);
        if (products.size() > 0) {
            this.viewRank = categoryViewRanks.containsKey(subCategoryId) ? String.valueOf(categoryViewRanks.get(subCategoryId)) : products.get(0).view_rank;
            this.viewRankSub = products.get(0).view_rank_sub;
        } else {
            CharacterSubCategoryModelDAO subCategoryDao = new CharacterSubCategoryModelDAO();
            CharacterSubCategoryModel subCategoryModel = subCategoryDao.findBySubCategoryID(subCategoryId);
            CharacterMainCategoryModel mainCategory = new CharacterMainCategoryModelDAO().findByMainCategoryID(String.valueOf(mainCategoryId));
            this.viewRank = (subCategoryModel.view_rank != null) ? subCategoryModel.view_rank : mainCategory.view_rank;
            this.viewRankSub = mainCategory.view_rank_sub;
        }
        List<String> requiredViewRanks = Arrays.asList(AppConstants.requiredViewRanks);
        if (!requiredViewRanks.contains(String.valueOf(this.viewRank))) {
            addEmptyProduct();
        }

        // Every product, including the dummy, is given the grid's rank. applyProduct then draws
        // and records each one under the layer this grid represents rather than the rank stored on
        // the product row.
        for (int i = 0; i < products.size(); i++) {
            products.get(i).view_rank = String.valueOf(this.viewRank);
        }

        // One column per product keeps the grid in a single horizontal row, sized to 90 by 100 dp
        // per item.
        productGridView.setNumColumns(products.size());
        resizeView(productGridView, products.size(), 90, 100);
        productAdapter = new CharaProductAdapter(this, R.layout.common_product_list_item, products);
        productGridView.setAdapter(productAdapter);

    }

    /**
     * Has three modes. Instant select applies the product straight away and ignores the lock.
     * Otherwise a pick made while the lock is held is dropped. With immediateUpdate, the product
     * is drawn and unlocked at once, and applyProduct then leaves selectedProducts unchanged. In
     * all other cases the product is applied after a delay, behind the delay overlay.
     */
    public void selectProduct(final CharacterProductModel product) {
        if (AppHelper.isInstantSelect()) {
            this.applyProduct(this.layerImages, this.selectedProducts, product);
        } else if (!AppHelper.isProductSelectionLocked()) {
            AppHelper.lockProductSelection();
            if (this.immediateUpdate) {
                this.applyProduct(this.layerImages, this.selectedProducts, product);
                AppHelper.unlockProductSelection();
            } else {
                // 遅延表示
                delayLayout.setVisibility(View.VISIBLE);
                // The delayed apply runs on the timer thread. showProductImages posts its view
                // updates to the UI thread, and the overlay is hidden there too. unlockProductSelection
                // runs only after the overlay is gone, which keeps the next pick locked out until
                // then.
                delayTimer = new Timer();
                // The Timer.schedule delay in milliseconds, taken from AppHelper.randomMonthDelay
                // with the app's configured lower and upper interval values.
                long delay = AppHelper.randomMonthDelay(app.getCharacterIntervalFrom(), app.getCharacterIntervalTo());
                delayTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        applyProduct(layerImages, selectedProducts, product);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                delayLayout.setVisibility(View.GONE);
                                AppHelper.unlockProductSelection();
                            }
                        });
                    }
                }, delay);
            }
        }
    }

    public String getViewRank() {
        return this.viewRank;
    }

    // 画面部品の初期化
    protected void initViews() {
        // The screen width is converted to dp so that width/4 can serve as the initial per-item
        // width. For example, a 360dp screen gives 90dp per product tile.
        Point display = AppHelper.getDisplaySize(this);
        int width = (int)DisplayUtils.pxToDp(display.x,this);

        // キャラ名入力
        charaNameText = (EditText) findViewById(R.id.chara_create_chara_name_text);
        applyCustomFont(charaNameText);
        charaNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard when the name field loses focus. onTouchEvent causes this by
                // moving focus to mainLayout.
                if (hasFocus == false) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // カテゴリーGridView
        mainCategoryGridView = (GridView) findViewById(R.id.chara_create_main_category_gridview);

        // 商品GridView
        productGridView = (GridView) findViewById(R.id.chara_create_product_gridview);
        // products must not be null here, so loadCategoryData must have run before initViews. The
        // initial grid uses a fixed 1000dp height, whereas later reloads use 100dp.
        productGridView.setNumColumns(products.size());
        resizeView(productGridView, products.size(), width/4, 1000);

        // サブカテゴリーGridView
        subCategoryGridView = (GridView) findViewById(R.id.chara_create_sub_category_gridview);

        // メインカテゴリーGridViewアダプター
        mainCategoryAdapter = new CategoryAdapter(this, R.layout.common_category_list_item, mainCategories);
        // 商品GridViewアダプター
        productAdapter = new CharaProductAdapter(this, R.layout.common_product_list_item, products);
        // サブカテゴリーGridViewアダプター
        subCategoryAdapter = new CharaSubCategoryAdapter(this, R.layout.common_category_list_item, subCategories);

        mainCategoryGridView.setAdapter(mainCategoryAdapter);
        productGridView.setAdapter(productAdapter);
        subCategoryGridView.setNumColumns(subCategories.size());
        resizeView(subCategoryGridView, subCategories.size(), 50, 60);
        subCategoryGridView.setAdapter(subCategoryAdapter);
        // コーディネートレイヤー
        FrameLayout layerWrap = (FrameLayout) findViewById(R.id.common_chara_create_layer_wrap);
        // The layer views must exist before loadInitialLayers draws into them, because
        // showProductImages looks each layer up in this map.
        createLayerImageViews(layerWrap, this.layerImages);
        loadInitialLayers(this.myCharacterId);
        loadCharacterName(this.myCharacterId);
        // selectProduct shows and hides this overlay, so a delayed pick needs initViews to have
        // run first.
        this.delayLayout = (ViewGroup) findViewById(R.id.common_chara_create_layer_delay);
        // レイヤー拡大用
        final FrameLayout largeLayerWrap = (FrameLayout) findViewById(R.id.common_chara_create_layer_large_wrap);
        createLayerImageViews(largeLayerWrap, this.largeLayerImages);
        // Tapping the small preview clears the large layers, redraws every selected product into
        // them and shows the overlay. Tapping the overlay hides it again.
        layerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // コーディネートイメージクリック
                applySelectedProducts(largeLayerImages, selectedProducts);
                largeLayerWrap.setVisibility(View.VISIBLE);

            }
        });

        largeLayerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拡大イメージクリック
                largeLayerWrap.setVisibility(View.GONE);

            }
        });
        // A new character has nothing to delete, so its delete button is hidden.
        if (this.myCharacterId == 0) {
            // キャラ作成：キャラ削除ボタン隠しとく
            ViewGroup charaDeleteWrap = (ViewGroup) findViewById(R.id.chara_create_chara_delete_wrap);
            charaDeleteWrap.setVisibility(View.GONE);
        }
    }

    public void setMainCategoryId(int mainCategoryId) {
        this.mainCategoryId = mainCategoryId;
    }

    public void setCharacterType(String type) {
        AppLogger.debug(logTag + ":"+type);
        this.characterType = type;
    }

    public void setSelectedCategoryId(int selectedCategoryId) {
        this.selectedCategoryId = selectedCategoryId;
    }


    /**
     * Switching the main category reloads its sub categories and shows the products of the first
     * one, so a main category with no sub categories throws at get(0). When multiple_flag is "1",
     * the fixed view rank "300" is used. If such a category has no products, the fixed view rank
     * sub "24" is used as well.
     */
    public void selectMainCategory(int categoryId) {
        CharacterMainCategoryModelDAO mainCategorydao = new CharacterMainCategoryModelDAO();
        CharacterMainCategoryModel mainCategory = mainCategorydao.findByMainCategoryID(String.valueOf(categoryId));

//subカテゴリ
        CharacterSubCategoryModelDAO subCategorydao = new CharacterSubCategoryModelDAO();
        subCategories = subCategorydao.findMainCategoryID(categoryId);
        subCategoryAdapter = new CharaSubCategoryAdapter(this, R.layout.common_category_list_item, subCategories);
        subCategoryGridView.setNumColumns(subCategories.size());
        resizeView(subCategoryGridView, subCategories.size(), 50, 60);
        subCategoryGridView.setAdapter(subCategoryAdapter);
//商品一覧
        CharacterProductModelDAO productDao = new CharacterProductModelDAO();
        products = productDao.findByMainAndSubCategoryID(categoryId, subCategories.get(0).sub_category_id);
        if (products.size() > 0) {
            this.viewRank = (mainCategory.multiple_flag.equals("1")) ? "300" : products.get(0).view_rank;
            this.viewRankSub = products.get(0).view_rank_sub;
        } else {
            if (mainCategory.multiple_flag.equals("1")) {
                this.viewRank = "300";
                this.viewRankSub = "24";
            } else {
                // カテゴリにひも付く商品が０の場合も考えて一応初期値をセットする
                this.viewRank = (subCategories.get(0).view_rank != null) ? subCategories.get(0).view_rank : mainCategory.view_rank;
                this.viewRankSub = mainCategory.view_rank_sub;
            }
        }

        List<String> requiredViewRanks = Arrays.asList(AppConstants.requiredViewRanks);
        if (!requiredViewRanks.contains(String.valueOf(this.viewRank))) {
            addEmptyProduct();
        }
        // Stamps the grid's rank on every product, as loadProducts does, so picks land on the
        // layer this category uses.
        for (int i = 0; i < products.size(); i++) {
            products.get(i).view_rank = String.valueOf(this.viewRank);
        }
        productGridView.setNumColumns(products.size());
        resizeView(productGridView, products.size(), 90, 100);
        productAdapter = new CharaProductAdapter(this, R.layout.common_product_list_item, products);
        productGridView.setAdapter(productAdapter);
    }

    /**
     * Rebuilds the grid from the current list and viewRank without querying the database again.
     */
    public void refreshProducts() {
        for (int i = 0; i < products.size(); i++) {
            products.get(i).view_rank = this.viewRank;
        }
        productGridView.setNumColumns(products.size());
        resizeView(productGridView, products.size(), 90, 100);
        productAdapter = new CharaProductAdapter(this, R.layout.common_product_list_item, products);
        productGridView.setAdapter(productAdapter);

    }

    /**
     * Starts over from the basic set, which covers fewer ranks than the default set. The layers
     * are cleared first so that ranks outside the basic set end up empty.
     */
    public void onClickCharacterAllReset(View v) {

        clearLayerImages(this.layerImages);
        this.selectedProducts.clear();
        applyBasicProducts(this.layerImages, this.selectedProducts, this.characterType);
    }

    /**
     * Restores the saved character's stored products, applying the same categoryViewRanks override
     * as loadLayerImages. When there are no detail rows for myCharacterId, it falls back to the
     * default set.
     */
    public void onClickCharacterReset(View v) {
        MyCharacterDetailModelDAO myCharacterDetailModelDAO = new MyCharacterDetailModelDAO();
        List<MyCharacterDetailModel> list = myCharacterDetailModelDAO.findMyCharaID(this.myCharacterId);
        clearLayerImages(this.layerImages);
        this.selectedProducts.clear();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CharacterProductModelDAO productDao = new CharacterProductModelDAO();
                CharacterProductModel productModel = productDao.findByProductID(list.get(i).product_id);
//                    システム商品のviewRankとユーザー登録されたキャラデータのviewrankが異なるケースに対応する
                if (categoryViewRanks.containsKey(productModel.category_id)) {
                    // 保持しているviewRankお更新
                    productModel.view_rank = String.valueOf(categoryViewRanks.get(productModel.category_id));
                }
                applyProduct(this.layerImages, this.selectedProducts, productModel);
            }
        } else {
            applyDefaultProducts(this.layerImages, this.selectedProducts, this.characterType);

        }
    }

    /**
     * Both header handlers open MainActivity with fragment extra 0 instead of using the inherited
     * behaviour.
     */
    @Override
    public void onClickHeaderAccounting(View v) {
        // ヘッダ会計くりっく：MainActivityからFragment表示を上書き
        Intent backIntent = new Intent(this, MainActivity.class);
        backIntent.putExtra("fragment", 0);
        startActivity(backIntent);
    }

    @Override
    public void onClickHeaderCoin(View v) {
        // ヘッダコインくりっく：MainActivityからFragment表示を上書き
        Intent backIntent = new Intent(this, MainActivity.class);
        backIntent.putExtra("fragment", 0);
        startActivity(backIntent);

    }

    /**
     * The delete modal opens only for a logged-in user editing a saved character. In every other
     * case the tap does nothing.
     */
    public void onClickMyCharacterDeleteArea(View v) {

        if (AppHelper.isLoggedIn(this)) {
            boolean isAlready = (myCharacterId != 0);
            if (isAlready) {
                ModalMyCharacterDeleteFragment modal = new ModalMyCharacterDeleteFragment(this.myCharacterId);
                modal.show(getFragmentManager(), null);
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chara_create);
        Intent intent = getIntent();
        if (intent.hasExtra("my_character_id")) {
            // Without the extra, myCharacterId stays 0 and the screen creates a new character.
            this.myCharacterId = intent.getIntExtra("my_character_id", 0);
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // キーボード表示時は画面をパンさせる
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mainLayout = (RelativeLayout) findViewById(R.id.chara_create_main_layout);


        // The layer maps are created here so that initViews, which runs later, can fill them.
        layerImages = new HashMap<>();
        largeLayerImages = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A logged-out user is sent to login, with this screen recorded as the return target. A
     * logged-in user with an empty name gets an alert, and nothing is sent.
     */
    public void onSaveClick(View v) {
        // キャラ保存くりっく：ApiRequestして、webAPIにパラメータをポスト

        // 会員or非会員で処理分岐
        if (AppHelper.isLoggedIn(this)) {
            AppLogger.debug(logTag + ":onSaveClick->isLogin");
            // キャラ名
            if (charaNameText.getText().length() <= 0) {
                AppHelper.showAlertDialog(this, "alert_type_api_result_error", new String[]{"", this.getString(R.string.str_non_name_caution)});
                return;
            }
            // データを送信すると処理が時間がかかるため、非同期処理中を知らせるダイアログ表示
            showProgressDialog(this, this.getString(R.string.str_now_cheate_character_date), null);

            Map<String, String> dataMap = new HashMap<String, String>();
            String charaIdStr = "";
            // execute_type is 2 with the ID for a saved character, and 1 with an empty
            // my_character_id for a new one.
            if (myCharacterId != 0) {
                dataMap.put("execute_type", String.valueOf(2));
                charaIdStr = String.valueOf(myCharacterId);
            } else {
                dataMap.put("execute_type", String.valueOf(1));
            }
            dataMap.put("my_character_id", charaIdStr);
            dataMap.put("my_character_type", syncPointData());
            dataMap.put("my_character_rank", "1");
            dataMap.put("my_character_name", charaNameText.getText().toString());
            dataMap.put("my_character_channel", "APP");
            // The selection map's values are sent as one comma-separated product_id string.
            dataMap.put("product_id", joinProductIds(this.selectedProducts));
            dataMap.put("my_character_top_view_rank", "1");
            ApiRequester apiRequester = new ApiRequester(this);
            apiRequester.request(this, "RegistMyCharacterData", dataMap, "mychara_register");
        } else {
            SolnefenApplication.getInstance().setLoginReturnScreen(this.getClass().getSimpleName());
            Intent intent = new Intent(this, AccountLoginActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes hide the keyboard and move focus to mainLayout. This
        // takes focus off the name field, and returning true consumes the event.
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
        return true;
    }
}
