/*
 * Checks NetUtil's failure paths with a callback that records each call in order. A URL OkHttp
 * cannot parse calls onFailure at once for GET, POST and upload alike. getResponse returns null
 * for such a URL and for a reply that is not a success. With no active network, each request only
 * calls onNetStatus(false), and the stub server receives no code request.
 */
package com.torvolix.zsrm;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torvolix.zsrm.interfac.NetCallback;
import com.torvolix.zsrm.utils.NetUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NetUtilTest extends AppTestCase {
    private static final String CODE_URL = "http://api.backend.example/api/code.php?phone=" + PHONE;

    @Test
    public void offlineSendsNothingAndBadUrlsFail() throws Exception {
        // The list is synchronized because callbacks may be delivered on threads other than the
        // test's.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        NetCallback callback = new NetCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                heard.add("response");
            }

            @Override
            public void onNetStatus(boolean flag) {
                heard.add("net " + flag);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                heard.add("failure");
            }
        };
        Map<String, String> form = new HashMap<>();
        form.put("phone", PHONE);
        Map<String, Object> upload = new HashMap<>();
        upload.put("file", File.createTempFile("log", ".txt"));

        // a URL OkHttp can't take fails at once, whatever the method
        NetUtil.getNetGet("not a url", callback);
        NetUtil.getNetPost("not a url", form, callback);
        NetUtil.updateFile(false, "not a url", upload, callback);
        // Checked right after the calls with no wait, so each failure must be reported before its
        // call returns.
        assertEquals(3, heard.size());
        assertEquals(Collections.nCopies(3, "failure"), heard);
        // getResponse: null for a URL it can't take and for a reply that isn't a success
        assertNull(NetUtil.getResponse("not a url"));
        assertNull(NetUtil.getResponse("http://app.newsportal.example/no-such-page.html"));
        assertNotNull(NetUtil.getResponse("http://app.newsportal.example/article/1.html"));

        // no connection: only onNetStatus(false), and nothing reaches the server
        heard.clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting null leaves the shadow connectivity service with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetUtil.getNetGet(CODE_URL, callback);
        NetUtil.getNetPost(CODE_URL, form, callback);
        NetUtil.updateFile(CODE_URL, upload, callback);
        // Gives any asynchronous reply 300 ms to arrive, so a stray callback would show up in the
        // check below.
        settle(300);
        assertEquals(Collections.nCopies(3, "net false"), heard);
        // Null means the stub server recorded no code request for this phone.
        assertNull(StubServer.lastCode(PHONE));
    }
}
