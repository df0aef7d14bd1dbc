package com.qihoo.gamecenter.sdk.login.activation;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.invoke;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.lastToastText;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.LoginRoutes;
import stubserver.PassportRoutes;

/**
 * The activation-code gate (270), entered through Matrix and the container as the SDK enters it
 * after a login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivationCodeLayerTest {

    private final List<String> results = new ArrayList<String>();
    private PassportRoutes.Account account;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    private ActivityController<ContainerActivity> signInAndOpen(String name) throws Exception {
        account = PassportRoutes.addAccount(name, "pw", null, null, "13700000000");
        signInThroughScreen(name, "pw");
        return invoke(intent(270), data -> results.add(data));
    }

    @Test
    public void anActivatedUserPasses() throws Exception {
        PassportRoutes.Account activated = PassportRoutes.addAccount("act_done", "pw", null, null, "13700000001");
        LoginRoutes.activate(activated.qid);
        signInThroughScreen("act_done", "pw");
        ContainerActivity activity = open(intent(270), data -> results.add(data));
        waitUntil(() -> !results.isEmpty());

        assertTrue(new JSONObject(results.get(0)).getBoolean("activated"));
        assertTrue(activity.isFinishing());
        assertTrue(ActivationCodeHelper.isUserActivated(app(), activated.qid));
    }

    @Test
    public void aRightCodeActivatesAndAWrongCodeIsRefused() throws Exception {
        LoginRoutes.addInviteCode("GOOD-CODE");
        ActivityController<ContainerActivity> controller = signInAndOpen("act_new");
        ContainerActivity activity = controller.get();
        waitUntil(() -> find(content(activity), EditText.class, "激活码") != null);
        assertTrue(visibleTexts(content(activity)).contains("请输入激活码"));

        // the sign-in's welcome toast is not the answer to the code
        org.robolectric.shadows.ShadowToast.reset();
        find(content(activity), EditText.class, "激活码").setText("BAD-CODE");
        find(content(activity), Button.class, "激活").performClick();
        waitUntil(() -> lastToastText() != null);
        assertEquals("激活码无效", lastToastText());
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());

        find(content(activity), EditText.class, "激活码").setText("GOOD-CODE");
        find(content(activity), Button.class, "激活").performClick();
        waitUntil(() -> !results.isEmpty());
        assertEquals("激活成功", lastToastText());
        assertTrue(new JSONObject(results.get(0)).getBoolean("activated"));
        assertTrue(ActivationCodeHelper.isUserActivated(app(), account.qid));

        // closing after the answer does not send a second one
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, results.size());
    }

    @Test
    public void backGivesNotActivated() throws Exception {
        ActivityController<ContainerActivity> controller = signInAndOpen("act_back");
        ContainerActivity activity = controller.get();
        waitUntil(() -> find(content(activity), EditText.class, "激活码") != null);
        assertNotNull(find(content(activity), EditText.class, "激活码"));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(new JSONObject(results.get(0)).getBoolean("activated"));
    }
}
