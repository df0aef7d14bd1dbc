package com.qihoo.gamecenter.sdk.common.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetDrawableLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The colour in the middle of the drawable, drawn at its own size. */
    private static int centerColor(Drawable d) {
        int w = Math.max(d.getIntrinsicWidth(), 8);
        int h = Math.max(d.getIntrinsicHeight(), 8);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(out));
        return out.getPixel(w / 2, h / 2) & 0xffffff;
    }

    @Test
    public void idsGivePlaceholderImagesFromThePack() {
        ResourceLoader loader = ResourceLoader.getInstance(context);
        // bank icon fallback: 240 dpi entry 9
        Drawable bank = loader.getDrawable(1073741833);
        assertTrue(bank instanceof BitmapDrawable);
        assertEquals(0x9E9E9E, centerColor(bank));
        // a bank named in GSR has its own colour
        assertEquals(0xC62828, centerColor(loader.getDrawable(GSR.bank_icon_icbc)));
        // 320 dpi title image of the China Mobile page, scaled to the screen density
        Drawable title = AssetDrawableLoader.loadDrawableFromAssets(context, "360sdk_res/res_806.dat", 67109286);
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        assertEquals(Math.round(144f * dpi / 320f), title.getIntrinsicWidth());
        assertEquals(0x00A0E9, centerColor(title));
    }

    @Test
    public void ninePatchIdsGiveNinePatchDrawablesWithPadding() {
        Drawable button = ResourceLoader.getInstance(context).getDrawable(-1073741610);
        assertTrue(button instanceof NinePatchDrawable);
        Rect padding = new Rect();
        assertTrue(button.getPadding(padding));
        assertTrue(padding.left > 0 && padding.top > 0);
        assertEquals(0xFF8A00, centerColor(button));
    }

    @Test
    public void stateIdsGiveAStateListThatFollowsTheButton() {
        Button button = new Button(context);
        ResourceLoader.getInstance(context).setBackgroundStates(button, -1073741610, -1073741608, -1073741609);
        assertTrue(button.getBackground() instanceof StateListDrawable);
        StateListDrawable states = (StateListDrawable) button.getBackground();

        states.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(0xFF8A00, centerColor(states.getCurrent()));
        states.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertEquals(0xD96800, centerColor(states.getCurrent()));
        states.setState(new int[]{});
        assertEquals(0xC8C8C8, centerColor(states.getCurrent()));
    }

    @Test
    public void qcoinPackHoldsTheQcoinPages() {
        Drawable checked = AssetDrawableLoader.loadDrawableFromAssets(context, "360sdk_res/res_806_7.dat", 1073741969);
        assertEquals(0x43A047, centerColor(checked));
        Drawable edit = AssetDrawableLoader.loadDrawableFromAssets(context, "360sdk_res/res_806_7.dat", -1073741809);
        assertTrue(edit instanceof NinePatchDrawable);
    }

    @Test
    public void missingPackFallsBackToThePackThatIsThere() {
        assertEquals("360sdk_res/res_806.dat", AssetDrawableLoader.resolveAssetName(context, "360sdk_res/res_999.dat"));
        assertNotNull(AssetDrawableLoader.loadDrawableFromAssets(context, "360sdk_res/res_999.dat", 1073741833));
        assertNull(AssetDrawableLoader.loadDrawableFromAssets(context, "360sdk_res/res_806.dat", 0));
    }

    @Test
    public void rawBytesOfAnEntryAreItsPng() {
        byte[] png = AssetDrawableLoader.loadRawResBytes(context, "360sdk_res/res_806.dat", 1073741833);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }
}
