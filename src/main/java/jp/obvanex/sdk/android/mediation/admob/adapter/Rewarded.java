/*
 * Adapts AdMob rewarded-video mediation to AdMediationBridge, reading mediaId and zoneId from the
 * server parameters AdMob supplies. initialize needs an Activity context, keeps the listener and
 * either starts the bridge or reports success at once. loadAd fetches nothing: it only checks the
 * zone and reports loaded or no fill. showVideo then asks the bridge for the video, so calls must
 * go initialize, then loadAd, then showVideo.
 */
package jp.obvanex.sdk.android.mediation.admob.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import unnamed.AdMediationBridge;
import unnamed.Utils;

public class Rewarded implements MediationRewardedVideoAdAdapter {

    /**
     * Both ids are overwritten by each readServerParameters call, so showVideo uses the zoneId
     * from the latest initialize or loadAd.
     */
    private String mediaId;
    private String zoneId;
    private MediationRewardedVideoAdListener listener;
    private boolean initialized;

    private void readServerParameters(Bundle parameters) {
        // Bundle.getString yields null for a missing key, so either id can become null here.
        mediaId = parameters.getString("mediaId");
        zoneId = parameters.getString("zoneId");
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String appId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras) {
        // On this path the listener and flag stay unset, so later loadAd calls return without any
        // callback.
        if (!(context instanceof Activity)) {
            listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        } else {
            Utils.setTesting(mediationAdRequest.isTesting());
            this.listener = listener;
            // The flag is set before the check below, so isInitialized now depends only on the
            // bridge, and the bridge is initialized only when it reports false. The listener hears
            // onInitializationSucceeded from the bridge once the SDK is up, or at once if it already is.
            this.initialized = true;
            readServerParameters(serverParameters);
            if (!isInitialized()) {
                AdMediationBridge.initialize((Activity) context, mediaId, this, listener);
            } else {
                listener.onInitializationSucceeded(this);
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return AdMediationBridge.isInitialized() && initialized;
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
        // Returns silently, with no failure callback, before initialization.
        if (!isInitialized()) {
            return;
        }

        readServerParameters(serverParameters);
        // The loaded result reflects only zone validity; the bridge is first asked for content in
        // showVideo.
        if (!Utils.isValidZone(zoneId)) {
            if (listener != null) {
                listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_NO_FILL);
            }
        } else {
            if (listener != null) {
                listener.onAdLoaded(this);
            }
        }
    }

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {
    }

    @Override
    public void showVideo() {
        // Passes this adapter and the stored listener so the bridge can report show and reward
        // events for it.
        AdMediationBridge.loadRewardedVideo(zoneId, this, listener);
    }
}
