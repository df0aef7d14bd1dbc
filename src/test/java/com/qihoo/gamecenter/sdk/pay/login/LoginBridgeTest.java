package com.qihoo.gamecenter.sdk.pay.login;

import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.pay.PayHostActivity;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The login bridge (a LoginModule for the cash desk): backing out of it reports a cancel, to the
 * caller and in the action_login_finish broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginBridgeTest {

    private final List<String> results = new ArrayList<String>();
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        PayTestSupport.signIn();
        PayHostActivity.handler = new LoginBridge();
        PayTestSupport.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("action_login_finish"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void backingOutReportsACancelAsACancel() throws Exception {
        Intent intent = new Intent(PayTestSupport.app(), PayHostActivity.class);
        intent.putExtra("function_code", 257);
        intent.putExtra("try_auto_login", false);
        intent.putExtra("callback_id", CallbackChecker.addCallback(data -> results.add(data)));
        PayHostActivity host = open(intent).get();
        host.onBackPressed();
        LoginTestSupport.idle();
        assertTrue(host.isFinishing());
        assertEquals(1, results.size());
        assertEquals(-1, new JSONObject(results.get(0)).getInt("errno"));
        assertEquals(1, broadcasts.size());
        assertFalse(broadcasts.get(0).getBooleanExtra("login_success", true));
        assertEquals(host.getPackageName(), broadcasts.get(0).getStringExtra("packagename"));
    }
}
