/*
 * Connects the ad SDK to Google mobile-ads mediation. A single private instance holds the adapter
 * and listener of the current interstitial or rewarded-video request, and, as the Tracker given to
 * AdSdk.initialize, turns SDK events into calls on that listener. The static entry points fill
 * that instance, and each load call overwrites the ad type, so events reach only the listener of
 * the most recent request type. Initialization sets a static flag and notifies the rewarded
 * listener. SDK error types become mediation error codes.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public class AdMediationBridge implements Tracker {
  /**
   * Set when the SDK calls onInitialized; the shown code never clears it.
   */
  private static boolean isInitialized;
  private static final AdMediationBridge INSTANCE = new AdMediationBridge();
  private MediationInterstitialListener interstitialListener;
  private MediationInterstitialAdapter interstitialAdapter;
  private MediationRewardedVideoAdAdapter rewardedVideoAdapter;
  private MediationRewardedVideoAdListener rewardedVideoListener;
  /**
   * Decides which listener receives events. Because it holds one value, the two active checks
   * below can never both be true.
   */
  private AdType adType;

  private AdMediationBridge() {}

  /**
   * Stock-out becomes the library's no-fill code, and any error type not listed falls to the
   * default.
   */
  private static int toErrorCode(AdErrorType error) {
    switch (error) {
      case AD_STOCK_OUT:
        return AdRequest.ERROR_CODE_NO_FILL;
      case NETWORK:
      case RESPONSE:
      case NETWORK_NOT_READY:
        // network error
        return 2;
      default:
        // internal error
        return 0;
    }
  }

  /**
   * The adapter's listener is registered as the rewarded-video listener, so onInitialized reports
   * to it.
   */
  public static void initialize(Activity activity, String mediaId,
                                MediationRewardedVideoAdAdapter adapter,
                                MediationRewardedVideoAdListener listener) {
    // The type is set to VIDEO before the SDK starts, so an onInitialized that arrives early still
    // reaches this listener.
    INSTANCE.rewardedVideoAdapter = adapter;
    INSTANCE.rewardedVideoListener = listener;
    INSTANCE.adType = AdType.VIDEO;
    INSTANCE.initializeSdk(activity, mediaId);
  }

  public static void loadInterstitial(String placementId,
                                      MediationInterstitialAdapter adapter,
                                      MediationInterstitialListener listener) {
    INSTANCE.setInterstitial(placementId, adapter, listener);
  }

  public static void loadRewardedVideo(String placementId,
                                       MediationRewardedVideoAdAdapter adapter,
                                       MediationRewardedVideoAdListener listener) {
    INSTANCE.setRewardedVideo(placementId, adapter, listener);
  }

  public static boolean isInitialized() {
    return isInitialized;
  }

  private void initializeSdk(Activity activity, String mediaId) {
    AdSdk.initialize(activity, mediaId, this);
  }

  private void setInterstitial(String placementId,
                              MediationInterstitialAdapter adapter,
                              MediationInterstitialListener listener) {
    // The SDK load is requested first, and the fields stored after it decide which listener later
    // events reach.
    AdSdk.loadAd(placementId);
    interstitialListener = listener;
    interstitialAdapter = adapter;
    adType = AdType.INTERSTITIAL;
  }

  private void setRewardedVideo(String placementId,
                               MediationRewardedVideoAdAdapter adapter,
                               MediationRewardedVideoAdListener listener) {
    AdSdk.loadAd(placementId);
    rewardedVideoAdapter = adapter;
    rewardedVideoListener = listener;
    adType = AdType.VIDEO;
  }

  private boolean isRewardedVideoActive() {
    // A rewarded request followed by an interstitial load is no longer active, even though its
    // fields stay set.
    return rewardedVideoListener != null && adType == AdType.VIDEO;
  }

  private boolean isInterstitialActive() {
    return interstitialListener != null && adType == AdType.INTERSTITIAL;
  }

  /**
   * Only a rewarded request is told of initialization; an interstitial listener gets nothing here.
   */
  @Override public void onInitialized() {
    isInitialized = true;
    if (isRewardedVideoActive()) {
      rewardedVideoListener.onInitializationSucceeded(rewardedVideoAdapter);
    }
  }

  /**
   * Skipped views earn nothing. Every other view is reported as amount 1 with an empty type,
   * whatever seconds and id the SDK passed.
   */
  @Override public void onReward(int viewSeconds, boolean skipped, int durationSeconds, String id) {
    if (skipped) {
      return;
    }
    if (isRewardedVideoActive()) {
      // The reported reward does not carry the SDK's seconds or id.
      rewardedVideoListener.onRewarded(rewardedVideoAdapter, new RewardItemImpl("", 1));
    }
  }

  /**
   * A non-static inner class, so each reward item keeps a reference to the bridge instance.
   */
  class RewardItemImpl implements RewardItem {

    private final String rewardType;
    private final int rewardAmount;

    public RewardItemImpl(String type,int amount){
      rewardType=type;
      this.rewardAmount=amount;
    }
    @Override public int getAmount() {
      return rewardAmount;
    }

    @Override public String getType() {
      return rewardType;
    }
  }

  @Override public void onAdOpened(String id) {
    if (isRewardedVideoActive()) {
      rewardedVideoListener.onAdOpened(rewardedVideoAdapter);
    } else if (isInterstitialActive()) {
      interstitialListener.onAdOpened(interstitialAdapter);
    }
  }

  /**
   * Visibility changes are not passed on to either listener.
   */
  @Override public void onVisibilityChanged(String id, boolean isVisible) {

  }

  /**
   * A load failure goes to whichever request type is current, with its SDK type converted by
   * toErrorCode. Only one type can be current, so the order of the checks makes no difference.
   */
  @Override public void onError(AdErrorType error, String id) {
    if (isInterstitialActive()) {
      interstitialListener.onAdFailedToLoad(interstitialAdapter, toErrorCode(error));
    } else if (isRewardedVideoActive()) {
      rewardedVideoListener.onAdFailedToLoad(rewardedVideoAdapter, toErrorCode(error));
    }
  }

  @Override public void onAdClosed(String id) {
    if (isRewardedVideoActive()) {
      rewardedVideoListener.onAdClosed(rewardedVideoAdapter);
    } else if (isInterstitialActive()) {
      interstitialListener.onAdClosed(interstitialAdapter);
    }
  }

  /**
   * Interstitial listeners never receive a video-start event.
   */
  @Override public void onVideoStarted(String id) {
    if (isRewardedVideoActive()) {
      rewardedVideoListener.onVideoStarted(rewardedVideoAdapter);
    }
  }

  /**
   * Each click is reported to the listener twice: first as a click, then as leaving the
   * application.
   */
  @Override public void onAdClicked(String id) {
    if (isRewardedVideoActive()) {
      rewardedVideoListener.onAdClicked(rewardedVideoAdapter);
      rewardedVideoListener.onAdLeftApplication(rewardedVideoAdapter);
    } else if (isInterstitialActive()) {
      interstitialListener.onAdClicked(interstitialAdapter);
      interstitialListener.onAdLeftApplication(interstitialAdapter);
    }
  }

  enum AdType {
    VIDEO, INTERSTITIAL;
  }
}
