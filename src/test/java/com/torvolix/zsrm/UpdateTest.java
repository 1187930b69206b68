/*
 * Checks the update question the splash asks when the stub server reports a newer version code. At
 * the installed version the splash moves straight to the main screen with no dialog. At one
 * version higher a dialog asks, the splash waits while it is open, and its positive button opens
 * the download link and lets the main screen start.
 */
package com.torvolix.zsrm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;
import com.torvolix.zsrm.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

import static com.torvolix.zsrm.StartupTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {
    @Test
    public void onlyANewerVersionAsksBeforeTheAppMovesOn() throws Exception {
        // the server's version is the installed one: no question, on to the main screen
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // The stub's version code at first matches App.versionCode, so no AlertDialog was ever
        // created.
        assertEquals(MainActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // One version higher than the installed App.versionCode is enough to trigger the question.
        StubServer.setUpdateVersionCode(App.versionCode + 1);
        WelcomeActivity asking = start(WelcomeActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("发现新版本"));
        assertEquals("修复已知问题，提升稳定性。", shadowOf(dialog).getMessage().toString());
        // the splash stays while the question is open
        settle(3500);
        assertNull(nextStarted(asking));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertFalse(dialog.isShowing());
        // the apk link opens, and the closed dialog lets the app move on (in either order)
        Intent first = waitForNext(asking);
        Intent second = waitForNext(asking);
        // The two intents come in no fixed order; the download intent is implicit, with no
        // component, which tells the two apart.
        Intent download = first.getComponent() == null ? first : second;
        Intent main = download == first ? second : first;
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://static.videohub.example/apk/app-release.apk", download.getDataString());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
