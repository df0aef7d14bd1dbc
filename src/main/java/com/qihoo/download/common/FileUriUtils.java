/*
 * Builds file Uris for Intents. On API 24 and above it asks the support FileProvider, under an
 * authority ending in .QGameFileProvider, and below that it uses a plain file Uri. The setIntent
 * helpers attach the Uri along with a read grant flag and an optional write grant flag.
 * grantUriPermissions grants the Uri explicitly to each package whose activity resolves the
 * intent. Failures in the FileProvider lookup are logged and become a null Uri rather than an
 * exception.
 */
package com.qihoo.download.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.File;
import java.util.List;

public class FileUriUtils {
private static final  String TAG="FileProvider7";

    /**
     * On API 24 and above the result is null when the FileProvider lookup fails, for example when
     * the file lies outside the paths the provider is configured for.
     */
    public static Uri getUriForFile(Context context,File file){
        SdkLog.logDebug(TAG,"getUriForFile start file:"+file);
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = getUriForFile24(context, file);
            SdkLog.logDebug(TAG,"getUriForFile fileUri2:"+fileUri);
        }else {
            fileUri=Uri.fromFile(file);
            SdkLog.logDebug(TAG,"getUriForFile fileUri2:"+fileUri);
        }
        return fileUri;
    }

    private static Uri getUriForFile24(Context context,File file){
        SdkLog.logDebug(TAG,"getUriForFile24 start file:"+file);
        Uri fileUri = null;
        try{
            fileUri = getFileProviderUri(context,file);
        }catch(Exception e){
            SdkLog.logDebug(TAG,"getUriForFile24 e:"+e.toString());
        }
        return fileUri;
    }


    public static Uri getFileProviderUri(Context context, File file) {
        try {
            // The authority must match a provider declared in the app manifest; otherwise
            // getUriForFile throws and this method returns null.
            String authority = FileUtils.getPackageName(context) + ".QGameFileProvider";
            return FileProvider.getUriForFile(context,authority,file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns false only when something in the block throws; on API 24 and above a failed
     * FileProvider lookup is not an exception here, so the method still returns true.
     */
    public static boolean setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        SdkLog.logDebug(TAG,"setIntentDataAndType start");
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.setDataAndType(getUriForFile(context,file), type);
                // 给目标应用一个临时授权
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if(writeAble) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                SdkLog.logDebug(TAG,"setIntentDataAndType >=24");

            } else {
                intent.setDataAndType(Uri.fromFile(file), type);
                SdkLog.logDebug(TAG,"setIntentDataAndType <24");

            }
        } catch (Exception e) {
            SdkLog.logDebug(TAG,"setIntentDataAndType e:"+e.toString());

            return false;
        }

        return true;
    }


    /**
     * Uses the same branching as setIntentDataAndType, but sets no MIME type and catches no
     * exceptions.
     */
    public static void setIntentData(Context context, Intent intent, File file, boolean writeable) {
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setData(getUriForFile(context,file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeable) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setData(Uri.fromFile(file));
        }
    }

    /**
     * Grants the Uri to each package with an activity that resolves the intent under
     * MATCH_DEFAULT_ONLY, in addition to adding the same flags to the intent. With writeAble set
     * to true this grants read and write, and with false it grants read only. An intent that
     * matches no activity grants nothing.
     */
    public static void grantUriPermissions(Context context, Intent intent, Uri uri, boolean writeAble) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (writeAble) {
            flags = flags | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        }
        intent.addFlags(flags);
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, flags);
        }
    }
}
