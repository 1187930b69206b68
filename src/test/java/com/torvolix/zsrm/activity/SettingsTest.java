/*
 * Covers SettingActivity. It checks how the cache size is shown and cleared, and the version check
 * against the stub server with the same version and then a higher one. It also checks that the
 * debug entry appears only after eleven taps on MainActivity's fifth tab turn App.DEBUG on, and
 * that the entry opens TestNetActivity.
 */
package com.torvolix.zsrm.activity;

import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {
    @Test
    public void cacheUpdateCheckAndDebugEntry() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> !prefs("AppInfo").getString("navigationInfo", "").isEmpty());
        welcome.finish();
        File cached = new File(App.CacheDir, "picture.jpg");
        // 2048 zero bytes show as "2.0KB" (2048 / 1024 = 2.0), and after clearing the size reads
        // "0B".
        Files.write(cached.toPath(), new byte[2048]);

        SettingActivity settings = start(SettingActivity.class);
        assertEquals("2.0KB", text(settings, R.id.tv_cacheSize_sa));
        click(settings, R.id.rl_cleancache_sa);
        assertEquals("0B", text(settings, R.id.tv_cacheSize_sa));
        assertEquals("清除已完成", lastToast());

        // same version: the check ends without an update dialog
        click(settings, R.id.rl_version_sa);
        // The latest dialog right after the tap is the check's progress dialog; when it closes and
        // no AlertDialog exists, no update was offered.
        Dialog checking = ShadowDialog.getLatestDialog();
        waitFor(() -> !checking.isShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One above the app's versionCode makes the stub server report a newer version, whose
        // dialog title is expected to carry 1.0.
        StubServer.setUpdateVersionCode(App.versionCode + 1);
        click(settings, R.id.rl_version_sa);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the debug entry shows only in debug mode, which 11 taps on the "my" tab turn on
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.tv_debug_sa).getVisibility());
        // clickNum is static, so it may still hold a count from an earlier test in the same
        // process; resetting it makes the tap count exact.
        MyApplication.clickNum = -1; // its value when the process starts
        MainActivity main = start(MainActivity.class);
        // Index 4 is the fifth tab, counted from zero.
        View myTab = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4);
        for (int tap = 0; tap < 10; tap++) {
            assertTrue(myTab.performClick());
        }
        assertFalse(App.DEBUG);
        // The tenth tap still leaves DEBUG false and the eleventh turns it on, so the threshold is
        // exactly eleven taps.
        assertTrue(myTab.performClick());
        assertTrue(App.DEBUG);
        settings = start(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_debug_sa).getVisibility());
        click(settings, R.id.tv_debug_sa);
        assertEquals(TestNetActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
    }
}
