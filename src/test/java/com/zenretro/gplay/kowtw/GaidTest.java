package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.misaza.global.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaidTest {

    @Test
    public void getGAIDGivesTheEncryptedAdvertisingId() throws Exception {
        AppRunner app = AppRunner.prepare();
        Context context = RuntimeEnvironment.getApplication();
        AppRunner.installPlayServices();
        final List<String> answers = new ArrayList<>();

        SDKManager.getGAID(context, result -> {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            answers.add(result);
        });
        // the id is read and encrypted on a worker thread
        app.await(() -> !answers.isEmpty(), 10000);
        app.settle(300);

        assertEquals(1, answers.size());
        String adId = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE)
                .getString("adid", null);
        // AES/GCM: the id's bytes and a 16-byte tag, never the id itself
        assertEquals(adId.length() + 16, Base64.decode(answers.get(0), Base64.NO_WRAP).length);
        assertNotEquals(adId, answers.get(0));
    }
}
