package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * Shared by the pay tests: a signed-in payer (account, session, cookies), the game's pay intent
 * as the Unity bridge builds it, the container opened with it, and finders for what the screen
 * shows.
 */
public final class PayTestSupport {

    private static int accounts;

    private PayTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears what outlives a test, starts the server and signs a new payer in. */
    public static PassportRoutes.Account signIn() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        LoginTestSupport.reset();
        PayRoutes.reset();
        QcoinRoutes.reset();
        PayState.INSTANCE.reset();
        CouponManager.INSTANCE.clear();
        PayHostActivity.handler = null;
        APayContainer.weixinHeepayOrderId = null;
        APayContainer.weixinWapOrderId = null;
        java.lang.reflect.Field prefs = PreferenceUtils.class.getDeclaredField("prefsHelper");
        prefs.setAccessible(true);
        prefs.set(null, null);
        PassportRoutes.Account account = PassportRoutes.addAccount("payer" + (++accounts) + System.nanoTime() % 100000,
                "secret1", "玩家", null, null);
        LoginSession.saveQid(app(), account.qid);
        LoginSession.saveAccessToken(CoreRoutes.accessToken(account));
        LoginSession.restoreQt("Q=" + account.q + ";T=" + account.t + ";");
        LoginSession.setLoggedIn(true);
        CurrentUser.setQid(account.qid);
        CurrentUser.setAccessToken(CoreRoutes.accessToken(account));
        CurrentUser.storeCookie("Q=" + account.q + ";T=" + account.t);
        CurrentUser.setLoginFlag(true);
        return account;
    }

    /** The game's pay call (the bridge's extras) with the access token the social layer adds. */
    public static Intent payIntent(int functionCode, String amountFen, IDispatcherCallback callback) {
        Intent intent = new Intent(app(), PayHostActivity.class);
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation", true);
        intent.putExtra("qihoo_user_id", CurrentUser.getQid());
        intent.putExtra("amount", amountFen);
        intent.putExtra("product_name", "钻石礼包");
        intent.putExtra("product_id", "p100");
        intent.putExtra("notify_uri", "https://www.so.com");
        intent.putExtra("app_name", "游戏名称");
        intent.putExtra("app_user_name", "勇者@01");
        intent.putExtra("app_user_id", "role01");
        intent.putExtra("app_ext_1", "ext1");
        intent.putExtra("app_ext_2", "ext2");
        intent.putExtra("app_order_id", "cp" + System.nanoTime());
        intent.putExtra("qone_ext1", "from_an360ly");
        intent.putExtra("access_token", CurrentUser.getAccessToken());
        if (callback != null) {
            intent.putExtra("callback_id", CallbackChecker.addCallback(callback));
        }
        return intent;
    }

    public static ActivityController<PayHostActivity> open(Intent intent) {
        ActivityController<PayHostActivity> controller = Robolectric.buildActivity(PayHostActivity.class, intent).setup();
        LoginTestSupport.idle();
        return controller;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        LoginTestSupport.waitUntil(condition);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The shown view whose text is the given text, in the activity or the dialogs on top. */
    public static TextView text(View root, String text) {
        for (View view : LoginTestSupport.all(root)) {
            if (view instanceof TextView && view.isShown() && text.equals(String.valueOf(((TextView) view).getText()))) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The shown view whose text starts with the prefix. */
    public static TextView textStarting(View root, String prefix) {
        for (View view : LoginTestSupport.all(root)) {
            if (view instanceof TextView && view.isShown() && String.valueOf(((TextView) view).getText()).startsWith(prefix)) {
                return (TextView) view;
            }
        }
        return null;
    }

    public static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The pay dialog showing now (its window's root), or null. */
    public static View dialogRoot() {
        PayDialog dialog = PayDialog.getCurrent();
        return dialog == null ? null : dialog.getWindow().getDecorView();
    }

    public static void click(View root, String label) {
        TextView view = text(root, label);
        assertNotNull("no " + label, view);
        view.performClick();
        LoginTestSupport.idle();
    }

    /** The latest dialog of any kind. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Puts an app on this phone (e.g. WeChat, the Alipay wallet). */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The requests whose path starts with the prefix. */
    public static List<StubServer.Request> requests(String pathPrefix) {
        List<StubServer.Request> all = StubServer.requests();
        all.removeIf(request -> !request.path.startsWith(pathPrefix));
        return all;
    }
}
