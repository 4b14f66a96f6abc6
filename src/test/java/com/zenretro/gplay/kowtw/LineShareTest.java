/*
 * Checks sharing an image to LINE with SDKManager.lineShare across three states of the storage
 * permission (already granted, granted when asked, and refused for good), reading what the app
 * sent outside through AppRunner's outside list. A second test round-trips BitmapData through Java
 * serialization and checks that the pixels survive.
 */
package com.zenretro.gplay.kowtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.misaza.global.SDKManager;
import com.ralsatec.global.R;
import com.ralsatec.global.bean.BitmapData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineShareTest {

    /**
     * The chat picker the share intent must name; the first test registers it with the package
     * manager so that LINE counts as installed.
     */
    private static final ComponentName LINE_CHAT = new ComponentName("jp.naver.line.android",
            "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");

    @Test
    public void lineShareSendsTheImageToLineWithTheStoragePermission() throws Exception {
        AppRunner app = AppRunner.startGame();
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo line = new PackageInfo();
        line.packageName = LINE_CHAT.getPackageName();
        line.versionName = "13.4.2";
        // Both the package and its activity are registered, so LINE is installed and its chat
        // picker can be resolved.
        shadowOf(context.getPackageManager()).installPackage(line);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(LINE_CHAT);
        Activity game = app.gameActivity();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // granted at the game's start: the image goes straight to LINE's chat picker
        SDKManager.lineShare(game, image, result -> { });
        // Lets the queued share work run before the sent intents are checked.
        app.settle(500);
        assertEquals(1, app.outside.size());
        Intent sent = app.outside.remove(0).intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(LINE_CHAT, sent.getComponent());
        // The stream extra is a content Uri; opening it through the resolver shows that the image
        // was actually stored, not just named.
        Uri stored = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(context.getContentResolver().openInputStream(stored));

        // not granted: the prompt, the system's request, and the share once it is granted
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKManager.lineShare(game, image, result -> { });
        app.settle(500);
        // Nothing is sent until the prompt is confirmed and the system's request is answered.
        assertTrue(app.outside.isEmpty());
        app.tap(context.getString(R.string.hg_str_request_confirm));
        app.answerPermissions(true);
        assertEquals(1, app.outside.size());
        assertEquals(LINE_CHAT, app.outside.remove(0).intent.getComponent());

        // refused for good: the prompt to allow it in Settings, then the game's listener hears 0
        final List<Integer> prompts = new ArrayList<>();
        // Denied again, because the previous step granted the permission.
        shadowOf(context).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKManager.lineShare(game, image, prompts::add);
        app.settle(500);
        app.tap(context.getString(R.string.hg_str_request_confirm));
        app.answerPermissions(false);
        assertTrue(app.texts().contains(context.getString(R.string.hg_str_share_permission_prompt)));
        app.tap(context.getString(R.string.hg_str_confirm));
        // The listener hears exactly one value, 0, and only after the Settings prompt is
        // confirmed.
        assertEquals(List.of(0), prompts);
        assertTrue(app.outside.isEmpty());
    }

    @Test
    public void theImageKeptWhilePermissionIsAskedSurvivesSerialization() throws Exception {
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // One red pixel at (1, 2) on an otherwise transparent bitmap, so the readback checks pixel
        // data and not just the size.
        image.setPixel(1, 2, Color.RED);
        BitmapData kept = new BitmapData();
        kept.setBitmap(image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writes the bitmap holder with standard object serialization and reads it back from the
        // same bytes.
        new ObjectOutputStream(bytes).writeObject(kept);
        BitmapData read = (BitmapData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(4, read.getBitmap().getWidth());
        assertEquals(Color.RED, read.getBitmap().getPixel(1, 2));
    }
}
