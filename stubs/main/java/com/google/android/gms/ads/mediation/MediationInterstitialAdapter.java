// Stand-in for the Google Mobile Ads SDK (not served here): an interstitial adapter, used only as a type.
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdapter {
}
