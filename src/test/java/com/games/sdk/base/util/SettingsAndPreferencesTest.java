/*
 * SdkConfig.init reads the game's settings resources into the SdkInfo singleton and the mode
 * checks of SdkUtils. SdkUtils2.trackStep reports the steps of a funnel as MDATA events.
 */
package com.games.sdk.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.games.sdk.SdkPlatformConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPreferencesTest {

    @Test
    public void initReadsTheSettingsByResourceName() {
        SdkConfig.init();

        assertEquals("localgame", SdkInfo.getInstance().gameCode);
        // vk_app_id is an integer resource, looked up with its own type name.
        assertEquals(1000001, SdkInfo.getInstance().vkAppId);
        // sdk_environment "production": neither the sandbox nor a test mode.
        assertFalse(SdkUtils.isSandbox());
        assertFalse(SdkUtils.isTestMode());
    }

    @Test
    public void theFunnelStopsAfterItsThirdStep() {
        SdkUtils2.trackStep("sdk_track_step3");
        // Step 1 comes after step 3 has been tracked, and the count of zero below shows it leaves
        // no MDATA event.
        SdkUtils2.trackStep("sdk_track_step1");

        assertEquals(1, CoreTestSupport.countEvents("sdk_track_step3", SdkPlatformConstant.REPORT_TYPE_MDATA));
        assertEquals(0, CoreTestSupport.countEvents("sdk_track_step1", SdkPlatformConstant.REPORT_TYPE_MDATA));
    }
}
