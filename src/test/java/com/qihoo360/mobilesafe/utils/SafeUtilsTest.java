package com.qihoo360.mobilesafe.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SafeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesAnAssetIntoTheFilesFolder() throws Exception {
        String asset = "360sdk_res/res_806.dat";
        assertTrue(SafeUtils.checkFileDir(context));
        File target = new File(context.getFilesDir(), "res_806.dat");

        SafeUtils.copyAssetsFile(context, asset, target);

        assertArrayEquals(read(context.getAssets().open(asset)), read(new FileInputStream(target)));
    }

    @Test(expected = FileNotFoundException.class)
    public void aMissingAssetIsReported() throws Exception {
        SafeUtils.copyAssetsFile(context, "no-such-asset.bin", new File(context.getFilesDir(), "x.bin"));
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
