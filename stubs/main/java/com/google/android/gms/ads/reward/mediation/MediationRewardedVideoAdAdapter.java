// Stand-in for the Google Mobile Ads SDK (not served here): what a rewarded-video mediation adapter implements.
package com.google.android.gms.ads.reward.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface MediationRewardedVideoAdAdapter {
    void initialize(Context context, MediationAdRequest request, String userId,
                    MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras);

    boolean isInitialized();

    void loadAd(MediationAdRequest request, Bundle serverParameters, Bundle mediationExtras);

    void showVideo();

    void onDestroy();

    void onPause();

    void onResume();
}
