package com.demo.safekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SafeKeyboardTest {

    @Test
    public void keypadShowsTitleBoxesKeysAndCloseIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup layout = SafeKeyboard.getInstance().getDialogLayout(activity, false);
        activity.setContentView(layout);

        List<View> views = new ArrayList<View>();
        collect(layout, views);
        List<String> keys = new ArrayList<String>();
        List<ImageView> images = new ArrayList<ImageView>();
        boolean title = false;
        for (View v : views) {
            if (v instanceof Button) {
                keys.add(((Button) v).getText().toString());
            } else if (v instanceof TextView && "请输入银行取款密码".contentEquals(((TextView) v).getText())) {
                title = true;
            } else if (v instanceof ImageView) {
                images.add((ImageView) v);
            }
        }
        assertTrue(title);
        assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9, 删除, 0, 确认]", keys.toString());
        // six input boxes and the close icon, whose normal state is the placeholder PNG
        assertEquals(7, images.size());
        ImageView close = images.get(6);
        StateListDrawable icon = (StateListDrawable) close.getBackground();
        Bitmap bitmap = ((BitmapDrawable) icon.getCurrent()).getBitmap();
        assertNotNull(bitmap);
        assertTrue(bitmap.getWidth() > 0);

        // 1 marks the first box, 删除 clears it
        ImageView firstBox = images.get(0);
        assertNull(firstBox.getDrawable());
        button(views, "1").performClick();
        assertNotNull(firstBox.getDrawable());
        button(views, "删除").performClick();
        assertNull(firstBox.getDrawable());
    }

    @Test
    public void landscapeKeypadPutsSixKeysInARow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup layout = SafeKeyboard.getInstance().getDialogLayout(activity, true);
        List<View> views = new ArrayList<View>();
        collect(layout, views);
        Button one = button(views, "1");
        ViewGroup row = (ViewGroup) one.getParent();
        assertEquals(6, row.getChildCount());
        assertEquals("删除", ((Button) row.getChildAt(5)).getText().toString());
    }

    private static Button button(List<View> views, String text) {
        for (View v : views) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no key " + text);
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
