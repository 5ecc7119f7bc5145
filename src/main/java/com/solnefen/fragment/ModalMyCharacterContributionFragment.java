package com.solnefen.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.solnefen.R;
import com.solnefen.activity_super.BaseActivity;
import com.solnefen.model.MyCharacterModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.net.URISyntaxException;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdVideo;
import net.nend.android.NendAdView;

import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.CallbackResult;
import unnamed.LoginCallback;
import unnamed.TwitterAuthError;
import unnamed.TwitterKitCore;
import unnamed.TwitterUserSession;

/*
  Modal화면 (캐릭터 투고)
 */
public class ModalMyCharacterContributionFragment extends DialogFragment implements NendAdListener, NendAdRewardedListener {
    /**
     * This is the log tag used in onFailedToLoad.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * It must be set before the share button is tapped, because its name and image_url make up the
     * share text.
     */
    MyCharacterModel characterModel;
    /**
     * The login callback sets it to true or false to record the result of the last attempt.
     */
    private boolean twitterLoggedIn = false;

    private BaseActivity activity;


    @Override public void onReceiveAd(NendAdView nendAdView) {}

    @Override public void onFailedToReceiveAd(NendAdView nendAdView) {}

    @Override public void onClick(NendAdView nendAdView) {}

    @Override public void onDismissScreen(NendAdView nendAdView) {}

    @Override public void onFailedToLoad(NendAdVideo nendAdVideo, int i) {
        Log.d(tag, "errorCode:" + i);
    }

    @Override
    public void onLoaded(NendAdVideo nendAdVideo) {}

    @Override
    public void onShown(NendAdVideo nendAdVideo) {}

    @Override
    public void onAdClicked(NendAdVideo nendAdVideo) {}

    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo) {}

    @Override public void onCompleted(NendAdVideo nendAdVideo) {}

    @Override
    public void onClosed(NendAdVideo nendAdVideo) {}

    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo) {}

    @Override
    public void onStarted(NendAdVideo nendAdVideo) {}

    @Override
    public void onStopped(NendAdVideo nendAdVideo) {}

    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem nendAdRewardItem) {}


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is taken from getActivity on each creation, so this dialog needs no saved
        // state.
        activity = (BaseActivity) getActivity();
        Dialog dialog = new Dialog(getActivity());
        // Cancel is off on the fragment, so the back key and outside touches do not close the
        // dialog.
        setCancelable(false);

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.modal_mycharacter_contribution);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TwitterLoginButton twButton = (TwitterLoginButton) dialog.findViewById(R.id.modal_mycharacter_contribution_tw);
        twButton.setCallback(new LoginCallback<TwitterUserSession>() {
            @Override
            public void success(CallbackResult<TwitterUserSession> result) {

                twitterLoggedIn = true;

                // The session from the result is made active, then read back from the session
                // manager for the composer, which gets preset text and one hashtag.
                TwitterKitCore.getInstance().getSessionManager().setActiveSession(result.data);
                final TwitterUserSession session = (TwitterUserSession) TwitterKitCore.getInstance().getSessionManager().getActiveSession();
                final Intent intent = new ComposerActivity.Builder(activity)
                        .session(session)
                        .text("きゃらふと")
                        .hashtags(new String[]{"#twitter"})
                        .createIntent();
                startActivity(intent);

                Toast.makeText(activity, "Twitterのログインができました", Toast.LENGTH_SHORT).show();


            }

            @Override
            public void failure(TwitterAuthError exception) {
                twitterLoggedIn = false;
                Toast.makeText(activity, "Twitterのログインが確認できません", Toast.LENGTH_SHORT).show();
            }
        });


        // This click listener goes on the same view that received the login callback above.
        dialog.findViewById(R.id.modal_mycharacter_contribution_tw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
                activity.finish();
            }
        });
        dialog.findViewById(R.id.modal_mycharacter_contribution_li).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String msg = "line://msg/text/" + characterModel.my_character_name + AppConfig.getApiUri()
                        + "/user_data/character.php?character_img="
                        + (new File(characterModel.image_url)).getName();

                Intent intent = null;
                try {
                    intent = Intent.parseUri(msg, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                activity.startActivity(intent);

                dismiss();
                activity.finish();
            }
        });

        dialog.findViewById(R.id.modal_mycharacter_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
                // Closing also finishes the host activity, the same as both share buttons.
                getActivity().finish();

            }
        });

        // Membership is read once and decides both banners. Non-members get the nend banner wired
        // to this fragment and loaded, plus a Google banner request. Members get both banners
        // hidden.
        NendAdView nendAdView = (NendAdView) dialog.findViewById(R.id.nend_bunner_320x50);
        //월정액 결재인지 아닌지
        boolean isMonthlyMember = AppHelper.isMonthlyMemberFlag();

        //결제가 되지 않았을때만(보여준다)
        if (!isMonthlyMember) {
            nendAdView.setListener(this);
            nendAdView.loadAd();
        } else {
            nendAdView.setVisibility(View.GONE);
        }
        AdView admobAdView = (AdView) dialog.findViewById(R.id.admob_bunner_320x50);
        //결제가 되지 않았을때만(보여준다)
        if (!isMonthlyMember) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobAdView.loadAd(adRequest);
        } else {
            admobAdView.setVisibility(View.GONE);
        }
        return dialog;
    }

}
