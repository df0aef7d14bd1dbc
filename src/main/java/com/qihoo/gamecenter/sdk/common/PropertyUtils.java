package com.qihoo.gamecenter.sdk.common;

import java.lang.reflect.Method;

/**
 * Reads an Android system property through the hidden android.os.SystemProperties.
 */
public class PropertyUtils {

	/**
	 * The property's value ("" when unset); throws when the platform class can't be reached.
	 */
	public static String getProperty(String name) throws Exception {
		Class<?> clazz = Class.forName("android.os.SystemProperties");
		Method get = clazz.getMethod("get", String.class);
		return (String) get.invoke(null, name);
	}
}
