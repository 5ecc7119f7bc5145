/*
 * Hosts the main screen's tab pager and the store billing that other screens share by subclassing
 * it. onCreate builds the pager and billing only for MainActivity itself. setupBilling starts
 * IabHelper, queries store details for the gem SKUs that loadSkuList has sorted and for the
 * monthly subscription, and fills the static item lists. A finished purchase is sent to the server
 * through ApiRequester: a subscription is registered at once, while a gem purchase waits in
 * pendingPurchases under its token until onConsumeFinished removes it.
 */
package com.solnefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solnefen.activity_super.BaseActivity;
import com.solnefen.activity_super.BaseCharaCreateAndLayoutActivity;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.billing.IabHelper;
import com.solnefen.billing.IabResult;
import com.solnefen.billing.Inventory;
import com.solnefen.billing.Purchase;
import com.solnefen.billing.SkuDetails;
import com.solnefen.model.MyCharacterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.MainCharaFragment;
import unnamed.MainPagerAdapter;
import unnamed.PurchaseItem;

/**
 * メイン画面 (課金・マイキャラ・メインキャラの3タブ)<br>
 * 各画面の親クラスでもあるので、タブと課金の準備はこのクラス自身のときだけ行う。
 */
public class MainActivity extends BaseCharaCreateAndLayoutActivity implements IabHelper.OnConsumeFinishedListener {

    /**
     * Subscription product id; it is queried along with the gem SKUs, and at setup it is checked
     * for lapse.
     */
    private static final String SKU_MONTHLY = "com.solnefen.monthly_premium";
    /**
     * Request code that both purchase flows start with; their results come back through
     * onActivityResult.
     */
    private static final int REQUEST_PURCHASE = 10001;

    // 課金の状態はダイアログを開いた画面によらず共有する
    public static Map<String, Purchase> pendingPurchases = new HashMap<>();
    /**
     * Gem SKUs in ascending gem order, rebuilt by loadSkuList; each SKU's index here becomes the
     * third argument of its PurchaseItem.
     */
    public static List<String> skuList = new ArrayList<>();
    /**
     * Reassigned as a whole only after the inventory query succeeds; until then it is empty, so
     * findDetails finds nothing.
     */
    public static List<PurchaseItem> inAppItems = new ArrayList<>();
    public static List<PurchaseItem> subscriptionItems = new ArrayList<>();
    public boolean initialized = false;

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    // マイキャラをトップ枠へ移動する操作の途中か、その対象キャラ
    private boolean slotMovePending = false;
    private MyCharacterModel characterModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses such as PurchaseHistoryActivity return here with no pager and no billing, so
        // viewPager stays null for them.
        if (getClass() != MainActivity.class) {
            return;
        }
        setContentView(R.layout.activity_main);
        refreshHeader();

