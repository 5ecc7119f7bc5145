// Stand-in for the Twitter kit's user session (renamed in the app; not served here): a local session.
package unnamed;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class TwitterUserSession extends AuthSession<TwitterAuthToken> {
}
