package com.qihoo.sdk.report.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file text reads and writes (UTF-8).
 */
public final class FileHelper
{
    private FileHelper()
    {
    }

    /** The file's text, or null when it does not exist. */
    public static String readFile(File file) throws IOException
    {
        if (file == null || !file.exists())
        {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
    }

    public static void writeFile(File file, String text) throws IOException
    {
        OutputStream out = new FileOutputStream(file);
        try
        {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            out.close();
        }
    }
}
