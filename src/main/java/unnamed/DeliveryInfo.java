package unnamed;

/**
 * Delivery-wide values of the configuration.
 */
public interface DeliveryInfo {
    /** The ad_deliver_test parameter. */
    String getDeliverTest();

    /**
     * Settings of AdHolder that apply to the whole delivery.
     */
    AdHolder.Settings getSettings();
}
