package com.pellalix.channelsdk.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.ResourceIds;

/**
 * Looks up the application's resource ids by name.
 */
public class ResourceUtils {

    public static int getColorIdByName(Context context, String name) {
        ResourceIds.init(context);
        return ResourceIds.getColorId(name);
    }

    public static int getStyleIdByName(Context context, String name) {
        ResourceIds.init(context);
        return ResourceIds.getStyleId(name);
    }

    public static int getLayoutIdByName(Context context, String name) {
        ResourceIds.init(context);
        return ResourceIds.getLayoutId(name);
    }

    public static int getIdByName(Context context, String name) {
        ResourceIds.init(context);
        return ResourceIds.getIdId(name);
    }
}
