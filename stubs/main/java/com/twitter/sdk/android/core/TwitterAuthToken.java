// Stand-in for the Twitter kit (not served here): a user's token, used only as a type argument.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
}
