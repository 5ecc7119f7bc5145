/*
 * Builds the request parameters for each named server operation and dispatches the JSON replies,
 * keyed by the same operation name, to per-operation handlers. buildParams turns an operation name
 * plus caller arguments into a form map, usually adding the token kept in application preferences.
 * onResponse routes a reply through a result-code check into handleResponse, which stores returned
 * lists through the model DAOs, updates preferences and refreshes the hosting screen. Several
 * handlers request the next operation through ApiRequester, and the tag passed along with each
 * call decides whether a chain continues, which screen opens next or whether the app restarts at
 * SplashActivity. The wrapped activity, the application singleton and its preferences are the
 * state that every step reads and writes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.AccountCompleteActivity;
import com.solnefen.AccountConfirmActivity;
import com.solnefen.AccountRegisterActivity;
import com.solnefen.AccountUpdateConfirmActivity;
import com.solnefen.AccountUpdateRegisterActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.SplashActivity;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.billing.Purchase;
import com.solnefen.fragment.ModalBonusFragment;
import com.solnefen.model.CharacterMainCategoryModel;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.CharacterSubCategoryModel;
import com.solnefen.model.DownloadFileListModel;
import com.solnefen.model.FrameProductModel;
import com.solnefen.model.FrameSizeModel;
import com.solnefen.model.MyCharacterDetailModel;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.MyCharacterThrottleModel;
import com.solnefen.model.PointProductModel;
import com.solnefen.model.PurchaseHistoryModel;
import com.solnefen.model.ReleaseProductModel;
import com.solnefen.model.UserModel;
import com.solnefen.model.dao.CharacterMainCategoryModelDAO;
import com.solnefen.model.dao.CharacterProductModelDAO;
import com.solnefen.model.dao.CharacterSubCategoryModelDAO;
import com.solnefen.model.dao.DownloadFileListModelDAO;
import com.solnefen.model.dao.FrameProductModelDAO;
import com.solnefen.model.dao.FrameSizeModelDAO;
import com.solnefen.model.dao.MyCharacterDetailModelDAO;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.model.dao.MyCharacterThrottleModelDAO;
import com.solnefen.model.dao.PointProductModelDAO;
import com.solnefen.model.dao.PurchaseHistoryModelDAO;
import com.solnefen.model.dao.ReleaseProductModelDAO;
import com.solnefen.model.dao.UserModelDAO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Preference types passed to getPreference/setPreference: 1 = int, 2 = string, 3 = boolean
public class ApiRequestManager{
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Application singleton whose typed preferences hold the token, member id, update stamps and
     * counters that request building reads and response handling writes.
     */
    private SolnefenApplication app;
    /**
     * Requester used for some follow-up calls; other handlers build a fresh ApiRequester around
     * the same activity instead.
     */
    private ApiRequester apiRequest;
    /**
     * Activity that receives every UI effect; handlers cast it to BaseActivity and, for some
     * operations, to narrower screen types, so it must be the kind of screen that issued the call.
     */
    private Activity activity;
    /**
     * Intent shared by the cases that open a new screen; each of them assigns a fresh Intent
     * before starting it, so nothing carries over between replies.
     */
    private Intent intent;

    /**
     * The activity must be a BaseActivity, because the cast made while building the ApiRequester
     * throws ClassCastException otherwise.
     */
    public ApiRequestManager(Activity activity){
        this.activity = activity;
        app = SolnefenApplication.getInstance();
        apiRequest = new ApiRequester((BaseActivity)this.activity);
    }

    /**
     * Returns a new map on each call, with the operation name written as the Operation value; an
     * unknown name falls to default and yields an empty map. args is read only by operations that
     * need caller input, such as Login, RegistMemberInfo and the purchase registrations, so the
     * others accept null args. A key missing from args is stored as a null value, which HashMap
     * allows.
     */
    public Map<String,String> buildParams(String apiName,Map< String, String> args){
        Map<String, String> map = new HashMap<>();
        new UserModelDAO().getSelectAll();
        switch (apiName) {
            case "GetToken":
                map.put("Operation","GetToken");
                // Unlike the other operations, which always add the token, GetToken leaves the
                // token entry out when the stored token is null or empty.
                if(!TextUtils.isEmpty((String)app.getPreference(2, "token"))){
                    map.put("token",(String)app.getPreference(2, "token"));
                }
                //端末情報(設定)
                map.put("u_device_udid",(String)app.getPreference(2,"u_device_uuid"));
                // The u_device_udid preference, when non-empty, replaces the value just written
                // under the same key; when it is empty the u_device_uuid preference value stays in
                // the map.
                String uuid = (String)app.getPreference(2, "u_device_udid");
                if(!TextUtils.isEmpty(uuid)){
                    map.put("u_device_udid",uuid);
                }
                // Device fields are sent exactly as stored, null included, since HashMap keeps
                // null values.
                map.put("u_device_os_type",(String)app.getPreference(2,"u_device_os_type"));
                map.put("u_device_os_version",(String)app.getPreference(2,"u_device_os_version"));
                map.put("u_device_name",(String)app.getPreference(2,"u_device_name"));
                map.put("u_app_version",AppHelper.getAppVersionName(activity));
                //Push通知
                String token = (String)app.getPreference(2, "u_push_object_id");
                // The push id and the connection type are optional: each key is added only when
                // its preference is non-empty.
                if(!TextUtils.isEmpty(token)){
                    map.put("u_push_object_id",token);
                }
                //ネットワーク環境
                if(!TextUtils.isEmpty((String)app.getPreference(2, "u_connection_type"))){
                    map.put("u_connection_type", (String)app.getPreference(2, "u_connection_type"));
                }
                break;
            case "GetCharacterData":
                map.put("Operation","GetCharacterData");
                // Token-only reads such as this one send nothing but Operation and token.
                map.put("token",(String)app.getPreference(2, "token"));
                break;
            case "GetFrameData":
                map.put("Operation","GetFrameData");
                map.put("token", (String)app.getPreference(2, "token"));
                break;
            case "RegistMyCharacterData":
                AppLogger.log(TAG + ":REGIST_MY_CHARACTER_DATA インプット->" + args.get("my_character_name"));
                // args must be non-null and contain execute_type here, because the comparison
                // below calls equals on that value.
                map.put("execute_type", args.get("execute_type"));
                map.put("Operation", "RegistMyCharacterData");
                map.put("token", (String)app.getPreference(2, "token"));
                map.put("my_character_id", args.get("my_character_id"));
                // With execute_type "3" only Operation, token, execute_type and my_character_id
                // are sent; any other value, for instance "1", also sends the type, rank, channel,
                // name, top view rank and product id.
                if(!args.get("execute_type").equals(String.valueOf(3))){
                    map.put("my_character_type", args.get("my_character_type"));
                    map.put("my_character_rank", args.get("my_character_rank"));
                    map.put("my_character_channel", args.get("my_character_channel"));
                    map.put("my_character_name", args.get("my_character_name"));
                    map.put("my_character_top_view_rank", args.get("my_character_top_view_rank"));
                    map.put("product_id", args.get("product_id"));
                }
                break;
            case "GetMyCharacterData":
                map.put("Operation","GetMyCharacterData");
                map.put("token",(String)app.getPreference(2, "token"));
                // member_id is read as an int preference and boxed for the lookup; the member row
                // must exist, and its my_character_data_last_update is sent only when non-empty,
                // after passing through AppHelper.addOneSecond.
                UserModel user = new UserModelDAO().findByMemberID((Integer)app.getPreference(1, "member_id"));
                if (!user.my_character_data_last_update.equals("")) {
                    map.put("my_character_data_last_update", AppHelper.addOneSecond(user.my_character_data_last_update));
                }
                break;
            case "Logout":
                map.put("Operation", "Logout");
                map.put("token", (String)app.getPreference(2, "token"));
                break;
            case "Login":
                map.put("Operation","Login");
                map.put("token", (String)app.getPreference(2, "token"));
                // email and password come from args, so args must be non-null for a login.
                map.put("email",args.get("email"));
                map.put("password",args.get("password"));
                break;
            case "GetMemberInfo":
                map.put("Operation","GetMemberInfo");
                map.put("token",(String)app.getPreference(2, "token"));
                break;
            case "DuplicateCheckMailAddress":
                map.put("Operation","DuplicateCheckMailAddress");
                map.put("token",(String)app.getPreference(2, "token"));
                // A null or empty email is sent as an empty string rather than as a null value, so
                // args email null gives email="".
                if(TextUtils.isEmpty(args.get("email"))){
                    map.put("email", "");
                }else{
                    map.put("email",args.get("email"));
                }
                break;
            case "RegistMemberInfo":
                map.put("Operation","RegistMemberInfo");
                map.put("token",(String)app.getPreference(2, "token"));
                // All six member fields come straight from args; execute_type is chosen by the
                // caller here, while several registrations below fix it to "1".
                map.put("execute_type",args.get("execute_type"));
                map.put("nick_name",args.get("nick_name"));
                map.put("email",args.get("email") );
                map.put("password", args.get("password"));
                map.put("question_type",args.get("question_type") );
                map.put("answer",args.get("answer"));
                break;
            case "GetGemPurchaseHistory":
                map.put("Operation","GetGemPurchaseHistory");
                map.put("token",(String)app.getPreference(2, "token"));
                break;
            case "RegistPurchaseGemData":
                map.put("Operation","RegistPurchaseGemData");
                map.put("token",(String)app.getPreference(2, "token"));
                // execute_type is fixed to "1" and the purchase details are forwarded from args;
                // the reply's gd_purchase_token is later used to find the matching pending
                // purchase.
                map.put("execute_type",String.valueOf(1));
                map.put("gd_event_type",args.get("gd_event_type"));
                map.put("item_id",args.get("item_id"));
                map.put("order_id",args.get("order_id"));
                map.put("gd_balance",args.get("gd_balance"));
                map.put("gd_currency",args.get("gd_currency"));
                map.put("purchase_amount",args.get("purchase_amount"));
                map.put("gd_purchase_token",args.get("gd_purchase_token"));
                break;
            case "RegistMonthlyPurchaseData":
                map.put("Operation","RegistMonthlyPurchaseData");
                map.put("token",(String)app.getPreference(2, "token"));
                // execute_type is fixed to "1"; the subscription fields, including purchase_time
                // and purchase_state, are copied from args as strings.
                map.put("execute_type",String.valueOf(1));
                map.put("item_id",args.get("item_id"));
                map.put("type",args.get("type"));
                map.put("price",args.get("price"));
                map.put("price_currency_code",args.get("price_currency_code"));
                map.put("title",args.get("title"));
                map.put("order_id",args.get("order_id"));
                map.put("purchase_token",args.get("purchase_token"));
                map.put("purchase_time", args.get("purchase_time"));
                map.put("purchase_state", args.get("purchase_state"));
                break;
            case "LapseMonthlyPurchase":
                map.put("Operation", "LapseMonthlyPurchase");
                map.put("token", (String)app.getPreference(2, "token"));
                // Only the item id is sent besides the token.
                map.put("item_id", args.get("item_id"));
                break;
            case "GetPointProductData":
                map.put("Operation","GetPointProductData");
                map.put("token",(String)app.getPreference(2, "token"));
                break;
            case "RegistExchangePointData":
                map.put("Operation","RegistExchangePointData");
                map.put("token",(String)app.getPreference(2, "token"));
                // execute_type is fixed to "1"; keys are sent exactly as spelled, including
                // comsume_gem_amount, which RegistStorageFrameData uses the same way.
                map.put("execute_type",String.valueOf(1));
                map.put("item_id",args.get("item_id"));
                map.put("purchase_amount",args.get("purchase_amount"));
                map.put("comsume_gem_amount", args.get("comsume_gem_amount"));
                break;
            case "GetDLFileList":
                map.put("Operation","GetDLFileList");
                map.put("token",(String)app.getPreference(2, "token"));
                // last_dl_datetime is sent as stored in preferences, null included.
                map.put("last_dl_datetime",(String)app.getPreference(2, "last_dl_datetime"));
                break;
            case "RegistStorageFrameData":
                map.put("Operation","RegistStorageFrameData");
                map.put("token",(String)app.getPreference(2, "token"));
                // Unlike the other registrations, this one fixes execute_type to "2".
                map.put("execute_type",String.valueOf(2));
                map.put("add_type",args.get("add_type"));
                map.put("comsume_gem_amount",args.get("comsume_gem_amount"));
                break;
            case "GetReleaseProductData":
                map.put("Operation","GetReleaseProductData");
                map.put("token",(String)app.getPreference(2, "token"));
                break;
            case "RegistReleaseProductData":
                map.put("Operation","RegistReleaseProductData");
                map.put("token",(String)app.getPreference(2, "token"));
                map.put("execute_type",String.valueOf(1));
                map.put("product_id",args.get("product_id"));
                break;
            case "RegistGemOrPointData":
                map.put("Operation","RegistGemOrPointData");
                map.put("token",(String)app.getPreference(2, "token"));
                map.put("execute_type",String.valueOf(1));
                // item_type, type, event_type and balance come from args; the reply is later
                // routed by tag in handleResponse to pick which toast is shown.
                map.put("item_type",args.get("item_type"));
                map.put("type", args.get("type"));
                map.put("event_type",args.get("event_type"));
                map.put("balance",args.get("balance"));
                break;
            case "RegistDailyBonus":
                map.put("Operation","RegistDailyBonus");
                map.put("token",(String)app.getPreference(2, "token"));
                // Only the token and a fixed execute_type "1" are sent; the reply carries the
                // issued gem count.
                map.put("execute_type",String.valueOf(1));
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * JSON処理
     */
    public void onResponse(JSONObject response, String apiName, ProgressBar progressBar, String tag) {
        // checkResult and handleResponse throw JSONException when a field read with getInt or
        // getString is absent. It is caught here and only printed, so the handling of that reply
        // stops at the failing read with no further UI feedback.
        try {
            checkResult(response, apiName, progressBar, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the numeric result field: 200 goes to handleResponse, 902 shows the forced
     * version-up alert, and any other code is logged. If result itself is missing, getInt throws
     * and onResponse prints the exception.
     */
    private void checkResult(JSONObject response, String apiName, ProgressBar progressBar, String tag) throws JSONException {
        switch(response.getInt("result")){
            case 200:
                handleResponse(response,apiName,progressBar,tag);
                break;
            //強制バージョンアップ
            case 902:
                AppLogger.log("強制バージョンアップダイアログ起動");
                // The 902 path neither hides the progress dialog nor calls handleResponse, so none
                // of this reply's values are applied.
                AppHelper.showAlertDialog(this.activity, "alert_type_version_up_error", null);
                break;
            default:
                Log.v(TAG,String.valueOf(response.getInt("result")));
                try {
                    // errors is read before the dialog is hidden; if that key is absent, the inner
                    // catch prints the exception and neither the hide nor the alert runs.
                    String errorDetail = "";
                    errorDetail += response.getString("errors");
                    String[] errorMsg = new String[]{"ERROR", errorDetail};
                    (((BaseActivity) this.activity)).hideProgressDialog();
                    /**ログイン・登録・アカウント更新専用エラー処理**/
                    switch (apiName) {
                        // Only member registration and login show the server's error text, passed
                        // as the fixed "ERROR" string followed by the errors value; other
                        // operations just hide the dialog.
                        case "RegistMemberInfo":
                        case "Login":
                            AppHelper.showAlertDialog(this.activity, "alert_type_api_result_error", errorMsg);
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * レスポンスを処理する
     *
     * @param response 処理対象のJSONデータ
     * @param apiName 処理中のAPI名
     * @param progressBar プログレスバー
     * @throws JSONException
     */
    private void handleResponse(JSONObject response, String apiName, ProgressBar progressBar, String tag) throws JSONException {
        // Replacing Gson's default modifier exclusions with final, transient and static means
        // fields declared final are also skipped when the lists below are parsed.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        Gson gson = builder.create();
        // Every successful reply is merged into application state by updateFromJson before any
        // operation-specific handling. When AppHelper then reports no logged-in user, the user
        // defaults are reset, whatever the operation.
        app.updateFromJson(response);
        if(!AppHelper.isLoggedIn(this.activity)){
            app.resetUserDefaults();
        }
        // Each case reads the reply fields its operation returns; getString or getInt on an absent
        // field throws JSONException and ends the handling at that point.
        switch (apiName) {
            case "GetToken":

                Log.v(TAG, "GET_TOKEN_RESPONSE:START");
                ((BaseActivity) this.activity).refreshGemCount();
                ((BaseActivity) this.activity).refreshCoinCount();
                ((BaseActivity)this.activity).refreshMemberRank();
                // Each of the five data areas is compared with its stored update stamp. On a
                // difference, the matching image-update flag is set true and the server stamp is
                // kept under the _temp key, which GetCharacterData or GetFrameData later passes to
                // insertAll; on a match, the flag is cleared. For example, stored
                // product_data_update "A" and reply "B" set product_image_is_update true and
                // product_data_update_temp "B", and this method leaves the non-temp key at "A".
                if(AppHelper.isNotEqual((String)app.getPreference(2,"main_category_data_update"),response.getString("main_category_data_update"))){
                    app.setPreference(3,"main_category_image_is_update",true);
                    app.setPreference(2,"main_category_data_update_temp",response.getString("main_category_data_update"));
                }else{
                    app.setPreference(3,"main_category_image_is_update",false);
                }
                if(AppHelper.isNotEqual((String)SolnefenApplication.getInstance().getPreference(2,"sub_category_data_update"),response.getString("sub_category_data_update"))){
                    app.setPreference(3,"sub_category_image_is_update",true);
                    app.setPreference(2,"sub_category_data_update_temp",response.getString("sub_category_data_update"));
                }else{
                    app.setPreference(3,"sub_category_image_is_update",false);
                }
                if(AppHelper.isNotEqual((String)SolnefenApplication.getInstance().getPreference(2,"product_data_update"),response.getString("product_data_update"))){
                    app.setPreference(3,"product_image_is_update",true);
                    app.setPreference(2,"product_data_update_temp",response.getString("product_data_update"));
                }else{
                    app.setPreference(3,"product_image_is_update",false);
                }
                if(AppHelper.isNotEqual((String)SolnefenApplication.getInstance().getPreference(2,"frame_size_data_update"),response.getString("frame_size_data_update"))){
                    app.setPreference(3,"frame_size_image_is_update",true);
                    app.setPreference(2,"frame_size_data_update_temp",response.getString("frame_size_data_update"));
                }else{
                    app.setPreference(3,"frame_size_image_is_update",false);
                }
                if(AppHelper.isNotEqual((String)SolnefenApplication.getInstance().getPreference(2,"frame_product_data_update"),response.getString("frame_product_data_update"))){
                    app.setPreference(3,"frame_product_image_is_update",true);
                    app.setPreference(2,"frame_product_data_update_temp",response.getString("frame_product_data_update"));
                }else{
                    app.setPreference(3,"frame_product_image_is_update",false);
                }
                // Only the startup and foreground-return tags continue the sync chain; any other
                // non-empty tag stops after the flags are saved, and an empty tag only logs.
                if(!TextUtils.isEmpty(tag)){
                    if(tag.equals("first_api_excecute") || tag.equals("return_to_foreground")){
                        AppLogger.debugWithTag(TAG, "GET_TOKEN_RESPONSE:" + tag);
                        // Each reply requests one next stage in a fixed order: character
                        // catalogue, frame catalogue, the member's own characters, then the
                        // download list, with each later stage requested by the handler of the
                        // earlier one. first_api_excecute_complete is cleared whenever a catalogue
                        // stage is still pending.
                        if(app.isMainCategoryImageUpdated() || app.isSubCategoryImageUpdated() || app.isProductImageUpdated()){
                            app.setPreference(3,"first_api_excecute_complete",false);
                            apiRequest.request(activity, "GetCharacterData",null,tag);
                        }else if(app.isFrameSizeImageUpdated() || app.isFrameProductImageUpdated()){
                            app.setPreference(3,"first_api_excecute_complete",false);
                            apiRequest.request(activity, "GetFrameData",null,tag);
                        }else{
                            // Here the member's character stamp comes from this reply, while the
                            // GetCharacterData and GetFrameData handlers pass the
                            // temp_my_character_data_last_update preference instead.
                            if(app.needsCharacterDataUpdate(this.activity
                                    ,(int)app.getPreference(1,"member_id")
                                    ,response.getString("my_character_data_last_update"))){
                                apiRequest.request(activity, "GetMyCharacterData",null,tag);
                            }else{
                                apiRequest.request(activity, "GetDLFileList",null,tag);
                            }
                        }
                    }
                }else{
                    AppLogger.debugWithTag(TAG,"GET_TOKEN_RESPONSE:バックグラウンド復帰処理->アップデートタイムキャラクター更新なし");
                }
                SolnefenApplication.getInstance().logPreferences();
                Log.v(TAG, "GET_TOKEN_RESPONSE:END");
                break;
            case "GetCharacterData":
                // Each catalogue list is parsed and stored only when its flag from GetToken is
                // set, using the _temp stamp saved there, so the reply field of an unflagged area
                // is never read.
                if(app.isMainCategoryImageUpdated()){
                    String resultSetData = response.getString("character_main_category");
                    java.lang.reflect.Type outType = new TypeToken<List<CharacterMainCategoryModel>>(){}.getType();
                    List<CharacterMainCategoryModel> character_main_category = gson.fromJson(resultSetData, outType);
                    Log.v("GET_CHARACTER_DATA", resultSetData);
                    CharacterMainCategoryModelDAO characterMainCategoryDAO = new CharacterMainCategoryModelDAO();
                    characterMainCategoryDAO.insertAll(character_main_category, (String)app.getPreference(2,"main_category_data_update_temp"));
                }
                if(app.isSubCategoryImageUpdated()){
                    String resultSetData = response.getString("character_sub_category");
                    java.lang.reflect.Type outType = new TypeToken<List<CharacterSubCategoryModel>>(){}.getType();
                    List<CharacterSubCategoryModel> character_sub_category = gson.fromJson(resultSetData, outType);
                    Log.v("GET_CHARACTER_DATA", resultSetData);
                    CharacterSubCategoryModelDAO characterSubCategoryDAO = new CharacterSubCategoryModelDAO();
                    characterSubCategoryDAO.insertAll(character_sub_category,(String)app.getPreference(2,"sub_category_data_update_temp"));
                }
                if(app.isProductImageUpdated()){
                    String resultSetData = response.getString("character_product");
                    java.lang.reflect.Type out_type = new TypeToken<List<CharacterProductModel>>(){}.getType();
                    List<CharacterProductModel> character_product = gson.fromJson(resultSetData, out_type);
                    Log.v("GET_CHARACTER_DATA", resultSetData);
                    CharacterProductModelDAO characterProductDAO = new CharacterProductModelDAO();
                    characterProductDAO.insertAll(character_product,(String)app.getPreference(2,"product_data_update_temp"));
                }

                // After the catalogue writes, the chain moves to frames if either frame flag is
                // set, otherwise to the member's characters or the download list, repeating the
                // later steps of the GetToken branch.
                if(!TextUtils.isEmpty(tag)){
                    if(tag.equals("first_api_excecute") || tag.equals("return_to_foreground")){
                        if(app.isFrameSizeImageUpdated() || app.isFrameProductImageUpdated()){
                            app.setPreference(3, "first_api_excecute_complete", false);
                            apiRequest.request(this.activity,"GetFrameData",null,tag);
                        }else{
                            if(app.needsCharacterDataUpdate(this.activity
                                    ,(int)app.getPreference(1,"member_id")
                                    ,(String)app.getPreference(2,"temp_my_character_data_last_update"))){
                                apiRequest.request(this.activity,"GetMyCharacterData",null,tag);
                            }else{
                                apiRequest.request(this.activity, "GetDLFileList", null,tag);
                            }
                        }
                        AppLogger.log("API:GET_CHARACTER_DATA レスポンス->"+tag);
                    }
                }
                break;
            case "GetFrameData":
                // Frame sizes and frame products follow the same flag-and-temp-stamp rule as the
                // character catalogue.
                if(app.isFrameSizeImageUpdated()){
                    String result_set_data = response.getString("frame_size");
                    java.lang.reflect.Type out_type = new TypeToken<List<FrameSizeModel>>(){}.getType();
                    List<FrameSizeModel> frame_size = gson.fromJson(result_set_data, out_type);
                    FrameSizeModelDAO frameSizeDAO = new FrameSizeModelDAO();
                    frameSizeDAO.insertAll(frame_size, (String)app.getPreference(2, "frame_size_data_update_temp"));
                }
                if(app.isFrameProductImageUpdated()){
                    String result_set_data = response.getString("frame_product");
                    java.lang.reflect.Type out_type = new TypeToken<List<FrameProductModel>>(){}.getType();
                    List<FrameProductModel> frame_product = gson.fromJson(result_set_data, out_type);
                    FrameProductModelDAO frameProductDAO = new FrameProductModelDAO();
                    frameProductDAO.insertAll(frame_product, (String) app.getPreference(2, "frame_product_data_update_temp"));
                }
                // Before requesting GetMyCharacterData, this stage sets
                // first_api_excecute_complete true; going straight to GetDLFileList leaves the
                // flag as the earlier stages set it.
                if(!TextUtils.isEmpty(tag)){
                    if(tag.equals("first_api_excecute") || tag.equals("return_to_foreground")){
                        if(app.needsCharacterDataUpdate(this.activity
                                ,(int)app.getPreference(1, "member_id")
                                ,(String)app.getPreference(2, "temp_my_character_data_last_update"))){
                            app.setPreference(3,"first_api_excecute_complete",true);
                            apiRequest.request(this.activity,"GetMyCharacterData",null,tag);
                        }else{
                            //ダウンロードリスト
                            apiRequest.request(this.activity, "GetDLFileList", null,tag);
                        }
                    }
                }
                break;
            case "GetMyCharacterData":{
                // Both character lists must be in the reply; they are stored before the slot
                // reconciliation below, so the lookups by character id see the new rows.
                String result_set_data = response.getString("character_data");
                List<MyCharacterModel> my_character_list = gson.fromJson(result_set_data, new TypeToken<List<MyCharacterModel>>(){}.getType());
                AppLogger.log("マイキャラデータレスポンス:" + my_character_list.size());
                MyCharacterModelDAO my_character_dao = new MyCharacterModelDAO();
                my_character_dao.insertAll(my_character_list);
                String result_set_data_detail = response.getString("character_detail_data");
                List<MyCharacterDetailModel> my_character_detail_list = gson.fromJson(result_set_data_detail, new TypeToken<List<MyCharacterDetailModel>>(){}.getType());
                MyCharacterDetailModelDAO my_character_detail_dao = new MyCharacterDetailModelDAO();
                my_character_detail_dao.insertAll(my_character_detail_list);
                // Reconciles the member's throttle rows with the stored characters: each row not
                // typed "empty" looks up its character, deleted rows included, and copies it in
                // and saves when del_flg is not "1", or is emptied through setEnptyUpdate when it
                // is. An exception for one row, such as a lookup that returns null, is printed and
                // the loop goes on to the next row.
                List<MyCharacterThrottleModel> mcs = new MyCharacterThrottleModelDAO().findByMemberID((Integer)app.getPreference(1,"member_id"));
                if(mcs.size() > 0){
                    for(int i = 0;i < mcs.size();i++){
                        if(!mcs.get(i).my_character_type.equals("empty")){
                            MyCharacterModel mc =  new MyCharacterModelDAO().findByMyCharacterIDinDel(mcs.get(i).mycharacter_id);
                            try{
                                if(!mc.del_flg.equals("1")){
                                    mcs.get(i).convertToThrottleModel(mc);
                                    mcs.get(i).save();
                                }else{
                                    new MyCharacterThrottleModelDAO().setEnptyUpdate(mcs.get(i));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // With an empty tag, the handler ends after the writes; a non-empty tag picks one
                // of the three endings below.
                if(!TextUtils.isEmpty(tag)){
                    // After a delete, the member's last-update stamp is set from
                    // temp_my_character_data_last_update and saved, then the dialog is hidden and
                    // the current activity closes.
                    if(tag.equals("mychara_delete")){
                        UserModel um = new UserModelDAO().findByMemberID((Integer)app.getPreference(1, "member_id"));
                        AppLogger.log("マイキャラアップデートタイム（削除）前-> メンバーID ->" + um.member_id + " ラストタイム -> " + um.my_character_data_last_update);
                        um.my_character_data_last_update = (String)app.getPreference(2, "temp_my_character_data_last_update");
                        um.save();
                        AppLogger.log("マイキャラアップデートタイム（削除）後-> メンバーID ->" + um.member_id + " ラストタイム -> " + um.my_character_data_last_update);
                        (((BaseActivity) this.activity)).hideProgressDialog();
                        this.activity.finish();
                    }else if(tag.equals("login_response")){
                        // A login reply restarts the app at SplashActivity: all tracked activities
                        // finish, then the splash screen starts with the MAIN action and
                        // FLAG_ACTIVITY_CLEAR_TOP. The Login handler sends this tag when character
                        // data has to be fetched first.
                        ActivityStack.finishAll();
                        Intent intent = new Intent(this.activity, SplashActivity.class);
                        intent.setAction("android.intent.action.MAIN");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.activity.startActivity(intent);
                    }else{
                        // Any other tag, including the character id string that
                        // RegistMyCharacterData sends after a register or update, collects
                        // characters whose thumbnails are not fully downloaded and hands them to a
                        // CharacterCreateTask on a new thread, with the tag, the temp stamp and
                        // the member id. With none pending, startup and foreground tags still go
                        // on to GetDLFileList, and the rest only hide the dialog.
                        List<MyCharacterModel> mcmodels = new MyCharacterModelDAO().findByThumnailDLNoneComplete();
                        if(mcmodels.size() > 0){
                            // mcmodels and tag are captured by the anonymous Runnable, so both
                            // must stay effectively final.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogger.log(TAG + ":マイキャラ登録スレッド②画像ダウンロード");
                                    CharacterCreateTask createTask = new CharacterCreateTask((BaseActivity) ApiRequestManager.this.activity);
                                    createTask.setTarget(tag);
                                    createTask.setModels(mcmodels);
                                    createTask.setDlType("character_thumnail");
                                    createTask.setLastUpdate((String) app.getPreference(2, "temp_my_character_data_last_update"));
                                    createTask.setMemberId((int) app.getPreference(1, "member_id"));
                                    createTask.execute();
                                    AppLogger.log(TAG + ":マイキャラ登録スレッド①データダウンロード");
                                }
                            }).start();
                        }else{
                            if(tag.equals("return_to_foreground") || tag.equals("first_api_excecute")){
                                apiRequest.request(this.activity,"GetDLFileList",null,tag);
                            }else{
                                (((BaseActivity) this.activity)).hideProgressDialog();
                            }
                        }
                    }
                }
                break;
            }
            case "RegistMyCharacterData": {
                Log.v(TAG,"RegistMyCharacterData:"+response.toString());
                // Only the register, update and delete tags trigger a character refresh;
                // GetMemberInfo is requested afterwards for every tag, null included.
                if(!TextUtils.isEmpty(tag)){
                    if(tag.equals("mychara_register") || tag.equals("mychara_update")){
                        // The new character id, turned into a string, becomes the tag, which lands
                        // in the thumbnail-download branch of the GetMyCharacterData handler; an
                        // id of 42 gives the tag "42".
                        new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMyCharacterData",null,String.valueOf(response.getInt("my_character_id")));
                    }else if(tag.equals("mychara_delete")){
                        // Every throttle row holding the deleted character is set to type "empty"
                        // before the refresh, so the reconciliation in GetMyCharacterData skips
                        // those rows; the refresh carries the mychara_delete tag that later saves
                        // the stamp and closes the screen.
                        MyCharacterThrottleModelDAO mctdao = new MyCharacterThrottleModelDAO();
                        List<MyCharacterThrottleModel> mctms = mctdao.findByMyCharacterID(String.valueOf(response.getInt("my_character_id")));
                        if(mctms.size() > 0){
                            for(int i = 0;i < mctms.size();i++){
                                mctms.get(i).my_character_type = "empty";
                                mctdao.seveOrUpdate(mctms.get(i));
                            }
                        }
                        new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMyCharacterData", null,"mychara_delete");
                    }
                }
                new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMemberInfo",null,null);
                break;
            }
            case "Login": {
                Log.v(TAG,"Login:"+response.toString());
                // The member row is looked up by the integer member_id and, when none exists,
                // created with an empty character stamp; member_id is stored on the model as a
                // string.
                UserModel um = new UserModelDAO().findByMemberID(response.getInt("member_id"));
                if(um == null){
                    AppLogger.log("ログインアプリ初回");
                    um = new UserModel();
                    um.member_id = response.getString("member_id");
                    um.my_character_data_last_update = "";
                    new UserModelDAO().insertOrUpdateOne(um);
                }else{
                    AppLogger.log("ログインアプリ２回目以降");
                }
                app.logPreferences();
                ((BaseActivity)this.activity).refreshGemCount();
                ((BaseActivity)this.activity).refreshCoinCount();
                ((BaseActivity)this.activity).refreshMemberRank();
                // GetMemberInfo is requested before the branch below and GetReleaseProductData
                // after it, so both requests go out even after the activity stack has been
                // finished and SplashActivity started.
                new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMemberInfo",null,null);
                // When character data needs fetching, the restart at SplashActivity is left to the
                // GetMyCharacterData handler through the login_response tag; otherwise the restart
                // happens right here.
                if(app.needsCharacterDataUpdate(
                        this.activity
                        ,(int)app.getPreference(1,"member_id")
                        ,response.getString("my_character_data_last_update"))){
                    apiRequest.request(this.activity,"GetMyCharacterData",null,"login_response");
                    AppLogger.log("BULLINGCREATE＃1");
                }else{
                    AppLogger.log("BULLINGCREATE＃2");
                    ActivityStack.finishAll();
                    intent = new Intent(this.activity, SplashActivity.class);
                    intent.setAction("android.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                }
                new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetReleaseProductData",null,null);
                break;
            }
            case "Logout": {
                // The iabHelper, when set, is disposed and cleared first. Then the release product
                // table is emptied, login_status is set false, user defaults are reset and the app
                // restarts at SplashActivity with the same MAIN and CLEAR_TOP setup used after
                // login.
                if(SolnefenApplication.getInstance().iabHelper != null){
                    SolnefenApplication.getInstance().iabHelper.dispose();
                    SolnefenApplication.getInstance().iabHelper = null;
                }
                new ReleaseProductModel();
                ReleaseProductModel.trancate(ReleaseProductModel.class);
                //ログイン状態解除
                SolnefenApplication.getInstance().setPreference(3,"login_status",false);
                app.resetUserDefaults();
                ActivityStack.finishAll();
                intent = new Intent(this.activity, SplashActivity.class);
                intent.setAction("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
                break;
            }
            case "DuplicateCheckMailAddress": {
                // The four views are looked up in the layout the current activity shows, so an id
                // absent there yields null. tag must be non-null, because a switch on a null
                // String throws NullPointerException.
                final boolean is_duplicate = response.getBoolean("is_duplicate");
                TextView emailInputForm = (TextView) (this.activity.findViewById(R.id.account_register_email_edittext));
                TextView emailError = (TextView) (this.activity.findViewById(R.id.account_register_email_error));
                TextView emailInputAgainForm = (TextView) (this.activity.findViewById(R.id.account_confirm_email));
                TextView emailAgainError = (TextView) (this.activity.findViewById(R.id.account_confirm_email_error));
                if (is_duplicate) {
                    // The tag names the calling screen or action and must match these strings
                    // exactly, including the "Activiry" spelling.
                    switch (tag) {
                        case "AccountRegisterActiviry":
                        case "GoToAccountConfirm":
                            emailInputForm.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                            emailError.setText(this.activity.getString(R.string.str_mail_address_is_duplicate));
                            emailError.setVisibility(View.VISIBLE);
                            break;
                        case "AccountUpdateRegisterActiviry":
                        case "GoToAccountUpdateConfirm":
                            // On the update screens, a duplicate equal to the member's stored
                            // email is not flagged, and the case breaks before marking the field;
                            // any other entered value is marked as a duplicate.
                            if (app.getPreference(2, "email").equals(emailInputForm.getText().toString())) {
                                break;
                            }
                            emailInputForm.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                            emailError.setText(this.activity.getString(R.string.str_mail_address_is_duplicate));
                            emailError.setVisibility(View.VISIBLE);
                            break;
                        case "AccountUpdateConfirmActiviry":
                            Log.v("PPPPPPPPPPP2", app.getPreference(2, "email") + " " + emailInputAgainForm.getText());
                            // The confirm-update screen flags its second email field only when
                            // that value differs from the stored email.
                            if (!app.getPreference(2, "email").equals(emailInputAgainForm.getText().toString())) {
                                emailInputAgainForm.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                                emailAgainError.setText(this.activity.getString(R.string.str_mail_address_is_duplicate));
                                emailAgainError.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "AccountConfirmActiviry":
                            emailInputAgainForm.setBackgroundResource(R.drawable.common_edit_bg_account_validate);
                            emailAgainError.setText(this.activity.getString(R.string.str_mail_address_is_duplicate));
                            emailAgainError.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // When the address is free, the register screens do nothing, the GoTo tags
                    // open the matching confirm screen with the current form parameters, and the
                    // confirm screens go on to RegistMemberInfo. Each cast assumes the activity is
                    // the screen that sent that tag.
                    switch (tag) {
                        case "AccountRegisterActiviry":
                        case "AccountUpdateRegisterActiviry":
                            break;
                        case "GoToAccountConfirm":
                            intent = new Intent(this.activity, AccountConfirmActivity.class);
                            intent.putExtra("inputParams", ((AccountRegisterActivity) this.activity).getFormParams());
                            this.activity.startActivity(intent);
                            break;
                        case "GoToAccountUpdateConfirm":
                            intent = new Intent(this.activity, AccountUpdateConfirmActivity.class);
                            intent.putExtra("inputParams", ((AccountUpdateRegisterActivity) this.activity).getFormParams());
                            this.activity.startActivity(intent);
                            break;
                        case "AccountConfirmActiviry":
                        case "AccountUpdateConfirmActiviry":
                            // Both confirm tags cast to AccountConfirmActivity, so the update
                            // confirm screen must also be one for this request to be sent.
                            apiRequest.request(this.activity, "RegistMemberInfo", ((AccountConfirmActivity) this.activity).getInputParams(), null);
                            break;
                    }
                }
                break;
            }
            case "GetMemberInfo": {
                // The gem purchase history is fetched only when a local row exists for the
                // returned member id.
                UserModel um = new UserModelDAO().findByMemberID(response.getInt("member_id"));
                if (um != null) {
                    new ApiRequester((BaseActivity)this.activity).request(this.activity, "GetGemPurchaseHistory", null,null);
                }
                break;
            }
            case "RegistMemberInfo": {
                Log.v(TAG,"RegistMemberInfo:"+response.toString());
                // execute_type comes from the confirm screen, which must be an
                // AccountConfirmActivity; Integer.parseInt throws NumberFormatException for a
                // non-numeric value, and the JSONException handlers above do not catch it.
                String executeType = ((AccountConfirmActivity) (this.activity)).getExecuteType();
                this.intent = new Intent(this.activity, AccountCompleteActivity.class);
                // Type 1 creates the local member row with an empty character stamp before the
                // shared steps; type 2 skips that. Both store my_character_top_view_num, refresh
                // counts and request GetMemberInfo. AccountCompleteActivity opens for any value,
                // without an execute_type extra when the value is neither 1 nor 2.
                switch (Integer.parseInt(executeType)) {
                    case 1:
                        this.intent.putExtra("execute_type", 1);
                        UserModel um = new UserModel();
                        um.member_id = response.getString("member_id");
                        um.my_character_data_last_update = "";
                        new UserModelDAO().insertOrUpdateOne(um);
                        Log.v(TAG,"Login:"+response.toString());
                        app.setPreference(1,"my_character_top_view_num",response.getInt("my_character_top_view_num"));
                        ((BaseActivity)this.activity).refreshGemCount();
                        ((BaseActivity)this.activity).refreshCoinCount();
                        new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMemberInfo",null,null);
                        break;
                    case 2:
                        this.intent.putExtra("execute_type",2);
                        Log.v(TAG,"Login:"+response.toString());
                        app.setPreference(1,"my_character_top_view_num",response.getInt("my_character_top_view_num"));
                        ((BaseActivity)this.activity).refreshGemCount();
                        ((BaseActivity)this.activity).refreshCoinCount();
                        new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetMemberInfo",null,null);
                        break;
                }
                this.activity.startActivity(this.intent);
                break;
            }
            case "GetGemPurchaseHistory": {
                // The history list is stored as returned; this closes the GetMemberInfo chain and
                // several of the registration chains below.
                String resultSetData = response.getString("gem_purchase_hist");
                java.lang.reflect.Type outType = new TypeToken<List<PurchaseHistoryModel>>(){}.getType();
                List<PurchaseHistoryModel> gemPurchaseHist = gson.fromJson(resultSetData, outType);
                PurchaseHistoryModelDAO gemPurchaseHistDao = new PurchaseHistoryModelDAO();
                gemPurchaseHistDao.insertAll(gemPurchaseHist);
                break;
            }
            case "RegistPurchaseGemData": {
                Log.v(TAG,"RegistPurchaseGemData");
                // current_gem arrives as a string and is parsed to int before being stored.
                app.setPreference(1,"current_gem",Integer.parseInt(response.getString("current_gem")));
                ((BaseActivity)this.activity).refreshGemCount();
                Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_purchase_diamonds), Toast.LENGTH_SHORT).show();
                // The activity must be MainActivity, and the reply's gd_purchase_token is the key
                // into its pendingPurchases map. Only a matched purchase is consumed, with
                // MainActivity as the listener, and only then is the history fetched again.
                Purchase purchase = ((MainActivity) this.activity).pendingPurchases.get(response.getString("gd_purchase_token"));
                if (purchase != null) {
                    app.iabHelper.consumeAsync(purchase, (MainActivity) this.activity);
                    new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetGemPurchaseHistory",null,null);
                }
                break;
            }
            case "RegistMonthlyPurchaseData": {
                Log.v(TAG,"RegistMonthlyPurchaseData");
                // The four membership values are stored as the raw objects returned by
                // JSONObject.get, without conversion, under the preference types listed in the
                // class comment.
                app.setPreference(2,"monthly_member_type",response.get("monthly_member_type"));
                app.setPreference(1,"character_interval_from",response.get("character_interval_from"));
                app.setPreference(1,"character_interval_to",response.get("character_interval_to"));
                app.setPreference(1,"my_character_storage_frame_num",response.get("my_character_storage_frame_num"));
                ((BaseActivity)this.activity).refreshMemberRank();
                break;
            }
            case "LapseMonthlyPurchase": {
                Log.v(TAG,"LapseMonthlyPurchase");
                // Stores the same four fields and refreshes the rank the same way as
                // RegistMonthlyPurchaseData.
                app.setPreference(2,"monthly_member_type",response.get("monthly_member_type"));
                app.setPreference(1,"character_interval_from",response.get("character_interval_from"));
                app.setPreference(1,"character_interval_to",response.get("character_interval_to"));
                app.setPreference(1,"my_character_storage_frame_num",response.get("my_character_storage_frame_num"));
                ((BaseActivity)this.activity).refreshMemberRank();
                break;
            }
            case "GetPointProductData": {
                String resultSetData = response.getString("point_product");
                java.lang.reflect.Type outType = new TypeToken<List<PointProductModel>>(){}.getType();
                List<PointProductModel> pointProducts = gson.fromJson(resultSetData, outType);
                PointProductModelDAO pointProductDAO = new PointProductModelDAO();
                pointProductDAO.insertAll(pointProducts);
                break;
            }
            case "RegistExchangePointData": {
                ((BaseActivity)this.activity).refreshGemCount();
                ((BaseActivity)this.activity).refreshCoinCount();
                Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_exchange_coin), Toast.LENGTH_SHORT).show();
                break;
            }
            case "GetDLFileList": {
                Log.v(TAG,"GetDLFileList");
                // The totals are saved before the list is read, so they reach preferences even
                // when reading or parsing file_list fails.
                int fileTotalCount = response.getInt("file_total_count");
                app.setPreference(1,"file_total_count",fileTotalCount);
                int fileTotalSizeKb = response.getInt("file_total_size_kb");
                app.setPreference(1,"file_total_size_kb",fileTotalSizeKb);
                String resultSetData = response.getString("file_list");
                java.lang.reflect.Type outType = new TypeToken<List<DownloadFileListModel>>(){}.getType();
                List<DownloadFileListModel> fileList = gson.fromJson(resultSetData, outType);
                int fileListCount = fileList.size();
                DownloadFileListModelDAO downloadFileListDAO = new DownloadFileListModelDAO();
                // The list is stored together with the reply's file_dl_datetime.
                downloadFileListDAO.insertAll(
                        fileList
                        ,response.getString("file_dl_datetime"));
                ((BaseActivity) this.activity).hideProgressDialog();
                // tag must be non-null here, since equals is called on it. A foreground return
                // before the first full zip download has completed restarts at SplashActivity;
                // otherwise a logged-in user past the issue date, on any screen but
                // SplashActivity, gets a RegistDailyBonus request.
                if(tag.equals("return_to_foreground") && !(boolean)app.getPreference(3,"first_zip_image_download_all_complete")){
                    ActivityStack.finishAll();
                    intent = new Intent(this.activity, SplashActivity.class);
                    intent.setAction("android.intent.action.MAIN");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                }else if(AppHelper.isLoggedIn(this.activity) && AppHelper.isIssueDateHasPassed() && !this.activity.getClass().getSimpleName().equals("SplashActivity")){
                    new ApiRequester((BaseActivity)this.activity).request(this.activity,"RegistDailyBonus",null,null);
                }
                break;
            }
            // The activity must be MainActivity and its fragment at index 1 a MyCharaFragment,
            // whose storage counts are redrawn after the gem count.
            case "RegistStorageFrameData": {
                ((BaseActivity)this.activity).refreshGemCount();
                ((MyCharaFragment)((MainActivity)this.activity).getFragmentAt(1)).updateStorageCounts();
                Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_add_storage), Toast.LENGTH_SHORT).show();
                break;
            }
            case "GetReleaseProductData": {
                // The list is stored on every reply; the product refresh, toast and dialog hide
                // run only when the tag is "RegistReleaseProductData". The constant comes first in
                // equals, so a null tag, as sent after Login, simply compares false.
                String resultSetData = response.getString("products");
                java.lang.reflect.Type outType = new TypeToken<List<ReleaseProductModel>>(){}.getType();
                List<ReleaseProductModel> products = gson.fromJson(resultSetData, outType);
                ReleaseProductModelDAO releaseProductDAO = new ReleaseProductModelDAO();
                releaseProductDAO.insertAll(products);
                if ("RegistReleaseProductData".equals(tag)) {
                    ((BaseCharaCreateActivity)this.activity).refreshProducts();
                    Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_exchange_parts), Toast.LENGTH_SHORT).show();
                    ((BaseActivity)this.activity).hideProgressDialog();
                }
                break;
            }
            case "RegistReleaseProductData": {
                ((BaseActivity)this.activity).refreshGemCount();
                ((BaseActivity)this.activity).refreshCoinCount();
                // The tag given to RegistReleaseProductData is passed on unchanged, so the
                // original caller decides whether the product refresh branch runs.
                new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetReleaseProductData",null,tag);
                break;
            }
            case "RegistGemOrPointData": {
                // All base activities refresh first; the tag then picks the toast, and only the
                // daily bonus and tweet tags also fetch the gem history again. A null tag gets the
                // exchange toast.
                ActivityStack.refreshBaseActivities();

                if (tag != null && (tag.equals("api_res_ctl_regist_daily_bonus") || tag.equals("api_res_ctl_regist_tweet_cc_gem"))) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_purchase_diamonds), Toast.LENGTH_SHORT).show();
                    new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetGemPurchaseHistory",null,null);
                } else {
                    Toast.makeText(this.activity, this.activity.getString(R.string.str_toast_msg_exchange_coin), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "RegistDailyBonus": {
                // issue_gem and issue_date are stored before the modal opens; issue_date is
                // today's date string parsed to int, so that string must hold only digits.
                SolnefenApplication.getInstance().setPreference(1, "issue_gem",response.getInt("issue_gem"));
                SolnefenApplication.getInstance().setPreference(1,"issue_date",Integer.parseInt(AppHelper.getTodayDateString()));
                ((BaseActivity)this.activity).refreshGemCount();
                ((BaseActivity)this.activity).refreshCoinCount();
                // The bonus modal is shown through the activity's platform FragmentManager, and
                // the gem history is fetched again afterwards.
                ModalBonusFragment modalBonusFragment = new ModalBonusFragment((BaseActivity)this.activity, AppConstants.BonusType.DAILY_BONUS);
                modalBonusFragment.show(this.activity.getFragmentManager(), null);
                new ApiRequester((BaseActivity)this.activity).request(this.activity,"GetGemPurchaseHistory",null,null);
                break;
            }
            default:
                break;
        }
    }
}
