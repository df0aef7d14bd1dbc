package com.qihoo.sdk.report.common;

import com.qihoo.gamecenter.sdk.common.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Whole-file and whole-stream text reads, and file writes (UTF-8).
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
        return read(new FileInputStream(file));
    }

    /** The stream's text; the stream is closed. */
    public static String read(InputStream in) throws IOException
    {
        try
        {
            return new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8);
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
