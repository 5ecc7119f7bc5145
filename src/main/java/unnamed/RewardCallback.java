package unnamed;

/**
 * Receives reward results. isForPlacement marks placement-level rewards.
 */
public interface RewardCallback {
  void onReward(int status, boolean isForPlacement, int amount, int viewSeconds);
}
