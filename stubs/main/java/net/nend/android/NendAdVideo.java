// Stand-in for the nend ad SDK (not served here): the video ad passed to the callbacks.
package net.nend.android;

public abstract class NendAdVideo {
}
