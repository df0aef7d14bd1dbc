package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;
import stubserver.SupportRoutes;

/**
 * The message centre (2050): the user's messages page by page; those shown are reported read, the
 * float's message mark is cleared, and the message named by the caller is open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SysMessageLauncherTest {

    private PassportRoutes.Account account;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        account = SupportTestSupport.signIn();
    }

    private static ListView listView(ContainerActivity host) {
        return ContainerTestSupport.first(content(host), ListView.class);
    }

    /** Every text of a row (a row made for the test is not on screen). */
    private static List<String> texts(View row) {
        List<String> texts = new ArrayList<String>();
        for (View view : ContainerTestSupport.all(row)) {
            if (view instanceof android.widget.TextView) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static Adapter messages(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void messagesShowPageByPageAndAreMarkedRead() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            ids.add(SupportRoutes.addMessage(account.qid, "消息" + i, "第" + i + "条消息的内容", ""));
        }
        Intent intent = SupportTestSupport.intent(2050);
        intent.putExtra("sysmsg_list_expand_msg", ids.get(11));
        ActivityController<ContainerActivity> controller = ContainerTestSupport.invoke(intent, null);
        controller.windowFocusChanged(true);
        ContainerActivity host = controller.get();
        ListView list = listView(host);
        waitUntil(() -> messages(list).getCount() == 10);

        assertEquals("消息12", ((SystemMessage) messages(list).getItem(0)).title);
        assertTrue(texts(messages(list).getView(0, null, list)).contains("第12条消息的内容"));
        assertFalse(texts(messages(list).getView(1, null, list)).contains("第11条消息的内容"));
        waitUntil(() -> SupportRoutes.isRead(ids.get(2)));
        assertFalse(SupportRoutes.isRead(ids.get(1)));
        boolean cleared = false;
        for (Intent sent : shadowOf((android.app.Application) ContainerTestSupport.app()).getBroadcastIntents()) {
            cleared |= "action_no_new_system_message".equals(sent.getAction());
        }
        assertTrue(cleared);

        // the list's footer: more messages to load
        Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("加载更多", more.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitUntil(() -> messages(list).getCount() == 12);
        assertEquals("消息1", ((SystemMessage) messages(list).getItem(11)).title);
        waitUntil(() -> SupportRoutes.isRead(ids.get(0)));
    }
}
