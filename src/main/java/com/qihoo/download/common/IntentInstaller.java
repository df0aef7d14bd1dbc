/*
 * Opens the system package installer for a downloaded APK through an ACTION_VIEW intent with the
 * APK MIME type. It uses a FileProvider content Uri on API 24 and above and a file Uri below that.
 * A missing file shows a toast, and a name that does not end in apk is ignored without any
 * message.
 */
package com.qihoo.download.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class IntentInstaller {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static final String FILE_PROVIDER_SUFFIX=".QGameFileProvider";
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        if (!file.exists()) {
            Toast.makeText(context, "安装失败，找不到apk文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = null;
        String fileName = file.getName().toLowerCase();
        // The check runs on the lowercased name, so Game.APK passes.
        if (fileName.endsWith("apk")) {
            intent = buildInstallIntent(context, apkPath, APK_MIME_TYPE);
        } else {
            return;
        }
        context.startActivity(intent);
    }
    private static Intent buildInstallIntent(Context context, String filePath, String mimeType) {
        Intent intent = new Intent();
        // NEW_TASK is required because the context passed in may not be an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(getApkUri(context, intent, new File(filePath)), mimeType);

        return intent;
    }
    private static Uri getApkUri(Context context, Intent intent, File file) {
        Uri apkPath;
        if (Build.VERSION.SDK_INT >= 24) {
            // FileProvider throws if the authority is not declared or the file lies outside its
            // paths, and that exception propagates to the caller of installApk.
            apkPath = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkPath = Uri.fromFile(file);
        }
        return apkPath;
    }
}
