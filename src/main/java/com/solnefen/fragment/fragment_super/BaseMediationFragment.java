/*
 * Shows a full-screen bonus dialog that offers a rewarded video, trying AdMob first and nend as
 * the fallback. onCreateDialog builds both ad objects, sets up the window, sets the layout, binds
 * views and then wires the buttons, and each later step reads fields the earlier ones filled, so
 * the order matters. The ad button and the info text both follow whether either ad was already
 * loaded when the dialog was built.
 */
package com.solnefen.fragment.fragment_super;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import net.nend.android.NendAdRewardedVideo;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppLogger;

/**
 *
 * 【ダイアログ】アドメディエーションでリワード広告表示
 *
 */
public class BaseMediationFragment extends DialogFragment {

    Dialog bonusDialog;
    ScaleAnimation entryAnimation;
    ScaleAnimation exitAnimation;
    /**
     * Picks the title and message text in bindViews; only DAILY_BONUS sets text there, so other
     * values keep the layout's own text.
     */
    AppConstants.BonusType bonusType = AppConstants.BonusType.DAILY_BONUS;
    /**
     * Set in onCreateDialog by casting the host activity, so any other host type throws
     * ClassCastException; it is also the context both ad SDKs receive.
     */
    BaseActivity activity;
    /**
     * Both ad objects are made at the start of onCreateDialog, before the isLoaded checks.
     */
    private RewardedVideoAd admobAd;
    private NendAdRewardedVideo nendAd;

    /**
     * These view fields stay null until bindViews runs after setContentView.
     */
    TextView titleText;
    TextView messageText;
    TextView infoText;
    Button leftButton;
    Button rightButton;
    ImageView grantImage;

    private void playGrantAnimation() {
        // Grows from zero to twice the view's size around its center in 400 ms, and fillAfter
        // holds it at 2x once it ends.
        entryAnimation = new ScaleAnimation(0.0f, 2.0f, 0.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        entryAnimation.setDuration(400);
        entryAnimation.setRepeatCount(0);
        entryAnimation.setFillAfter(true);

        exitAnimation = new ScaleAnimation(2.0f, 1.5f, 2.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        exitAnimation.setDuration(100);
        exitAnimation.setRepeatCount(0);
        exitAnimation.setFillAfter(true);

        grantImage.startAnimation(entryAnimation);
    }

    private void bindViews(Dialog dialog){
        titleText = (TextView) dialog.findViewById(R.id.modal_daily_bonus_title);
        messageText = (TextView) dialog.findViewById(R.id.modal_bonus_get_msg_text);
        leftButton = (Button) dialog.findViewById(R.id.modal_bonus_title_left_btn);
        rightButton = (Button) dialog.findViewById(R.id.modal_bonus_title_right_btn);
        infoText =(TextView) dialog.findViewById(R.id.modal_bonus_btn_info);
        grantImage = (ImageView) dialog.findViewById(R.id.modal_bonus_grant_img);

        switch (bonusType){
            case DAILY_BONUS:
                titleText.setText(getString(R.string.str_daily_bonus));
                messageText.setText(getString(R.string.str_video_bonus_gem_get));
                break;
        }
    }

    private void setDismissOnClick(Button button){
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setupAdButton(Button adButton){

        // Enablement is set once, from the load state at this moment; nothing in this class checks
        // it again later.
        if (admobAd.isLoaded() || nendAd.isLoaded()) {
            AppLogger.debug("ADMOB OR NEND->広告ロード済み");
            adButton.setEnabled(true);
        }else{
            adButton.setEnabled(false);
        }

        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load state is checked again at click time, and AdMob wins when both are loaded;
                // if neither is loaded by then, the click does nothing.
                if (admobAd.isLoaded()) {
                    AppLogger.debug("ADMOB->広告ロード済み");
                    admobAd.show();
                }else if(nendAd.isLoaded()){
                    AppLogger.debug("NEND->広告ロード済み");
                    nendAd.showAd(activity);
                }

            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        admobAd = MobileAds.getRewardedVideoAdInstance(activity);
        nendAd = new NendAdRewardedVideo(activity, AppConfig.nendSpotId, AppConfig.nendApiKey);
        bonusDialog = new Dialog(getActivity());

        /* タイトルを削除 */
        bonusDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // FLAG_FULLSCREEN is both the flag and the mask, so only that bit is set.
        bonusDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Android rejects requestFeature once content exists, so the no-title request must come
        // first; bindViews below needs this layout in place.
        bonusDialog.setContentView(R.layout.modal_bonus);

        /* ダイアログの縁を透過 */
        bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /* バインディング */
        bindViews(bonusDialog);


        setDismissOnClick(leftButton);
        setupAdButton(rightButton);

        // Same condition as the ad button, so the info text shows exactly when that button is
        // disabled.
        if (admobAd.isLoaded() || nendAd.isLoaded()) {
            infoText.setVisibility(View.INVISIBLE);
        }else{
            infoText.setVisibility(View.VISIBLE);
        }


        // The load starts after the checks above, so its result cannot change this dialog's
        // initial button or info-text state.
        admobAd.loadAd(AppConfig.rewardedVideoAdUnit, new AdRequest.Builder().build());
        // Must follow bindViews because it animates grantImage.
        playGrantAnimation();

        return bonusDialog;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
