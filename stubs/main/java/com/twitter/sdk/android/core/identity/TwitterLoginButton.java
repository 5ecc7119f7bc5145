// Stand-in for the Twitter kit (not served here): the login button. A click signs in at once with a
// local session (no network): the session becomes the active one and the callback's success gets it.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.CallbackResult;
import unnamed.LoginCallback;
import unnamed.TwitterKitCore;
import unnamed.TwitterUserSession;

public class TwitterLoginButton extends Button {
    private LoginCallback<TwitterUserSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(LoginCallback<TwitterUserSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        TwitterUserSession session = new TwitterUserSession();
        TwitterKitCore.getInstance().getSessionManager().setActiveSession(session);
        if (callback != null) {
            callback.success(new CallbackResult<>(session));
        }
        return super.performClick();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
