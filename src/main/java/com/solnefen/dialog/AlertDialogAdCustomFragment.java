/*
 * Offers a rewarded video ad in exchange for one of three rewards chosen by dialogType: saving the
 * character image to the album, starting or resetting the boost countdown service, or adding
 * points through an API request. The constructor, or onCreateDialog after the fragment is
 * recreated, sets the activity, countdown service, type and character, then initAds creates one
 * AdMob and one nend rewarded video with this fragment as the listener for both. onCreateDialog
 * builds the layout, binds the close and ad buttons and starts the AdMob load; if that load fails,
 * the nend ad is loaded instead. Either load callback enables the ad button, a click shows
 * whichever ad is loaded with AdMob first, and the reward callbacks carry out the action for the
 * dialog type.
 */
package com.solnefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.application.SolnefenApplication;
import com.solnefen.model.MyCharacterModel;
import com.solnefen.model.dao.MyCharacterModelDAO;
import com.solnefen.service.CountDownOverlayService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;
import net.nend.android.NendAdVideo;

import unnamed.ApiRequester;
import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.AppLogger;
import com.solnefen.model.dao.BaseModel;
import unnamed.ImageSaveTask;

public class AlertDialogAdCustomFragment extends DialogFragment implements RewardedVideoAdListener, NendAdRewardedListener {
    SolnefenApplication app = SolnefenApplication.getInstance();
    /**
     * Holds one of three type strings that every switch below compares against; any other value
     * leaves the texts unset and the buttons without listeners.
     */
    String dialogType;
    BaseActivity activity;
    /**
     * Built in onCreateDialog; the ad callbacks dismiss it directly rather than through the
     * fragment.
     */
    Dialog dialog;
    TextView titleText;
    TextView detailText;
    TextView cautionText;
    TextView infoText;
    Button titleLeftButton;
    Button titleRightButton;
    /**
     * Stays null unless a MyCharacterModel was passed in or its saved ID is restored; the image
     * download paths read its image_url.
     */
    MyCharacterModel character;
    /**
     * Singleton for the boost countdown; the boost reward paths either act on the running instance
     * or start the service by its class.
     */
    CountDownOverlayService countDownService;
    private RewardedVideoAd admobRewardedAd;
    private NendAdRewardedVideo nendRewardedVideo;
    private boolean scanCompleted = false;

    /**
     * Used by the framework when it recreates the fragment; onCreateDialog then fills the fields
     * in from the saved bundle.
     */
    public AlertDialogAdCustomFragment() {
    }

    /**
     * Charaft用アラートダイアログ(custom)
     */
    public AlertDialogAdCustomFragment(Activity activity, String type, BaseModel model) {
        // The caller's activity must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        this.countDownService = CountDownOverlayService.getInstance(this.activity);
        this.dialogType = type;
        // Only a MyCharacterModel is kept; the image download type needs one, since its reward
        // handlers build file paths from character.image_url.
        if (model instanceof MyCharacterModel) {
            this.character = (MyCharacterModel) model;
        }
        // Creating the ads here means both ad objects exist before onCreateDialog asks whether
        // they are loaded.
        initAds();
    }

    /**
     * Creates both rewarded ad objects and registers this fragment as their listener without
     * loading anything; the AdMob load starts in onCreateDialog, and the nend load starts only
     * after an AdMob load failure.
     */
    private void initAds() {
        //Nendに登録されている広告のリワード広告（動画）インスタンス
        this.nendRewardedVideo = new NendAdRewardedVideo(this.activity, AppConfig.nendSpotId, AppConfig.nendApiKey);
        this.nendRewardedVideo.setAdListener(this);         //NEND広告

        //Admobに登録されている広告のリワード広告（動画）インスタンス
        this.admobRewardedAd = MobileAds.getRewardedVideoAdInstance(this.activity);
        this.admobRewardedAd.setRewardedVideoAdListener(this);//ADMOB広告
    }

