// Stand-in for the Twitter kit (not served here): the tweet composer. Started, it posts nothing,
// sends the kit's upload-success broadcast (to this app's package) and finishes.
// Needs a manifest entry.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.TwitterUserSession;

public class ComposerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        result.setPackage(getPackageName());
        sendBroadcast(result);
        finish();
    }

    /** The composer's builder: session, text, hashtags, then the Intent. */
    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterUserSession session) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String[] hashtags) {
            for (String hashtag : hashtags) {
                text += " " + hashtag;
            }
            return this;
        }

        public Intent createIntent() {
            return new Intent(context, ComposerActivity.class).putExtra(Intent.EXTRA_TEXT, text);
        }
    }
}
