/*
 * Classifies the runtime as a real phone or one of several emulator or cloud-play environments,
 * using system properties, Build fields and marker files. detectEmulatorType reads six properties,
 * each in its own try block so that one failed read leaves only that value null. It then picks a
 * label through an ordered chain of checks. isEmulator reduces that label to a boolean and caches
 * it in emulatorState. isAvatarEmulator caches its own marker-file check in avatarState, while
 * isCloudEnvironment, getCloudJsonPath and isHostRuntimeFile check the file system or Build.MODEL
 * again on every call.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import com.qihoo.gamecenter.sdk.common.PropertyUtils;

/**
 * 检测模拟器
 */
public class EmulatorUtils {
	/**
	 * Log tag used only by getCloudJsonPath; the other methods log under their own tags.
	 */
	private static String TAG = "hyunTest";
	/**
	 * Cache for isEmulator: 0 means not computed yet. Once it is set to 1 or 2 it is never reset,
	 * so later calls return without scanning properties again.
	 */
	private static int emulatorState = 0;// 1 phone, 2 emulator
	/**
	 * Cache for isAvatarEmulator: 0 means unknown. It is set to -1 before the check runs, so an
	 * exception during the check still caches false.
	 */
	private static int avatarState = 0;// -1，非阿凡达环境，1，阿凡达环境

	// 判断模拟器类型以及是否是模拟器的方法
	private static String detectEmulatorType() {
		// Every branch below assigns a label, so the method never returns this empty initial
		// value.
		String deviceID = "";
		String clientType = null;
		String model = null;
		String gps = null;
		String sensors = null;
		String brand = null;
		String device = null;
		try {
			clientType = PropertyUtils.getProperty("ro.boot.hardware");//ludashi
		} catch (Exception e) {
			Log.d("758_emulator", "clientType:" + e.toString());
		}

		try {
			model = PropertyUtils.getProperty("ro.product.model");// Mumu
		} catch (Exception e) {
			Log.d("758_emulator", "model:" + e.toString());
		}
		try {
			gps = PropertyUtils.getProperty("ro.hardware.gps");// ld
		} catch (Exception e) {
			Log.d("758_emulator", "gps:" + e.toString());
		}
		try {
			sensors = PropertyUtils.getProperty("ro.hardware.sensors");// ld
		} catch (Exception e) {
			Log.d("758_emulator", "sensors:" + e.toString());
		}
		try {
			brand = PropertyUtils.getProperty("ro.product.brand");// nox-shamu
		} catch (Exception e) {
			Log.d("758_emulator", "brand:" + e.toString());
		}
		try {
			device = PropertyUtils.getProperty("ro.product.device");// nox-shamu
		} catch (Exception e) {
			Log.d("758_emulator", "device:" + e.toString());
		}
		Log.d("758_emulator", "clientType:" + clientType);
		Log.d("758_emulator", "model:" + model);
		Log.d("758_emulator", "gps:" + gps);
		Log.d("758_emulator", "sensors:" + sensors);
		Log.d("758_emulator", "brand:" + brand);
		Log.d("758_emulator", "device:" + device);
		Log.d("758_emulator", "Build.BRAND:" + Build.BRAND);
		// Order matters because the first matching check wins: a device matching both the hardware
		// and model checks gets the hardware label. Putting the literal first makes
		// equalsIgnoreCase return false for a property that stayed null.
		if ("ludashi".equalsIgnoreCase(clientType)) {
			deviceID = "ludashi_emulator";
		} else if ("Mumu".equalsIgnoreCase(model)) {
			deviceID = "Mumu_emulator";
		} else if ("ld".equalsIgnoreCase(gps) && "ld".equalsIgnoreCase(sensors)) {
			deviceID = "leidian_emulator";
		} else if ("shamu".equalsIgnoreCase(brand) || "shamu".equalsIgnoreCase(device)) {
			deviceID = "nox_emulator";
		} else if (Build.BRAND.equalsIgnoreCase("tencent")) {
			deviceID = "tencent_emulator";
		} else if (new File("/system/lib/arm").exists() && !Build.BRAND.equalsIgnoreCase("asus") && !Build.BRAND.equalsIgnoreCase("lenovo")) {
			deviceID = "unknown_emulator";
		} else {
			// Last resort: with no marker file the device counts as a phone.
			File hmFile = new File("/system/hmcp-info");

			if (!hmFile.exists()) {
				deviceID = "phone";
			} else {
				// 判断两种类型模拟器
				try {
					// Reads the whole file in 1024-byte chunks into memory before comparing.
					FileInputStream fisHm = new FileInputStream(hmFile);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					int count = 0;
					while ((count = fisHm.read(data)) != -1) {
						bos.write(data, 0, count);
					}
					String type = bos.toString();
					// The content must equal the literal exactly, ignoring case; a trailing
					// newline or space makes the comparison fail and the result is phone.
					if ("cloud".equalsIgnoreCase(type)) {
						deviceID = "hmcloud_emulator";
					} else {
						deviceID = "phone";
					}
				} catch (Exception e) {
					// Any read failure is treated as a phone rather than propagated.
					deviceID = "phone";
				}
			}
		}
		return deviceID;
	}

