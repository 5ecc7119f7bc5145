/*
 * Static helpers shared across the app's screens, mostly thin reads and writes over the
 * application's typed preference store, plus navigation, dialogs, permissions, notifications and
 * push registration. Daily counters for boosts and tweets live in preferences and are compared
 * against limits also held there, with getTodayDateString supplying the yyyyMMdd day key. Push
 * registration runs as a chain of asynchronous callbacks: putInstallationInfo fills custom fields,
 * the device token is fetched, the installation is saved, and duplicate-token or missing-object
 * errors branch to restoreInstallationObjectId or reRegisterInstallation, each of which stores the
 * resulting object id. getBackStackKey produces the codes that navigateToScreen acts on.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.SplashActivity;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.dialog.AlertDialogAdCustomFragment;
import com.solnefen.dialog.AlertDialogFragment;
import com.solnefen.model.dao.BaseModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.ReleaseProductModelDAO;
import com.solnefen.service.CountDownOverlayService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nifty.cloud.mb.core.DoneCallback;
import com.nifty.cloud.mb.core.FindCallback;
import com.nifty.cloud.mb.core.NCMBException;
import com.nifty.cloud.mb.core.NCMBInstallation;
import com.nifty.cloud.mb.core.NCMBQuery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
    // getPreference/setPreference の第1引数は値の型（1: int, 2: String, 3: boolean）
    public static int getCharacterIntervalBoostNum() {
        // The per-day boost limit, also compared against in isBoostAvailable and shown in the
        // boost-invalid alert text.
        return (int)SolnefenApplication.getInstance().getPreference(1, "character_interval_boost_num");
    }

    /**
     * True while today's boost count is below the per-day limit: a count of 2 with a limit of 3
     * gives true, a count of 3 gives false. The date_old preference is only logged here; putting
     * the count back to zero for a new day is left to resetBoostDayCount.
     */
    public static boolean isBoostAvailable() {
        boolean result = false;

        if((int)SolnefenApplication.getInstance().getPreference(1, "boost_oneday_count")< (int)SolnefenApplication.getInstance().getPreference(1, "character_interval_boost_num"))
        {
            result = true;
        }
        AppLogger.trace("BoostDay:"+getTodayDateString()+"->"+SolnefenApplication.getInstance().getPreference(2, "date_old"));
        AppLogger.trace("BoostCount:"+(int)SolnefenApplication.getInstance().getPreference(1, "boost_oneday_count")+"->"+(int)SolnefenApplication.getInstance().getPreference(1, "character_interval_boost_num"));
        AppLogger.trace("BoostValid:count->"+result);
        return result;
    }

    /**
     * Returns a value from beginDay to endDay. For example, 5 and 10 give 5..10. If either
     * argument is zero the result is 0, and an endDay below beginDay makes nextInt throw.
     */
    public static long randomMonthDelay(int beginDay, int endDay) {
        long result = 0;

        if(beginDay != 0 && endDay != 0) {
            Random random = new Random();
            int range = endDay - beginDay + 1;
            result = random.nextInt(range) + beginDay;
            Log.v("MONTH_DELAY",String.valueOf(result));
        }

        return result;
    }

    /**
     * Fills the point with the default display's width in x and height in y, in pixels.
     */
    public static Point getDisplaySize(final Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Formats the current time in the device's default time zone as yyyyMMdd; isTweetQuotaLeft
     * compares it as a day key and isIssueDateHasPassed parses it as an int.
     */
    public static String getTodayDateString() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }

    /**
     * Splits the duration into whole minutes, leftover seconds and leftover milliseconds; minutes
     * are not wrapped into hours, so one hour prints as 60:00. For 125500 ms, second is first 125,
     * minute 2, then second becomes 5, giving 02:05 or 02:05.500.
     */
    public static String formatDuration(long milliSecond, TimeFormat format) {
        String szDuration = "00:00:00";

        long second = milliSecond / DateUtils.SECOND_IN_MILLIS;
        long minute = second / 60;
        second = second % 60;
        // Removes the whole seconds and minutes to leave the sub-second part: 125500 - 5000 -
        // 120000 = 500.
        milliSecond = milliSecond - (second * DateUtils.SECOND_IN_MILLIS) - (minute * DateUtils.MINUTE_IN_MILLIS);

        // A format without a case here keeps the initial 00:00:00.
        switch (format) {
            case MM_SS:
                szDuration = String.format("%1$02d:%2$02d",minute,second);
                break;
            case MM_SS_MS:
                szDuration = String.format("%1$02d:%2$02d.%3$03d",minute,second,milliSecond);
                break;
        }

        return szDuration;
    }

    public static String getNetworkTypeName(Context context) {
        String strNetwork = "";

        // With no active network, info is null and getTypeName throws; the catch turns that, like
        // any other failure, into the empty string.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info.getTypeName()==null) {
                strNetwork="";
            } else {
                strNetwork = info.getTypeName();
            }
        } catch( Exception ex ){
            strNetwork = "";
        }

        return strNetwork;
    }

    /**
     * Maps a screen code to the code navigateToScreen should act on when leaving it:
     * SplashActivity gives MainActivity, any other non-empty code gives stack_back, and null or
     * empty gives null.
     */
    public static String getBackStackKey(String screenCode) {
        String returnKey = null;

        if(!TextUtils.isEmpty(screenCode)) {
            switch (screenCode) {
                case "SplashActivity":
                    returnKey = "MainActivity";
                    break;
                default :
                    returnKey = "stack_back";
                    break;
            }
        }

        return returnKey;
    }

    /**
     * Builds a new map on every call; the ten keys are distinct, so no later put overwrites an
     * earlier one.
     */
    public static Map<Integer, Integer> getPointMap() {
        Map<Integer, Integer> pointMap = new HashMap<Integer, Integer>();

        pointMap.put(106, 300);
        pointMap.put(105, 310);
        pointMap.put(195, 320);
        pointMap.put(212, 330);
        pointMap.put(228, 340);


        pointMap.put(366, 300);
        pointMap.put(365, 310);
        pointMap.put(455, 320);
        pointMap.put(472, 330);
        pointMap.put(488, 340);

        return pointMap;
    }

    /**
     * Custom fields are set before anything else so they go out with the save; the registration id
     * is then fetched with the configured sender id, and only after that succeeds is the
     * installation saved. A successful save stores the object id under u_push_object_id, a
     * duplicate-token error hands over to restoreInstallationObjectId, a missing object id to
     * reRegisterInstallation, and any other error is only logged.
     */
    public static void registerPushInstallation() {
        final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
        AppLogger.debug("プッシュ登録開始:getObjectId->" + installation.getObjectId());
        putInstallationInfo(installation);

        installation.getRegistrationIdInBackground(AppConfig.pushSenderId, new DoneCallback() {
            @Override
            public void done(NCMBException e) {
                if (e == null) {
                    // デバイストークンの取得に成功
                    installation.saveInBackground(new DoneCallback() {
                        @Override
                        public void done(NCMBException e) {
                            if (e == null) {
                                SolnefenApplication.getInstance().setPreference(2, "u_push_object_id", installation.getObjectId());
                                AppLogger.info("プッシュ登録成功:getObjectId->" + installation.getObjectId());
                                // インストレーション登録成功
                            } else {
                                if(("E409001").equals(e.getCode())) {
                                    // デバイストークンの重複エラー
                                    AppLogger.debug("プッシュ登録保存失敗:errorCode->" + e.getCode() + " message->" + e.getMessage());
                                    AppHelper.restoreInstallationObjectId(installation);
                                } else if(("E404001").equals(e.getCode())) {
                                    // object Idがサーバ上に存在しない
                                    AppHelper.reRegisterInstallation(installation);
                                    AppLogger.debug("プッシュ登録保存失敗:errorCode->" + e.getCode() + " message->" + e.getMessage());
                                } else {
                                    AppLogger.debug("プッシュ登録保存失敗:errorCode->" + e.getCode() + " message->" + e.getMessage());
                                /* 登録失敗 */
                                }
                            }
                        }
                    });
                } else {
                    // デバイストークンの取得に失敗
                    AppLogger.debug("プッシュID取得失敗");
                }
            }
        });
    }

    /**
     * Clears the object id and the server-set timestamps so the save is no longer tied to the
     * server object that was not found; on success the new id is stored under u_push_object_id
     * just as registerPushInstallation does, and a failure is dropped silently.
     */
    public static void reRegisterInstallation(NCMBInstallation installation) {
        installation.setObjectId(null);
        installation.remove("createDate");
        installation.remove("updateDate");

        installation.saveInBackground(new DoneCallback() {
            @Override
            public void done(NCMBException e) {
                if (e == null) {
                    SolnefenApplication.getInstance().setPreference(2, "u_push_object_id", installation.getObjectId());
                    AppLogger.info("プッシュ再登録成功:getObjectId->" + installation.getObjectId());
                }
            }
        });
    }

    public static void resetBoostDayCount() {
        AppLogger.trace("Boost:カウントリセット");
        SolnefenApplication.getInstance().setPreference(1, "boost_oneday_count", 0);
    }

    /**
     * Reads the stored count, adds one and writes it back, so a count of 2 becomes 3 and
     * isBoostAvailable then compares 3 with the limit.
     */
    public static void incrementBoostDayCount() {
        int count = (int)SolnefenApplication.getInstance().getPreference(1, "boost_oneday_count");
        count += 1;
        SolnefenApplication.getInstance().setPreference(1, "boost_oneday_count", count);
    }

    public static void navigateToScreen(Activity activity, String screenCode) {
        if (!TextUtils.isEmpty(screenCode)) {
            switch (screenCode) {
                case "MainActivity":
                    // Finishes every activity ActivityStack tracks before starting MainActivity;
                    // CLEAR_TOP also removes anything above an existing MainActivity in its task.
                    ActivityStack.finishAll();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    return;

                // The stack codes hand a depth of 1 to 4 to ActivityStack.finishPrevious and
                // return without finishing the given activity here.
                case "stack_one":
                    ActivityStack.finishPrevious(1);
                    return;

                case "stack_two":
                    ActivityStack.finishPrevious(2);
                    return;

                case "stack_three":
                    ActivityStack.finishPrevious(3);
                    return;

                case "stack_four":
                    ActivityStack.finishPrevious(4);
                    return;
            }
        }

        // Reached for null, empty and unlisted codes, including the stack_back that
        // getBackStackKey returns.
        activity.finish();
    }

    public static void showAdCustomDialog(Activity activity, String alertType, BaseModel listener) {
        // Shown with no fragment tag; the listener is passed to the fragment.
        new AlertDialogAdCustomFragment(activity, alertType, listener)
                .show(activity.getFragmentManager(), null);
    }

    /**
     * Resolves the alert type in two steps, first to a number and then to a title and detail.
     * Unlisted types get -1 and, like alert_type_api_result_error, take title and detail from
     * copyText[0] and copyText[1], so copyText must hold two strings for them; the other listed
     * types read string resources and ignore copyText.
     */
    public static void showAlertDialog(Activity activity, String alertType, String[] copyText) {
        int alertNo = -1;

        switch (alertType) {
            case "alert_type_my_character_throttle_max":
                alertNo = 0;
                break;
            case "alert_type_monthly_boy_release":
                alertNo = 1;
                break;
            case "alert_type_data_injustice":
                alertNo = 2;
                break;
            case "alert_type_api_result_error":
                alertNo = 3;
                break;
            case "alert_type_network_connected_error":
                alertNo = 4;
                break;
            case "alert_type_version_up_error":
                alertNo = 5;
                break;
            case "alert_type_overlay_permission":
                alertNo = 6;
                break;
            case "alert_type_boost_invalid":
                alertNo = 7;
                break;
            case "alert_type_number_of_diamonds":
                alertNo = 8;
                break;
            case "alert_type_number_of_coins":
                alertNo = 9;
                break;
        }

        String title = null;
        String detail = null;

        switch (alertNo) {
            case 0:
                title = activity.getString(R.string.str_alert_mycharacter_throttle_max_title);
                detail = activity.getString(R.string.str_alert_mycharacter_throttle_max_detail);
                break;
            case 1:
                title = activity.getString(R.string.str_alert_monthly_boy_release_title);
                detail = activity.getString(R.string.str_alert_monthly_boy_release_detail);

                // Monthly members see the premium detail text in place of the release detail.
                if(AppHelper.isMonthlyMemberFlag()) {
                    detail = activity.getString(R.string.str_alert_mycharacter_throttle_max_premium);
                }
                break;
            case 2:
                title = activity.getString(R.string.str_alert_type_data_injustice_title);
                detail = activity.getString(R.string.str_alert_type_data_injustice_detail);
                break;
            case 3:
                title = copyText[0];
                detail = copyText[1];
                break;
            case 4:
                title = activity.getString(R.string.str_network_is_not_connected);
                detail = activity.getString(R.string.str_please_check_the_communication_status);
                break;
            case 5:
                title = activity.getString(R.string.str_error_version_up_title);
                detail = activity.getString(R.string.str_error_version_up_detail);
                break;
            case 6:
                title = activity.getString(R.string.str_alert_type_overlay_permission_title);
                detail = activity.getString(R.string.str_alert_type_overlay_permission_detail);
                break;
            case 7:
                title = activity.getString(R.string.str_alert_type_boost_invalid_title);
                // The Japanese text appends the daily limit in Japanese; other languages use time
                // for a limit of 1 and times otherwise.
                if (Locale.getDefault().getLanguage().equals("ja")) {
                    detail = activity.getString(R.string.str_alert_type_boost_invalid_detail) + "\n" + "1日 " + AppHelper.getCharacterIntervalBoostNum() + "回まで";
                } else if(AppHelper.getCharacterIntervalBoostNum() == 1)
                {
                    detail = activity.getString(R.string.str_alert_type_boost_invalid_detail) + "\n" + AppHelper.getCharacterIntervalBoostNum() + "time in a day";
                } else {
                    detail = activity.getString(R.string.str_alert_type_boost_invalid_detail) + "\n" + AppHelper.getCharacterIntervalBoostNum() + "times in a day";
                }
                break;
            case 8:
                title = activity.getString(R.string.str_alert_type_number_of_dismonds_title);
                detail = activity.getString(R.string.str_alert_type_number_of_dismonds_detail);
                break;
            case 9:
                title = activity.getString(R.string.str_alert_type_number_of_coins_title);
                detail = activity.getString(R.string.str_alert_type_number_of_coins_detail);
                break;
            default:
                title = copyText[0];
                detail = copyText[1];
                break;
        }

        // Any exception from building or showing the dialog is printed and dropped, so the caller
        // is not told that the alert did not appear.
        try {
            new AlertDialogFragment(activity, title, detail, alertType)
                    .show(activity.getFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestOverlayPermission(Activity activity) {
        // Opens the system overlay-permission screen for this package; the result returns to the
        // activity's onActivityResult with request code 1001.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1001);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // ネットワークに接続されていない
        if (info == null) {
            return false;
        }
        // Any exception from isConnected reads as not connected.
        try {
            return info.isConnected();
        } catch (Exception e){
            return false;
        }
    }

    public static String getAppVersionName( Context context ) {
        PackageManager pm = context.getPackageManager();
        String ver = null;
        try {
            ver = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to AppConfig.apiVersionName when the package info cannot be found.
            ver = AppConfig.apiVersionName ;
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Returns the version code as a string, or an empty string when the package info cannot be
     * found.
     */
    public static String getAppVersionCode( Context context ) {
        PackageManager pm = context.getPackageManager();
        String ver = "";
        try {
            ver = String.valueOf(pm.getPackageInfo(context.getPackageName(), 0).versionCode) ;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;
    }

    public static boolean isVersionUpdateRequired() {
        boolean result = false;

        // True when the database version recorded under AppConfig.dbVersionKey is below the
        // version the opened database reports; an equal or higher stored value means no update.
        if((int)SolnefenApplication.getInstance().getPreference(1, AppConfig.dbVersionKey)< DatabaseUtil.getDatabase().getVersion()) {
            result =  true;
        }

        return result;
    }

    /**
     * Maps a screen class name to a fixed Japanese label, keeping the 設定なし default for unlisted
     * names. Case labels must match the names callers pass character for character, spelling
     * included.
     */
    public static String getScreenTitle(String screenCode) {
        String screenTitle = "設定なし";
        switch (screenCode) {
            case "SplashActivity":
                screenTitle = "起動画面";
                break;
            case "MainActivity":
                screenTitle = "会員登録入力画面";
                break;
            case "AccountRegisterActiviry":
                screenTitle = "会員登録確認画面";
                break;
            case "AccountConfirmActiviry":
                screenTitle = "会員登録更新完了";
                break;

            case "AccountCompleteActivity":
                screenTitle = "会員更新画面";
                break;
            case "AccountUpdateRegisterActiviry":
                screenTitle = "会員更新入力画面";
                break;
            case "AccountUpdateConfirmActiviry":
                screenTitle = "会員更新確認画面";
                break;
            case "CharaCreateBoyActivity":
                screenTitle = "キャラクター作成男の子画面";
                break;
            case "CharaCreateGirlActivity":
                screenTitle = "キャラクター作成女の子画面";
                break;
            case "CharaLayoutActivity":
                screenTitle = "キャラクターレイアウト作成画面";
                break;
            case "PurchaseHistoryActivity":
                screenTitle = "課金履歴画面";
                break;
            case "WebViewActivity":
                screenTitle = "ウェブビュー";
                break;
        }
        return screenTitle;
    }

    /**
     * Sets the custom fields sent with the next save. languageCode and appLanguageCode come from
     * the system configuration's locale while countryCode comes from the default locale, and
     * appLanguageCode turns every language other than ja into en. Device ids, member id and email
     * are copied from preferences.
     */
    private static void putInstallationInfo(NCMBInstallation installation) {
        SolnefenApplication solnefenApplication = SolnefenApplication.getInstance();

        Locale locale;
        Resources systemResources;

        locale = Locale.getDefault();
        systemResources = solnefenApplication.getAppContext().getResources();
        Configuration configuration = systemResources.getSystem().getConfiguration();
        Locale systemLocale = configuration.locale;
        // ここに保存したい情報をカスタムフィールドへ追加
        // 言語(ユーザー)環境
        installation.put("buildFlavor", "product");
        installation.put("appVersionCode", 86);

        installation.put("deviceUUID",(String)solnefenApplication.getPreference(2, "u_device_uuid"));
        installation.put("deviceUDID",(String)solnefenApplication.getPreference(2,"u_device_udid"));
        installation.put("languageCode", systemLocale.getLanguage());
        installation.put("countryCode", locale.getCountry());
        installation.put("appLanguageCode", systemLocale.getLanguage().equals("ja") ? "ja" : "en" );
        installation.put("appVersionName",  (String)solnefenApplication.getPreference(2,"3.2.0"));
        installation.put("memberId", (int)solnefenApplication.getPreference(1, "member_id") );
        installation.put("email", (String)solnefenApplication.getPreference(2, "email") );
    }

    /**
     * Reuses the server object that already holds this device token, then saves the local
     * installation under that id and, once saved, stores the id as a first save does.
     */
    private static void restoreInstallationObjectId(final NCMBInstallation installation) {
        NCMBQuery<NCMBInstallation> query = NCMBInstallation.getQuery();
        query.whereEqualTo("deviceToken", installation.getDeviceToken());
        query.findInBackground(new FindCallback<NCMBInstallation>() {
            @Override
            public void done(List<NCMBInstallation> results, NCMBException e) {

                // A failed query or one with no match leaves the installation as it is.
                if (e != null || results == null || results.isEmpty()) {
                    return;
                }
                installation.setObjectId(results.get(0).getObjectId());
                installation.saveInBackground(new DoneCallback() {
                    @Override
                    public void done(NCMBException e) {
                        if (e == null) {
                            SolnefenApplication.getInstance().setPreference(2, "u_push_object_id", installation.getObjectId());
                        }
                    }
                });
            }
        });
    }

    public static void lockProductSelection() {
        // The three selection methods share the application's ready flag: lock sets it,
        // isProductSelectionLocked reads it and unlock clears it, so a lock holds until
        // unlockProductSelection runs.
        SolnefenApplication.getInstance().setReady(true);
    }

    public static boolean isProductSelectionLocked() {
        return SolnefenApplication.getInstance().isReady();
    }

    public static void unlockProductSelection() {
        SolnefenApplication.getInstance().setReady(false);
    }

    public static boolean isTweetQuotaLeft(String campaignType)
    {
        SolnefenApplication solnefenApplication = SolnefenApplication.getInstance();

        boolean result = true;

        // Only TWEET_CC is checked; every other campaign type returns true.
        switch (campaignType) {
            case "TWEET_CC":
                String dateIns = getTodayDateString();
                // On a new day the count is set to 0 and true is returned before any limit check;
                // the stored date itself is not changed here.
                if (!dateIns.equals(solnefenApplication.getPreference(2, "tweet_increase_date"))) {
                    solnefenApplication.setPreference(1, "tweet_increase_count", 0);
                    return result;
                }

                int count = (int)solnefenApplication.getPreference(1, "tweet_increase_count");
                int tweetCount = (int)solnefenApplication.getPreference(1, "tweet_increase_valid_count");
                // A count of 2 with a valid count of 3 gives true; a count of 3 gives false.
                if(count < tweetCount){
                    result = true;
                } else {

                    result = false;
                }


                break;
        }

        return result;
    }

    public static boolean isCountDownOverlayRunning(Context context) {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service for CountDownOverlayService by class name; a match anywhere
        // in the list makes the result true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CountDownOverlayService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    public static void showPushNotification(Bundle data) {
        Context context = SolnefenApplication.getInstance().getAppContext();
        // The channel id given to the builder must match the channel created below for the
        // notification to appear from API 26 on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_2");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(data.getString("title"));
        builder.setContentText(data.getString("message"));
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));
        // Tapping the notification opens SplashActivity carrying the push id, and auto-cancel
        // removes the notification once tapped.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("com.nifty.PushId", data.getString("com.nifty.PushId"));
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                // Required from API 31, which the manifest's target reaches.
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        builder.setContentIntent(resultPendingIntent);
        builder.setAutoCancel(true);
        // ステータスバーにメッセージ表示する
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification is shown only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("channel_2", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new push replace the previous notification instead of adding
        // another.
        manager.notify(0, builder.build());
    }

    /**
     * Parses a yyyyMMddHHmmss string, adds one second through Calendar and formats it back in the
     * same pattern, so 23:59:59 on a month's last day rolls over to 00:00:00 on the first of the
     * next month.
     */
    public static String addOneSecond(String date) {
        SimpleDateFormat sdf;
        Date dt;

        // 型変換、文字列→日付
        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        dt = null;
        try {
            dt = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 1秒足す
        Calendar cl = Calendar.getInstance();
        cl.setTime(dt);
        cl.add(Calendar.SECOND, 1);
        dt = cl.getTime();

        AppLogger.trace("culcPlusOneSecond:" + date);
        AppLogger.trace("culcPlusOneSecond:" + sdf.format(dt));
        return sdf.format(dt);
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the request
     * and returns false, and the user's answer arrives later in the activity's
     * onRequestPermissionsResult with request code 1000.
     */
    public static boolean checkStoragePermission(final Activity activity) {
        // ランタイムの権限チェック
        if (ActivityCompat.checkSelfPermission(SolnefenApplication.getInstance().getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestStoragePermission(activity);
            return false;
        }
    }

    private static void requestStoragePermission(Activity activity) {
        // The toast shows whenever the system reports no rationale is needed, which covers a first
        // request as well as a permanently denied one.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity, "アプリ実行に許可が必要です", Toast.LENGTH_SHORT).show();
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
    }

    public static boolean isIssueDateHasPassed() {
        // Compares the stored issue date with today's yyyyMMdd as integers, which orders days
        // correctly because the digits run from year to day; a stored value equal to today gives
        // false.
        return (int)SolnefenApplication.getInstance().getPreference(1, "issue_date") < Integer.parseInt(getTodayDateString());
    }

    public static boolean isMonthlyMember() {
        // isMonthlyMember and isMonthlyMemberFlag make the same check, true only for the exact
        // string YES.
        return ((String)SolnefenApplication.getInstance().getPreference(2, "monthly_member_type")).equals("YES");
    }

    /**
     * 遅延なしでパーツを反映するか (表示モードが NORMAL 以外)
     */
    public static boolean isInstantSelect() {
        return !"NORMAL".equals(SolnefenApplication.getInstance().getPreference(2, "mode_type"));
    }

    public static boolean isMonthlyMemberFlag() {

        return SolnefenApplication.getInstance().getPreference(2,"monthly_member_type")
                .equals("YES");
    }

    public static boolean hasEnoughGems(int gem) {

        // A cost equal to the stored balance counts as enough: 100 against 100 gems gives true.
        return gem <= (int)SolnefenApplication.getInstance().getPreference(1,"current_gem");
    }

    public static boolean canDrawOverlays(Activity activity) {
        boolean canDraw;

        // Below API 23 overlay drawing needs no runtime grant, so it is reported as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canDraw = true;
        } else {
            canDraw = Settings.canDrawOverlays(activity);
        }

        return canDraw;
    }

    public static boolean isLoggedIn(Context context) {

        // Reads the boolean login flag, type code 3, from preferences.
        return (boolean)(SolnefenApplication.getInstance().getPreference (
                3,
                "login_status"
        ));
    }

    public static boolean isNotEqual(String str1, String str2) {

        // str1 must be non-null; a null str2 simply gives true.
        return !str1.equals(str2);
    }

    public static boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9\\._\\-\\+]+@[a-zA-Z0-9_\\-]+\\.[a-zA-Z\\.]+[a-zA-Z]$");
        Matcher m = p.matcher(email);

        return m.matches();
    }

    public static boolean isLengthInRange(String string, int min, int max) {
        Log.v("INPUTLENGTH",String.valueOf(string.length()));
        // Both bounds are inclusive: a length of 8 passes for min 8 and max 16.
        return string.length() >= min && string.length() <= max;
    }

    /**
     * The capacity is the shared frame count plus a gender-specific extra (the boy extra for
     * monthly members only, as MyCharaFragment counts it). Unknown gender codes get no extra.
     * Full means the count is at or above the capacity.
     */
    public static boolean isMyCharacterStorageFull(int characterType, String genderCode) {
        int currentNum = new MyCharacterModelDAO().findByCharacterType(characterType, genderCode).size();
        int frameNum = (int)SolnefenApplication.getInstance().getPreference(1,"my_character_storage_frame_num");
        int extraFrameNum;

        switch (genderCode) {
            case "girl":
                extraFrameNum = (int)SolnefenApplication.getInstance().getPreference(1, "mc_storage_frame2");
                break;

            case "boy":
                extraFrameNum = !isMonthlyMemberFlag() ? 0 : (int)SolnefenApplication.getInstance().getPreference(1, "mc_storage_frame3");
                break;

            default:
                extraFrameNum = 0;
                break;
        }

        final int MAX_NUM = frameNum + extraFrameNum;

        AppLogger.trace("マイキャラクタースロットル数判定:" +currentNum+":"+ MAX_NUM);

        // With 10 shared frames, a girl extra of 5 and 15 stored girl characters, the storage
        // counts as full.
        return (currentNum >= MAX_NUM);
    }

    public static boolean hasEnoughPoints(int point) {

        // As in hasEnoughGems, a cost equal to the stored points passes.
        return point <= (int)SolnefenApplication.getInstance().getPreference(1,"current_point");
    }

    public static boolean isReleaseProduct(int productId) {

        // True when the DAO finds a release record for the id.
        return new ReleaseProductModelDAO().findByProductID(productId) != null;
    }

    /**
     * Logs a select_content event with the product id as item id, the category name as item name
     * and the product name as content type.
     */
    public static void logSelectContentEvent(Context context, String productId, String categoryName, String productName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle param = new Bundle();
        param.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        param.putString(FirebaseAnalytics.Param.ITEM_NAME, categoryName);
        param.putString(FirebaseAnalytics.Param.CONTENT_TYPE, productName);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, param);
    }
}
