package com.qihoo.gamecenter.sdk.support.share3rd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Share (2069) to the clipboard, WeChat and QQ, and the clipboard read back (2070). The phone has
 * neither WeChat nor QQ, so those shares fail with that message.
 */
@RunWith(RobolectricTestRunner.class)
public class Share3rdLauncherTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        // the page needs a signed-in user: the dispatcher's login gate
        SupportTestSupport.signIn();
    }

    private JSONObject share(String type) throws Exception {
        Intent intent = SupportTestSupport.intent(2069);
        intent.putExtra("share_type", type);
        intent.putExtra("share_method", "share_type_url");
        intent.putExtra("share_url", "http://bbs.forum.example/share-1.html");
        intent.putExtra("share_title", "一起来玩");
        intent.putExtra("share_desc", "我在游戏里等你");
        ContainerActivity host = ContainerTestSupport.open(intent, results::add);
        ContainerTestSupport.idle();
        assertTrue(host.isFinishing());
        assertEquals(1, results.size());
        return new JSONObject(results.get(0));
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndItIsReadBack() throws Exception {
        JSONObject result = share("share2_clip_board");
        assertEquals(0, result.getInt("errno"));
        ClipboardManager clipboard = (ClipboardManager) ContainerTestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "一起来玩\n我在游戏里等你\nhttp://bbs.forum.example/share-1.html";
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        List<String> checked = new ArrayList<String>();
        Matrix.execute(ContainerTestSupport.game(), ContainerTestSupport.intent(2070), checked::add);
        assertEquals(text, new JSONObject(checked.get(0)).getString("content"));
    }

    @Test
    public void emptyClipboardIsAnError() throws Exception {
        List<String> checked = new ArrayList<String>();
        Matrix.execute(ContainerTestSupport.game(), ContainerTestSupport.intent(2070), checked::add);
        assertEquals(-1, new JSONObject(checked.get(0)).getInt("errno"));
    }

    @Test
    public void weixinWithoutTheAppFails() throws Exception {
        PluginPrefs.savePluginString(ContainerTestSupport.app(), "share_weixin_appid", "wx0123456789");
        JSONObject result = share("share2_wx_timeline");
        assertEquals(3, result.getInt("errno"));
        assertEquals("未检测到微信客户端，请安装后重试~", result.getString("errmsg"));
    }

    @Test
    public void qqWithoutTheAppFails() throws Exception {
        JSONObject result = share("share2_qq_friends");
        assertEquals(3, result.getInt("errno"));
        assertEquals("未安装QQ", result.getString("errmsg"));
    }

    @Test
    public void unknownTargetIsRefused() throws Exception {
        JSONObject result = share("share2_unknown");
        assertEquals(3, result.getInt("errno"));
        assertEquals("分享类型有误", result.getString("errmsg"));
    }
}
