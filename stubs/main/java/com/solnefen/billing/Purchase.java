// Stand-in for Google Play in-app billing (the classic IabHelper helper; not served here): a paid purchase.
package com.solnefen.billing;

public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;
    private final String developerPayload;

    /**
     * Built from plain fields, unlike the classic helper, which parses the store's purchase JSON
     * and keeps its signature.
     */
    Purchase(String itemType, String orderId, String sku, long purchaseTime, int purchaseState, String token,
             String developerPayload) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
