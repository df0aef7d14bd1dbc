/*
 * Version name and code constants; the code repeats the number in the name.
 */
package com.qihoo.gamecenter.sdk.suspend.constants;

public class FloatVersion {

	public static final String VERSION_NAME = "float_sdk_210";
	public static final int VERSION_CODE = 210;

}
