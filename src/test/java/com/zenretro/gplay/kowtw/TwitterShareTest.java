/*
 * Checks the Twitter share path of the SDK facade. With no saved session, sharing first sends an
 * authorization intent out of the app. Answering it leaves a single outside request: the tweet
 * composer, carrying the authorized user id and the bitmap. A broadcast of the composer's upload
 * result then shows the success toast.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.misaza.global.SDKManager;
import com.ralsatec.global.R;
import com.ralsatec.global.reflect.TwitterLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    @Test
    public void twitterShareWithoutSessionAuthorizesThenOpensTheComposer() throws Exception {
        AppRunner app = AppRunner.startGame();
        Activity game = app.gameActivity();
        // SDKConfig ships without Twitter keys; with keys, SDKManager.init makes this call.
        TwitterLoader.initTwitter(game, "consumer-key", "consumer-secret");

        // A 4x4 bitmap is enough, since the test only checks that an image extra reaches the
        // composer.
        SDKManager.twitterShare(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), result -> { });
        app.settle(500);
        assertEquals(1, app.outside.size());
        assertEquals("com.twitter.sdk.android.core.identity.AUTHORIZE", app.outside.get(0).intent.getAction());

        app.answerOutside(Activity.RESULT_OK, new Intent().putExtra("token", "tw-token")
                .putExtra("secret", "tw-secret").putExtra("screen_name", "player").putExtra("user_id", 4242L));
        // Still one outside entry, and it is now the composer, so a successful authorization leads
        // straight to composing.
        assertEquals(1, app.outside.size());
        Intent composer = app.outside.get(0).intent;
        assertEquals("com.twitter.sdk.android.tweetcomposer.COMPOSE", composer.getAction());
        // 4242 comes from the authorization answer above, which shows the composer is built from
        // the new session.
        assertEquals(4242L, composer.getLongExtra("user_id", 0));
        assertNotNull(composer.getParcelableExtra("image"));

        // the composer's upload result reaches TweetReceiver, which tells the player
        game.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(game.getPackageName()));
        // Gives the main looper time to deliver the broadcast and show the toast before its text
        // is read.
        app.settle(300);
        assertEquals(game.getString(R.string.hg_str_share_success), ShadowToast.getTextOfLatestToast());
    }
}
