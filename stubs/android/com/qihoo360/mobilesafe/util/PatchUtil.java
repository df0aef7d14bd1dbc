package com.qihoo360.mobilesafe.util;

import io.sigpipe.jbsdiff.InvalidHeaderException;
import io.sigpipe.jbsdiff.Patch;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Mobile Safe patch library (a native library in the SDK it comes from, used by
 * the diff update to merge a patch with the installed APK): a small working replacement in Java.
 * Two patch formats are applied, told apart by their header:
 * <ul>
 * <li>type 0, the older format: classic bsdiff ("BSDIFF40", bzip2 blocks), handed on to the served
 * library io.sigpipe:jbsdiff;</li>
 * <li>type 1, the newer format: "ENDSLEY/BSDIFF43" (new size, then one bzip2 stream of control
 * triples with their diff and extra bytes), applied here.</li>
 * </ul>
 * Error codes: 0 merged, 1 source APK unreadable, 2 patch unreadable, 3 patch corrupt or not for
 * this source, 4 target not writable, 5 unknown patch format.
 */
public class PatchUtil {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_BSDIFF40 = 0;
    public static final int TYPE_BSDIFF43 = 1;

    public static final int OK = 0;
    public static final int ERR_SOURCE = 1;
    public static final int ERR_PATCH = 2;
    public static final int ERR_CORRUPT = 3;
    public static final int ERR_WRITE = 4;
    public static final int ERR_FORMAT = 5;

    private static final String MAGIC_40 = "BSDIFF40";
    private static final String MAGIC_43 = "ENDSLEY/BSDIFF43";

    /** Patch type from the file header; TYPE_UNKNOWN when unreadable or not a known format. */
    public static int a(String patchPath) {
        byte[] header = new byte[16];
        int read;
        try (InputStream in = new FileInputStream(patchPath)) {
            read = readUpTo(in, header);
        } catch (IOException e) {
            return TYPE_UNKNOWN;
        }
        String text = new String(header, 0, read, StandardCharsets.ISO_8859_1);
        if (text.startsWith(MAGIC_40)) {
            return TYPE_BSDIFF40;
        }
        if (text.equals(MAGIC_43)) {
            return TYPE_BSDIFF43;
        }
        return TYPE_UNKNOWN;
    }

    /** Applies an older-format (BSDIFF40) patch; returns the error code. */
    public static int b(String srcPath, String targetPath, String patchPath) {
        byte[] source;
        byte[] patch;
        try {
            source = readFile(srcPath);
        } catch (IOException e) {
            return ERR_SOURCE;
        }
        try {
            patch = readFile(patchPath);
        } catch (IOException e) {
            return ERR_PATCH;
        }
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(targetPath));
        } catch (IOException e) {
            return ERR_WRITE;
        }
        int error = OK;
        try {
            Patch.patch(source, patch, out);
        } catch (InvalidHeaderException | CompressorException | RuntimeException e) {
            error = ERR_CORRUPT;
        } catch (IOException e) {
            error = ERR_WRITE;
        } finally {
            error = closeTarget(out, targetPath, error);
        }
        return error;
    }

    /**
     * Applies a newer-format (BSDIFF43) patch. Returns {error, source size, patch size, target
     * size, milliseconds taken, control triples applied}.
     */
    public static long[] a(String srcPath, String targetPath, String patchPath) {
        long begin = System.currentTimeMillis();
        long[] result = new long[6];
        File source = new File(srcPath);
        File patch = new File(patchPath);
        result[1] = source.length();
        result[2] = patch.length();
        if (a(patchPath) != TYPE_BSDIFF43) {
            result[0] = patch.isFile() ? ERR_FORMAT : ERR_PATCH;
            return result;
        }
        byte[] old;
        try {
            old = readFile(srcPath);
        } catch (IOException e) {
            result[0] = ERR_SOURCE;
            return result;
        }
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(targetPath));
        } catch (IOException e) {
            result[0] = ERR_WRITE;
            return result;
        }
        int error = OK;
        try (DataInputStream in = new DataInputStream(new FileInputStream(patch))) {
            in.skipBytes(MAGIC_43.length());
            long newSize = readOfftin(in);
            if (newSize < 0) {
                throw new PatchFormatException("negative target size");
            }
            BZip2CompressorInputStream body = new BZip2CompressorInputStream(in);
            DataInputStream data = new DataInputStream(body);
            long newPos = 0;
            long oldPos = 0;
            long triples = 0;
            byte[] buffer = new byte[8192];
            while (newPos < newSize) {
                long diffLength = readOfftin(data);
                long extraLength = readOfftin(data);
                long seek = readOfftin(data);
                if (diffLength < 0 || extraLength < 0 || newPos + diffLength + extraLength > newSize) {
                    throw new PatchFormatException("bad control triple");
                }
                // diff: patch bytes added to the source bytes at the old position
                long left = diffLength;
                while (left > 0) {
                    int n = (int) Math.min(buffer.length, left);
                    data.readFully(buffer, 0, n);
                    for (int i = 0; i < n; i++) {
                        long at = oldPos + i;
                        if (at >= 0 && at < old.length) {
                            buffer[i] += old[(int) at];
                        }
                    }
                    out.write(buffer, 0, n);
                    oldPos += n;
                    left -= n;
                }
                // extra: new bytes copied as they are
                left = extraLength;
                while (left > 0) {
                    int n = (int) Math.min(buffer.length, left);
                    data.readFully(buffer, 0, n);
                    out.write(buffer, 0, n);
                    left -= n;
                }
                newPos += diffLength + extraLength;
                oldPos += seek;
                triples++;
            }
            result[3] = newPos;
            result[5] = triples;
        } catch (IOException e) {
            // a short or damaged bzip2 stream or control block
            error = ERR_CORRUPT;
        } finally {
            error = closeTarget(out, targetPath, error);
        }
        result[0] = error;
        result[4] = System.currentTimeMillis() - begin;
        return result;
    }

    /** Whether a patch of that type merged, from the error code its apply call returned. */
    public static boolean a(int type, int error) {
        return (type == TYPE_BSDIFF40 || type == TYPE_BSDIFF43) && error == OK;
    }

    /**
     * Closes the target being written (a failed close is a write error) and deletes it when the
     * merge failed; returns the error code.
     */
    private static int closeTarget(OutputStream out, String targetPath, int error) {
        try {
            out.close();
        } catch (IOException e) {
            error = error == OK ? ERR_WRITE : error;
        }
        if (error != OK) {
            new File(targetPath).delete();
        }
        return error;
    }

    /** bsdiff's 64-bit integer: little-endian magnitude, sign in the top bit. */
    private static long readOfftin(DataInputStream in) throws IOException {
        byte[] b = new byte[8];
        in.readFully(b);
        long value = b[7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            value = value * 256 + (b[i] & 0xff);
        }
        return (b[7] & 0x80) != 0 ? -value : value;
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("missing " + path);
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        return bytes;
    }

    private static int readUpTo(InputStream in, byte[] into) throws IOException {
        int total = 0;
        int n;
        while (total < into.length && (n = in.read(into, total, into.length - total)) > 0) {
            total += n;
        }
        return total;
    }

    private static class PatchFormatException extends IOException {
        PatchFormatException(String message) {
            super(message);
        }
    }
}
