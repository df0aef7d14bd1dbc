package com.qihoo360.mobilesafe.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SafeUtils {
    private static final String TAG = "Utils";
    private final static boolean DEBUG = false;

    public static boolean checkFileDir(Context context) {
        File file = context.getFilesDir();
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        return file.exists() && file.isDirectory();
    }

    public static void copyAssetsFile(Context context, String srcFile, File targetFile) throws IOException {
        copyFile(context.getAssets().open(srcFile), targetFile);

    }

    public static void copyFile(InputStream is, File targetFile) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
