import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.unity3d.player.UnityPlayer;
import com.ws.gc.sdk.one.OneSdkAndroidUnityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * Plays the Unity scripts' part against the server stand-in: it calls the bridge's init, login, pay
 * and quit with the JSON the bridge reads, fills the SDK's screens as a user would, and prints what
 * the game received through UnitySendMessage. The billing stand-in leaves the order unpaid, so the
 * pay answers BIZ-1301 with that error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void example() throws Exception {
        StubServer.start();
        PassportRoutes.Account player = PassportRoutes.addAccount("demo_player", "demo123", "示例玩家", null, "13800138000");
        new Example().run(player);
    }

    private void run(PassportRoutes.Account player) throws Exception {
        Robolectric.buildActivity(NirvanaPlayerActivity.class).setup();
        OneSdkAndroidUnityManager bridge = new OneSdkAndroidUnityManager();

        step("init");
        bridge.anUnityInitOneSDK("{\"biz\":\"BIZ-1100\",\"data\":{\"callback_object_name\":\"SdkListener\","
                + "\"callback_method_name\":\"OnSdkResult\",\"is_landscape\":true,\"open_log\":\"0\"}}");
        waitForMessages(1);

        step("login");
        bridge.anUnityOneSDKAction("{\"biz\":\"BIZ-13200\",\"data\":{}}");
        Activity login = nextScreen();
        type(login, "用户名/手机号/邮箱", "demo_player");
        type(login, "密码", "demo123");
        click(login, "立即登录");
        waitForMessages(2);

        step("pay");
        bridge.anUnityOneSDKAction("{\"biz\":\"BIZ-1300\",\"data\":{\"money_amount\":\"600\",\"product_name\":\"60钻石\","
                + "\"product_id\":\"diamond_60\",\"app_name\":\"示例游戏\",\"app_user_name\":\"勇者\",\"app_user_id\":\"r42\","
                + "\"app_order_id\":\"order-1001\",\"uid\":\"" + player.qid + "\"}}");
        Activity cashDesk = nextScreen();
        waitUntil(() -> find(cashDesk.getWindow().getDecorView(), "收银台") != null, 20000);
        print(cashDesk);
        click(cashDesk, "去支付宝付款");
        waitForMessages(3);

        step("quit");
        bridge.anUnityUninitOneSDK("{}");
        Activity quit = nextScreen();
        print(quit);
        click(quit, "退出游戏");
        waitForMessages(4);

        System.out.println("== the game received ==");
        for (UnityPlayer.Message message : UnityPlayer.received()) {
            System.out.println(message);
        }
    }

    private static void step(String name) {
        System.out.println("== " + name + " ==");
    }

    private static void waitForMessages(int n) {
        waitUntil(() -> UnityPlayer.received().size() >= n, 20000);
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up. */
    private static void waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SDK's screen (its container activity) that the bridge asked Android to open, created as Android would. */
    private static Activity nextScreen() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        waitUntil(() -> false, 200);
        return screen;
    }

    private static void type(Activity screen, String hint, String text) {
        ((EditText) find(screen.getWindow().getDecorView(), hint)).setText(text);
    }

    private static void click(Activity screen, String text) {
        View button = find(screen.getWindow().getDecorView(), text);
        System.out.println("  (taps " + text + ")");
        button.performClick();
    }

    /** The button, or else the text field, whose text or hint is the text. */
    private static View find(View view, String text) {
        View found = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (text.equals(String.valueOf(tv.getText())) || (tv.getHint() != null && text.equals(tv.getHint().toString()))) {
                found = view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), text);
                if (child != null && (found == null || child instanceof Button || child instanceof EditText)) {
                    found = child;
                }
            }
        }
        return found;
    }

    /** What the screen shows: its texts and buttons. */
    private static void print(Activity screen) {
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
