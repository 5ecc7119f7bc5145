// Stand-in for the Twitter kit's start call (renamed in the app; not served here): keeps the configuration.
package unnamed;

public class FabricKit {
    private static FabricBuilder config;

    public static void initialize(FabricBuilder config) {
        FabricKit.config = config;
    }
}
