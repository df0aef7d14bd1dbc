package com.zentero.qcoinpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.safepay.keyboard.KeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * Drives the Q-coin screens as a user would: runs the main looper while the stand-in answers,
 * starts the activities the flows start, finds views by their text and types on the pay keyboard.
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

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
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

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    public static List<View> all(View root) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    /** The text view showing exactly this text (or, with a trailing '*', starting with it). */
    public static TextView text(View root, String text) {
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown()) {
                String shown = ((TextView) view).getText().toString();
                if (text.endsWith("*") ? shown.startsWith(text.substring(0, text.length() - 1)) : shown.equals(text)) {
                    return (TextView) view;
                }
            }
        }
        return null;
    }

    public static TextView hint(View root, String hint) {
        for (View view : all(root)) {
            if (view instanceof TextView && view.isShown() && hint.equals(String.valueOf(((TextView) view).getHint()))) {
                return (TextView) view;
            }
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        for (View view : all(root)) {
            if (type.isInstance(view) && view.isShown()) {
                return type.cast(view);
            }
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
        KeyboardView keyboard = find(root(activity), KeyboardView.class);
        assertNotNull("keyboard shown", keyboard);
        for (char digit : digits.toCharArray()) {
            text(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** The text of the last toast, also when the toast shows its own view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            for (View view : all(toast.getView())) {
                if (view instanceof TextView) {
                    return ((TextView) view).getText().toString();
                }
            }
        }
        return text;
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
        nextActivity();
        Activity set = nextActivity();
        find(root(set), com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView.class).performClick();
        type(set, digits);
        Activity confirm = nextActivity();
        find(root(confirm), com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView.class).performClick();
        type(confirm, digits);
        text(root(confirm), "确认").performClick();
        Activity result = nextActivity();
        text(root(result), "返回").performClick();
    }
}
