// Stand-in for the nend ad SDK (not served here): the reward of a watched video (no members are read).
package net.nend.android;

public class NendAdRewardItem {
}
