package unnamed;

public class Utils {
    static boolean testing;

    /** The mediation request's test flag; the SDK asks for test delivery with it. */
    public static void setTesting(boolean testing) {
        Utils.testing = testing;
    }

    /** A zone is valid when the configuration fetched by AdSdk.initialize has it. */
    public static boolean isValidZone(String zoneId) {
        // False until AdSdk.initialize has stored its holder, so every zone is rejected before
        // then.
        return AdSdk.holder != null && AdSdk.holder.zones.containsKey(zoneId);
    }
}
