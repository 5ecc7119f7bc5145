// Stand-in for Google Play in-app billing (the classic IabHelper helper; not served here): one item's details.
package com.solnefen.billing;

public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    private final String title;

    /**
     * Unlike the classic helper, this takes plain fields instead of store JSON and keeps no
     * description.
     */
    SkuDetails(String itemType, String sku, String price, String priceCurrencyCode, String title) {
        this.itemType = itemType;
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }
}
