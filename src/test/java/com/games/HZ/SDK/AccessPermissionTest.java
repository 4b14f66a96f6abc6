package com.games.HZ.SDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zenretro.gplay.kowtw.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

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
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertNull(app.gameActivity());

        // the player allows it
        app.answerPermissions(true);
        assertNotNull(app.gameActivity());
    }
}
