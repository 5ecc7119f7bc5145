package unnamed;

/**
 * Receives the end of a video view.
 */
public interface RewardCallback {
  void onReward(int viewSeconds, boolean skipped, int durationSeconds, int playCount);
}
