package unnamed;

import android.content.Context;

/**
 * このビルドの設定
 * The backend's base URL is a setting: the system property "solnefen.api.uri", or the backend
 * stand-in server on this machine. Keys and ad ids are placeholders.
 */
public class AppConfig {

    public static final String dbVersionKey = "db_version";
    public static final String apiVersionName = "1.0";

    // プッシュ通知 (NCMB application key, client key, sender id)
    public static String hashKeyA;
    public static String hashKeyB;
    public static String merchantId;

    // 広告
    public static String selectedAdAppId;
    public static int selectedRuleVersion;
    public static String selectedKeyHash;
    public static String selectedBannerAdUnitTest;
    public static String prodRewardAdUnit;

    private static String apiUri;

    /**
     * 設定の読み込み (Application.onCreate の最初に呼ぶ)
     */
    public static void init(Context context) {
        apiUri = System.getProperty("solnefen.api.uri", "http://127.0.0.1:18080");
    }

    public static String getApiUri() {
        return apiUri;
    }

    public static String getApiFileName() {
        return "/api";
    }

    public static String getConfigQuestion() {
        return "?";
    }

    public static String getConfigEqual() {
        return "=";
    }

    public static String getServiceNameKey() {
        return "solnefen";
    }

    public static void applySigningConfig() {
        hashKeyA = "YOUR_NCMB_APPLICATION_KEY";
        hashKeyB = "YOUR_NCMB_CLIENT_KEY";
        merchantId = "YOUR_PUSH_SENDER_ID";
    }

    public static void applyAdConfig() {
        selectedAdAppId = "YOUR_ADMOB_APP_ID";
        selectedRuleVersion = 0;
        selectedKeyHash = "YOUR_NEND_API_KEY";
        selectedBannerAdUnitTest = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
        prodRewardAdUnit = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    }
}
