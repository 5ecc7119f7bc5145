/*
 * Builds the purchase screen on each start: it takes the host MainActivity, reads every
 * point-exchange product from the DAO for the coin grid, sorts the activity's in-app items by sort
 * order for the accounting grid, then marks the activity initialized. An empty in-app list makes
 * it replace the shared billing helper, reload the SKU list and set up billing again, while the
 * empty list is still bound. Views are looked up through the activity, not the inflated view, so
 * the fragment layout must already be attached when onStart runs.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.billing.IabHelper;
import com.solnefen.castom_ui.ExpandableHeightGridView;
import com.solnefen.fragment.ModalMonthlyDiscription;
import com.solnefen.model.PointProductModel;
import com.solnefen.model.dao.PointProductModelDAO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PurchaseFragment extends Fragment {

    List<PointProductModel> products; //コインの交換リスト

    private ImageView premiumImage; //プレミアムコースの画像

    private RelativeLayout premiumWrap;

    private ExpandableHeightGridView accountingGrid;

    private PurchaseProductAdapter purchaseAdapter;

    private MainActivity activity;

    private final String tag = this.getClass().getSimpleName();

    private boolean loaded = false;

    TextView coinTitle;

    TextView accountingTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    private void loadProducts() {
        PointProductModelDAO ppmDao = new PointProductModelDAO();
        products = ppmDao.getSelectAll();
    }

    private void bindPurchaseItems(List<PurchaseItem> inApp, List<PurchaseItem> subscription) {

        // The grid is bound to this list below whichever branch runs, so an empty list leaves the
        // accounting grid empty here.
        if(inApp.size() == 0) {
            AppLogger.log("BILLING-LOG: SET_ITEM_LAYOUT-> INAPP=NONE -> SKUSIZE:" + activity.skuList.size());

            for(int i = 0; i<activity.skuList.size(); i++) {
                AppLogger.log("BILLING-LOG: SET_ITEM_LAYOUT->INAPP= " + activity.skuList.get(i));
            }

            SolnefenApplication.getInstance().iabHelper = new IabHelper(SolnefenApplication.getInstance().getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            activity.loadSkuList();
            activity.setupBilling(activity.skuList);
        } else {
            AppLogger.log("BILLING-LOG: SET_ITEM_LAYOUT->INAPP=VALID");
        }

        purchaseAdapter = new PurchaseProductAdapter(this, R.layout.fragment_purchase_list_item, inApp);
        accountingGrid.setAdapter(purchaseAdapter);

        // プレミアムコースを押すとモーダルを出す場合
        premiumWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Monthly members get no modal; the click does nothing for them.
                if (!AppHelper.isMonthlyMemberFlag()) {
                    new ModalMonthlyDiscription().show(getActivity().getFragmentManager(), null);
                }
            }
        });
        // Made visible only after the adapter and listener are set.
        premiumWrap.setVisibility(View.VISIBLE);
    }

    private void bindViews() {
        accountingTitle = (TextView) getActivity().findViewById(R.id.fragment_purchase_accounting_title);
        activity.applyCustomFont(accountingTitle);

        coinTitle = (TextView) getActivity().findViewById(R.id.fragment_purchase_coin_title);
        activity.applyCustomFont(coinTitle);

        accountingGrid = (ExpandableHeightGridView) getActivity().findViewById(R.id.fragment_purchase_accounting_gridview);
        ExpandableHeightGridView coinGrid = (ExpandableHeightGridView)getActivity().findViewById(R.id.fragment_purchase_coin_gridview);
        PointExchangeAdapter adapter = new PointExchangeAdapter(activity, R.layout.fragment_purchase_exchange_list_item, products);
        coinGrid.setAdapter(adapter);

        premiumWrap = (RelativeLayout)activity.findViewById(R.id.fragment_purchase_premium_wrap);
        premiumImage = (ImageView)activity.findViewById(R.id.fragment_purchase_premium_img);

        List packageItems = activity.getInAppItems();

        // Ascending by sort order: items with orders 3, 1, 2 end up as 1, 2, 3, so the
        // comparator's sign comes straight from the subtraction.
        Collections.sort(packageItems, new Comparator<PurchaseItem>() {

            @Override
            public int compare(PurchaseItem a, PurchaseItem b) {
                return a.getSortOrder() - b.getSortOrder();
            }
        });

        bindPurchaseItems(packageItems, activity.getSubscriptionItems());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assigned on every start before any other step, since loading and binding call into this
        // activity; the host must be a MainActivity or the cast throws.
        activity = (MainActivity)getActivity();

        // Must run before bindViews, which hands the products to the coin grid adapter.
        loadProducts();

        bindViews();

        // Set only after all binding, so the flag turns true once both grids and the premium area
        // are in place.
        activity.initialized = true;


    }
}
