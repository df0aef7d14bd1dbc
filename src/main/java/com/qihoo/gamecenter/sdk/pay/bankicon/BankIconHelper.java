/*
 * Resolves a bank logo from a letters-only key: the key names a public int field of GSR, which is
 * read by reflection as a resource id and loaded through ResourceLoader. A fixed fallback id is
 * used when the field or the drawable is missing.
 */
package com.qihoo.gamecenter.sdk.pay.bankicon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.drawable.GSR;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankIconHelper
{
    private final static int fallbackIcon = 1073741833;

    /**
     * 获取银行logo
     */
    public static Drawable getBankIcon(Context ctx, String key)
    {
        // Any non-letter character, including a space, makes this return null, but an empty key
        // still passes.
        Pattern pattern = Pattern.compile("[a-zA-Z]*");
        Matcher m = pattern.matcher(key);
        if (!m.matches())
            return null;
        Drawable drawableBackground = null;
        ResourceLoader resourceLoader = ResourceLoader.getInstance(ctx);
        if (resourceLoader != null)
        {
            int resouceId = getBankIconId(key);
            drawableBackground = resourceLoader.getDrawable(resouceId);
            if (drawableBackground == null)
            {
                drawableBackground = resourceLoader.getDrawable(fallbackIcon);
            }
        }
        return drawableBackground;
    }

    /**
     * 获取银行logo的资源Id
     */
    public static int getBankIconId(String key)
    {
        try
        {
            // For example " ICBC " becomes the field name bank_icon_icbc; a missing field, or any
            // other reflection failure, falls through to the fallback id.
            key = key.trim().toLowerCase();
            String name = "bank_icon_" + key;
            Field field = GSR.class.getField(name);
            return field.getInt(field);
        }
        catch (Exception e)
        {
            return fallbackIcon;
        }
    }

}
