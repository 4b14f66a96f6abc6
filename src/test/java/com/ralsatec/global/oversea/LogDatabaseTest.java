/*
 * Checks that LogDatabase hands back inserted rows oldest first, with timestamp, tag, message and
 * level read back as written; rows travel as SdkLoginInfo objects.
 */
package com.ralsatec.global.oversea;

import static org.junit.Assert.assertEquals;

import com.ralsatec.global.bean.SdkLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogDatabaseTest {

    @Test
    public void returnsTheRowsItWasGivenOldestFirst() {
        LogDatabase database = LogDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.insert(row(1000L, "hgsdk.Login", "login start", "INFO"));
        database.insert(row(2000L, "hgsdk.Pay", "pay failed", "WARNING"));

        // The count of exactly 2 assumes the database holds only these two rows.
        List<SdkLoginInfo> rows = database.queryLogs();

        assertEquals(2, rows.size());
        assertEquals(1000L, rows.get(0).getTimestamp());
        assertEquals("hgsdk.Login", rows.get(0).getTag());
        assertEquals("login start", rows.get(0).getMessage());
        assertEquals("INFO", rows.get(0).getLevel());
        assertEquals(2000L, rows.get(1).getTimestamp());
        assertEquals("pay failed", rows.get(1).getMessage());
    }

    /**
     * Stores the timestamp through setLastLoginTime, the tag through setAccessToken, the message
     * through setThirdToken and the level through setOpenid; the assertions expect getTimestamp,
     * getTag, getMessage and getLevel to return those values.
     */
    private static SdkLoginInfo row(long time, String tag, String message, String level) {
        SdkLoginInfo info = new SdkLoginInfo();
        info.setLastLoginTime(time);
        info.setAccessToken(tag);
        info.setThirdToken(message);
        info.setOpenid(level);
        return info;
    }
}
