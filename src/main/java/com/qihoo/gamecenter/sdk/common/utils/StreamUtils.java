/*
 * Static helpers for stream I/O: quiet closing, copying bytes or chars through a 4096-element
 * buffer, reading a whole stream into a String, a byte array or a list of lines, and writing
 * strings or bytes. The copy and read methods all funnel into the two copyLarge loops. Apart from
 * copyToFile, none of them close the streams they are given, so that stays with the caller.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class StreamUtils {

    /**
     * The buffer holds 4096 bytes or chars, depending on the copyLarge variant.
     */
    private static final int BUFFER_SIZE = 1024 * 4;

    private StreamUtils() {
    }
    

    /**
     * Null is ignored and an IOException from close is swallowed, so this fits finally blocks
     * where a close failure must not hide the first error.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
    
    public static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * The stream, reader and writer overloads only cast and forward to the Closeable version.
     */
    public static void closeQuietly(InputStream in) {
        closeQuietly((Closeable) in);
    }
    
    public static void closeQuietly(OutputStream out) {
        closeQuietly((Closeable) out);
    }
    
    public static void closeQuietly(Reader reader) {
        closeQuietly((Closeable) reader);
    }

    public static void closeQuietly(Writer writer) {
        closeQuietly((Closeable) writer);
    }

	public static void copy(InputStream input, Writer output)
			throws IOException {
		// An InputStreamReader built without a charset decodes with the platform default charset.
		copy(new InputStreamReader(input), output);
	}
    public static void copy(InputStream input, Writer output, String charset)
	    throws IOException {
	    // A null charset falls back to the default-charset overload, and an unknown charset name
	    // throws UnsupportedEncodingException.
	    if (charset == null) {
	        copy(input, output);
	    } else {
	        copy(new InputStreamReader(input, charset), output);
	    }
    }

    public static int copy(Reader inputStream, Writer outputStream) throws IOException {
        long count = copyLarge(inputStream, outputStream);
        // Counts above Integer.MAX_VALUE come back as -1 instead of an overflowed int, though all
        // the data is still copied; copyLarge gives the true count.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    public static long copyLarge(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // read may return fewer than 4096 elements, so only the first n are written. For example,
        // a 5000-byte stream is copied as 4096 and then 904, and the -1 at the end of the stream
        // stops the loop.
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copyLarge(Reader inputStream, Writer outputStream) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = inputStream.read(buffer))) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void copyToFile(InputStream input, File file)
            throws IOException {
        try {
            // The outer finally closes the input even if opening the output fails, and the output
            // is closed before the input.
            FileOutputStream output = FileUtils.openOutputStream(file);
            try {
                copy(input, output);
                
            } finally {
                StreamUtils.closeQuietly(output);
            }
        } finally {
        	StreamUtils.closeQuietly(input);
        }
    }

    public static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }
    
    public static String readString(InputStream inputStream) throws IOException {
        StringWriter sw = new StringWriter();
        copy(inputStream, sw);
        return sw.toString();
    }
    
    public static String readString(InputStream inputStream, String charset) throws IOException {
        StringWriter sw = new StringWriter();
        copy(inputStream, sw, charset);
        return sw.toString();
    }
    

   

    /**
     * The whole stream is held in memory, and the input is left open.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        copy(inputStream, os);
        return os.toByteArray();
    }

    
   
    public static List<String> readLines(InputStream inputStream) throws IOException {
        return readLines(new InputStreamReader(inputStream));
    }

    public static List<String> readLines(Reader inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(inputStream);
        List<String> result = new ArrayList<String>();
        // readLine strips line terminators and returns null at the end, so "a\nb\n" gives [a, b]
        // and an empty stream gives an empty list.
        String line = reader.readLine();
        while (line != null) {
            result.add(line);
            line = reader.readLine();
        }
        return result;
    }
    
    
    public static List<String> readLines(InputStream input, String charset )
            throws IOException {
        if (charset == null) {
        	return readLines(input);
        } else {
        	return readLines(new InputStreamReader(input, charset));
        }
    }
    
    public static void write(byte[] data, OutputStream output)
    throws IOException {
    // Null data is skipped without writing or throwing.
    if (data != null) {
        output.write(data);
    }
}
    
    public static void write(String data, OutputStream output)
    throws IOException {
    // getBytes with no argument encodes with the platform default charset.
    if (data != null) {
        output.write(data.getBytes());
    }
}

    public static void write(String data, OutputStream output, String charset)
    throws IOException {
    if (data != null) {
        if (charset == null) {
            write(data, output);
        } else {
            output.write(data.getBytes(charset));
        }
    }
}
    
    
}
