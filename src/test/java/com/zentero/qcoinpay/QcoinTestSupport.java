package com.zentero.qcoinpay;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.hint;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.shown;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.safepay.keyboard.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * Drives the Q-coin screens as a user would: starts the activities the flows start, types on the
 * pay keyboard and reads the flows' result broadcasts (the waits and finders are the shared ones of
 * ContainerTestSupport).
 */
public final class QcoinTestSupport {

    private QcoinTestSupport() {
    }

    public static void startServer() {
        StubServer.start();
        QcoinRoutes.reset();
        StubServer.clearRequests();
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the next activity the code starts and brings it up. */
    public static Activity nextActivity() {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (QcoinActivity.class.getName().equals(next[0].getComponent().getClassName())) {
            return Robolectric.buildActivity(QcoinActivity.class, next[0]).setup().get();
        }
        return null;
    }

    /** Taps a view again: its listener ignores taps less than 500 ms apart. */
    public static void tapAgain(View view) {
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Types digits on the pay keyboard shown in the activity. */
    public static void type(Activity activity, String digits) {
        KeyboardView keyboard = shown(root(activity), KeyboardView.class);
        assertNotNull("keyboard shown", keyboard);
        for (char digit : digits.toCharArray()) {
            text(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** The result broadcasts sent on package + caller. */
    public static List<Intent> results(String caller) {
        List<Intent> found = new ArrayList<Intent>();
        String action = RuntimeEnvironment.getApplication().getPackageName() + caller;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** The last request whose path starts with the prefix, once it has arrived. */
    public static StubServer.Request request(String pathPrefix) {
        await(() -> StubServer.last(pathPrefix) != null);
        return StubServer.last(pathPrefix);
    }

    /** Binds a phone through the native pages (QcoinUtil.bindPhoneNunmber). */
    public static void bindPhone(Activity host, String qid, String mobile) {
        QcoinUtil.bindPhoneNunmber(host, qid, "q" + qid, "t" + qid, "mg_is_caller", null, null, null);
        nextActivity();
        Activity bind = nextActivity();
        hint(root(bind), "请输入手机号").setText(mobile);
        text(root(bind), "下一步").performClick();
        Activity sms = nextActivity();
        text(root(sms), "获取验证码").performClick();
        await(() -> QcoinRoutes.smsCode(mobile) != null);
        hint(root(sms), "请输入验证码").setText(QcoinRoutes.smsCode(mobile));
        text(root(sms), "下一步").performClick();
        await(() -> mobile.equals(QcoinRoutes.boundMobile(qid)) && sms.isFinishing());
    }

    /** Sets the mobile pay password through the pages (QcoinUtil.setMobilePwd) of a user with a phone. */
    public static void setMobilePwd(Activity host, String qid, String digits) {
        QcoinUtil.setMobilePwd(host, qid, "q" + qid, "t" + qid, false, "mg_is_caller", "");
        enterNewMobilePwd(digits);
    }

    /** Goes through a started set flow of a user with a phone: its check, the password twice, the result. */
    public static void enterNewMobilePwd(String digits) {
        nextActivity();
        Activity set = nextActivity();
        shown(root(set), com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView.class).performClick();
        type(set, digits);
        Activity confirm = nextActivity();
        shown(root(confirm), com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView.class).performClick();
        type(confirm, digits);
        text(root(confirm), "确认").performClick();
        Activity result = nextActivity();
        text(root(result), "返回").performClick();
    }
}
