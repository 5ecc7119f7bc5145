// Stand-in for the Twitter kit's logger setting (renamed in the app; not served here): the log level.
package unnamed;

public class ReportConfig {
    private final int logLevel;

    public ReportConfig(int logLevel) {
        this.logLevel = logLevel;
    }
}
