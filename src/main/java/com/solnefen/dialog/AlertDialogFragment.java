/*
 * Shows an alert with one OK button, and the button's action depends on a string alert type:
 * restart from the splash screen, open the app's Play Store page, or ask for the overlay
 * permission. The four-argument constructor sets the title, message and type. They are written to
 * the saved state so that an instance rebuilt through the empty constructor can restore them in
 * onCreateDialog before the dialog is built.
 */
package com.solnefen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solnefen.SplashActivity;
import com.solnefen.activity_super.BaseActivity;

import unnamed.ActivityStack;
import unnamed.AppHelper;
import unnamed.AppLogger;

public class AlertDialogFragment extends DialogFragment {

    String title;
    String message;
    String alertType;

    /**
     * The constructor casts whatever Activity it is given to BaseActivity, so any other activity
     * type fails there with ClassCastException.
     */
    BaseActivity activity;

    private Intent splashIntent;

    public AlertDialogFragment() {

    }

    public AlertDialogFragment(Activity activity, final String title, final String message, final String alertType) {
        this.activity = (BaseActivity) activity;
        this.title = title;
        this.message = message;
        this.alertType = alertType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 回転などで作り直されたときは空のコンストラクタを通るので、保存した値を戻す
        if (savedInstanceState != null) {
            // After recreation the constructor never ran, so the host activity is taken from the
            // fragment itself.
            activity = (BaseActivity) getActivity();
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            alertType = savedInstanceState.getString("alertType");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A null alertType throws NullPointerException here, and a type matching no case
                // just lets OK close the dialog.
                switch (alertType) {

                    case "alert_type_data_injustice":
                        // Every tracked activity is closed before the splash screen starts, so the
                        // app restarts from its entry point.
                        ActivityStack.finishAll();
                        Intent intent = new Intent(activity, SplashActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                        break;

                    case "alert_type_version_up_error":
                        //バージョンアップ
                        builder.setCancelable(false);
                        // The link is built from the running package name, so it follows whatever
                        // package id the app is installed under.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                                + activity.getPackageName());
                        AppLogger.info(uri.toString());
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(storeIntent);
                        break;

                    // This is the same restart as the data case, except the current activity is
                    // not finished and the intent is kept in a field.
                    case "alert_type_network_connected_error":
                        ActivityStack.finishAll();
                        splashIntent = new Intent(activity, SplashActivity.class);
                        splashIntent.setAction(Intent.ACTION_MAIN);
                        splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(splashIntent);
                        break;

                    case "alert_type_overlay_permission":
                        // 실행중인 다른 앱 위에 띄우기 권한 얻기화면
                        AppHelper.requestOverlayPermission(activity);

                        break;
                }
            }

        });

        return builder.create();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateDialog.
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("alertType", alertType);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
