/*
 * Follows the start-up chain from the splash to the main screen's "my" tab, taps the recommend
 * entry and checks the share dialog. The dialog's title, its text (the stored share content
 * followed by the download link) and its first item are checked. The test then switches to another
 * tab and picks the share item, expecting the main screen to land on tab 4 again and the dialog to
 * close.
 */
package com.torvolix.zsrm;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ShareTest extends AppTestCase {
    @Test
    public void shareTheAppFromMyPage() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(welcome)) != null);
        // The share dialog's text starts with the stored AppInfo content, so the splash must have
        // stored it before the dialog is opened.
        waitFor(() -> !prefs("AppInfo").getString("content", "").isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        main.mTabHost.getTabWidget().getChildTabViewAt(4).performClick();
        waitFor(() -> main.findViewById(R.id.tv_tuijian_fm) != null);

        click(main, R.id.tv_tuijian_fm);
        // The latest AlertDialog is the one the tap just opened; its shadow gives the title,
        // custom view and item list.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = Shadows.shadowOf(board);
        assertEquals("融媒体", shadow.getTitle().toString());
        assertEquals("新闻资讯与视频，尽在掌握。\nhttp://static.videohub.example/apk/app-release.apk",
                ((TextView) shadow.getView()).getText().toString());
        assertEquals("微信", shadow.getItems()[0].toString());

        // The user leaves for another tab while the share app is open; its result brings "my" page back.
        main.mTabHost.setCurrentTab(0);
        shadow.clickOnItem(0);
        assertEquals(4, main.mTabHost.getCurrentTab());
        assertFalse(board.isShowing());
    }
}