    /**
     * Looks up the layout's views and fills in the title, detail and caution texts for the dialog
     * type; it must run after setContentView, or findViewById finds nothing.
     */
    private void bindViews(Dialog dialog) {
        titleText = dialog.findViewById(R.id.alert_dialog_custom_title);
        detailText = dialog.findViewById(R.id.alert_dialog_custom_detail);
        cautionText = dialog.findViewById(R.id.alert_dialog_custom_detail_coution);
        titleLeftButton = dialog.findViewById(R.id.alert_dialog_custom_title_left_btn);
        titleRightButton = dialog.findViewById(R.id.alert_dialog_custom_title_right_btn);
        infoText = dialog.findViewById(R.id.alert_dialog_custom_btn_info);
        switch (this.dialogType) {
            // ============マイキャラクター画像ダウンロード アラートダイアログ==================//
            case "custom_dialog_type_mycharacter_img_dl":
                titleText.setText(activity.getString(R.string.str_image_download));
                detailText.setText(activity.getString(R.string.str_alert_type_ad_reward_show_detail));
                cautionText.setText(activity.getString(R.string.str_alert_type_ad_reward_show_detail_premium));
                break;
            // ============ブースト アラートダイアログ==================//
            case "custom_dialog_type_boost":
                titleText.setText(activity.getString(R.string.str_alert_type_ad_reward_boost_show_title));
                detailText.setText(activity.getString(R.string.str_alert_type_ad_reward_boost_show_detail));
                cautionText.setText(activity.getString(R.string.str_alert_type_ad_reward_boost_show_detail_premium));
                break;
            // ============保有ポイント加算アラートダイアログ==================//
            case "custom_dialog_type_get_coin_movie":
                titleText.setText(activity.getString(R.string.str_alert_type_ad_reward_get_coin_movie_show_title));
                detailText.setText(activity.getString(R.string.str_alert_type_ad_reward_get_coin_movie_show_detail));
                // For the point reward, the caution line appears only for users who are not
                // monthly members; members get an empty string, which clears the view.
                String cautionTextString = "";
                if (!AppHelper.isMonthlyMemberFlag()) {
                    cautionTextString = activity.getString(R.string.str_alert_type_ad_reward_get_coin_movie_show_detail_premium);
                }
                cautionText.setText(cautionTextString);
                break;
        }
    }

