/*
 * Acts as the process-wide Application object. onCreate sets the static instance and context, a
 * Volley request queue with a memory-bounded bitmap cache, the database and the boost state; later
 * callers reach all of these through getInstance. Most persistent state lives in one private
 * SharedPreferences file, read and written through getPreference and setPreference, whose integer
 * type code picks the typed getter or putter. Server JSON passes through updateFromJson into those
 * preferences, and the character timing values also go into in-memory fields chosen by the boost
 * flag. enableBoost and disableBoost reload those fields from preference keys that updateFromJson
 * wrote earlier.
 */
package com.solnefen.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.app.Application;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.billing.IabHelper;
import com.solnefen.model.UserModel;
import com.solnefen.model.dao.UserModelDAO;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityLifecycleTracker;
import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.AppState;
import unnamed.DatabaseUtil;
import unnamed.FabricBuilder;
import unnamed.FabricKit;
import unnamed.MultiDexHelper;
import unnamed.ReportConfig;

public class SolnefenApplication extends Application {

    /**
     * Builds an item id to gem grant map from the store_gem_setting array. Any failure is logged,
     * and the entries read before it are returned. With three entries where the second lacks
     * gem_grant, the map holds only the first. A repeated item_id keeps the last grant seen. A
     * missing array gives an empty map, never null.
     */
    private static Map<String, Integer> parseGemSettings(JSONObject response) {
        AppLogger.info("GEM_SETTING:START");

        Map<String, Integer> settings = new HashMap<>();
        try {
            JSONArray settingsList = response.getJSONArray("store_gem_setting");
            for (int i = 0; i < settingsList.length(); i++) {
                AppLogger.info("GEM_SETTING:" + i);
                JSONObject object = settingsList.getJSONObject(i);
                String itemID = object.getString("item_id");
                // ステージング環境ではアイテムIDに".stg"を付与する
                if ("product".equals("staging")) {
                    itemID += ".stg";
                }
                int gemGrant = object.getInt("gem_grant");
                settings.put(itemID, gemGrant);
                AppLogger.info("GEM_SETTING: index->" + i + " item_id->" + itemID + " gem_grant->" + gemGrant);
            }
        } catch (Exception e) {
            AppLogger.error("GEM_SETTING:ERROR");
            e.printStackTrace();
        }
        return settings;
    }

    // リクエストのデフォルトタグ
    public static final String TAG = "SolnefenApplication";

    /**
     * Public and shared across callers; releaseMediaPlayer requires it non-null, and
     * isMediaPlaying treats null as no player.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Starts as FOREGROUND and changes only through setAppState; isInForeground compares its
     * ordinal.
     */
    private AppState appState = AppState.FOREGROUND;

    /**
     * Set in onCreate to the framework-created instance; getInstance builds one itself only when
     * this is still null.
     */
    private static SolnefenApplication instance;
    /**
     * Static cached application context, filled by onCreate or lazily by getAppContext.
     * resetDeviceInfo reads this field directly, so it must already be set before that call.
     */
    private static Context appContext;

    private ImageLoader imageLoader;
    public IabHelper iabHelper;

    private RequestQueue requestQueue;
    private BaseActivity currentActivity;

    private String loginReturnScreen;

    /**
     * Stays null until a response containing store_gem_setting has passed through updateFromJson,
     * so callers must handle null.
     */
    private Map<String, Integer> storeGemSettings;
    /**
     * This field and characterIntervalTo hold the interval pair in effect: the boost pair while
     * boostEnabled is true, otherwise the normal pair.
     */
    private int characterIntervalFrom;
    /**
     * In-memory copy of the remaining boost time; updateFromJson also persists it as a long
     * preference.
     */
    private long characterBoostTime;

    /**
     * Only setReady changes it; isReady reports it, and nothing in this class reads it.
     */
    private boolean ready = false;
    private boolean active;
    private boolean boostEnabled = false;
    private boolean notifyEnabled = false;
    private int characterIntervalTo;

