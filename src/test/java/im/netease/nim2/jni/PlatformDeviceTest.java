/*
 * Checks that PlatformDevice gives a non-empty device id that stays the same when read again
 * through init or through a new instance on the same context.
 */
package im.netease.nim2.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformDeviceTest {

    @Test
    public void deviceIdIsPersistedAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        String id = PlatformDevice.init(context).getDeviceId();

        assertFalse(id.isEmpty());
        assertEquals(id, PlatformDevice.init(context).getDeviceId());
        assertEquals(id, new PlatformDevice(context).getDeviceId());
    }
}
