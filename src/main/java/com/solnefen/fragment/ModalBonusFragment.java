/*
 * Shows a full-screen bonus dialog where the user can watch a rewarded video, and when it pays out
 * the dialog asks the server to add gems. Two ad sources are held: the Google rewarded video is
 * loaded first, and nend is loaded only after the Google load fails. Either source's load callback
 * enables the reward button and hides the info text, and either reward callback sends the same gem
 * request and removes the button. The ads are set up in the constructor, or again in
 * onCreateDialog when rebuilt from saved state. The callbacks also touch rightButton and infoText,
 * which bindViews sets.
 */
package com.solnefen.fragment;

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
import android.widget.Toast;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppLogger;

/*
  Modal화면 (보상)
 */
public class ModalBonusFragment extends DialogFragment implements Animation.AnimationListener, NendAdRewardedListener
        , RewardedVideoAdListener {

    //잼 애드몹
    private RewardedVideoAd rewardedVideoAd;
    //보상형동영상 Nend
    private NendAdRewardedVideo nendRewardedVideo;

    Dialog dialog;
    /**
     * This is the image scaled by the two animations in startAnimations.
     */
    ImageView grantImage;

    // 애니메이션
    ScaleAnimation enlargeAnimation;
    /**
     * It plays after enlargeAnimation ends, and the chaining is done in onAnimationEnd.
     */
    ScaleAnimation shrinkAnimation;

    TextView titleText;
    TextView messageText;
    TextView infoText;

    Button leftButton;
    Button rightButton;

    /**
     * It is only read in onClosed, and while it is false, closing a nend video starts no reload.
     */
    private boolean shouldReload = false;
    BaseActivity activity;
    SolnefenApplication application = SolnefenApplication.getInstance();
    /**
     * It picks the title and message in bindViews, and it is saved as a Serializable so it
     * survives recreation.
     */
    AppConstants.BonusType bonusType;

    public ModalBonusFragment() {
    }

    /**
     * The application's notification modal is switched off as soon as this dialog is built.
     * activity must be assigned before initAds, which hands it to both ad SDKs.
     */
    public ModalBonusFragment(final BaseActivity activity, final AppConstants.BonusType bonusType) {
        //알림 모달 취소
        SolnefenApplication.getInstance().setNotifyEnabled(false);

        this.activity = activity;


        this.bonusType = bonusType;

        initAds();
    }


    /**
     * The image first grows from 0 to 2 times its size over 400 ms around its centre. When that
     * ends, onAnimationEnd starts a 100 ms shrink from 2 to 1.5. setFillAfter keeps each end
     * scale, so the image comes to rest at 1.5 times its size.
     */
    private void startAnimations() {

        //크게 만들기위한 애니메이션
        enlargeAnimation = new ScaleAnimation(0.0f, 2.0f, 0.0f, 2.0f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        enlargeAnimation.setDuration(400);
        enlargeAnimation.setRepeatCount(0);
        enlargeAnimation.setFillAfter(true);
        enlargeAnimation.setAnimationListener(this);

        //작게 만들기위한 애니매이션
        shrinkAnimation = new ScaleAnimation(2.0f, 1.5f, 2.0f, 1.5f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(100);
        shrinkAnimation.setRepeatCount(0);
        shrinkAnimation.setFillAfter(true);
        shrinkAnimation.setAnimationListener(this);

        grantImage.startAnimation(enlargeAnimation);
    }

    /*
     * 다이얼로그의 요소 찾기
     */
    private void bindViews(Dialog dialog) {
        // Lookups go through the dialog, so this must run after setContentView, and an id missing
        // from the layout leaves its field null.
        this.titleText = (TextView) dialog.findViewById(R.id.modal_daily_bonus_title);
        this.messageText = (TextView) dialog.findViewById(R.id.modal_bonus_get_msg_text);
        this.leftButton = (Button) dialog.findViewById(R.id.modal_bonus_title_left_btn);
        this.rightButton = (Button) dialog.findViewById(R.id.modal_bonus_title_right_btn);
        this.infoText = (TextView) dialog.findViewById(R.id.modal_bonus_btn_info);
        this.grantImage = (ImageView) dialog.findViewById(R.id.modal_bonus_grant_img);

        //각 보상 종류에 따라 텍스트값 지정
        switch (bonusType) {

            case DAILY_BONUS:
                titleText.setText(getString(R.string.str_daily_bonus));
                messageText.setText(getString(R.string.str_video_bonus_gem_get));
                break;

        }

    }

    /*
     * 다이얼로그를 닫기위한 리스너
     */
    private void setCloseListener(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both ad objects report back to this fragment through the listener interfaces it implements,
     * and both need activity to be set first.
     */
    private void initAds() {
        //Nend 보상형 동영상
        this.nendRewardedVideo = new NendAdRewardedVideo(activity, AppConfig.nendSpotId, AppConfig.nendApiKey);
        this.nendRewardedVideo.setAdListener(this);

        //애드몹 보상형 동영상
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    /**
     * 보상형동영상
     */
    private void setupRewardButton(Button button) {
        // The button starts disabled unless an ad is already loaded, and a later load callback
        // enables it.
        if (!rewardedVideoAd.isLoaded() && !nendRewardedVideo.isLoaded()) {
            button.setEnabled(false);
        } else {
            AppLogger.info("ADMOB OR NEND->広告ロード済み");
            button.setEnabled(true);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //애드몹 우선
                if (rewardedVideoAd.isLoaded()) {
                    AppLogger.info("ADMOB->広告ロード済み");
                    rewardedVideoAd.show();
                } else if (nendRewardedVideo.isLoaded()) {
                    //낸드
                    AppLogger.info("NEND->広告ロード済み");
                    nendRewardedVideo.showAd(activity);
                }
            }
        });
    }

    //--------------Nend 광고리스너---

    /*
     * 광고->클릭시
     */
    @Override
    public void onAdClicked(NendAdVideo nendAdVideo) {

    }

    /*
     *  광고->닫혔을때
     */
    @Override
    public void onClosed(NendAdVideo nendAdVideo) {
        // After a nend video closes, it is the Google ad that gets reloaded, not nend.
        if (shouldReload) {
            AppLogger.info("コンプリート");
            rewardedVideoAd.loadAd(AppConfig.rewardedVideoAdUnit, new AdRequest.Builder().build());
        }
    }

    /*
     *  광고->영상을끝까지 보면 보상주기
     */
    @Override
    public void onCompleted(NendAdVideo nendAdVideo) {

        //보석 더하기
        final String issueGem = String.valueOf(SolnefenApplication.getInstance().getPreference(1, "issue_gem"));
        // The balance is the text form of whatever getPreference returns for issue_gem. The
        // request asks the server to increase GEM by that amount under event type AD_MOVIE.
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("item_type", "GEM");

        apiParams.put("execute_type", String.valueOf(1));
        apiParams.put("type", "INCREASE");
        apiParams.put("event_type", "AD_MOVIE");
        apiParams.put("balance", issueGem);

        new ApiRequester(activity).request(activity, "RegistGemOrPointData", apiParams, "api_res_ctl_regist_daily_bonus");


        // The button is disabled and removed after a reward, so no second video can be started
        // from this dialog.
        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);
        rightButton.invalidate();

    }

    /*
     *  광고->정보를 클릭했을때
     */
    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo) {

    }

    /*
     * 광고->로드되었을때
     */
    @Override
    public void onLoaded(NendAdVideo nendAdVideo) {
        // 버튼 활성화처리
        rightButton.setEnabled(true);
        rightButton.invalidate();
        // The info text hides once an ad is ready, which matches the startup check in
        // onCreateDialog.
        infoText.setVisibility(View.INVISIBLE);
        infoText.invalidate();
    }

    /*
     * 광고->보상처리
     */
    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {

    }

    @Override
    public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        // This is reached only after Google has also failed, since nend is loaded only from
        // onRewardedVideoAdFailedToLoad.
        AppLogger.error("広告->動画リワードエラー->errorCode:" + i);

        Toast.makeText(activity, activity.getString(R.string.str_image_download_load_Failed), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo) {
        Toast.makeText(activity, "onFailedToPlay", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShown(NendAdVideo nendAdVideo) {

    }

    @Override
    public void onStarted(NendAdVideo nendAdVideo) {

    }

    @Override
    public void onStopped(NendAdVideo nendAdVideo) {

    }
    //--------------인터페이스 광고 리스너의 종료---

    // Animation Callback Event------
    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the end of the enlarge step chains onward, and the end of the shrink does nothing,
        // so the sequence plays once.
        if (animation == enlargeAnimation) {
            grantImage.startAnimation(shrinkAnimation);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // 구글의 광고이벤트---

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(activity, "onRewardedVideoAdLeftApplication", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // The ad is reloaded right after a Google video closes, so the next click has a fresh ad
        // ready.
        rewardedVideoAd.loadAd(AppConfig.rewardedVideoAdUnit, new AdRequest.Builder().build());
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        //보석 더하기
        final String issueGem = String.valueOf(SolnefenApplication.getInstance().getPreference(1, "issue_gem"));
        // This is the same gem request as the nend path, but the Google path grants on onRewarded
        // while nend grants on onCompleted.
        Map<String, String> apiParams = new HashMap<>();
        apiParams.put("item_type", "GEM");

        apiParams.put("execute_type", String.valueOf(1));
        apiParams.put("type", "INCREASE");
        apiParams.put("event_type", "AD_MOVIE");
        apiParams.put("balance", issueGem);

        new ApiRequester(activity).request(activity, "RegistGemOrPointData", apiParams, "api_res_ctl_regist_daily_bonus");


        rightButton.setEnabled(false);
        rightButton.setVisibility(View.GONE);
        rightButton.invalidate();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        rightButton.setEnabled(true);
        rightButton.invalidate();
        infoText.setVisibility(View.INVISIBLE);
        infoText.invalidate();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        //Nend 보상형 로드
        nendRewardedVideo.loadAd();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only bonusType is saved here, and onCreateDialog rebuilds the activity and the ad
        // objects.
        outState.putSerializable("bonusType", bonusType);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /*
     * dialogfragment의 메인화면 만들기
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //회전 등으로 빈 생성자에서 다시 만들어졌을 때는 저장한 값으로 되돌린다
        if (savedInstanceState != null) {
            // The constructor did not run on recreation, so the activity and ads are set up again
            // before any view code uses them.
            this.activity = (BaseActivity) getActivity();
            this.bonusType = (AppConstants.BonusType) savedInstanceState.getSerializable("bonusType");
            initAds();
        }

        this.dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, because the window rejects feature
        // requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.modal_bonus);
        // A transparent window background lets only the layout's own drawing show around the
        // modal.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //ui요소와 메시지표기(business logic화)
        bindViews(dialog);
        setCloseListener(leftButton);
        setupRewardButton(rightButton);

        //애드몹(구글)
        if (rewardedVideoAd.isLoaded() || nendRewardedVideo.isLoaded()) {
            infoText.setVisibility(View.INVISIBLE);
        } else {
            infoText.setVisibility(View.VISIBLE);
        }
        rewardedVideoAd.loadAd(AppConfig.rewardedVideoAdUnit, new AdRequest.Builder().build());


        //모든 준비된 후 애니메이션 실행
        startAnimations();
        return dialog;
    }
}
