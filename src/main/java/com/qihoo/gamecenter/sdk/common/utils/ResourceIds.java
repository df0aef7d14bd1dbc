/*
 * Looks up Android resource ids by name and type within the application's package, so code can
 * find resources without compile-time R references. init stores the package name and the Resources
 * from the application context. It must run before any getter, which otherwise dereferences a null
 * Resources. getStyleableArray needs an int[], which getIdentifier cannot give, so it reads that
 * field from the package's R class by reflection.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class ResourceIds {
    private static String packageName = null;
    private static Resources resources = null;

    public ResourceIds() {
    }

    /**
     * Using the application context means the stored Resources do not hold on to an Activity.
     */
    public static void init(Context context) {
        packageName = context.getApplicationContext().getPackageName();
        resources = context.getApplicationContext().getResources();
    }

    /**
     * getIdentifier returns 0 when no resource matches the name and type.
     */
    public static int getArrayId(String name) {
        return resources.getIdentifier(name, "array", packageName);
    }

    public static int getColorId(String name) {
        return resources.getIdentifier(name, "color", packageName);
    }

    public static int getDimenId(String name) {
        return resources.getIdentifier(name, "dimen", packageName);
    }

    public static int getDrawableId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public static int getIdId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public static int getLayoutId(String name) {
        return resources.getIdentifier(name, "layout", packageName);
    }

    public static int getRawId(String name) {
        return resources.getIdentifier(name, "raw", packageName);
    }

    public static int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

    public static int getStyleId(String name) {
        return resources.getIdentifier(name, "style", packageName);
    }

    public static int getStyleableId(String name) {
        return resources.getIdentifier(name, "styleable", packageName);
    }

    public static int[] getStyleableArray(String name) {
        return findIntArray(name, "styleable", packageName);
    }

    public static int getAnimId(String name) {
        return resources.getIdentifier(name, "anim", packageName);
    }

    /**
     * 通过反射从 R 的内部类中读取 int[] 字段
     */
    private static int[] findIntArray(String name, String subClassName, String packageName) {
        // Nested classes of R have binary names like pkg.R$styleable. Splitting on "$" and
        // matching the second part picks the nested class for subClassName.
        try {
            Class rClass = Class.forName(packageName + ".R");
            Class[] fields = rClass.getClasses();
            Class subClass = null;

            int i;
            for (i = 0; i < fields.length; ++i) {
                String anIntArray = fields[i].getName();
                String[] value = anIntArray.split("\\$");
                if (value.length >= 2 && value[1].equals(subClassName)) {
                    subClass = fields[i];
                    break;
                }
            }

            if (subClass != null) {
                // The field is static, so the object passed to get is ignored. A missing field, a
                // missing R class or no matching nested class all end in null.
                return (int[]) subClass.getField(name).get(name);
            }
        } catch (Exception e) {
            Log.e("ReflectResources", e.toString());
        }

        return null;
    }
}
