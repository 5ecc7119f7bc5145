/*
 * Common base for the app's screens. onCreate sets app, registers the screen in ActivityStack and
 * locks portrait. Every onResume tells the application which activity is current, resyncs point
 * data when the stored date is outdated, requests point product data, logs the screen and may
 * register a daily bonus. Screens call the header helpers to show gem and coin counts and member
 * rank from the application's preferences, and they share one progress dialog across all
 * activities. runFirstStartJob drives the splash screen's start-up: it shows that dialog, requests
 * a token, starts the image download on a worker thread, and then, on the UI thread, routes a
 * logged-in user to MainActivity.
 */
package com.solnefen.activity_super;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.fragment.ModalMonthlyDiscription;

import unnamed.ActivityStack;
import unnamed.ApiRequester;
import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.ImageDownloadTask;

public class BaseActivity extends AppCompatActivity {

    protected ProgressBar progressBar;
    /**
     * Static, so one dialog is shared by every activity: showProgressDialog won't open a second
     * one while it shows, and hideProgressDialog from any activity dismisses it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set in onCreate. onResume, onPause, refreshHeader and syncPointData all read it, so
     * subclasses must call super.onCreate first.
     */
    protected SolnefenApplication app;

    private void syncPointData() {

        // Runs only when onResume finds the stored date outdated. It stores today's date under
        // "date_old" and resets the boost day count, and onResume then requests
        // GetPointProductData again.
        new ApiRequester(this).request(this, "GetPointProductData", null, null);
        app.setPreference(2, "date_old", AppHelper.getTodayDateString());
        AppHelper.resetBoostDayCount();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * プログレスバー表示
     * @param context
     * @param title
     * @param message
     */
    public void showProgressDialog(Context context, CharSequence title, CharSequence message) {
        try {
            AppLogger.log("プログレスダイアログshow" + "->" + context.getClass().getSimpleName());
            // A null title or message falls back to string resources. runFirstStartJob passes a
            // null message, so it gets the please-wait text.
            if (title == null) title = context.getString(R.string.str_now_loading);
            if (message == null) message = context.getString(R.string.str_please_wait);

            // ProgressDialogがすでに表示されている場合は何もしない
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            try {
                // Opens an indeterminate dialog. If show throws, the trace is printed and
                // progressDialog keeps its previous value.
                progressDialog = ProgressDialog.show(context, title, message, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初回起動時の処理
     */
    public void runFirstStartJob(final View view, final AlphaAnimation animation) {
        AppLogger.log("SplashActivity->solnefenFirstStartJob");

        // プログレスダイアログの表示
        this.showProgressDialog(BaseActivity.this, getString(R.string.str_acquiring_data), null);
        // 1)ニフティトークン取得
        new ApiRequester(this).requestToken();

        // 2)Imageキャッシュ保存
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The UI block below is posted as soon as execute() returns on this worker thread.
                new ImageDownloadTask(com.solnefen.activity_super.BaseActivity.this).execute();
                // 画面の操作はUIスレッドで行う
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // A start whose screen was closed (its failed sync's alert starts the app
                        // again) goes no further.
                        if (isFinishing()) {
                            return;
                        }

                        // A logged-in user gets notifications enabled, which onResume later
                        // requires for the daily bonus. That user then gets a release product data
                        // request and moves to MainActivity, and this screen is finished.
                        if (AppHelper.isLoggedIn(com.solnefen.activity_super.BaseActivity.this)) {
                            SolnefenApplication.getInstance().setNotifyEnabled(true);
                            // プロダクトデータ取得
                            new ApiRequester(BaseActivity.this).request(BaseActivity.this, "GetReleaseProductData", null, null);
                            // メイン画面へ
                            Intent intent = new Intent(com.solnefen.activity_super.BaseActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        // Reached in both branches. For a user who is not logged in on the splash
                        // screen, this is what fades in the login buttons.
                        view.startAnimation(animation);
                    }
                });
            }
        }).start();
    }

    public void applyCustomFont(TextView targetTextView) {
        // Loads the font from assets again on every call.
        targetTextView.setTypeface(Typeface.createFromAsset(this.getAssets(), "jkfont.ttf"));
    }

    public void logResult(Boolean result) {
        // Logs at error level under the tag "RES"; a null Boolean prints as "null".
        Log.e("RES", result + "");
    }

    /**
     * Needs a layout that contains every header view id used here and in refreshMemberRank. A
     * missing view makes the setText or setOnClickListener calls throw.
     */
    protected void refreshHeader() {
        TextView billingCurrencyView = (TextView) this.findViewById(R.id.header_billing_currency_num);
        billingCurrencyView.setText(String.valueOf(app.getPreference(1, "current_gem")));
        billingCurrencyView.invalidate();

        TextView coinNumView = (TextView) this.findViewById(R.id.header_coin_num);
        coinNumView.setText(String.valueOf(app.getPreference(1, "current_point")));
        coinNumView.invalidate();

        refreshMemberRank();

        // プレミアム会員バナーをクリックした際のダイアログ
        ViewGroup premiumBanner = (ViewGroup) this.findViewById(R.id.header_layout_premium_status);
        // Tapping the premium banner opens the monthly description modal only for users who are
        // not monthly members.
        premiumBanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (! AppHelper.isMonthlyMemberFlag() ) {
                    ModalMonthlyDiscription monthlyDescription = new ModalMonthlyDiscription();
                    monthlyDescription.show(getFragmentManager(), null);
                }
            }
        });

    }

    /**
     * ジェムの表示数を更新
     */
    public void refreshGemCount() {
        AppLogger.log("SIMPLECLASS_NAME:" + this.getClass().getSimpleName());
        // Screens are matched by simple class name, so a screen with either name is skipped
        // whatever its package. The same check guards refreshCoinCount and refreshMemberRank.
        if ( ! this.getClass().getSimpleName().equals("SplashActivity") && ! this.getClass().getSimpleName().equals("CharaCreateCompleteActivity") ) {
            TextView billingCurrencyView = (TextView) this.findViewById(R.id.header_billing_currency_num);
            billingCurrencyView.setText(String.valueOf(app.getPreference(1, "current_gem")));
            billingCurrencyView.invalidate();
        }
    }

    /**
     * コインの表示数を更新
     */
    public void refreshCoinCount() {
        if ( ! this.getClass().getSimpleName().equals("SplashActivity") && ! this.getClass().getSimpleName().equals("CharaCreateCompleteActivity") ) {
            TextView coinNumView = (TextView) this.findViewById(R.id.header_coin_num);
            coinNumView.setText(String.valueOf(app.getPreference(1, "current_point")));
            coinNumView.invalidate();
        }
    }

    /**
     * メンバーランクをプレミアムかノーマルか設定
     */
    public void refreshMemberRank() {
        if ( ! this.getClass().getSimpleName().equals("SplashActivity") && ! this.getClass().getSimpleName().equals("CharaCreateCompleteActivity") ) {
            ImageView header_member_rank_normal_img = (ImageView) this.findViewById(R.id.header_member_rank_normal_img);
            ImageView header_member_rank_premium_img = (ImageView) this.findViewById(R.id.header_member_rank_premium_img);
            TextView header_member_rank_text = (TextView) this.findViewById(R.id.header_member_rank_text);

            // Exactly one of the two rank images is visible, and the text matches it.
            if (AppHelper.isMonthlyMemberFlag()) {
                //プレミアム会員
                header_member_rank_normal_img.setVisibility(View.GONE);
                header_member_rank_premium_img.setVisibility(View.VISIBLE);
                header_member_rank_text.setText(this.getString(R.string.str_premium_member));
            } else {
                //ノーマル会員
                header_member_rank_normal_img.setVisibility(View.VISIBLE);
                header_member_rank_premium_img.setVisibility(View.GONE);
                header_member_rank_text.setText(this.getString(R.string.str_normal_member));
            }
        }
    }

    /**
     * プログレスバー非表示
     */
    public void hideProgressDialog() {
        try {
            AppLogger.log("プログレスダイアログhide");
            if (progressDialog != null) {
                AppLogger.log("プログレスダイアログhide!=null");
                // If this activity is finishing, the dialog is left showing and still referenced.
                if (progressDialog.isShowing() && !isFinishing()) {
                    AppLogger.log("プログレスダイアログhide showing");
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        AppLogger.log("onActivityResult:" + resultCode);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = SolnefenApplication.getInstance();
        // アクティビティの登録
        ActivityStack.push(this);
        // 画面を縦向きで固定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        app.isMediaPlaying();
        // Product selection is unlocked on both pause and resume.
        AppHelper.unlockProductSelection();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppHelper.unlockProductSelection();
        app.isMediaPlaying();
        // TwitterReceiver sends the tweet reward through the current activity.
        app.setCurrentActivity(this);

        // 日付が保存されている日付と異なる場合
        if (app.isDateOutdated()) {
            // The sync also stamps today's date, so it runs at most once per new date as long as
            // isDateOutdated compares against that stamp.
            syncPointData();
        }

        // ポイント取得プロダクトデータ
        new ApiRequester(this).request(this, "GetPointProductData", null, null);

        // 現在の画面の記録
        AppHelper.logSelectContentEvent(this, "Screen", AppHelper.getScreenTitle(this.getClass().getSimpleName()), "画面比率");

        // デイリーボーナス登録
        if (AppHelper.isLoggedIn(this) && AppHelper.isIssueDateHasPassed() &&
                ! this.getClass().getSimpleName().equals("SplashActivity")
                && ! this.getClass().getSimpleName().equals("CharaCreateCompleteActivity")
                && app.isNotifyEnabled()) {
            new ApiRequester(this).request(this, "RegistDailyBonus", null, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
