/*
 * Wraps PackageManager lookups: the installed APK path of a package, whether a package is
 * installed, the package name declared inside an APK file, and whether a downloaded APK matches an
 * installed package. That last check compares the package name and the signing certificates. Most
 * lookups turn a missing package or a missing PackageManager into null or false rather than an
 * exception.
 */
package com.qihoo.download.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class ApkUtils {
    static String TAG="ApkUtils";

    public static String getCurrentApkPath() {
        return ApkUtils.getInstalledApkPath(AppContextHolder.getAppContext().getPackageName());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return ApkUtils.getPackageInfo2(context, packageName, 0) != null;
    }
    /**
     * An empty name first trips the sandbox assertion; outside sandbox mode it returns null. An
     * unknown package prints the stack trace and also yields null.
     */
    public static String getInstalledApkPath(String packageName) {
        SafeCheck.assertTrue(!TextUtils.isEmpty(packageName));
        if (TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            String result = null;
            PackageManager pm = AppContextHolder.getAppContext().getPackageManager();
            PackageInfo packageInfo = null;

            try {
                packageInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.sourceDir != null) {
                result = packageInfo.applicationInfo.sourceDir;
            }

            return result;
        }
    }

    /**
     * Returns null both when the package is not installed and when no PackageManager is available;
     * flags are passed straight to getPackageInfo.
     */
    public static PackageInfo getPackageInfo2(Context context, String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        if(pm != null) {
            try {
                return pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null when the file is missing or PackageManager cannot parse it; otherwise it
     * returns the package name declared in the archive.
     */
    public static String getArchivePackageName(Context context, String archiveFilePath) {
        File file = new File(archiveFilePath);
        if(!file.exists()) {
            return null;
        } else {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if(packageInfo != null) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                applicationInfo.sourceDir = archiveFilePath;
                applicationInfo.publicSourceDir = archiveFilePath;
                return applicationInfo.packageName;
            } else {
                return null;
            }
        }
    }

    /**
     * currentApk is used as a package name: it is looked up as an installed package and compared
     * with the archive's declared name. The result is true only when both infos load, the names
     * match, and both signature sets are non-empty and equal. Example: an archive for package p
     * signed with key K, checked against an installed p signed with K, gives true; a different key
     * or package gives false.
     */
    public static boolean isSameSource(String downloadApk, String currentApk) {
        if (TextUtils.isEmpty(downloadApk) || TextUtils.isEmpty(currentApk)) {
            return false;
        }
        Context context = AppContextHolder.getAppContext();
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(downloadApk, PackageManager.GET_SIGNATURES);
        PackageInfo installedInfo = getPackageInfo2(context, currentApk, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || installedInfo == null) {
            return false;
        }
        if (!currentApk.equals(archiveInfo.packageName)) {
            return false;
        }
        return sameSignatures(archiveInfo.signatures, installedInfo.signatures);
    }

    private static boolean sameSignatures(Signature[] a, Signature[] b) {
        if (a == null || b == null || a.length == 0 || b.length == 0) {
            return false;
        }
        // Arrays are compared as sets, so order and duplicates do not matter: [A,B] equals [B,A],
        // but [A] does not equal [A,B].
        return new HashSet<Signature>(Arrays.asList(a)).equals(new HashSet<Signature>(Arrays.asList(b)));
    }
}
