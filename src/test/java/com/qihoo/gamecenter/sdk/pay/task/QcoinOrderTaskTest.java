package com.qihoo.gamecenter.sdk.pay.task;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.shown;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.zentero.qcoinpay.QcoinTestSupport.nextActivity;
import static com.zentero.qcoinpay.QcoinTestSupport.request;
import static com.zentero.qcoinpay.QcoinTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.zentero.qcoinpay.QcoinTestSupport;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QcoinOrderTaskTest {
    private final List<Object[]> actions = new ArrayList<Object[]>();
    private Activity host;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        host = QcoinTestSupport.host();
        QcoinTestSupport.bindPhone(host, "5001", "13300133000");
        CurrentUser.setQid("5001");
        CurrentUser.storeCookie("Q=q5001;T=t5001");
    }

    private void createOrder() {
        Intent intent = new Intent();
        intent.putExtra("qihoo_user_id", "5001");
        intent.putExtra("amount", "1234");
        intent.putExtra("app_ext_2", "12.34");
        QcoinOrderTask task = new QcoinOrderTask(host, intent);
        task.setListener((code, view, args) -> actions.add(new Object[]{code, args[0]}));
        task.createOrder();
    }

    @Test
    public void aUserWithAMobilePasswordGetsTheTradeId() {
        QcoinTestSupport.setMobilePwd(host, "5001", "360791");
        StubServer.clearRequests();
        createOrder();
        Activity blank = nextActivity();
        assertEquals("ALL", request("/qcoin/query_mobilepwd").param("pwdtype"));
        await(() -> actions.size() == 1);
        StubServer.Request order = request("/qcoin/create_order");
        assertEquals("12.34", order.param("pay_amount"));
        assertEquals("12.34", order.param("order_amount"));
        assertEquals(65313, actions.get(0)[0]);
        String tradeId = (String) actions.get(0)[1];
        assertEquals("UNPAID", QcoinRoutes.orderStatus(tradeId));
        assertTrue(blank.isFinishing());
    }

    @Test
    public void aUserWithoutAMobilePasswordSetsOneFirst() {
        createOrder();
        Activity blank = nextActivity();
        Activity set = nextActivity();
        assertNotNull(text(root(set), "设置手机支付密码"));
        shown(root(set), MobileKeyBoardEditView.class).performClick();
        type(set, "360791");
        Activity confirm = nextActivity();
        shown(root(confirm), MobileKeyBoardEditView.class).performClick();
        type(confirm, "360791");
        text(root(confirm), "确认").performClick();

        await(() -> actions.size() == 1);
        assertEquals(65313, actions.get(0)[0]);
        assertEquals("UNPAID", QcoinRoutes.orderStatus((String) actions.get(0)[1]));
        assertTrue(blank.isFinishing() && set.isFinishing() && confirm.isFinishing());
    }
}
