/*
 * Reports every context as supported: isSupported returns true for any argument, including null,
 * without inspecting it.
 */
package com.qihoo.gamecenter.sdk.common.resource;

import android.content.Context;

public class CompatChecker {
	private static boolean enabled;
	public static boolean isSupported(Context context) {
		return true;
	}
}
