/*
 * Taps each of the seven probe buttons on TestNetActivity and waits each time for the info text to
 * mention a load time. It then turns debug mode on, writes one log line, and expects the upload
 * button to remove log.txt.
 */
package com.torvolix.zsrm.activity;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;
import com.torvolix.zsrm.app.MyApplication;
import com.torvolix.zsrm.utils.App;
import com.torvolix.zsrm.utils.PrintUtil;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class NetTestTest extends AppTestCase {
    @Test
    public void probesAreTimedAndTheLogIsUploaded() throws Exception {
        TestNetActivity net = start(TestNetActivity.class);
        int[] probes = {R.id.bt_sina_tna, R.id.bt_baidu_tna, R.id.bt_souhu_tna, R.id.bt_sina_img_tna,
                R.id.bt_baidu_img_tna, R.id.bt_souhu_img_tna, R.id.bt_daohang_tna};
        for (int probe : probes) {
            click(net, probe);
            waitFor(() -> text(net, R.id.tv_info_tna).contains("加载耗时"));
        }

        // in debug mode the app's log lines go to log.txt, which the upload sends and then deletes
        MyApplication.setDebug(true);
        PrintUtil.i("NetTestTest", "调试日志");
        File log = new File(App.UserInfo, "log.txt");
        // The file must exist before the upload, otherwise the later check that it is gone would
        // pass without any upload.
        assertTrue(log.exists());
        click(net, R.id.bt_upload_tna);
        waitFor(() -> !log.exists());
    }
}
