/*
 * Exposes four yes/no queries about the user's subscription and purchase state.
 */
package com.solnefen.billingclient;

public interface BillingProvider {
    boolean isGoldMonthlySubscribed();

    boolean isGoldYearlySubscribed();

    boolean isPremiumPurchased();

    boolean isTankFull();
}
