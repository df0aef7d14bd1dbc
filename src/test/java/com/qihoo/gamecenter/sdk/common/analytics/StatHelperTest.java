package com.qihoo.gamecenter.sdk.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.PayStatsReporter;
import com.qihoo.sdk.report.StatsTestSupport;
import com.qihoo.stat.QHStatDo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StatsTestSupport.reset();
    }

    @Test
    public void sdkEventsReachTheStatsServer() throws Exception {
        // as Pay, PayUiHelper and AlipayPayment send them
        StatHelper.onEventWithParams(context, "360sdk_pay_open", StatHelper.toMap("PaySource", "游戏消费"));
        StatHelper.onEvent(context, "360sdk_pay_show_coupon");
        StatHelper.onEventWithParams(context, "360sdk_pay_alipay_fail", StatHelper.createReasonMap("orderId:A1"));

        JSONObject open = StatsTestSupport.uploadedEvent(context, "360sdk_pay_open");
        assertNotNull(open);
        assertEquals("游戏消费", open.getJSONObject("attrs").getString("PaySource"));
        assertNotNull(StatsTestSupport.uploadedEvent(context, "360sdk_pay_show_coupon"));
        assertEquals("orderId:A1",
                StatsTestSupport.uploadedEvent(context, "360sdk_pay_alipay_fail").getJSONObject("attrs").getString("reason"));
    }

    @Test
    public void eventsOfTheStatsApiCarryTheUser() throws Exception {
        // as PrefetchTask, then QuitLauncher (no context) and SuspendLocalService (with context)
        QHStatDo.set360Qid("10086", "qid");
        QHStatDo.event(context, "360sdk_float_event", null);
        QHStatDo.event("360sdk_quit_show", null);

        assertEquals("10086", StatsTestSupport.uploadedEvent(context, "360sdk_quit_show").getJSONObject("attrs").getString("qid"));
        assertNotNull(StatsTestSupport.uploadedEvent(context, "360sdk_float_event"));
    }

    @Test
    public void loginAndPayStepStatisticsReachTheStatsServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as HttpExecutor reports a retry (no context), and PrefetchTask a login
        HashMap<String, String> retry = new HashMap<String, String>();
        retry.put("retryNum", "2");
        LoginStat.onEvent(activity, "sdk_690_okhttp_retry", retry);
        LoginStat.reportLogin("10086");
        // as AlipayPayment reports the steps of an order
        PayStatsReporter.report(activity, true, "order_ali_start", false, false, null);
        PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, "网络异常");

        assertEquals("2", StatsTestSupport.uploadedEvent(context, "sdk_690_okhttp_retry").getJSONObject("attrs").getString("retryNum"));
        assertNotNull(StatsTestSupport.uploadedEvent(context, "360sdk_login_success"));
        assertNotNull(StatsTestSupport.uploadedEvent(context, "360sdk_pay_step_order_ali_start"));
        JSONObject fail = StatsTestSupport.uploadedEvent(context, "360sdk_pay_step_order_ali_end_fail").getJSONObject("attrs");
        assertEquals("0", fail.getString("result"));
        assertEquals("网络异常", fail.getString("reason"));
    }
}
