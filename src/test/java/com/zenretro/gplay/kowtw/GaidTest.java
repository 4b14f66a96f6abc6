/*
 * Checks getGAID on a device without and then with Play services. Without them, exactly one empty
 * string is expected. With them, the callback must run on the main looper exactly once. Its value
 * must be Base64 of an AES/GCM sealing of the advertising id, which the test decrypts with
 * ConstantUtils.AES_ENC_KEY. The result is compared with the "adid" stored in the ads identifier
 * preferences.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.misaza.global.SDKManager;
import com.ralsatec.global.utils.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class GaidTest {

    @Test
    public void getGAIDGivesTheEncryptedAdvertisingId() throws Exception {
        AppRunner app = AppRunner.prepare();
        Context context = RuntimeEnvironment.getApplication();
        final List<String> answers = new ArrayList<>();

        // without Play services the id can't be read: one empty answer
        SDKManager.getGAID(context, answers::add);
        // The wait ends at the first answer. The extra 300 ms lets a late second answer arrive, so
        // the singleton-list check would catch it.
        app.await(() -> !answers.isEmpty(), 10000);
        app.settle(300);
        assertEquals(Collections.singletonList(""), answers);
        answers.clear();

        AppRunner.installPlayServices();

        SDKManager.getGAID(context, result -> {
            // This fails the run if the answer is delivered off the main looper, even though the
            // reading happens elsewhere.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            answers.add(result);
        });
        // the id is read and encrypted on a worker thread
        app.await(() -> !answers.isEmpty(), 10000);
        app.settle(300);

        assertEquals(1, answers.size());
        // If the preference is absent, adId is null and the comparison after decryption fails.
        String adId = context.getSharedPreferences("com.google.android.gms.ads.identifier", Context.MODE_PRIVATE)
                .getString("adid", null);
        // AES/GCM: the 12-byte nonce, then the id's bytes and a 16-byte tag, never the id itself
        byte[] sealed = Base64.decode(answers.get(0), Base64.NO_WRAP);
        assertNotEquals(adId, answers.get(0));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes of the sealed data serve as the GCM IV, with a 128-bit tag. The key
        // bytes use the platform default charset.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ConstantUtils.AES_ENC_KEY.getBytes(), "AES"),
                new GCMParameterSpec(128, sealed, 0, 12));
        // For a 36-character id, sealed is 12 + 36 + 16 = 64 bytes. Decrypting 52 bytes from
        // offset 12 checks the tag and yields the 36 id bytes; a wrong key or tag throws
        // AEADBadTagException.
        assertEquals(adId, new String(cipher.doFinal(sealed, 12, sealed.length - 12)));
    }
}
