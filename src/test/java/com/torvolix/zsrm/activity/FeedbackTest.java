/*
 * Checks the feedback form after login: content of only spaces is refused with a toast and the
 * screen stays, while real content with a phone number is sent, finishes the screen and shows the
 * success toast.
 */
package com.torvolix.zsrm.activity;

import com.torvolix.ronghemt_wx.R;
import com.torvolix.zsrm.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.*;

public class FeedbackTest extends AppTestCase {
    @Test
    public void feedbackIsSentAndEmptyContentRefused() throws Exception {
        login(PHONE, PASSWORD);
        FankuiActivity feedback = start(FankuiActivity.class);
        type(feedback, R.id.et_content_fka, "   ");
        click(feedback, R.id.bt_commit_fka);
        assertEquals("请您先填写您的反馈意见后再提交", lastToast());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_content_fka, "希望增加夜间模式");
        type(feedback, R.id.et_lianxi_fka, "13800138000");
        click(feedback, R.id.bt_commit_fka);
        // The screen finishes only after the send succeeds, so the success toast is checked after
        // that.
        waitFor(feedback::isFinishing);
        assertEquals("反馈提交成功,谢谢您的宝贵意见", lastToast());
    }
}
