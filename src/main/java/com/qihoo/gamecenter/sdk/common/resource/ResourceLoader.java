/*
 * Builds Android drawables from resource ids stored in an asset file and applies them to views. It
 * sets them directly, as state lists that switch on the pressed, focused, enabled or checked
 * state, or as the drawables passed to ImageLoader for URL loads. getInstance creates the single
 * instance and stores the application context that getDrawable and each ImageLoader.init call
 * read. Id lookups go through getDrawable and background changes go through setBackground. Most
 * public methods catch and log exceptions instead of throwing, while getDrawable, setBackground
 * and setBackgroundTile let them reach the caller.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.image.loader.core.process.listener.ErrorListener;
import com.qihoo.image.loader.core.process.listener.LoadListener;
import com.qihoo.image.loader.core.display.ImageLoader;
import com.qihoo.gamecenter.sdk.common.drawable.AssetDrawableLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public class ResourceLoader {
    /**
     * Tag passed to SdkLog for every message this class logs.
     */
    private static final String TAG = "LoadResource";

    /**
     * Created lazily and assigned only in getInstance, so any caller holding an instance has also
     * caused appContext to be set.
     */
    private static ResourceLoader instance;
    /**
     * Set on the first getInstance call with a non-null context and never replaced; getDrawable
     * and the ImageLoader.init calls read it.
     */
    private static Context appContext;

    private ResourceLoader() {
    }

    /**
     * Returns null for a null context without creating anything. Otherwise the first call creates
     * the instance and stores context.getApplicationContext(), and every later call returns that
     * same instance whatever context it passes.
     */
    public static ResourceLoader getInstance(Context context) {
        if(context == null){
            return null;
        }else{
            if(instance == null){
                instance = new ResourceLoader();
                appContext = context.getApplicationContext();
            }
            return instance;
        }
    }

    /**
     * Both drawables given to the options builder come from defaultImageId, and loadFailImageId
     * goes to the builder unchanged. cornerPixels chooses the builder: a value from 1 to 4, for
     * example 3, goes to buildShapedOptions with that value, while 0, 5 or a negative value goes
     * to buildOptions. A null view returns at once, and any exception is logged at debug level
     * only.
     */
    public void loadImage(ImageView imageView, String imgUrl, int defaultImageId, int loadFailImageId, int cornerPixels) {
        if (imageView == null) {
            return;
        }
        try {
            Drawable drawableBox = new ColorDrawable(Color.TRANSPARENT);
            drawableBox = getDrawable(defaultImageId);
            Drawable drawableError = getDrawable(defaultImageId);
            // ImageLoader is initialised with the stored application context before each display
            // call here.
            ImageLoader.init(appContext);
            ImageLoader.displayImage(imgUrl, imageView, (cornerPixels >= 1 && cornerPixels <= 4) ?
                            ImageLoader.buildShapedOptions(null, drawableBox, drawableError, loadFailImageId, cornerPixels) :
                            ImageLoader.buildOptions(null, drawableBox, drawableError, loadFailImageId)
            );
        } catch (Exception e) {
            SdkLog.logDebug(TAG, e.toString());
        }
    }

    /**
     * StateListDrawable uses the first entry whose states all match, so the order below decides
     * the result. Traced: enabled and pressed gives the selected image from the first entry, and
     * enabled and focused gives it from the second. Enabled alone gives the normal image. Disabled
     * but focused falls to the fourth entry and again shows the selected image, and disabled
     * without focus reaches the catch-all and shows the disabled image.
     */
    public void setImageStates(ImageView imageView, int normalResId, int selectedResId, int disabledResId) {
        try {
            Drawable duseDrawable = getDrawable(normalResId);
            Drawable documentedDrawable = getDrawable(selectedResId);
            Drawable documentsDrawable = getDrawable(disabledResId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    documentedDrawable);// pressed
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    documentedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpressed
            drawable.addState(new int[]{android.R.attr.state_focused},
                    documentedDrawable);
            // An empty state array matches every state, so this entry has to stay last or it would
            // hide any entries after it.
            drawable.addState(new int[]{}, documentsDrawable);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * Builds the same five-entry state list as setImageStates; the difference is that a failure is
     * logged with the full exception rather than its toString.
     */
    public void setImageSelector(ImageView imageView, int normalResId, int selectedResId, int disabledResId) {
        try {
            Drawable duseDrawable = getDrawable(normalResId);
            Drawable documentedDrawable = getDrawable(selectedResId);
            Drawable documentsDrawable = getDrawable(disabledResId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    documentedDrawable);// pressed
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    documentedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpressed
            drawable.addState(new int[]{android.R.attr.state_focused},
                    documentedDrawable);
            drawable.addState(new int[]{}, documentsDrawable);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }


    /**
     * 设置图片界面显示的drawable
     *
     * @param imageView  to be set
     * @param resourceId of drawable
     */
    public void setImageResource(ImageView imageView, int resourceId) {
        // An id of 0 makes getDrawable return null, which leaves the ImageView with no drawable; a
        // null imageView fails inside the try and is only logged.
        try {
            Drawable drawable = getDrawable(resourceId);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * An id of 0 gives a null background; any failure, including a null view, is caught and
     * logged.
     */
    public void setBackgroundResource(View view, int resourceId) {
        try {
            Drawable drawable = getDrawable(resourceId);
            setBackground(view, drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * Shows the drawable as the image of an ImageView, and as the background of any other view.
     */
    public void applyDrawable(View view, int resourceId) {
        if (view instanceof ImageView) {
            setImageResource((ImageView) view, resourceId);
        } else {
            setBackgroundResource(view, resourceId);
        }
    }

    /**
     * Background counterpart of setImageStates with the same entry order: the selected drawable
     * covers pressed or focused, the normal one covers enabled, and the disabled one covers
     * everything else.
     */
    public void setBackgroundStates(View view, int normalId, int selectedId, int disabledId) {
        try {
            Drawable duseDrawable = getDrawable(normalId);
            Drawable documentedDrawable = getDrawable(selectedId);
            Drawable documentsDrawable = getDrawable(disabledId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    documentedDrawable);// pressed
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    documentedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpressed
            drawable.addState(new int[]{android.R.attr.state_focused},
                    documentedDrawable);
            drawable.addState(new int[]{}, documentsDrawable);
            setBackground(view, drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * Same state order as setBackgroundStates, but it takes ready-made drawables, so no
     * getDrawable lookup happens here.
     */
    public void setBackgroundStateDrawables(View view, Drawable normalDrawable, Drawable pressedDrawable, Drawable disabledDrawable) {
        try {
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    pressedDrawable);// pressed
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    pressedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);// unpressed
            drawable.addState(new int[]{android.R.attr.state_focused},
                    pressedDrawable);
            drawable.addState(new int[]{}, disabledDrawable);
            setBackground(view, drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * The three ints go straight to ColorDrawable as ARGB colors, not through getDrawable, so
     * 0xFF00FF00 gives opaque green and 0 gives a fully transparent entry. The state order matches
     * setBackgroundStates.
     */
    public void setBackgroundColors(View view, int normalId, int selectedId, int disabledId) {
        try {
            ColorDrawable duseDrawable = new ColorDrawable(normalId);
            ColorDrawable documentedDrawable = new ColorDrawable(selectedId);
            ColorDrawable documentsDrawable = new ColorDrawable(disabledId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                    documentedDrawable);// pressed
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    documentedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpressed
            drawable.addState(new int[]{android.R.attr.state_focused},
                    documentedDrawable);
            drawable.addState(new int[]{}, documentsDrawable);
            setBackground(view, drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * The ids fill the left, top, right and bottom positions in that order, and an id of 0 yields
     * null, which leaves that side without a drawable. Intrinsic bounds are used, so each image is
     * drawn at its own size.
     */
    public void setCompoundDrawables(TextView textView, int lefty, int uppy, int rightx, int downy) {
        try {
            textView.setCompoundDrawablesWithIntrinsicBounds(getDrawable(lefty),
                    getDrawable(uppy), getDrawable(rightx), getDrawable(downy));
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }
    /**
     * Builds the check box's button drawable. Enabled and checked shows the checked image, and so
     * does enabled and focused. Enabled otherwise shows the normal image, focus without enabled
     * shows the checked image, and anything else shows the disabled image. Because the first match
     * wins, a box that is enabled, checked and focused takes the first entry.
     */
    public void setCheckBoxStates(CheckBox checkBox, int normalId, int checkedId, int disabledId) {
        try {
            Drawable duseDrawable = getDrawable(normalId);
            Drawable documentedDrawable = getDrawable(checkedId);
            Drawable documentsDrawable = getDrawable(disabledId);
            StateListDrawable drawable = new StateListDrawable();

            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    documentedDrawable);// checked
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                    documentedDrawable);// focused
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unchecked
            drawable.addState(new int[]{android.R.attr.state_focused},
                    documentedDrawable);
            drawable.addState(new int[]{}, documentsDrawable);
            checkBox.setButtonDrawable(drawable);
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
        }
    }


    /**
     * Every id-based method looks up its drawable here. An id of 0 returns null without touching
     * the assets, so callers pass 0 for no image. Any other id is resolved by AssetDrawableLoader
     * from the fixed asset file, using the stored application context.
     */
    public Drawable getDrawable(int resourceId) {
        if (resourceId == 0) {
            return null;
        }
        return AssetDrawableLoader.loadDrawableFromAssets(appContext,
                "360sdk_res/res_806.dat", resourceId);
    }

    /**
     * Returns the state list without attaching it to a view. A minus sign on a state attribute
     * means that state must be absent. So enabled and checked gives the checked image, enabled
     * alone the normal image, disabled and checked the uncheckedId image, and disabled and
     * unchecked the catch-all disabledId image. Returns null if building fails.
     */
    public Drawable createCheckableDrawable(int normalId, int checkedId, int disabledId, int uncheckedId) {
        try {
            Drawable duseDrawable = getDrawable(normalId);
            Drawable documentedDrawable = getDrawable(checkedId);
            Drawable disDrawable = getDrawable(disabledId);
            Drawable uncheckedDrawable = getDrawable(uncheckedId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    documentedDrawable);// selected
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpress
            drawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    uncheckedDrawable);
            drawable.addState(new int[]{}, disDrawable);
            return drawable;
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
            return null;
        }
    }

    /**
     * Three-entry form of createCheckableDrawable with no disabled-and-checked entry, so a
     * disabled box shows the disabled image whether it is checked or not.
     */
    public Drawable createCheckDrawable(int normalId, int checkedId, int disabledId) {
        try {
            Drawable duseDrawable = getDrawable(normalId);
            Drawable documentedDrawable = getDrawable(checkedId);
            Drawable disDrawable = getDrawable(disabledId);
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    documentedDrawable);// selected
            drawable.addState(new int[]{android.R.attr.state_enabled}, duseDrawable);// unpress
            drawable.addState(new int[]{}, disDrawable);
            // Fixes the bounds at 100 by 100 pixels from the origin, the size used by anyone who
            // draws it without setting bounds first.
            drawable.setBounds(0, 0, 100, 100);
            return drawable;
        } catch (Exception e) {
            SdkLog.logError(TAG, e.toString());
            return null;
        }
    }

    /**
     * The drawable is cast to BitmapDrawable, so an id that resolves to another Drawable type
     * throws ClassCastException. This method has no try/catch, so that exception and any later
     * failure reach the caller. An id of 0 returns without changing the view.
     */
    public void setBackgroundTile(View view, int resourceId, int... args) {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable(resourceId);
        if (null == drawable)
            return;
        int w = drawable.getBitmap().getWidth();
        int h = drawable.getBitmap().getHeight();
        // args[0] overrides the width, args[1] the height
        if (null != args) {
            // Only positive overrides count. For a 20x10 bitmap, args (50) gives 50x10, args (0,
            // 30) gives 20x30, and no args keeps 20x10.
            if (args.length >= 1 && args[0] > 0)
                w = args[0];
            if (args.length >= 2 && args[1] > 0)
                h = args[1];
        }
        drawable.setBounds(0, 0, w, h);
        // REPEAT on both axes tiles the bitmap across the view instead of stretching it.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        setBackground(view, drawable);
    }

    /**
     * Every background setter in this class applies its drawable through here; the view must not
     * be null.
     */
    public void setBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 使用imageloader加载图片
     */
    public void loadImageWithDefaults(ImageView imageView, String imgUrl, int normalId, int selectedId, int disabledId) {
        // Options come from ImageLoader.buildDefaultOptions built from the three ids, any of which
        // may be 0 for null. Unlike loadImage, this method does not call ImageLoader.init first.
        if (imageView == null) {
            return;
        }
        try {
            ImageLoader.displayImage(imgUrl, imageView, ImageLoader.buildDefaultOptions(getDrawable(normalId),
                    getDrawable(selectedId), getDrawable(disabledId)));
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }

    public void loadImageWithListeners(ImageView imageView, String imgUrl, int normalId, int selectedId,
                                       int disabledId, LoadListener loadListener, ErrorListener errorListener) {
        // Same as loadImageWithDefaults, but loadListener and errorListener also go to
        // displayImageWithListeners; no ImageLoader.init call is made here either.
        if (imageView == null) {
            return;
        }
        try {
            ImageLoader.displayImageWithListeners(imgUrl, imageView, ImageLoader.buildDefaultOptions(getDrawable(normalId),
                    getDrawable(selectedId), getDrawable(disabledId)), loadListener,
                    errorListener);
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }

    public void loadImageWithCorner(ImageView imageView, String imgUrl, int defaultImageId, int cornerPixels) {
        // Uses defaultImageId for both drawables given to the options builder, initialises
        // ImageLoader before displaying, and logs errors at debug level.
        if (imageView == null) {
            return;
        }
        try {
            Drawable drawableBox = new ColorDrawable(Color.TRANSPARENT);
            drawableBox = getDrawable(defaultImageId);
            Drawable drawableError = getDrawable(defaultImageId);
            ImageLoader.init(appContext);
            // As in loadImage, corner values 1 to 4 take the shaped-options path; no separate
            // failure image id is used here.
            ImageLoader.displayImage(imgUrl, imageView, (cornerPixels >= 1 && cornerPixels <= 4) ?
                            ImageLoader.buildShapedOptions(null, drawableBox, drawableError, 0, cornerPixels) :
                            ImageLoader.buildOptions(null, drawableBox, drawableError, 0)
            );
        } catch (Exception e) {
            SdkLog.logDebug(TAG, e.toString());
        }
    }

    /**
     * Same flow as loadImageWithCorner, but the drawables come from the caller's Bitmap via
     * toDrawable instead of an id lookup. Two separate BitmapDrawable wrappers are made over the
     * same bitmap, and if wrapping fails the builder receives null.
     */
    public void loadBitmapImage(ImageView imageView, String imgUrl, Bitmap defaultBitmap, int cornerPixels) {
        if (imageView == null) {
            return;
        }
        try {
            Drawable drawableBox = new ColorDrawable(Color.TRANSPARENT);
            drawableBox = toDrawable(defaultBitmap);
            Drawable drawableError = toDrawable(defaultBitmap);
            ImageLoader.init(appContext);
            ImageLoader.displayImage(imgUrl, imageView, (cornerPixels >= 1 && cornerPixels <= 4) ?
                            ImageLoader.buildShapedOptions(null, drawableBox, drawableError, 0, cornerPixels) :
                            ImageLoader.buildOptions(null, drawableBox, drawableError, 0)
            );
        } catch (Exception e) {
            SdkLog.logDebug(TAG, e.toString());
        }
    }

    /**
     * Returns null instead of throwing if the BitmapDrawable cannot be constructed.
     */
    private static Drawable toDrawable(Bitmap bitmap) {
        try {
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
