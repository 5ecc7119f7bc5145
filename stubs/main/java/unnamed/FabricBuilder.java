// Stand-in for the Twitter kit's configuration and its builder (renamed in the app; not served here).
package unnamed;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class FabricBuilder {
    private ReportConfig reportConfig;
    private TwitterAuthConfig twitterAuthConfig;
    private boolean enabled;

    public static class Builder {
        private final FabricBuilder config = new FabricBuilder();

        public Builder(Context context) {
        }

        public Builder setReportConfig(ReportConfig reportConfig) {
            config.reportConfig = reportConfig;
            return this;
        }

        public Builder setTwitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            config.twitterAuthConfig = twitterAuthConfig;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            config.enabled = enabled;
            return this;
        }

        public FabricBuilder build() {
            return config;
        }
    }
}
