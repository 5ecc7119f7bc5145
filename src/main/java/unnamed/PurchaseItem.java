/*
 * Pairs a store product's details with the gems it grants and a sort position. The id, type and
 * price are read from the details on each call.
 */
package unnamed;

import com.solnefen.billing.SkuDetails;

/**
 * 課金アイテム (ストアの商品情報と付与ジェム数)
 */
public class PurchaseItem {

    private SkuDetails details;
    private int gemGrant;
    private int sortOrder;

    public PurchaseItem(SkuDetails details, int gemGrant, int sortOrder) {
        this.details = details;
        this.gemGrant = gemGrant;
        this.sortOrder = sortOrder;
    }

    public SkuDetails getDetails() {
        return details;
    }

    /**
     * getProductId and getSku both return the details' SKU, so the two are interchangeable.
     */
    public String getProductId() {
        return details.getSku();
    }

    public String getSku() {
        return details.getSku();
    }

    public String getType() {
        return details.getType();
    }

    public String getPrice() {
        return details.getPrice();
    }

    public int getGemGrant() {
        return gemGrant;
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
