/*
 * Reacts to the tweet composer's result broadcasts. After a successful upload, if the TWEET_CC
 * quota allows, it reads the fee type and balance from application preferences and sends a
 * RegistGemOrPointData INCREASE request through the current activity. A failed or cancelled tweet
 * only shows a short toast. Any other action matches no case and is ignored.
 */
package com.solnefen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.solnefen.application.SolnefenApplication;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiRequester;
import unnamed.AppHelper;
import unnamed.AppLogger;

public class TwitterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AppLogger.debug("GETACTION_RECEIVER:" + intent.getAction());
        String action = intent.getAction();

        // A switch on a String throws NullPointerException when the intent carries no action.
        switch (action) {
            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS":

                if (AppHelper.isTweetQuotaLeft("TWEET_CC")) {

                    String ctlName = null;
                    // The preference is cast to String, so a missing value makes the equals call
                    // below throw. ctlName stays null unless the type is GEM.
                    String tweetFeeType = (String) SolnefenApplication.getInstance().getPreference(2, "tweet_fee_type");

                    // POINT and GEM keep their own value. Any other type is sent unchanged with a
                    // null ctlName, the same as POINT.
                    if (tweetFeeType.equals("POINT")) {
                        tweetFeeType = "POINT";
                    } else if (tweetFeeType.equals("GEM")) {
                        tweetFeeType = "GEM";
                        ctlName = "api_res_ctl_regist_tweet_cc_gem";
                    }

                    // The value is unboxed from Integer, so a missing balance throws here. It is
                    // sent as a decimal string.
                    int tweetFeeBalance = (Integer) SolnefenApplication.getInstance().getPreference(1, "tweet_fee_balance");
                    String balance = String.valueOf(tweetFeeBalance);
                    Map<String, String> params = new HashMap<>();
                    params.put("execute_type", String.valueOf(1));
                    params.put("item_type", tweetFeeType);
                    params.put("type", "INCREASE");
                    params.put("event_type", "TWEET_CC");
                    params.put("balance", balance);
                    // The same current activity is passed both to the constructor and to request.
                    // ctlName is the GEM control name or null.
                    new ApiRequester(SolnefenApplication.getInstance().getCurrentActivity()).request(SolnefenApplication.getInstance().getCurrentActivity(), "RegistGemOrPointData", params, ctlName);
                }
                break;

            case "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE":
                // Failure and cancel each show a short toast and send no request.
                Toast.makeText(context, "\u30c4\u30a4\u30fc\u30c8\u304c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f", Toast.LENGTH_SHORT).show();
                break;

            case "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL":
                Toast.makeText(context, "\u30c4\u30a4\u30fc\u30c8\u3092\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u307e\u3057\u305f", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
