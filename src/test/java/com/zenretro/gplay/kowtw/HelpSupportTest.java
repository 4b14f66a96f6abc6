/*
 * Opens the help dialog from the login page and checks its two actions. Copying the phone number
 * must put the server's "tel" help value on the clipboard. Confirming the log upload returns to
 * the help dialog. The test then waits for a post to the tracking host and decrypts the latest
 * body. It expects name global_log and one row per stored log, matching tag and message in order.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.Base64;

import com.example.sdkserver.SdkServer;
import com.games.HZ.SDK.SDKConnector;
import com.ralsatec.global.bean.SdkLoginInfo;
import com.ralsatec.global.oversea.LogDatabase;
import com.ralsatec.global.utils.FullBuryUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HelpSupportTest {

    @Test
    public void helpCopiesThePhoneNumberAndUploadsTheStoredLog() throws Exception {
        AppRunner app = AppRunner.startGame();
        Context context = RuntimeEnvironment.getApplication();
        SDKConnector.Login();
        // The awaitView result is not asserted, so a missing view fails at the tap instead.
        app.awaitView("img_help", 10000);
        app.tap("img_help");
        assertEquals("HelpSupportDialog", app.topName());

        app.tap("img_phone_copy");
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.server.helpInfo.get("tel"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.tap("txt_upload_log");
        assertEquals("UploadLogcatDialog", app.topName());
        // Logs are read before confirming, so the comparison uses the rows that existed at upload
        // time.
        List<SdkLoginInfo> stored = LogDatabase.getInstance(context).queryLogs();
        assertFalse(stored.isEmpty());
        app.tap("btn_confirm");
        assertEquals("HelpSupportDialog", app.topName());

        // the log goes up from a worker thread
        app.await(() -> !app.server.tracked(SdkServer.TRACK_HOST).isEmpty(), 10000);
        List<SdkServer.Received> uploads = app.server.tracked(SdkServer.TRACK_HOST);
        // The latest tracked post is taken, since other posts may reach the same host first.
        JSONObject upload = new JSONObject(decrypt(uploads.get(uploads.size() - 1).body));
        assertEquals("global_log", upload.getString("name"));
        JSONArray rows = upload.getJSONArray("data");
        // Only the stored count is checked. Fewer uploaded rows make getJSONObject throw, and
        // extra rows pass unchecked.
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(stored.get(i).getTag(), rows.getJSONObject(i).getString("tag"));
            assertEquals(stored.get(i).getMessage(), rows.getJSONObject(i).getString("message"));
        }
    }

    /** The upload's body: Base64 of IV length, IV and AES/GCM cipher text. */
    private static String decrypt(String body) throws Exception {
        ByteBuffer bytes = ByteBuffer.wrap(Base64.decode(body, Base64.NO_WRAP));
        // The first byte gives the IV length: 12 yields a 12-byte IV. As a signed byte, a length
        // above 127 would be negative and throw.
        byte[] iv = new byte[bytes.get()];
        bytes.get(iv);
        // The rest is the cipher text with the GCM tag at its end.
        byte[] cipherText = new byte[bytes.remaining()];
        bytes.get(cipherText);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(FullBuryUtil.BURY_POINT_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, iv));
        // doFinal checks the 128-bit tag, so a wrong key or altered body throws instead of
        // returning text.
        return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
    }
}
