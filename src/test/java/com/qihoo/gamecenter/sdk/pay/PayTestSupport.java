package com.qihoo.gamecenter.sdk.pay;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * Shared by the pay tests: a payer signed in through the login screen, the game's pay intent as
 * the Unity bridge builds it (the dispatcher adds the session's access token), and finders for the
 * pay dialogs.
 */
public final class PayTestSupport {

    private PayTestSupport() {
    }

    /** Clears what outlives a test, starts the server and signs a new payer in through the login screen. */
    public static PassportRoutes.Account signIn() throws Exception {
        LoginTestSupport.reset();
        PayRoutes.reset();
        QcoinRoutes.reset();
        PayState.INSTANCE.reset();
        CouponManager.INSTANCE.clear();
        APayContainer.weixinHeepayOrderId = null;
        APayContainer.weixinWapOrderId = null;
        ContainerTestSupport.setStatic(PreferenceUtils.class, "prefsHelper", null);
        PassportRoutes.Account account = LoginTestSupport.signInNewAccount("payer", "secret1", "玩家");
        StubServer.clearRequests();
        return account;
    }

    /** The game's pay call with the bridge's extras. */
    public static Intent payIntent(int functionCode, String amountFen) {
        Intent intent = ContainerTestSupport.intent(functionCode);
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
        return intent;
    }

    /** The pay dialog showing now (its window's root), or null. */
    public static View dialogRoot() {
        PayDialog dialog = PayDialog.getCurrent();
        return dialog == null ? null : dialog.getWindow().getDecorView();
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
