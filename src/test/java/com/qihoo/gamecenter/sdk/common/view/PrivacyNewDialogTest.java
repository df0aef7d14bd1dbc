package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyNewDialogTest {

    private Activity activity;
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<TextView> texts(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }

    private TextView find(PrivacyNewDialog dialog, String prefix) {
        for (TextView tv : texts(dialog.getWindow().getDecorView(), new ArrayList<TextView>())) {
            if (tv.getText().toString().startsWith(prefix)) {
                return tv;
            }
        }
        return null;
    }

    private PrivacyNewDialog showWithButtons(PrivacyNewDialog dialog) {
        dialog.setNegativeButton("不同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("decline");
            }
        });
        dialog.setPositiveButton("同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("agree");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void agreementTextWithLinksAndButtonsReachTheListener() {
        PrivacyNewDialog dialog = showWithButtons(new PrivacyNewDialog(activity));

        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog, "用户协议和隐私政策"));
        TextView content = find(dialog, "请认真阅读《用户协议》");
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] agreement = text.getSpans(5, 11, ClickableSpan.class);
        ClickableSpan[] privacy = text.getSpans(12, 18, ClickableSpan.class);
        assertEquals(1, agreement.length);
        assertEquals(1, privacy.length);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(agreement[0]), text.getSpanEnd(agreement[0])).toString());

        // the link opens the agreement page
        agreement[0].onClick(content);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(FileUtils.getUserAgreementUrl(), opened.getDataString());

        find(dialog, "同意").performClick();
        find(dialog, "不同意").performClick();
        assertEquals("agree", clicks.get(0));
        assertEquals("decline", clicks.get(1));
        // the buttons leave closing to their listeners
        assertTrue(dialog.isShowing());
    }

    @Test
    public void customModelPlacesItsOwnLinks() {
        PrivacyModel model = new PrivacyModel();
        model.title = "服务条款";
        model.desc = "继续使用即表示同意《服务条款》";
        PrivacyName name = new PrivacyName();
        name.name = "《服务条款》";
        name.spanIndex = 9;
        name.url = "https://portal.example/terms";
        LinkedList<PrivacyName> names = new LinkedList<PrivacyName>();
        names.add(name);
        model.contents = names;

        PrivacyNewDialog dialog = showWithButtons(new PrivacyNewDialog(activity, model));

        assertNotNull(find(dialog, "服务条款"));
        Spanned text = (Spanned) find(dialog, "继续使用").getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(9, text.getSpanStart(spans[0]));
        spans[0].onClick(find(dialog, "继续使用"));
        assertEquals("https://portal.example/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(clicks.contains("agree"));
    }
}
