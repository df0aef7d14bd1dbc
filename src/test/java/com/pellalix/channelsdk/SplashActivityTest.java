package com.pellalix.channelsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.pellalix.channelsdk.ui.GameWebActivity;
import com.pellalix.channelsdk.ui.GameWebView;
import com.pellalix.channelsdk.ui.QMUITouchableSpan;
import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.common.LoginStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    private TextView view(AlertDialog dialog, String name) {
        Context ctx = dialog.getContext();
        return dialog.findViewById(ctx.getResources().getIdentifier(name, "id", ctx.getPackageName()));
    }

    @Test
    public void applicationStartKeepsTheContextForTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SdkApplication);
        assertEquals(app, LoginStat.getAppContext());
    }

    @Test
    public void firstLaunchAsksForAgreementThenStartsTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户隐私政策提示", view(dialog, "tv_title").getText().toString());
        assertTrue(view(dialog, "tv_content").getText().toString().contains("《隐私政策》"));
        assertEquals("不同意", view(dialog, "tv_cancel").getText().toString());
        assertEquals("同意并继续", view(dialog, "tv_agree").getText().toString());

        view(dialog, "tv_agree").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(splash.getSharedPreferences("yyUserAgreementResult", Context.MODE_PRIVATE)
                .getBoolean("yyUserAgreementResult", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NirvanaPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchStartsTheGameAtOnce() {
        RuntimeEnvironment.getApplication().getSharedPreferences("yyUserAgreementResult", Context.MODE_PRIVATE)
                .edit().putBoolean("yyUserAgreementResult", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(NirvanaPlayerActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheirPagesWhichBackAndXClose() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView content = view((AlertDialog) ShadowDialog.getLatestDialog(), "tv_content");
        Spanned text = (Spanned) content.getText();
        QMUITouchableSpan[] spans = text.getSpans(0, text.length(), QMUITouchableSpan.class);
        assertEquals(2, spans.length);
        QMUITouchableSpan user = spans[0];
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(user), text.getSpanEnd(user)).toString());

        user.onClick(content);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameWebActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<GameWebActivity> controller = Robolectric.buildActivity(GameWebActivity.class, page).setup();
        GameWebActivity web = controller.get();
        ViewGroup content1 = web.findViewById(android.R.id.content);
        WebView webView = find(content1, WebView.class);
        assertEquals("http://play.example/user.html", shadowOf(webView).getLastLoadedUrl());

        // A link inside the page adds to the history: Back steps back, then closes the page and its activity.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://play.example/terms.html"));
        assertEquals("http://play.example/terms.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("http://play.example/user.html");
        shadowOf(webView).pushEntryToHistory("http://play.example/terms.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(find(content1, WebView.class));
        assertTrue(web.isFinishing());

        // The red X closes the page and its activity.
        GameWebActivity.sUrl = "http://play.example/privacy.html";
        GameWebActivity second = Robolectric.buildActivity(GameWebActivity.class).setup().get();
        ViewGroup content2 = (ViewGroup) second.findViewById(android.R.id.content);
        find(content2, Button.class).performClick();
        assertNull(find(content2, WebView.class));
        assertNull(GameWebView.webViewInstance);
        assertTrue(second.isFinishing());
        spans[1].onClick(content);
        assertEquals("http://play.example/privacy.html", GameWebActivity.sUrl);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