    /**
     * CLOSEボタンをbindさせる
     */
    private void bindCloseButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 広告表示用ボタンをbindさせる
     */
    private void bindAdButton(Button button) {
        // 広告SDKから動画がロードされたかチェックします。
        if (admobRewardedAd.isLoaded() || nendRewardedVideo.isLoaded()) {
            AppLogger.info("ADMOB OR NEND->広告ロード済み");
            // The button is enabled at bind time only when an ad has already loaded; otherwise it
            // stays disabled until onRewardedVideoAdLoaded or onLoaded enables it.
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }

        // On click, AdMob takes priority when loaded and nend is tried only when it is not; each
        // branch returns so that one ad is shown per click, and with neither loaded the click does
        // nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Admobに登録されている広告の場合
                if (admobRewardedAd.isLoaded()) {
                    AppLogger.info("ADMOB->広告ロード済み");
                    admobRewardedAd.show();
                    return;
                }

                // Nendに登録されている広告の場合
                if (nendRewardedVideo.isLoaded()) {
                    AppLogger.info("NEND->広告ロード済み");
                    nendRewardedVideo.showAd(activity);
                    return;
                }
            }
        });
    }

    /**
     * Builds the dialog, restores state after recreation, binds the buttons for the known types
     * and starts the AdMob load that drives the rest of the flow.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 回転などで作り直されたときは空のコンストラクタを通るので、保存した値から作り直す
        if (savedInstanceState != null) {
            activity = (BaseActivity) getActivity();
            countDownService = CountDownOverlayService.getInstance(activity);
            dialogType = savedInstanceState.getString("dialogType");
            // Restores the character by its saved ID; the ID is saved only when a character
            // existed, so otherwise getInt falls back to 0.
            character = new MyCharacterModelDAO().findByMyCharacterID(savedInstanceState.getInt("my_character_id"));
            // The recreated instance has no ad objects, so they are built again with this instance
            // as listener.
            initAds();
        }
        dialog = new Dialog(getActivity());
        // requestFeature must be called before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_ad_custom);
        // A transparent window background leaves only the custom layout visible, without the
        // default dialog frame color.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Runs after setContentView so the view lookups succeed.
        bindViews(dialog);

        // All three known types get the same close and ad buttons; an unknown type leaves both
        // buttons unbound, but the AdMob load below still runs.
        switch (this.dialogType) {
            case "custom_dialog_type_mycharacter_img_dl":
            case "custom_dialog_type_boost":
            case "custom_dialog_type_get_coin_movie":
                bindCloseButton(titleLeftButton);
                bindAdButton(titleRightButton);
                // The info text shows while neither ad is loaded; the load callbacks hide it later
                // once one arrives.
                if (!admobRewardedAd.isLoaded() && !nendRewardedVideo.isLoaded()) {
                    infoText.setVisibility(View.VISIBLE);
                } else {
                    infoText.setVisibility(View.INVISIBLE);
                }

                break;

        }
        // リワード広告（ADMOB）を読み込みする
        admobRewardedAd.loadAd(AppConfig.prodRewardAdUnit, new AdRequest.Builder().build());

        return dialog;
    }

//============================//Admob広告リスナー//==========================================//
    /**
     * Called when the ad is presented.
     */
    @Override
    public void onRewardedVideoAdOpened() {
    }

    /**
     * Called when the ad is leaving application.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Shows the callback's name as a short toast when the user leaves the app through the ad.
        Toast.makeText(activity, "onRewardedVideoAdLeftApplication",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when the ad is closed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the AdMob ad dismisses the dialog whether or not a reward was granted.
        dialog.dismiss();
    }

    /**
     * Called when the ad failed to load.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AppLogger.info("動画開始：失敗");
        // An AdMob load failure falls back to the nend ad; its onLoaded or onFailedToLoad then
        // decides what the user sees.
        nendRewardedVideo.loadAd();
    }

    /**
     * Called when the ad is loaded.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        // Once AdMob has an ad, enables the ad button and hides the info text for the known types;
        // invalidate asks both views to redraw.
        switch (this.dialogType) {
            case "custom_dialog_type_mycharacter_img_dl":
            case "custom_dialog_type_boost":
            case "custom_dialog_type_get_coin_movie":
                titleRightButton.setEnabled(true);
                titleRightButton.invalidate();
                infoText.setVisibility(View.INVISIBLE);
                infoText.invalidate();
                break;
        }
    }

    /**
     * Called when a reward video has started playing.
     */
    @Override
    public void onRewardedVideoStarted() {
        AppLogger.info("動画開始：ADMOB");
        switch (this.dialogType) {
            // ============マイキャラクター画像ダウンロード アラートダイアログ==================//
            case "custom_dialog_type_mycharacter_img_dl":

                // For the image download type, the character image save starts as soon as the
                // AdMob video starts playing, on a new thread that only calls execute on the task.
                // onRewarded later renames the file in the solnefen folder named after image_url,
                // so that file has to exist by then.
                new Thread(new Runnable() {
                    public void run() {
                        ImageSaveTask task = new ImageSaveTask(activity);
                        task.setModel(character);
                        task.setFileName("character_image");
                        task.execute();
                    }
                }).start();
                AppLogger.info("AD_REWARD_ADMOB");
                if (this.dialogType.equals("custom_dialog_type_mycharacter_img_dl")) {
                    Toast.makeText(activity, activity.getString(R.string.str_image_download_now), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppLogger.info("動画開始：" + rewardItem.getType());
        switch (this.dialogType) {
            // ============マイキャラクター画像ダウンロード アラートダイアログ==================//
            case "custom_dialog_type_mycharacter_img_dl":
                // The source file is the last path segment of image_url inside the solnefen folder
                // on external storage; for example, an image_url ending in /abc.png gives
                // .../solnefen/abc.png.
                final File oldFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + new File(character.image_url).getName());
                // The new name is the current time in milliseconds plus .png, for example
                // 1700000000000.png, so repeated downloads get distinct names.
                final String saveFileName = System.currentTimeMillis() + ".png";
                final File newFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + saveFileName);
                final String copyPath = Environment.getExternalStorageDirectory().getPath() + "/solnefen/";
                final File dupFile = new File(copyPath + newFile);
                String resultMessage = "アルバム：ファイルリネーム成功";
                // Renames only when the target name is free; otherwise the old file stays as it is
                // and the failure message is logged.
                if (!newFile.exists()) {
                    oldFile.renameTo(newFile);
                } else {
                    resultMessage = "アルバム：ファイルリネーム失敗：ファイルが存在する";
                }
                AppLogger.info(resultMessage);

                // Asks the media scanner to index the renamed file as a PNG so it shows up in the
                // album. The completion callback does not run on the UI thread, so the finished
                // toast is posted through runOnUiThread.
                MediaScannerConnection.scanFile(
                        activity.getApplicationContext(),
                        new String[]{newFile.getPath()},
                        new String[]{"image/png"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                //// Scan後に呼ばれる
                                scanCompleted = true;
                                //// ContentProviderに登録された画像のURIが返る
                                AppLogger.debug("アルバム：スキャンしたファイルのパス-> path=" + path);
                                AppLogger.debug("アルバム：ContentProviderのURI-> uri=" + uri);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getString(R.string.str_image_download_complete), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                AppLogger.info("報酬獲得：onRewarded! currency: " + rewardItem.getType() + "  amount: " + rewardItem.getAmount());
                break;
            // ============ブースト アラートダイアログ==================//
            case "custom_dialog_type_boost":
                // A running countdown is finished and the singleton fetched again; when none is
                // running, the service is started by its class.
                if (countDownService.isInstance()) {
                    countDownService.countDownFinish();
                    countDownService = CountDownOverlayService.getInstance(activity);
                } else {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), countDownService.getClass()));
                }
                // Counts one boost for the day per reward, then closes the dialog.
                AppHelper.incrementBoostDayCount();
                dialog.dismiss();
                break;
            // ============保有ポイント加算アラートダイアログ==================//
            case "custom_dialog_type_get_coin_movie":
                // The point amount comes from preferences, using the premium fee for monthly
                // members and the normal fee otherwise, cast to int and sent as text; for example,
                // a stored 30 becomes "30".
                String newAmount = AppHelper.isMonthlyMemberFlag() ?
                        String.valueOf((int) app.getPreference(1, "viewing_fee_premium_member")) :
                        String.valueOf((int) app.getPreference(1, "viewing_fee_normal_member"));

                // 保有ポイント追加API実行
                Map<String, String> params = new HashMap<>();
                // These params describe an increase of points caused by an ad movie, with the
                // amount above as the balance value.
                params.put("execute_type", String.valueOf(1));
                params.put("item_type", "POINT");
                params.put("type", "INCREASE");
                params.put("event_type", "AD_MOVIE");
                params.put("balance", newAmount);
                ApiRequester apiRequester = new ApiRequester(activity);
                apiRequester.request(activity, "RegistGemOrPointData", params, null);

                break;
        }
    }


    /**
     * Called when the information button is clicked.
     */
    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo) {
    }

    /**
     * Called when is stopped playback.
     */
    @Override
    public void onStopped(NendAdVideo nendAdVideo) {
    }

    /**
     * Called when an error occurs while playback of ad.
     */
    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo) {
        // Shows the callback's name as a toast when nend playback fails.
        Toast.makeText(activity, "onFailedToPlay", Toast.LENGTH_LONG).show();
    }
