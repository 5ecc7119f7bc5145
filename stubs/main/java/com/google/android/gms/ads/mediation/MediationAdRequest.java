// Stand-in for the Google Mobile Ads SDK (not served here): the mediation host's request.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
    boolean isTesting();
}
