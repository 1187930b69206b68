package com.torvolix.zsrm;

import android.content.Intent;

import com.torvolix.zsrm.activity.MainActivity;
import com.torvolix.zsrm.activity.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartupTest extends AppTestCase {
    @Test
    public void startUpReachesMainScreenWithNavigationStored() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(welcome)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(prefs("AppInfo").getString("navigationInfo", "").isEmpty());
        assertFalse(prefs("AppInfo").getString("hot_json", "").isEmpty());
    }
}
