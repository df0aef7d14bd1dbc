package com.qihoo.gamecenter.sdk.pay.login;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.idle;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.runInContainer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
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
 * caller and in the action_login_finish broadcast. No function code reaches LoginBridge (nothing
 * in the SDK creates it), so it runs at the handler, in the container opened through Matrix.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginBridgeTest {

    private final List<String> results = new ArrayList<String>();
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        PayTestSupport.signIn();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("action_login_finish"), Context.RECEIVER_NOT_EXPORTED);
    }

    @Test
    public void backingOutReportsACancelAsACancel() throws Exception {
        Intent intent = ContainerTestSupport.intent(ContainerTestSupport.NO_HANDLER_CODE);
        intent.putExtra("try_auto_login", false);
        ContainerActivity host = runInContainer(new LoginBridge(), intent, data -> results.add(data)).get();
        host.onBackPressed();
        idle();
        assertTrue(host.isFinishing());
        assertEquals(1, results.size());
        assertEquals(-1, new JSONObject(results.get(0)).getInt("errno"));
        assertEquals(1, broadcasts.size());
        assertFalse(broadcasts.get(0).getBooleanExtra("login_success", true));
        assertEquals(host.getPackageName(), broadcasts.get(0).getStringExtra("packagename"));
    }
}
