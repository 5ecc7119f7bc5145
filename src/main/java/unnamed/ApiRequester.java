/*
 * Queues a Volley request to a named API. ApiRequestManager builds the parameters and handles the
 * JSON reply, together with the progress bar and label. On a failure, the handler shows a network
 * alert if the app is in the foreground and otherwise calls setActive(true). requestToken is a
 * fixed "GetToken" call that also resets two download preferences to false.
 */
package unnamed;

import android.app.Activity;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;

import java.util.Map;

import org.json.JSONObject;

public class ApiRequester
{
    private static final String TAG = "an";
    private BaseActivity activity;
    ProgressBar progressBar;
    SolnefenApplication app = SolnefenApplication.getInstance();
    // コンストラクタ
    public ApiRequester(BaseActivity activity)
    {
        this.activity = activity;
    }


    /**
     * args is null here, so the parameters sent depend only on what buildParams makes of the name
     * "GetToken".
     */
    public void requestToken()
    {
        String apiName = "GetToken";

        request(activity, apiName, null, "first_api_excecute");
        app.setPreference(3, "dl_file_list_insert_complete", false);
        app.setPreference(3, "dl_file_list_setting_complete", false);
    }


    public void request(final Activity activity, final String apiName, Map<String, String> args, final String label)
    {
        // Progressbar設定
        this.progressBar = this.activity.getProgressBar();
        Map<String, String> parameter = new ApiRequestManager(activity).buildParams(apiName, args);
        SolnefenApplication.getInstance()
        .addToRequestQueue(new ApiJsonRequest(new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(final JSONObject jsonObject)
            {
                new ApiRequestManager(activity).onResponse(jsonObject, apiName, progressBar, label);
                AppLogger.debug(TAG + ": " + apiName + ":成功" + jsonObject.toString());
            }
        }, new JSONObject(), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Only the API name is logged, not the error. The alert is shown on the
                // constructor's activity.
                AppLogger.error(TAG + ": " + apiName + ":失敗");
                if (SolnefenApplication.getInstance().isInForeground()) {
                    AppHelper.showAlertDialog(ApiRequester.this.activity, "alert_type_network_connected_error",
                    null);
                } else {
                    SolnefenApplication.getInstance().setActive(true);
                }
            }
        }, parameter), null);
    }
}
