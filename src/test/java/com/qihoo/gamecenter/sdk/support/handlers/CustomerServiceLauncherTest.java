package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PassportRoutes;
import stubserver.SupportRoutes;

/**
 * The customer-service centre (2057 with a tab, through Matrix and the container): the common
 * questions, and the feedback form sent to add_v2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerServiceLauncherTest {

    private PassportRoutes.Account account;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        account = SupportTestSupport.signIn();
    }

    @Test
    public void faqListIsShown() throws Exception {
        // the dispatcher opens the centre for 2057 when a tab is asked for (as the pay pages ask)
        Intent intent = SupportTestSupport.intent(2057);
        intent.putExtra("custom_service_default_tab", 0);
        ContainerActivity host = ContainerTestSupport.open(intent, null);
        waitUntil(() -> visibleTexts(content(host)).contains("充值未到账怎么办？"));
        assertTrue(visibleTexts(content(host)).contains("忘记密码怎么办？"));
    }

    @Test
    public void feedbackNeedsAQuestionAndIsSent() throws Exception {
        Intent intent = SupportTestSupport.intent(2057);
        intent.putExtra("custom_service_default_tab", 1);
        ContainerActivity host = ContainerTestSupport.open(intent, null);

        find(content(host), Button.class, "提交").performClick();
        assertTrue(visibleTexts(content(host)).contains("请填写问题描述"));
        assertTrue(SupportRoutes.feedbacks().isEmpty());

        find(content(host), EditText.class, "联系方式（QQ/手机号）").setText("qq 12345");
        find(content(host), EditText.class, "请描述您遇到的问题").setText("充值 6 元没有到账");
        find(content(host), Button.class, "提交").performClick();
        waitUntil(() -> visibleTexts(content(host)).contains("提交成功，感谢您的反馈"));

        assertEquals(1, SupportRoutes.feedbacks().size());
        String[] feedback = SupportRoutes.feedbacks().get(0);
        assertEquals(account.qid, feedback[0]);
        assertEquals("qq 12345", feedback[1]);
        assertEquals("充值 6 元没有到账", feedback[2]);
    }
}
