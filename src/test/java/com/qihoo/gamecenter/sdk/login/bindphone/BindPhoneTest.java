package com.qihoo.gamecenter.sdk.login.bindphone;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.NO_HANDLER_CODE;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.invokeEmpty;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.LoginRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneTest {

    private final List<String> results = new ArrayList<String>();
    private final List<Map<String, String>> bindResults = new ArrayList<Map<String, String>>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    @Test
    public void phoneDialogThenSmsCodeBindsTheAccount() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("bind_one", "pw", null, null, null);
        // the account has no secure mobile; the guide is off for this sign-in
        signInThroughScreenWithoutGuide("bind_one");
        // No function code starts BindPhoneManager: the container, opened through Matrix for a code
        // without a handler, hosts it as a handler would.
        Intent intent = intent(NO_HANDLER_CODE);
        intent.putExtra("is_from_login", true);
        ContainerActivity activity = invokeEmpty(intent, data -> results.add(data)).get();
        BindPhoneManager manager = new BindPhoneManager(activity, activity.getIntent());
        activity.setContentView(manager.createView(3));
        manager.setListener(result -> bindResults.add(result));
        assertTrue(visibleTexts(content(activity)).contains("绑定手机号"));

        find(content(activity), EditText.class, "用于接收验证短信").setText("13511112222");
        find(content(activity), Button.class, "验证手机号").performClick();
        waitUntil(() -> visibleTexts(content(activity)).contains("请输入发送至手机13511112222的6位校验码，完成绑定"));
        assertNotNull(LoginRoutes.lastSmsCode("13511112222"));

        find(content(activity), EditText.class, "输入验证码").setText("999999");
        find(content(activity), Button.class, "立刻绑定手机").performClick();
        waitUntil(() -> visibleTexts(content(activity)).contains("短信验证码错误"));
        assertTrue(results.isEmpty());

        find(content(activity), EditText.class, "输入验证码").setText(LoginRoutes.lastSmsCode("13511112222"));
        find(content(activity), Button.class, "立刻绑定手机").performClick();
        waitUntil(() -> !results.isEmpty());

        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        assertEquals(1, bindResults.size());
        assertEquals("13511112222", account.phone);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uplineSmsBindSendsTheSmsAndPollsTheResult() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("bind_two", "pw", null, null, null);
        signInThroughScreenWithoutGuide("bind_two");
        new UpLineSmsBindTask().start3(app(), new Intent(), result -> bindResults.add(result));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitUntil(() -> sms.getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        assertEquals(UpLineSmsBindTask.SMS_NUMBER, sent.getDestinationAddress());
        assertTrue(sent.getText().startsWith("BDSJ##"));
        LoginRoutes.receiveUplinkSms(sent.getText(), "13533334444");
        waitUntil(() -> !bindResults.isEmpty());

        JSONObject result = new JSONObject(bindResults.get(0).get("result"));
        assertEquals("yes", result.getString("isBindSuccess"));
        assertEquals(0, result.getInt("errno"));
        assertEquals("13533334444", account.phone);
        assertTrue(StubServer.last("/api.php").header("Cookie").contains("T=" + account.t));
    }

    private void signInThroughScreenWithoutGuide(String name) throws Exception {
        Intent intent = intent(257);
        intent.putExtra("hide_guide", true);
        LoginTestSupport.signInThroughScreen(intent, name, "pw");
    }
}
