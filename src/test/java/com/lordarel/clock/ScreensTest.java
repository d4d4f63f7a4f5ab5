package com.lordarel.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;

import com.lordarel.clock.ui.device.ActivityDevice;
import com.lordarel.clock.ui.scan.ActivityDevicesScan;
import com.lordarel.libfit.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherStartsFromTheManifestsApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        ActivityDevicesScan activity = Robolectric.buildActivity(ActivityDevicesScan.class).setup().get();
        assertNotNull(activity.findViewById(R.id.button_permissions));
    }

    @Test
    public void deviceScreenOpensBothTabs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDevice.class)
                .putExtra(ActivityDevice.KEY_SCAN_RESULT, new ScanResult("Clock", "00:11:22:33:44:55", -60));
        ActivityDevice activity = Robolectric.buildActivity(ActivityDevice.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("tab:1");
        assertNotNull(settings.findPreference("pref_key_version"));
    }
}
