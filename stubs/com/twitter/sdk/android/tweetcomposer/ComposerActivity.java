// Stand-in for Twitter Kit 3's tweet composer (com.twitter.sdk.android.tweetcomposer.ComposerActivity):
// only its Builder, which makes the composer screen's Intent:
//   action "com.twitter.sdk.android.tweetcomposer.COMPOSE", extras "user_id" (long, the session's
//   user), "image" (Uri), "text" (String).
// The screen itself is not stood in; its upload result is the broadcast
// "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS" / "...UPLOAD_FAILURE" that TweetReceiver
// gets (in a test, sent by the test). Like the kit, createIntent needs a session.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {

    private ComposerActivity() {
    }

    public static class Builder {
        private TwitterSession session;
        private Uri imageUri;
        private String text;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder session(TwitterSession session) {
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession.");
            }
            Intent intent = new Intent("com.twitter.sdk.android.tweetcomposer.COMPOSE");
            intent.putExtra("user_id", session.getUserId());
            intent.putExtra("image", imageUri);
            intent.putExtra("text", text);
            return intent;
        }
    }
}
