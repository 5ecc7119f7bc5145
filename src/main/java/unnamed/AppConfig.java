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
    public static String ncmbApplicationKey;
    public static String ncmbClientKey;
    public static String pushSenderId;

    // 広告
    public static String admobAppId;
    public static int nendSpotId;
    public static String nendApiKey;
    public static String rewardedVideoAdUnit;
    public static String prodRewardAdUnit;

    private static String apiUri;

    /**
     * 設定の読み込み (Application.onCreate の最初に呼ぶ)
     */
    public static void init(Context context) {
        // The system property overrides the local default. The context argument is not used.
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

    /**
     * The push fields stay null until this is called.
     */
    public static void applyPushConfig() {
        ncmbApplicationKey = "YOUR_NCMB_APPLICATION_KEY";
        ncmbClientKey = "YOUR_NCMB_CLIENT_KEY";
        pushSenderId = "YOUR_PUSH_SENDER_ID";
    }

    /**
     * The ad fields stay null (nendSpotId 0) until this is called.
     */
    public static void applyAdConfig() {
        admobAppId = "YOUR_ADMOB_APP_ID";
        nendSpotId = 0;
        nendApiKey = "YOUR_NEND_API_KEY";
        rewardedVideoAdUnit = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
        prodRewardAdUnit = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    }
}
