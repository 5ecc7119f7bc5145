package unnamed;

/**
 * The category of an SDK failure; AdMediationBridge maps it to a mediation error code.
 */
public enum AdErrorType {
    /**
     * loadAd reports AD_STOCK_OUT when no ready creative exists for the zone.
     */
    AD_STOCK_OUT, NETWORK, RESPONSE, NETWORK_NOT_READY, VIDEO
}
