package com.qihoo.gamecenter.sdk.support.share3rd.bind;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Weibo bind (2071): the bind page asks Weibo; on a phone without the Weibo app the caller hears
 * that, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaWeiboBindLayerTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        // the page needs a signed-in user: the dispatcher's login gate
        SupportTestSupport.signIn();
    }

    @Test
    public void bindWithoutTheWeiboAppReportsIt() throws Exception {
        List<String> results = new ArrayList<String>();
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2071), results::add);

        find(content(host), Button.class, "授权绑定").performClick();
        ContainerTestSupport.idle();

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(-1, result.getInt("errno"));
        assertEquals("未安装新浪微博客户端", result.getString("errmsg"));
        assertTrue(host.isFinishing());
    }
}
