/*
 * Checks that the preference stores give the same stored value under each of their alias names,
 * that the last sync time supports Home's same-day check, and that clear resets the login. Each
 * test writes through one method and reads through another on the Robolectric application context.
 */
package com.wellarix.thermometer.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wellarix.thermometer.entity.UserLoginInfo;
import com.wellarix.thermometer.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valueWrittenUnderOneNameReadsUnderTheOthers() {
        UserLoginInfo info = new UserLoginInfo();
        info.id = "42";
        info.isLogin = true;
        // Saved under one method and read below under both getLoginInfo and getUserLoginInfo,
        // which must agree.
        UserInfoStore.saveUserInfo(context, info);
        assertEquals("42", UserInfoStore.getLoginInfo(context).id);
        assertTrue(UserInfoStore.getUserLoginInfo(context).isLogin);

        UserInfoStore.savePhoneNumber(context, "13800000000");
        assertEquals("13800000000", UserInfoStore.getMobile(context));
        assertEquals("13800000000", UserInfoStore.getCellphone(context));

        PreferenceStore.setSyncSucceeded(context, true);
        // Both read the flag set by setSyncSucceeded.
        assertTrue(PreferenceStore.isDataSynced(context) && PreferenceStore.hasSyncedData(context));

        DeviceStore.saveOtaImagePath(context, "/sdcard/azs/ota/iSarah53.img");
        // The path saved as the OTA image must come back unchanged as the firmware path.
        assertEquals("/sdcard/azs/ota/iSarah53.img", DeviceStore.getFirmwarePath(context));
    }

    @Test
    public void lastSyncTimeGivesHomeItsDayCheck() {
        // HomeActivity.resumeSyncCheck cuts both to yyyyMMdd; never synced must not match today.
        String today = DateUtils.getCurrentTime().substring(0, 8);
        // Before any sync is recorded, the stored time must not format to today's yyyyMMdd, or
        // Home would take a never-synced app as synced today.
        assertNotEquals(today, DateUtils.formatTime(PreferenceStore.getLastSyncTime(context)).substring(0, 8));
        PreferenceStore.setLastSyncTime(context, DateUtils.getEpochMillis());
        // After storing the current epoch millis, the day part must match today.
        assertEquals(today, DateUtils.formatTime(PreferenceStore.getLastSyncTime(context)).substring(0, 8));
    }

    @Test
    public void logoutClearsTheLogin() {
        UserLoginInfo info = new UserLoginInfo();
        info.id = "42";
        UserInfoStore.saveLoginInfo(context, info);
        UserInfoStore.clear(context);
        // After clear the id reads as an empty string.
        assertEquals("", UserInfoStore.getUserInfo(context).id);
        assertFalse(UserInfoStore.getLoginInfo(context).isLogin);
        // Even after clear, the reference date still has yyyyMMdd length, 8 characters.
        assertEquals(8, UserInfoStore.getReferenceDate(context).length());
    }
}