    /**
     * Returns the instance assigned in onCreate. If called earlier, it constructs a bare instance
     * and builds its request queue, which needs getAppContext to resolve a context.
     */
    public static SolnefenApplication getInstance() {
        if (instance == null){
            instance = new SolnefenApplication();
            instance.initRequestQueue();
        }
        return instance;
    }

    /**
     * The four read helpers return 0 for keys never written, because type 1 in getPreference
     * defaults to 0.
     */
    private int readCharacterIntervalFrom() {
        // SharedPreferencesに記録した情報を読み込む
        return (int) getPreference(1, "character_interval_from");
    }

    private int readCharacterIntervalTo() {
        // SharedPreferencesに記録した情報を読み込む
        return (int) getPreference(1, "character_interval_to");
    }

    private int readBoostIntervalFrom() {
        // SharedPreferencesに記録した情報を読み込む
        return (int) getPreference(1, "character_interval_boost_from");
    }

    private int readBoostIntervalTo() {
        // SharedPreferencesに記録した情報を読み込む
        return (int) getPreference(1, "character_interval_boost_to");
    }

    /**
     * Builds a new queue and loader on every call. onCreate calls it once, after appContext is
     * set, because newRequestQueue needs a context.
     */
    private void initRequestQueue() {
        // Volleyのキューを生成
        requestQueue = Volley.newRequestQueue(getAppContext());
        // LruBitmapCacheを使うImageLoaderを生成
        imageLoader = new ImageLoader(requestQueue, new LruBitmapCache());
    }

    /**
     * キャラクター循環の間隔の記録を取得する
     *
     * @return 循環の間隔
     */
    public int getCharacterIntervalFrom() {
        return characterIntervalFrom;
    }

    public long getCharacterBoostTime() {
        return characterBoostTime;
    }

    /**
     * Resolves the application context once and caches it in the static field, so every later
     * caller shares the same context.
     */
    public Context getAppContext() {
        if (appContext == null) {
            appContext = getApplicationContext();
        }
        return appContext;
    }

    /**
     * The queue is normally built by initRequestQueue already; this null branch rebuilds only the
     * queue and leaves imageLoader as it was.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getAppContext());
        }
        return requestQueue;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * SharedPreferenceに保存されている情報を取得する
     *
     * @param type 情報のタイプ
     * @param key キー
     * @return 保存されている情報（タイプが不明な場合はnull）
     */
    public Object getPreference(int type, String key) {
        /**
         * @note データタイプ定義
         *  1 int 0
         *  2 String ""
         *  3 boolean false
         *  4 float 0F
         *  5 long 0L
         */
        SharedPreferences sp = getAppContext().getSharedPreferences(AppConfig.getServiceNameKey(), MODE_PRIVATE);
        // A missing key returns that type's zero value, so callers cannot tell an absent key from
        // a stored zero. Codes 1 to 5 never yield null, but an unknown code does. Reads and writes
        // share the AppConfig file name, so both sides see the same store.
        Object value;
        switch (type) {
            case 1:
                value = sp.getInt(key, 0);
                break;
            case 2:
                value = sp.getString(key, "");
                break;
            case 3:
                value = sp.getBoolean(key, false);
                break;
            case 4:
                value = sp.getFloat(key, 0F);
                break;
            case 5:
                value = sp.getLong(key, 0L);
                break;
            default:
                value = null;
        }

        return value;
    }

    /**
     * ログイン後に戻る画面の名前を取得する
     *
     * @return 画面のクラス名
     */
    public String getLoginReturnScreen() {
        return loginReturnScreen;
    }

    public Map<String, Integer> getStoreGemSettings(){
        return storeGemSettings;
    }