//============================//Nend広告リスナー//==========================================//

    /**
     * Called when the ad is clicked.
     */
    @Override
    public void onAdClicked(NendAdVideo nendAdVideo) {

    }

    /**
     * Called when the ad is closed.
     */
    @Override
    public void onClosed(NendAdVideo nendAdVideo) {
        AppLogger.info("コンプリート");
        // Closing the nend ad dismisses the dialog whether or not playback completed.
        dialog.dismiss();
    }

    /**
     * Called when a reward video has complete playing.
     */
    @Override
    public void onCompleted(NendAdVideo nendAdVideo) {

        // nend rewards are granted when playback completes rather than in nend's onRewarded. The
        // cases mirror the AdMob onRewarded, so changes to one path need the same change in the
        // other.
        switch (this.dialogType) {
            // ============マイキャラクター画像ダウンロード アラートダイアログ==================//
            case "custom_dialog_type_mycharacter_img_dl":
                // Same rename of the saved image and the same media scan as the AdMob reward path.
                final File oldFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + new File(character.image_url).getName());
                final String saveFileName = System.currentTimeMillis() + ".png";
                final File newFile = new File(Environment.getExternalStorageDirectory().getPath() + "/solnefen/" + saveFileName);
                final String copyPath = Environment.getExternalStorageDirectory().getPath() + "/solnefen/";
                final File dupFile = new File(copyPath + newFile);
                String resultMessage = "アルバム：ファイルリネーム成功";
                if (!newFile.exists()) {
                    oldFile.renameTo(newFile);
                } else {
                    resultMessage = "アルバム：ファイルリネーム失敗：ファイルが存在する";
                }
                AppLogger.info(resultMessage);

                MediaScannerConnection.scanFile(
                        activity.getApplicationContext(),
                        new String[]{newFile.getPath()},
                        new String[]{"image/png"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                //// Scan後に呼ばれる
                                scanCompleted = true;
                                //// ContentProviderに登録された画像のURIが返る
                                AppLogger.debug("アルバム：スキャンしたファイルのパス-> path=" + path);
                                AppLogger.debug("アルバム：ContentProviderのURI-> uri=" + uri);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getString(R.string.str_image_download_complete), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                break;
            // ============ブースト アラートダイアログ==================//
            case "custom_dialog_type_boost":
                if (countDownService.isInstance()) {
                    // Unlike the AdMob path, a running countdown is restarted here instead of
                    // being finished and fetched again.
                    countDownService.countDownRestart();
                } else {
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), countDownService.getClass()));

                }
                // Counts one boost for the day, then closes the dialog, as on the AdMob path.
                AppHelper.incrementBoostDayCount();
                dialog.dismiss();
                break;
            // ============保有ポイント加算アラートダイアログ==================//
            case "custom_dialog_type_get_coin_movie":
                // Same preference lookup and point request as the AdMob reward path.
                String newAmount = AppHelper.isMonthlyMemberFlag() ?
                        String.valueOf((int) app.getPreference(1, "viewing_fee_premium_member")) :
                        String.valueOf((int) app.getPreference(1, "viewing_fee_normal_member"));

                // 保有ポイント追加API実行
                Map<String, String> params = new HashMap<>();
                params.put("execute_type", String.valueOf(1));
                params.put("item_type", "POINT");
                params.put("type", "INCREASE");
                params.put("event_type", "AD_MOVIE");
                params.put("balance", newAmount);
                ApiRequester apiRequester = new ApiRequester(activity);
                apiRequester.request(activity, "RegistGemOrPointData", params, null);
                break;
        }
    }

    /**
     * Called when an error occurs while loading of ad.
     */
    @Override
    public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        // nend is the last fallback after AdMob failed, so nothing enables the ad button after
        // this; the user only gets a failure toast.
        AppLogger.error("広告->動画リワードエラー->errorCode:" + i);
        Toast.makeText(activity, activity.getString(R.string.str_image_download_load_Failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Called when the ad has finished loading.
     */
    @Override
    public void onLoaded(NendAdVideo nendAdVideo) {
        // Once nend has an ad, enables the ad button and hides the info text, exactly as the AdMob
        // load callback does.
        switch (this.dialogType) {
            case "custom_dialog_type_mycharacter_img_dl":
            case "custom_dialog_type_boost":
            case "custom_dialog_type_get_coin_movie":
                titleRightButton.setEnabled(true);
                titleRightButton.invalidate();
                infoText.setVisibility(View.INVISIBLE);
                infoText.invalidate();
                break;
        }
    }

    /**
     * Left empty; for nend, onCompleted grants the reward.
     */
    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {
    }

    /**
     * Called when a reward video has started playing.
     */
    @Override
    public void onStarted(NendAdVideo nendAdVideo) {
        AppLogger.info("動画開始：NEND");
    }

    /**
     * Called when the ad is shown.
     */
    @Override
    public void onShown(NendAdVideo nendAdVideo) {

        // For nend, the image save starts when the ad is shown, which is the counterpart of
        // onRewardedVideoStarted for AdMob; the rename in onCompleted depends on it.
        switch (this.dialogType) {
            // ============マイキャラクター画像ダウンロード アラートダイアログ==================//
            case "custom_dialog_type_mycharacter_img_dl":

                new Thread(new Runnable() {
                    public void run() {
                        ImageSaveTask task = new ImageSaveTask(activity);
                        task.setModel(character);
                        task.setFileName("character_image");
                        task.execute();
                    }
                }).start();
                AppLogger.info("AD_REWARD_NEND");
                if (this.dialogType.equals("custom_dialog_type_mycharacter_img_dl")) {
                    Toast.makeText(activity, activity.getString(R.string.str_image_download_now), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dialogType", dialogType);
        // When there is no character, no ID is stored, and the restore looks up ID 0.
        if (character != null) {
            outState.putInt("my_character_id", character.my_character_id);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
