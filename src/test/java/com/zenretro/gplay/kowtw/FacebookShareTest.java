package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
    public void photoShareAnswersItsListener() throws Exception {
        AppRunner app = AppRunner.startGame();
        final List<String> answers = new ArrayList<>();
        SDKManager.openFBSharePhoto(app.gameActivity(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
                new FBShareListener() {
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
                });
        app.settle(500);
        Activity share = app.topActivity();
        assertTrue(share instanceof FacebookActivity);
        assertEquals(1, share.getIntent().getParcelableArrayListExtra(FacebookStandIn.EXTRA_SHARE_PHOTOS).size());

        share.setResult(Activity.RESULT_OK, FacebookStandIn.shareResult("post-77"));
        share.finish();
        app.settle(500);
        assertEquals(List.of("success post-77"), answers);
    }
}