    public void resetDeviceInfo() {
        // Identity fields are written only when no uuid exists yet, so the generated UUID,
        // ANDROID_ID and device name stay fixed across launches. The OS version, app version and
        // connection type below are refreshed on every call.
        if (TextUtils.isEmpty((String)getPreference(2, "u_device_uuid"))) {
            setPreference(2, "u_device_uuid", UUID.randomUUID().toString());

            setPreference(2, "u_device_udid", Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            setPreference(2, "u_device_os_type", "ANDROID");
            setPreference(2, "u_device_name", Build.DEVICE);
        }
        setPreference(2, "u_device_os_version", Build.VERSION.RELEASE);
        setPreference(2, "u_app_version", AppHelper.getAppVersionName(getAppContext()));
        setPreference(2, "u_connection_type", AppHelper.getNetworkTypeName(getAppContext()));
    }

    /**
     * キャラクター循環の間隔を記録する
     *
     * @param characterIntervalFrom キャラクター循環の間隔
     */
    public void setCharacterIntervalFrom(int characterIntervalFrom) {
        this.characterIntervalFrom = characterIntervalFrom;
    }

    /**
     * SharedPreferenceに情報を保存する
     *
     * @param type 情報のタイプ
     * @param key キー
     * @param value 保存する値
     */
    public void setPreference(int type, String key, Object value) {
        /**
         * @note データタイプ定義
         *  1 int 0
         *  2 String ""
         *  3 boolean false
         *  4 float 0F
         *  5 long 0L
         */
        SharedPreferences sp = getAppContext().getSharedPreferences(AppConfig.getServiceNameKey(), MODE_PRIVATE);
        // Each call opens its own editor. apply writes to disk asynchronously, but the in-memory
        // preferences show the value at once, so an immediate getPreference sees it.
        SharedPreferences.Editor editor = sp.edit();

        switch (type) {
            case 1:
                // The casts unbox the Object, so its boxed class must match the type code. A Long
                // passed with code 1 throws ClassCastException, and null throws
                // NullPointerException for codes 1, 3, 4 and 5.
                editor.putInt(key, (int)value);
                break;
            case 2:
                editor.putString(key, (String)value);
                break;
            case 3:
                editor.putBoolean(key, (boolean)value);
                break;
            case 4:
                editor.putFloat(key, (float)value);
                break;
            case 5:
                editor.putLong(key, (long)value);
                break;
            // An unknown code writes nothing, though apply still commits the empty edit.
            default:
                break;
        }
        editor.apply();
    }

    /**
     * キャラクターが循環するブースト時間を記録する
     *
     * @param characterBoostTime キャラクターが循環するブースト時間
     */
    public void setCharacterBoostTime(long characterBoostTime) {
        this.characterBoostTime = characterBoostTime;
    }

    /**
     * アプリの状態を設定する
     *
     * @param appState 設定するアプリの状態
     */
    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    /**
     * リクエストキューへリクエストを追加する
     *
     * @param req リクエスト
     * @param tag リクエストのタグ
     */
    public <T> void addToRequestQueue(JsonObjectRequest req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // 50000 ms timeout, zero retries and a backoff multiplier of 1.0 give each request one
        // attempt of up to fifty seconds. The tag set above lets a group be cancelled with
        // RequestQueue.cancelAll.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0F));
        getRequestQueue().add(req);
    }

    /**
     * 現在のアクティビティを設定する
     *
     * @param activity 設定するアクティビティ
     */
    public void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    /**
     * ログイン後に戻る画面の名前を設定する
     *
     * @param loginReturnScreen 画面のクラス名
     */
    public void setLoginReturnScreen(String loginReturnScreen) {
        this.loginReturnScreen = loginReturnScreen;
    }

    /**
     * APIレスポンスを解析して、レスポンスの内容をプリファレンスに保存する
     *
     * @param response APIレスポンス
     * @throws JSONException 例外
     */
    public void updateFromJson(JSONObject response) throws JSONException {
        // Each key is copied only when present, so a partial response leaves every other stored
        // value untouched. A wrongly typed value makes the getter throw JSONException, which ends
        // the method with earlier writes already applied.
        if (response.has("token")) {
            setPreference(2, "token", response.getString("token"));
        }
        if (response.has("token_expire_datetime")) {
            setPreference(2, "token_expire_datetime", response.getString("token_expire_datetime"));
        }
        if (response.has("member_id")) {
            setPreference(1, "member_id", response.getInt("member_id"));
        }
        if (response.has("nick_name")) {
            setPreference(2, "nick_name", response.getString("nick_name"));
        }
        if (response.has("email")) {
            setPreference(2, "email", response.getString("email"));
        }
        if (response.has("password")) {
            setPreference(2, "password", response.getString("password"));
        }
        if (response.has("question_type")) {
            setPreference(1, "question_type", response.getInt("question_type"));
        }
        if (response.has("answer")) {
            setPreference(2, "answer", response.getString("answer"));
        }
        if (response.has("login_status")) {
            setPreference(3, "login_status", response.getBoolean("login_status"));
        }
        if (response.has("current_point")) {
            setPreference(1, "current_point", response.getInt("current_point"));
        }
        if (response.has("current_gem")) {
            setPreference(1, "current_gem", response.getInt("current_gem"));
        }
        if (response.has("new_notice_count")) {
            setPreference(1, "new_notice_count", response.getInt("new_notice_count"));
        }

        // token更新の間隔
        if (response.has("get_token_interval")) {
            setPreference(1, "get_token_interval", response.getInt("get_token_interval"));
        }

        // 表示モード
        if (response.has("mode_type")) {
            setPreference(2, "mode_type", response.getString("mode_type"));
        }

        // 会員種別
        if (response.has("monthly_member_type")) {
            setPreference(2, "monthly_member_type", response.getString("monthly_member_type"));
        }

        // キャラクター動作時間
        if (response.has("character_interval_from")) {
            // Both interval pairs are always persisted, but only the pair for the current boost
            // flag goes into the live fields; enableBoost or disableBoost loads the other pair
            // later. With boost off, character_interval_from 30 and character_interval_boost_from
            // 5 set characterIntervalFrom to 30, and 5 is only stored.
            setPreference(1, "character_interval_from", response.getInt("character_interval_from"));
            if(!isBoostEnabled()) {
                setCharacterIntervalFrom(response.getInt("character_interval_from"));
            }
        }
        // キャラクター動作時間
        if (response.has("character_interval_to")) {
            setPreference(1, "character_interval_to", response.getInt("character_interval_to"));
            if(!isBoostEnabled()) {
                setCharacterIntervalTo(response.getInt("character_interval_to"));
            }
        }
        // 残りブースト時間
        if (response.has("character_boost_time")) {
            // The preference keeps the full long; the live field is filled separately through
            // setCharacterBoostTime.
            setPreference(5, "character_boost_time", response.getLong("character_boost_time"));
            setCharacterBoostTime(response.getInt("character_boost_time"));
        }
        // キャラクター動作時間
        if (response.has("character_interval_boost_from")) {
            setPreference(1, "character_interval_boost_from", response.getInt("character_interval_boost_from"));
            if(isBoostEnabled()) {
                setCharacterIntervalFrom(response.getInt("character_interval_boost_from"));
            }
        }
        // キャラクター動作時間
        if (response.has("character_interval_boost_to")) {
            setPreference(1, "character_interval_boost_to", response.getInt("character_interval_boost_to"));
            if(isBoostEnabled()) {
                setCharacterIntervalTo(response.getInt("character_interval_boost_to"));
            }
        }
        // １日のブースト実行回数
        if (response.has("character_interval_boost_num")) {
            setPreference(1, "character_interval_boost_num", response.getInt("character_interval_boost_num"));
        }
        // イベントのレア率
        if (response.has("event_rate")) {
            // The JSON double is narrowed to float because type 4 stores floats.
            setPreference(4, "event_rate", (float)response.getDouble("event_rate"));
        }
        // MyCharacterタブの上段に可視化された単体表示枠数
        if (response.has("my_character_top_view_num")) {
            setPreference(1, "my_character_top_view_num", response.getInt("my_character_top_view_num"));
        }
        // MyCharacterタブの下段(保存タブ領域)に可視化された単体表示枠数
        if (response.has("my_character_storage_frame_num")) {
            setPreference(1, "my_character_storage_frame_num", response.getInt("my_character_storage_frame_num"));
        }
        // 購入ジェム連動配布ジェム数
        if (response.has("store_gem_setting")) {
            // Replaces the whole map rather than merging. A parse failure mid-array still replaces
            // the previous map with the partial one.
            storeGemSettings = parseGemSettings(response);
        }
        // 空き枠の追加に必要なジェム数
        if (response.has("add_storage_use_gem")) {
            setPreference(1, "add_storage_use_gem", response.getInt("add_storage_use_gem"));
        }
        // 枠1の追加上限数
        if (response.has("mc_storage_frame1")) {
            setPreference(1, "mc_storage_frame1", response.getInt("mc_storage_frame1"));
        }
        // 枠2の追加上限数
        if (response.has("mc_storage_frame2")) {
            setPreference(1, "mc_storage_frame2", response.getInt("mc_storage_frame2"));
        }
        // 枠3の追加上限数
        if (response.has("mc_storage_frame3")) {
            setPreference(1, "mc_storage_frame3", response.getInt("mc_storage_frame3"));
        }

        // 一般(会員)消費ポイント数
        if (response.has("viewing_fee_normal_member")) {
            setPreference(1, "viewing_fee_normal_member", response.getInt("viewing_fee_normal_member"));
        }
        // プレミアム(会員)消費ポイント数
        if (response.has("viewing_fee_premium_member")) {
            setPreference(1, "viewing_fee_premium_member", response.getInt("viewing_fee_premium_member"));
        }

        // ツイート手数料タイプ
        if (response.has("tweet_fee_type")) {
            setPreference(2, "tweet_fee_type", response.getString("tweet_fee_type"));
        }
        // ツイート手数料残
        if (response.has("tweet_fee_balance")) {
            setPreference(1, "tweet_fee_balance", response.getInt("tweet_fee_balance"));
        }
        // ツイート獲得上限数増加値
        if (response.has("tweet_increase_valid_count")) {
            setPreference(1, "tweet_increase_valid_count", response.getInt("tweet_increase_valid_count"));
        }

        // 報酬イベント種別
        if (response.has("issue_event_type")) {
            // Only TWEET_CC carries follow-up fields. Its issue_date_ymd and issue_count are
            // stored under the tweet_increase keys, and any other event type is ignored.
            String StrEventType = response.getString("issue_event_type");
            switch (StrEventType){
                case "TWEET_CC" : {
                    // 報酬イベント付与日.
                    if (response.has("issue_date_ymd")) {
                        setPreference(2, "tweet_increase_date", response.getString("issue_date_ymd"));
                    }
                    // 報酬付与数
                    if (response.has("issue_count")) {
                        setPreference(1, "tweet_increase_count", response.getInt("issue_count"));
                    }
                    // レスポンスチェック打ち止め
                    break;
                }

                default: {
                    break;
                }

            }

        }
    }

    /**
     * アプリのアクティブ状態を記録する
     *
     * @param active アクティブ状態の設定値
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * キャラクターデータのアップデートが必要かどうかの判定
     * @param context コンテキスト
     * @param memberID 会員ID
     * @param status キャラクターデータの最終更新日時
     * @return アップデートが必要な場合はtrue,不要な場合はfalse
     */
    public boolean needsCharacterDataUpdate(Context context, int memberID, String status ) {

        // Returns true only when logged in, the member row exists and its last-update stamp
        // differs from status. In that case the new stamp is held under
        // temp_my_character_data_last_update, and the row itself is left unchanged. A logged-out
        // state or a missing row gives false.
        if(AppHelper.isLoggedIn(context)) {
            UserModelDAO dao = new UserModelDAO();
            UserModel user = dao.findByMemberID(memberID);
            if ((user != null) && (!user.my_character_data_last_update.equals(status))) {
                setPreference(2, "temp_my_character_data_last_update", status);
                return true;
            }
        }
        return false;
    }

    /**
     * アプリの準備状態を設定する
     *
     * @param ready 準備状態の設定値
     */
    public boolean setReady(boolean ready) {
        // Returns the value it stored, so a caller can set and test the flag in one expression.
        this.ready = ready;
        return ready;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MultiDex is installed before onCreate touches
        // any class.
        MultiDexHelper.installMultiDex(this);
    }

    /**
     * キャラクター循環の時間設定の記録を取得する
     *
     * @return キャラクター循環の時間設定
     */
    public int getCharacterIntervalTo() {
        return characterIntervalTo;
    }

    /**
     * 保存されている情報をログに出力する
     */
    public void logPreferences() {

        // Token, password and answer are printed masked. Every other value comes from
        // getPreference with codes 1 to 5, whose defaults keep toString from ever seeing null
        // here.
        Log.v("チェックプレファレンス", " token:****");
        Log.v("チェックプレファレンス", " u_device_uuid:" + getPreference(2, "u_device_uuid").toString());
        Log.v("チェックプレファレンス", " u_device_udid:" + getPreference(2, "u_device_udid"));
        Log.v("チェックプレファレンス", " u_device_os_type:" + getPreference(2, "u_device_os_type").toString());
        Log.v("チェックプレファレンス", " u_device_os_version:" + getPreference(2, "u_device_os_version").toString());
        Log.v("チェックプレファレンス", " u_device_os_name:" + getPreference(2, "u_device_name").toString());
        Log.v("チェックプレファレンス", " u_app_version:" + getPreference(2, "u_app_version").toString());
        Log.v("チェックプレファレンス", " u_push_object_id:" + getPreference(2, "u_push_object_id"));
        Log.v("チェックプレファレンス", " u_connection_type:" + getPreference(2, "u_connection_type").toString());

        Log.v("チェックプレファレンス", " token_expire_datetime:" + getPreference(2, "token_expire_datetime").toString());

        Log.v("チェックプレファレンス", " login_status:" + getPreference(3, "login_status").toString());
        Log.v("チェックプレファレンス", " current_point:" + getPreference(1, "current_point").toString());
        Log.v("チェックプレファレンス", " current_gem:" + getPreference(1, "current_gem").toString());
        Log.v("チェックプレファレンス", " new_notice_count:" + getPreference(1, "new_notice_count").toString());
        Log.v("チェックプレファレンス", " get_token_intereval:" + getPreference(1, "get_token_interval").toString());
        Log.v("チェックプレファレンス", " node_type:" + getPreference(2, "mode_type").toString());
        Log.v("チェックプレファレンス", " monthly_member_type:" + getPreference(2, "monthly_member_type").toString());
        Log.v("チェックプレファレンス", " character_interval_from:" + getPreference(1, "character_interval_from").toString());
        Log.v("チェックプレファレンス", " character_interval_to:" + getPreference(1, "character_interval_to").toString());
        Log.v("チェックプレファレンス", " event_rate:" + getPreference(4, "event_rate").toString());
        Log.v("チェックプレファレンス", " my_character_top_view_num:" + getPreference(1, "my_character_top_view_num").toString());
        Log.v("チェックプレファレンス", " my_character_storage_frame_num:" + getPreference(1, "my_character_storage_frame_num").toString());

        Log.v("チェックプレファレンス", " main_category_data_update:" + getPreference(2, "main_category_data_update").toString());
        Log.v("チェックプレファレンス", " sub_category_data_update:" + getPreference(2, "sub_category_data_update").toString());
        Log.v("チェックプレファレンス", " product_data_update:" + getPreference(2, "product_data_update").toString());
        Log.v("チェックプレファレンス", " frame_size_data_update:" + getPreference(2, "frame_size_data_update").toString());
        Log.v("チェックプレファレンス", " frame_product_data_update:" + getPreference(2, "frame_product_data_update").toString());

        Log.v("チェックプレファレンス", " nick_name:" + getPreference(2, "nick_name").toString());
        Log.v("チェックプレファレンス", " email:" + getPreference(2, "email").toString());
        Log.v("チェックプレファレンス", " password:****");
        Log.v("チェックプレファレンス", " question_type:" + getPreference(1, "question_type").toString());
        Log.v("チェックプレファレンス", " answer:****");
    }

    public void setCharacterIntervalTo(int characterIntervalTo) {
        this.characterIntervalTo = characterIntervalTo;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * メインカテゴリー画像の更新フラグを取得する
     *
     * @return 保存されている更新フラグ
     */
    public boolean isMainCategoryImageUpdated() {
        // This getter and the other image-update getters unbox a type 3 result, which is false
        // when the flag was never written.
        return (boolean) getPreference(3, "main_category_image_is_update");
    }

    /**
     * ユーザー情報を初期値にリセットする
     */
    public void resetUserDefaults()
    {
        // 会員ID
        setPreference(1, "member_id", -1);
        // ニックネーム
        setPreference(2, "nick_name", "ゲストさん");
        // ログイン有効無効チェック
        setPreference(3, "login_status", false);
        // 現在のポイント
        setPreference(1, "current_point", 0);
        // 現在のジェム
        setPreference(1, "current_gem", 0);
        // 新着お知らせ数
        setPreference(1, "new_notice_count", 0);
        // 表示モード
        setPreference(2, "mode_type", "NORMAL");
        // 会員種別
        setPreference(2, "monthly_member_type", "NO");
        // MyCharacterタブの上段に可視化された単体表示枠数
        setPreference(1, "my_character_top_view_num", 4);
        // MyCharacterタブの下段(保存タブ領域)に可視化された単体表示枠数
        setPreference(1, "my_character_storage_frame_num", 4);

        // ブースト回数の日付をリセット
        setPreference(2, "boost_oneday_count_date", "");
    }

    /**
     * サブカテゴリー画像の更新フラグを取得する
     *
     * @return 保存されている更新フラグ
     */
    public boolean isSubCategoryImageUpdated() {
        return (boolean) getPreference(3, "sub_category_image_is_update");
    }

    /**
     * Stops, resets and releases the player, then clears the field. mediaPlayer must be non-null;
     * onTerminate checks this before calling.
     */
    public void releaseMediaPlayer() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * SKU画像の更新フラグを取得する
     *
     * @return 保存されている更新フラグ
     */
    public boolean isProductImageUpdated() {
        return (boolean) getPreference(3, "product_image_is_update");
    }

    /**
     * ブースト状態にする
     *
     */
    public void enableBoost() {
        AppLogger.info("Boost:On");
        // Loads the boost pair from preferences, so values stored earlier by updateFromJson take
        // effect. Keys never written give 0.
        characterIntervalFrom = readBoostIntervalFrom();
        characterIntervalTo = readBoostIntervalTo();
        boostEnabled = true;
    }

    /**
     * フレームサイズ画像の更新フラグを取得する
     *
     * @return 保存されている更新フラグ
     */
    public boolean isFrameSizeImageUpdated() {
        return (boolean) getPreference(3, "frame_size_image_is_update");
    }

    public void disableBoost() {
        AppLogger.info("Boost:Off");

        // Mirrors enableBoost with the normal interval keys, and clears the flag that
        // updateFromJson uses to route incoming intervals.
        characterIntervalFrom = readCharacterIntervalFrom();
        characterIntervalTo = readCharacterIntervalTo();
        boostEnabled = false;
    }

    /**
     * フレーム商品画像の更新フラグを取得する
     *
     * @return 保存されている更新フラグ
     */
    public boolean isFrameProductImageUpdated() {
        return (boolean) getPreference(3, "frame_product_image_is_update");
    }

    public boolean isDateOutdated() {
        String dateOld = (String) getPreference(2, "date_old");
        String newDate = AppHelper.getTodayDateString();
        // A missing or empty stored date counts as outdated.
        if (TextUtils.isEmpty(dateOld)) {
            return true;
        }

        AppLogger.info("NewDateCheck:old->" + dateOld + " new->" + newDate + " " + (dateOld.compareTo(newDate) < 0));
        // The comparison is lexicographic, so it follows chronological order only when both
        // strings share one fixed-width format.
        return (dateOld.compareTo(newDate) < 0);
    }

    public boolean isMediaPlaying() {
        if (mediaPlayer == null) {
            return false;
        }

        return mediaPlayer.isPlaying();
    }

    public boolean isInForeground() {
        // True for any state declared after BACKGROUND in AppState, so the result depends on the
        // enum's declaration order.
        return this.appState.ordinal() > AppState.BACKGROUND.ordinal();
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isBoostEnabled() {
        return this.boostEnabled;
    }

    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Context and instance are assigned first, because initRequestQueue and every preference
        // call go through getAppContext.
        appContext = getApplicationContext();
        instance = this;
        instance.initRequestQueue();

        // Preference access names its file through AppConfig.getServiceNameKey, so AppConfig is
        // initialised before the setPreference calls below.
        AppConfig.init(appContext);

        // DB初期化
        AppLogger.info("ActiveAndroid->InitStart");
        // The database must be open before the version block, which reads
        // DatabaseUtil.getDatabase().
        DatabaseUtil.init(this);
        AppLogger.info("ActiveAndroid->InitEnd");

        // On a version update, the five data-update stamps are blanked to empty strings and the
        // current database version is stored under AppConfig.dbVersionKey. logPreferences shows
        // these stamps as empty until they are written again.
        if (AppHelper.isVersionUpdateRequired()) {
            AppLogger.info("DB_VERSION:NEW");
            setPreference(2, "main_category_data_update", "");
            setPreference(2, "sub_category_data_update", "");
            setPreference(2, "product_data_update", "");
            setPreference(2, "frame_size_data_update", "");
            setPreference(2, "frame_product_data_update", "");

            setPreference(1, AppConfig.dbVersionKey, DatabaseUtil.getDatabase().getVersion());
            AppLogger.info("DB_VERSION:SET " + DatabaseUtil.getDatabase().getVersion());
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        // Boost state follows whether the countdown overlay is already running, so a restarted
        // process resumes the matching interval pair from preferences.
        if (AppHelper.isCountDownOverlayRunning(getAppContext())){
            enableBoost();
        } else {
            disableBoost();
        }

        // Fabric kits are initialised last, with a DEBUG report level and the Twitter auth config
        // built here.
        FabricKit.initialize(new FabricBuilder.Builder(this)
                .setReportConfig(new ReportConfig(Log.DEBUG))
                .setTwitterAuthConfig(new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"))
                .setEnabled(true)
                .build());

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the database, then frees the player only when one exists, which meets
        // releaseMediaPlayer's non-null precondition.
        DatabaseUtil.closeDatabase();

        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * ImageLoader用のLruCacheによるBitmapキャッシュ
     */
    public static class LruBitmapCache implements ImageLoader.ImageCache {
        /**
         * Keys are the strings ImageLoader passes in; sizes are counted in kilobytes to match
         * maxSize.
         */
        private LruCache<String, Bitmap> cache;

        public LruBitmapCache() {
            // キャッシュの最大サイズを最大メモリー(KB)の1/8とする
            int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

            // maxSize is in KB. With a 256 MB heap limit, 262144 KB / 8 gives 32768 KB.
            cache = new LruCache<String, Bitmap>(maxSize) {
                /**
                 * bitmapのkb数を取得する
                 * @param key 対象となるbitmapのキー
                 * @param value bitmap本体
                 * @return bitmapのkb数
                 */
                protected int bitmapSizeKb(String key, Bitmap value) {
                    // Uses the same KB unit as maxSize. A 1000x500 ARGB_8888 bitmap is 2,000,000
                    // bytes, which integer division counts as 1953 KB, so about 16 fit in 32768
                    // KB.
                    return value.getByteCount() / 1024;
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSizeKb(key, value);
                }
            };
        }

        @Override public Bitmap getBitmap(String key) {
            // Returns null on a miss, which makes ImageLoader fetch the image over the network and
            // then call putBitmap.
            return cache.get(key);
        }

        @Override public void putBitmap(String key, Bitmap bitmap) {
            // Adding an entry evicts least recently used bitmaps until the total KB fits within
            // maxSize.
            cache.put(key, bitmap);
        }
    }
}
