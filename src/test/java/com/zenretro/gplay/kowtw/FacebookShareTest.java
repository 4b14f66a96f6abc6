/*
 * Drives both Facebook share paths through one FBShareListener that records every answer in order.
 * The link share is checked by the quote, hashtag and description extras on the top activity's
 * intent. It is then closed without a result, which should answer cancel. The photo share must
 * open FacebookActivity with exactly one photo. It is finished with RESULT_OK and
 * FacebookStandIn.shareResult("post-77"), which should answer success with that post id. The final
 * list check also proves onError never fired.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.FacebookActivity;
import com.facebook.FacebookStandIn;
import com.misaza.global.FBShareListener;
import com.misaza.global.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    @Test
    public void sharesReachFacebookAndAnswerTheListener() throws Exception {
        AppRunner app = AppRunner.startGame();
        final List<String> answers = new ArrayList<>();
        FBShareListener listener = new FBShareListener() {
            @Override
            public void onSuccess(String postId) {
                answers.add("success " + postId);
            }

            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onError(String error) {
                answers.add("error " + error);
            }
        };
        // The URL is passed but not asserted; only the quote, hashtag and description extras are.
        SDKManager.openFBShareLink(app.gameActivity(), "https://game.example/event", "Join me", "#kowtw", "Level 12", listener);
        app.settle(500);
        Intent link = app.topActivity().getIntent();
        assertEquals("Join me", link.getStringExtra(FacebookStandIn.EXTRA_SHARE_QUOTE));
        assertEquals("#kowtw", link.getStringExtra(FacebookStandIn.EXTRA_SHARE_HASHTAG));
        assertEquals("Level 12", link.getStringExtra(FacebookStandIn.EXTRA_SHARE_DESCRIPTION));
        // Finishing without setResult returns RESULT_CANCELED, so this is where the recorded
        // "cancel" comes from.
        app.topActivity().finish();
        app.settle(500);

        SDKManager.openFBSharePhoto(app.gameActivity(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), listener);
        app.settle(500);
        Activity share = app.topActivity();
        assertTrue(share instanceof FacebookActivity);
        // The 4 by 4 bitmap should arrive as a list of exactly one parcelable photo.
        assertEquals(1, share.getIntent().getParcelableArrayListExtra(FacebookStandIn.EXTRA_SHARE_PHOTOS).size());

        share.setResult(Activity.RESULT_OK, FacebookStandIn.shareResult("post-77"));
        share.finish();
        app.settle(500);
        // Order matters: the link's cancel comes first, then the photo's success, and any extra
        // answer breaks the equality.
        assertEquals(List.of("cancel", "success post-77"), answers);
    }
}
