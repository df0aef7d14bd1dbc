package com.qihoo.gamecenter.sdk.support.message;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.PassportRoutes;
import stubserver.SupportRoutes;

/**
 * Message polling: get_latest.json's news reach the float menu as broadcasts, a new message pops
 * up over the game and is reported read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMessageManagerTest {

    private PassportRoutes.Account account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        account = SupportTestSupport.signIn();
        game = ContainerTestSupport.game();
        LoginStat.setActivity(game);
        // the game is the app's task on top
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(game.getPackageName(), NirvanaPlayerActivity.class.getName());
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        tasks.add(task);
        shadowOf(am).setTasks(tasks);
    }

    @After
    public void tearDown() {
        ConfigWatcher.getInstance().notifyChanged();
    }

    private static View popupWith(String text) {
        for (View view : SupportTestSupport.windowViews()) {
            if (visibleTexts(view).contains(text)) {
                return view;
            }
        }
        return null;
    }

    private static Set<String> broadcasts() {
        Set<String> actions = new HashSet<String>();
        for (Intent sent : shadowOf((android.app.Application) ContainerTestSupport.app()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    @Test
    public void newsAreBroadcastAndANewMessagePopsUpAndIsMarkedRead() throws Exception {
        String id = SupportRoutes.addMessage(account.qid, "礼包到账", "您的新手礼包已发放", "");
        SupportRoutes.setServiceReply(account.qid, true);
        SupportRoutes.setVersions("welfare-2", "gift-3", "wallet-1");

        SystemMessageManager manager = SystemMessageManager.getInstance(game);
        manager.startQuery();
        waitUntil(() -> popupWith("礼包到账") != null && SupportRoutes.isRead(id));

        assertTrue(visibleTexts(popupWith("礼包到账")).contains("您的新手礼包已发放"));
        assertTrue(SupportRoutes.isRead(id));
        assertTrue(manager.hasServiceMessage());
        Set<String> actions = broadcasts();
        assertTrue(actions.toString(), actions.contains("action_receive_new_system_message"));
        assertTrue(actions.contains("action_receive_new_service_message"));
        assertTrue(actions.contains("action_receive_new_benefit_message"));
        assertTrue(actions.contains("action_receive_new_mygift_message"));
        assertTrue(actions.contains("action_receive_new_paysale_message"));
    }
}
