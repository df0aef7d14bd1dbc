package com.qihoo.gamecenter.sdk.suspend.setting;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.icon;
import static com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.StatBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The float settings (function code 2087, opened through Matrix): they show what FloatPrefs holds
 * and change it; switching the float off hides it over the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuspendSettingLauncherTest {

    @Rule
    public final TestRule floatState = SuspendTestSupport.floatState();

    @Test
    public void theSettingsShowAndChangeTheFloatsPreferences() throws Exception {
        FloatPrefs.setAutoJiasu(app(), false);
        // the settings need a signed-in user: the dispatcher's login gate
        LoginTestSupport.signInNewAccount("float", "pw123456", "浮窗玩家");
        NirvanaPlayerActivity game = startGame();
        ContainerActivity page = open();

        CheckBox showFloat = box(page, "显示所有浮层");
        CheckBox autoLogin = box(page, "自动登录");
        assertTrue(showFloat.isChecked());
        assertTrue(autoLogin.isChecked());
        assertFalse(box(page, "自动加速").isChecked());
        assertTrue(box(page, "显示红包").isChecked());
        assertTrue(ContainerTestSupport.visibleTexts(ContainerTestSupport.content(page)).contains("关闭后需要去手游大厅设置内重新开启"));

        showFloat.performClick();
        assertEquals(0, FloatPrefs.getSwitch(app()));
        assertFalse(FloatPrefs.isFloatWindowShow(app()));
        assertFalse(icon(game).isShown());
        showFloat.performClick();
        assertTrue(icon(game).isShown());

        autoLogin.performClick();
        assertFalse(FloatPrefs.isAutoLogin(app()));
        assertTrue(statBroadcast(FloatStat.EVENT_SETTING_CLOSE_LOGIN));

        box(page, "自动加速").performClick();
        assertTrue(FloatPrefs.isAutoJiasuEnabled(app()));
    }

    @Test
    public void aFloatSwitchedOffStaysHiddenEvenForNewMessages() throws Exception {
        FloatPrefs.setSwitch(app(), 0);
        NirvanaPlayerActivity game = startGame();
        assertNotNull(icon(game));
        assertFalse(icon(game).isShown());

        Intent message = new Intent("action_receive_new_system_message");
        message.putExtra("packagename", app().getPackageName());
        app().sendBroadcast(message);
        ContainerTestSupport.idle();

        assertFalse(icon(game).isShown());
    }

    private static ContainerActivity open() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2087);
        return ContainerTestSupport.open(intent, null);
    }

    private static CheckBox box(ContainerActivity page, String text) {
        return ContainerTestSupport.find(ContainerTestSupport.content(page), CheckBox.class, text);
    }

    private static boolean statBroadcast(String event) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (StatBroadcastHelper.ACTION.equals(intent.getAction())
                    && event.equals(intent.getStringExtra(StatBroadcastHelper.EXTRA_EVENT))) {
                return true;
            }
        }
        return false;
    }
}
