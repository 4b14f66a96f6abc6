/*
 * Robolectric tests of the launch screen that asks for the storage permission before the game may
 * start. In one test the permission is granted at once; in the other it is refused, and the player
 * follows the explanation dialog to the app's settings and grants it there.
 */
package com.games.HZ.SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.zenretro.gplay.kowtw.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccessPermissionTest {

    @Test
    public void withoutTheStoragePermissionItAsksAndStartsTheGameOnlyOnceGranted() throws Exception {
        AppRunner app = AppRunner.prepare();
        Application application = RuntimeEnvironment.getApplication();
        app.start(new Intent(application, AccessPermission.class), null, -1);
        app.settle(500);

        Activity launcher = app.topActivity();
        assertTrue(launcher instanceof AccessPermission);
        // Exactly WRITE_EXTERNAL_STORAGE must be requested, and no game activity may exist before
        // the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(app.gameActivity());

        // the player allows it
        app.answerPermissions(true);
        assertNotNull(app.gameActivity());
    }

    @Test
    @Config(qualifiers = "ru")
    public void afterADenialTheDialogLeadsToTheSettingsAndAGrantThereStartsTheGame() throws Exception {
        AppRunner app = AppRunner.prepare();
        Application application = RuntimeEnvironment.getApplication();
        app.start(new Intent(application, AccessPermission.class), null, -1);
        app.settle(500);
        // This is set before the refusal, so the denial counts as one that shows a rationale,
        // which is the case in which the dialog is expected.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        // the player refuses: the dialog explains why, in the device's language, with its two buttons
        app.answerPermissions(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shadowOf(dialog).getMessage());
        // The ru qualifier makes the labels come from the Russian resources, so these checks show
        // that the dialog follows the device's locale.
        assertEquals("Повторить", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Настройки", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // the settings button opens the app's settings, where the player allows it, and comes back
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle(500);
        // Leaving for the settings screen must not start the game by itself.
        assertNull(app.gameActivity());
        // The grant happens while the player is away. Because the result code is RESULT_CANCELED,
        // the game can only start if the launcher checks the permission again itself.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.answerOutside(Activity.RESULT_CANCELED, null);
        assertNotNull(app.gameActivity());
    }
}