        // The helper lives on the application object, so it is created once and reused across
        // screens.
        if (app.iabHelper == null) {
            app.iabHelper = new IabHelper(app.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        }
        // The SKU list must be loaded before setupBilling, which queries exactly these ids.
        loadSkuList();
        setupBilling(skuList);

        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // With three tabs, a limit of 2 keeps every tab's fragment alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The fragment extra picks the starting tab; without it the screen opens on tab 2, the
        // main-character tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("fragment", 2));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // マイキャラタブで変更したトップ枠をメインキャラ画面に反映する
                if (position == 2) {
                    ((MainCharaFragment) getFragmentAt(2)).loadCharacters();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to IabHelper first; only those it does not handle, or all of them when no
        // helper exists, reach the superclass.
        if (app.iabHelper == null || !app.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * Looks the fragment up through the adapter and the pager, so it works only on MainActivity
     * itself.
     */
    public Fragment getFragmentAt(int position) {
        return pagerAdapter.getFragment(viewPager, position);
    }

    public boolean isSlotMovePending() {
        return slotMovePending;
    }

    public void setSlotMovePending(boolean slotMovePending) {
        this.slotMovePending = slotMovePending;
    }

    public MyCharacterModel getCharacterModel() {
        return characterModel;
    }

    public void setCharacterModel(MyCharacterModel characterModel) {
        this.characterModel = characterModel;
    }

    /**
     * ヘッダーのジェム: 課金タブを表示
     */
    public void onClickHeaderAccounting(View view) {
        // On MainActivity the billing tab is selected in place; on a subclass viewPager is null,
        // so a new MainActivity opens with fragment=0.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", 0);
        startActivity(intent);
    }

    /**
     * ヘッダーのコイン: 課金タブのコイン交換を表示
     */
    public void onClickHeaderCoin(View view) {
        onClickHeaderAccounting(view);
    }

    /**
     * 女の子の新規作成
     */
    public void onClickCreateGirl(View view) {
        // The member id comes from preference 1; a full girl storage shows the limit alert instead
        // of opening creation.
        if (AppHelper.isMyCharacterStorageFull((int) app.getPreference(1, "member_id"), "girl")) {
            AppHelper.showAlertDialog(this, "alert_type_my_character_throttle_max", null);
        } else {
            startActivity(new Intent(this, CharaCreateGirlActivity.class));
        }
    }

    /**
     * 男の子の新規作成
     */
    public void onClickCreateBoy(View view) {
        if (AppHelper.isMyCharacterStorageFull((int) app.getPreference(1, "member_id"), "boy")) {
            // A full boy storage shows the monthly boy-release alert rather than the storage-limit
            // alert used for girls.
            AppHelper.showAlertDialog(this, "alert_type_monthly_boy_release", null);
        } else {
            startActivity(new Intent(this, CharaCreateBoyActivity.class));
        }
    }

    /**
     * ジェムの課金アイテム (付与ジェム数の少ない順)
     */
    public void loadSkuList() {
        final Map<String, Integer> settings = app.getStoreGemSettings();
        // With no gem settings the list is empty, and setupBilling then queries no in-app SKUs.
        skuList = settings == null ? new ArrayList<String>() : new ArrayList<>(settings.keySet());
        Collections.sort(skuList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorts by granted gems, ascending: settings {a:100, b:30} give [b, a].
                return settings.get(a) - settings.get(b);
            }
        });
    }

    /**
     * 課金の準備: ストアの商品情報を取得し、購読が切れていれば失効を送る
     */
    public void setupBilling(final List<String> skus) {
        app.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged, and the item lists keep whatever they held
                // before.
                if (result.isFailure()) {
                    AppLogger.error("BILLING-LOG: SETUP " + result.getMessage());
                    return;
                }
                // The true argument also requests product details; the in-app SKUs and the single
                // subscription SKU are queried together.
                app.iabHelper.queryInventoryAsync(true, skus, Collections.singletonList(SKU_MONTHLY), new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        if (result.isFailure()) {
                            AppLogger.error("BILLING-LOG: INVENTORY " + result.getMessage());
                            return;
                        }
                        List<PurchaseItem> items = new ArrayList<>();
                        // Walking by index keeps the sorted order; SKUs the store does not return
                        // are dropped, but i still records each SKU's position in skus, so with
                        // three SKUs and the middle one missing the items get 0 and 2.
                        for (int i = 0; i < skus.size(); i++) {
                            SkuDetails details = inventory.getSkuDetails(skus.get(i));
                            if (details != null) {
                                items.add(new PurchaseItem(details, app.getStoreGemSettings().get(skus.get(i)), i));
                            }
                        }
                        inAppItems = items;
                        List<PurchaseItem> subscriptions = new ArrayList<>();
                        if (inventory.getSkuDetails(SKU_MONTHLY) != null) {
                            // The subscription item carries 0 gems and position 0.
                            subscriptions.add(new PurchaseItem(inventory.getSkuDetails(SKU_MONTHLY), 0, 0));
                        }
                        subscriptionItems = subscriptions;

                        // A logged-in user flagged as a monthly member whose inventory has no
                        // monthly purchase is reported to the server as lapsed.
                        if (AppHelper.isLoggedIn(MainActivity.this) && AppHelper.isMonthlyMemberFlag() && !inventory.hasPurchase(SKU_MONTHLY)) {
                            Map<String, String> params = new HashMap<>();
                            params.put("item_id", SKU_MONTHLY);
                            new ApiRequester(MainActivity.this).request(MainActivity.this, "LapseMonthlyPurchase", params, null);
                        }
                    }
                });
            }
        });
    }

    public List<PurchaseItem> getInAppItems() {
        return inAppItems;
    }

    public List<PurchaseItem> getSubscriptionItems() {
        return subscriptionItems;
    }

    /**
     * ジェムの購入
     */
    public void launchPurchase(String productId) {
        // Gem products use the in-app flow; both flows share one result listener.
        app.iabHelper.launchPurchaseFlow(this, productId, REQUEST_PURCHASE, purchaseFinishedListener(this), "");
    }

    /**
     * 月額プレミアムの購読
     */
    public void startPurchase(String sku) {
        startPurchase(this, sku);
    }

    /**
     * 月額プレミアムの購読 (ヘッダーのバナーからはMainActivity以外の画面でも開かれる)
     */
    public static void startPurchase(BaseActivity host, String sku) {
        // Static so other screens can start the subscription; the listener sends its requests
        // through the given host rather than through this activity.
        SolnefenApplication.getInstance().iabHelper.launchSubscriptionPurchaseFlow(host, sku, REQUEST_PURCHASE, purchaseFinishedListener(host), "");
    }

    private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener(final BaseActivity host) {
        return new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure()) {
                    AppLogger.info("BILLING-LOG: PURCHASE " + result.getMessage());
                    return;
                }
                // Looked up in the cached item lists, so it depends on setupBilling having
                // finished with this SKU returned by the store.
                SkuDetails details = findDetails(purchase.getSku());
                Map<String, String> params = new HashMap<>();
                // Subscriptions are registered with price, order and token data; any other item
                // type is handled as a gem purchase.
                if (IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                    params.put("item_id", purchase.getSku());
                    params.put("type", purchase.getItemType());
                    params.put("price", details.getPrice());
                    params.put("price_currency_code", details.getPriceCurrencyCode());
                    params.put("title", details.getTitle());
                    params.put("order_id", purchase.getOrderId());
                    params.put("purchase_token", purchase.getToken());
                    params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
                    params.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
                    new ApiRequester(host).request(host, "RegistMonthlyPurchaseData", params, null);
                } else {
                    // サーバーへの記録後に消費する
                    pendingPurchases.put(purchase.getToken(), purchase);
                    params.put("gd_event_type", "PURCHASE");
                    params.put("item_id", purchase.getSku());
                    params.put("order_id", purchase.getOrderId());
                    // gd_balance carries the gem count set for this SKU in the store gem settings.
                    params.put("gd_balance", String.valueOf(SolnefenApplication.getInstance().getStoreGemSettings().get(purchase.getSku())));
                    params.put("gd_currency", details.getPriceCurrencyCode());
                    params.put("purchase_amount", details.getPrice());
                    params.put("gd_purchase_token", purchase.getToken());
                    new ApiRequester(host).request(host, "RegistPurchaseGemData", params, null);
                }
            }
        };
    }

    private static SkuDetails findDetails(String sku) {
        // In-app items are searched first, then subscriptions; the first matching SKU wins, and
        // null means the SKU is in neither list.
        List<PurchaseItem> items = new ArrayList<>(inAppItems);
        items.addAll(subscriptionItems);
        for (PurchaseItem item : items) {
            if (item.getSku().equals(sku)) {
                return item.getDetails();
            }
        }
        return null;
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        AppLogger.info("BILLING-LOG: CONSUME " + purchase.getSku() + " " + result.isSuccess());
        // The token is removed whether consumption succeeded or not; only the log records the
        // outcome.
        pendingPurchases.remove(purchase.getToken());
    }
}
