/*
 * Calls a named method, including a private one, on an object or a class by reflection and logs
 * each call. Lookup and invocation errors propagate to the caller.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static final String TAG = "MethodUtil";

    public static Object invokeMethod(Object obj, String methodName, Class [] types, Object [] params) throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Object result = null;
        Class clazz = obj.getClass();
        // getDeclaredMethod searches only the runtime class itself, so an inherited method gives
        // NoSuchMethodException, and types must match the declared parameter types exactly.
        Method method = clazz.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        SdkLog.logDebug(TAG, "objectCall=", clazz.getName(), "->", methodName, " CALLED");
        result = method.invoke(obj, params);
        return result;
    }
    
    
    public static Object invokeStaticMethod(Class clazz,
            String methodName, Class[] types, Object[] params)
            throws ClassNotFoundException, SecurityException,
            NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        Object result = null;
        Method method = clazz.getDeclaredMethod(methodName, types);
        method.setAccessible(true);
        SdkLog.logDebug(TAG, "classCall=", clazz.getName(), "->", methodName, " CALLED");
        // For a static method the receiver argument is ignored. Exceptions thrown by the target
        // arrive wrapped in InvocationTargetException.
        result = method.invoke(clazz, params);
        return result;
    }


}