	// 判断模拟器类型以及是否是模拟器的方法
	public static boolean isEmulator() {
		// Returns the cached answer; the property scan runs only while the cache is 0.
		if (emulatorState != 0) {
			if (emulatorState == 2) {
				return true;
			} else if (emulatorState == 1) {
				return false;
			}
		}
		String model = detectEmulatorType();
		// Only the unknown label and the first-checked hardware-property label count as emulators
		// here. Every other emulator label, including the cloud one, makes this return false and
		// caches 1.
		if (("unknown_emulator").equalsIgnoreCase(model) || ("ludashi_emulator").equalsIgnoreCase(model)) {
			emulatorState = 2;
			return true;
		} else {
			emulatorState = 1;
			return false;
		}
	}

	// 判断模拟器类型以及是否是阿凡达模拟器的方法与是否在阿凡达环境下的方法(true表示在阿凡达环境下)。
	public static boolean isAvatarEmulator() {
		if (avatarState != 0) {
			if (avatarState > 0) {
				SdkLog.logDebug("avatar", "存储的阿凡达模拟器运行环境为： true");
				return true;
			} else {
				SdkLog.logDebug("avatar", "存储的阿凡达模拟器运行环境为： false");
				return false;
			}
		}
		avatarState = -1;
		try {
			// The marker path has no leading slash; the result depends entirely on how
			// FileUtils2.fileExists resolves it.
			String sFileName_1 = "system/avatar-info";
			if (FileUtils2.fileExists(sFileName_1)) {
				avatarState = 1;// 阿凡达环境
				SdkLog.logDebug("avatar", "成功发现 阿凡达模拟器运行环境（true）：" + sFileName_1);
				return true;
			} else {
				SdkLog.logDebug("avatar", "无阿凡达环境识别文件（false）：" + sFileName_1);
			}
		} catch (Exception e) {
			SdkLog.logDebug("avatar", "检测阿凡达模拟器运行环境异常（false）：" + "system/avatar-info");
			avatarState = -1;// 非阿凡达环境
		}
		return false;
	}

	/**
	 * Returns true only when getCloudJsonPath yields a non-empty path and that file exists; any
	 * exception gives false.
	 */
	public static boolean isCloudEnvironment(Context ctx) {
		try {
			String path = getCloudJsonPath(ctx);
			if (TextUtils.isEmpty(path)) {
				return false;
			}
			if (FileUtils2.fileExists(path)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Builds the path to apkinfos.json in the parent of the directory returned by
	 * getExternalFilesDir. If that lookup throws, for example because it returned null, ret stays
	 * empty and the method returns null instead of an empty string.
	 */
	public static String getCloudJsonPath(Context context) {
		String ret = "";
		String MZInfoPath = "";
		Log.d(TAG, "getCloudJsonPath start");
		try {
			ret = context.getExternalFilesDir("").getParentFile().getAbsolutePath();
		} catch (Exception e) {
			Log.d(TAG, "getCloudJsonPath e:" + e.toString());
		}
		if (TextUtils.isEmpty(ret)) {
			Log.d(TAG, "getCloudJsonPath null");
			return null;
		}
		// Example: a parent of /data/x gives /data/x/apkinfos.json.
		MZInfoPath = ret + File.separator + "apkinfos.json";
		Log.d(TAG, "pkg getHYInfoPath HYInfoPath =" + MZInfoPath);
		return MZInfoPath;
	}
	
	/** host是否为海马云环境 **/
	public static boolean isHostRuntimeFile(String filePath, boolean isHost) {
		String sFileName_1 = TextUtils.isEmpty(filePath) ? "system/hmcp-info" : filePath;
		boolean fileExisted = FileUtils2.fileExists(sFileName_1);
		SdkLog.logDebug("haimayun", (isHost ? "母体" : "插件") + "检测运行文件(" + sFileName_1 + ")是否存在：" + fileExisted);
		if (fileExisted) {
			return true;
		} else {
			String modelName = Build.MODEL;
			if (TextUtils.isEmpty(modelName)) {
				return false;
			}
			if (modelName.startsWith("haima_cloudplay")) {
				return true;
			}
		}
		return false;
	}
}
