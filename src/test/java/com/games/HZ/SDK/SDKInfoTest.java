/*
 * Checks SDKInfo's static getters against the Robolectric device and app in locale fr-CA, and
 * checks that CheckPermission asks for the microphone. Before each test, setUp stores a fresh
 * activity in SDKInfo.currentActivity and SDKInfo.currentContext.
 */
package com.games.HZ.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rCA")
public class SDKInfoTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKInfo.currentActivity = activity;
        SDKInfo.currentContext = activity;
    }

    @Test
    public void gettersGiveTheDeviceAndAppValues() {
        // Writes ANDROID_ID into the shadow settings first, so GetAndroidID has a known value to
        // return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        assertEquals("com.zenretro.gplay.kowtw", SDKInfo.GetPackageName());
        assertEquals(Build.MODEL, SDKInfo.GetDeviceModel());
        assertEquals(Build.VERSION.RELEASE, SDKInfo.GetDeviceOSVersion());
        assertEquals("fr-CA", SDKInfo.GetCurSystemLanguage());
        assertEquals("1.0", SDKInfo.GetGameVersion());
        assertEquals("1", SDKInfo.GetVersionCode());
        assertEquals("a1b2c3d4", SDKInfo.GetAndroidID());
    }

    @Test
    public void checkPermissionRequestsTheMicrophoneUntilGranted() {
        // Without a grant, code 0 returns false and asks for permission with
        // REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
        assertFalse(SDKInfo.CheckPermission(0));
        assertEquals(SDKInfo.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Once RECORD_AUDIO is granted, the same call returns true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(SDKInfo.CheckPermission(0));
    }
}
