/*
 * Starts the app. On creation it applies push and ad settings, initializes the ad SDK and the push
 * backend, registers the device for push, and clears user defaults when no one is logged in. It
 * then plays a chain of animations. The activity listens to its own four animations, and
 * onAnimationEnd starts the next one by checking which one finished: logo fade-in, then logo
 * slide, then character fade-in. After the character fades in, a network check either shows an
 * alert or hands off to runFirstStartJob, which sends a logged-in user to MainActivity or fades in
 * the buttons that open login or the main screen.
 */
package com.solnefen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;
import com.google.android.gms.ads.MobileAds;
import com.nifty.cloud.mb.core.NCMB;
import com.nifty.cloud.mb.core.NCMBPush;

import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.AppLogger;
import unnamed.DisplayUtils;

/**
 * スプラッシュ画面。
 */
public class SplashActivity extends BaseActivity implements Animation.AnimationListener {

    private final String tag = this.getClass().getSimpleName();  // ロガー用タグ
    SolnefenApplication solnefenApp;
    ImageView logoView;
    TranslateAnimation logoSlideAnimation;
    AlphaAnimation logoFadeIn;
    ImageView charaImage;
    AlphaAnimation charaImageFadeIn;
    LinearLayout buttonsWrap;
    AlphaAnimation buttonsFadeIn;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: BaseActivity.onCreate sets app, which is used below at resetUserDefaults.
        super.onCreate(savedInstanceState);

        solnefenApp = SolnefenApplication.getInstance();
        // The hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (solnefenApp.mediaPlayer != null && solnefenApp.mediaPlayer.isPlaying()) {
        } else {
        }

        // 設定を適用
        AppConfig.applyPushConfig();
        AppConfig.applyAdConfig();
        // Runs after applyAdConfig, which is where admobAppId is read from.
        MobileAds.initialize(this, AppConfig.admobAppId);
        // プッシュ通知に使用されるアプリケーションキー
        if ("product".equals("staging")) {
            AppConfig.ncmbApplicationKey = "YOUR_NCMB_APPLICATION_KEY"; // STG環境
            AppConfig.ncmbClientKey = "YOUR_NCMB_CLIENT_KEY"; // STG環境
            AppConfig.pushSenderId = "YOUR_PUSH_SENDER_ID"; // STG環境

        }
        AppLogger.log("FLAVORproduct");
        // Logs only whether each key is set: a non-null key prints as masked stars and a null one
        // prints as null.
        AppLogger.log("PUSH_APP_KEY:" + (AppConfig.ncmbApplicationKey != null ? "****" : null));
        AppLogger.log("PUSH_CLIENT_KEY:" + (AppConfig.ncmbClientKey != null ? "****" : null));
        AppLogger.log("PUSH_SENDER_ID:" + AppConfig.pushSenderId);

        // ニフティクラウドモバイルバックエンドの初期化
        NCMB.initialize(this.getApplicationContext(), AppConfig.ncmbApplicationKey, AppConfig.ncmbClientKey);
        // 端末情報を保存
        AppHelper.registerPushInstallation();

        setContentView(R.layout.splash);
        // progressBar is the protected field declared in BaseActivity.
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (!AppHelper.isLoggedIn(this)) {
            // 未ログイン状態にする
            app.resetUserDefaults();
        }
        SolnefenApplication.getInstance().resetDeviceInfo();
        // SolnefenApplication保持の変数値をログ出力
        SolnefenApplication.getInstance().logPreferences();

        logoView = (ImageView) findViewById(R.id.splash_logo);
        charaImage = (ImageView) findViewById(R.id.splash_image_chara5);
        buttonsWrap = (LinearLayout) findViewById(R.id.splash_buttons_wrap);

        logoFadeIn = new AlphaAnimation(0, 1);
        logoFadeIn.setDuration(700);

        // Moves the logo up from its place by 200 dp, converted to pixels for this screen.
        // Fill-after keeps it at the raised position once the 300 ms slide ends instead of
        // snapping back.
        logoSlideAnimation = new TranslateAnimation(0, 0, 0, DisplayUtils.dpToPx(-200, this));
        logoSlideAnimation.setFillAfter(true);
        logoSlideAnimation.setDuration(300);

        charaImageFadeIn = new AlphaAnimation(0, 1);
        charaImageFadeIn.setDuration(700);

        buttonsFadeIn = new AlphaAnimation(0, 1);
        buttonsFadeIn.setStartTime(2000);
        buttonsFadeIn.setDuration(700);

        // One listener serves all four animations, and the callbacks tell them apart by reference,
        // so each field must hold the very object that was started.
        logoFadeIn.setAnimationListener(this);
        logoSlideAnimation.setAnimationListener(this);
        charaImageFadeIn.setAnimationListener(this);
        buttonsFadeIn.setAnimationListener(this);

        // Starts the chain. The logo fade (700 ms), slide (300 ms) and character fade (700 ms) run
        // back to back, about 1.7 s before the network check.
        logoView.startAnimation(logoFadeIn);

        NCMBPush.trackAppOpened(getIntent());
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each view is made visible only as its own animation begins.
        if (animation == logoFadeIn) {
            logoView.setVisibility(View.VISIBLE);
        }

        if (animation == charaImageFadeIn) {
            charaImage.setVisibility(View.VISIBLE);
        }

        if (animation == buttonsFadeIn) {
            buttonsWrap.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == logoFadeIn) {
            logoView.startAnimation(logoSlideAnimation);
        }

        if (animation == logoSlideAnimation) {
            charaImage.startAnimation(charaImageFadeIn);
        }

        // With no network, the alert is shown and the chain stops here, so neither
        // runFirstStartJob nor the button fade-in runs.
        if (animation == charaImageFadeIn) {
            // ネットワーク接続チェック
            if (!AppHelper.isNetworkConnected(this)) {
                AppHelper.showAlertDialog(this, "alert_type_network_connected_error", null);
            } else {
                // BaseActivity starts buttonsFadeIn on buttonsWrap once the image download job has
                // been handed off.
                runFirstStartJob(buttonsWrap, buttonsFadeIn);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void onClickLogin(View view) {
        startActivity(new Intent(this, AccountLoginActivity.class));
        // Records this screen's simple class name as the place login should return to.
        SolnefenApplication.getInstance().setLoginReturnScreen(this.getClass().getSimpleName());
    }

    public void onClickMainCharaFragment(View view) {
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
