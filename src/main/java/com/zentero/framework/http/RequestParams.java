package com.zentero.framework.http;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import com.zentero.framework.Logger;

/**
 * HTTP 请求参数类
 *
 */
public final class RequestParams {
    private static final String TAG = "RequestParams";
    /**
     * Each map keeps insertion order, and a repeated key replaces the earlier value. Strings,
     * streams and files are kept in separate maps, so one key can appear in more than one of them.
     */
    private LinkedHashMap<String, String> stringParams;
    private LinkedHashMap<String, FilePart> fileParams;
    private LinkedHashMap<String, StreamPart> streamParams;
    private String charset = HTTP.UTF_8;
    
    /**
     * 
     * Constructs a new empty {@code RequestParams} instance.
     */
    public RequestParams() {
        super();
        initMaps();
    }

    /**
     * 
     * Constructs a new {@code RequestParams} instance containing the key/value
     * string params provided.
     */
    public RequestParams(String... keysAndValues) {
        super();
        initMaps();
        // Arguments are read as key, value pairs, so ("a","1","b","2") gives a=1 and b=2. An odd
        // count throws before anything is added. Empty keys and null values are skipped by
        // putParam.
        int len = keysAndValues.length;
        if (len % 2 != 0)
            throw new IllegalArgumentException("Supplied arguments must be even");
        for (int i = 0; i < len; i += 2) {
            this.putParam(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /**
     * 
     * Constructs a new {@code RequestParams} instance using the map of
     * key/value string params provided.
     */
    public RequestParams(Map<String, String> source) {
        super();
        initMaps();
        // A null map gives empty params.
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                putParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 
     * Constructs a new {@code RequestParams} instance and populate it with a
     * single initial key/value string param.
     */
    public RequestParams(String key, String value) {
        super();
        initMaps();
        // Unlike putParam, this stores an empty key or a null value as given.
        this.stringParams.put(key, value);
    }

    private void initMaps() {
        this.stringParams = new LinkedHashMap<String, String>();
        this.streamParams = new LinkedHashMap<String, StreamPart>();
        this.fileParams = new LinkedHashMap<String, FilePart>();
    }
    
    /**
     * 
     * Adds a key/value string pair to the request.
     */
    public void putParam(String key, String value) {
        // An empty or null key, or a null value, is dropped without an error.
        if (!TextUtils.isEmpty(key) && value != null) {
            stringParams.put(key, value);
        }
    }
    
    /**
     * 
     * Adds a file to the request.
     * 
     * @param key the key name for the new param.
     * @param file the file to add.
     * @throws FileNotFoundException when file null or not found
     */
    public void putFile(String key, File file) throws FileNotFoundException {
        putFile(key, file, null);
    }
    
    /**
     * 
     * Adds a file to the request.
     * 
     * @param key the key name for the new param.
     * @param file the file to add.
     * @param fileName the name of the file.
     * @throws FileNotFoundException when file null or not found
     */
    public void putFile(String key, File file, String fileName) throws FileNotFoundException {
        putFile(key, file, fileName, null);
    }

    /**
     * 
     * Adds a file to the request.
     * 
     * @param key the key name for the new param.
     * @param file the file to add.
     * @param fileName the name of the file.
     * @param contentType the content type of the stream.
     * @throws FileNotFoundException when file null or not found
     */
    public void putFile(String key, File file, String fileName, String contentType)
            throws FileNotFoundException {

        // The file's existence is checked now, not when the entity is built.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException();
        }
        // An empty name falls back to the file's own name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        
        // An empty key drops the file without an error, after the existence check has passed.
        if (!TextUtils.isEmpty(key)) {
            fileParams.put(key, new FilePart(file, fileName, contentType));
        }
    }

    /**
     * 
     * Adds a InputStream to the request.
     * 
     * @param key the key name for the new param.
     * @param stream the InputStream to add.
     */
    public void putStream(String key, InputStream stream) {
        putStream(key, stream, null);
    }

    /**
     * 
     * Adds a InputStream to the request.
     * 
     * @param key the key name for the new param.
     * @param stream the InputStream to add.
     * @param fileName the file name stream to add.
     */
    public void putStream(String key, InputStream stream, String fileName) {
        putStream(key, stream, fileName, null);
    }
    
    /**
     * 
     * Adds a InputStream to the request.
     * 
     * @param key the key name for the new param.
     * @param stream the InputStream to add.
     * @param fileName the name of the file.
     * @param contentType the content type of the stream.
     */
    public void putStream(String key, InputStream stream, String fileName, String contentType) {
        // The stream is kept as given; it is not read here.
        if (!TextUtils.isEmpty(key) && stream != null) {
            streamParams.put(key, new StreamPart(stream, fileName, contentType));
        }
    }
    
    /**
     * 
     * Get the request charset.
     * 
     * @return the charset of request.
     */
    public String getCharset() {
        return charset;
    }

    /**
     * 
     * Returns a URL-encoded format string of stringParams
     * 
     * @return URL-encoded String
     */
    public String toEncodedString() {
        // URLEncodedUtils writes spaces as '+', and this changes them to %20. Example: q="a b"
        // gives "q=a%20b". A literal plus in a value is already written as %2B, so it is not
        // affected.
        return URLEncodedUtils.format(toNameValuePairs(), charset).replace("+", "%20");
    }

    /**
     * 
     * Returns only the key/value string params.
     * 
     * @return map of the key/value string params
     */
    public LinkedHashMap<String, String> getStringParams() {
        // Returns the live map, so changes to it change these params.
        return stringParams;
    }

    @Override
    public String toString() {
        // Values are not encoded. Streams and files appear only as placeholders, in the order
        // strings, streams, files, e.g. "a=1&s=STREAM_NAME_x.png&f=FILE_NAME_y.txt". A file shows
        // its own name, not the fileName passed to putFile.
        StringBuilder result = new StringBuilder(28);
        for (Map.Entry<String, String> param : stringParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(param.getKey());
            result.append('=');
            result.append(param.getValue());
        }

        for (Map.Entry<String, StreamPart> param : streamParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            
            result.append(param.getKey());
            result.append('=');
            result.append("STREAM");
            if (!TextUtils.isEmpty(param.getValue().fileName)) {
                result.append("_NAME_" + param.getValue().fileName);
            }
        }
        
        for (Map.Entry<String, FilePart> param : fileParams.entrySet()) {
            if (result.length() > 0) {
                result.append('&');
            }
            
            result.append(param.getKey());
            result.append('=');
            result.append("FILE_NAME_" + param.getValue().file.getName());
        }
        
        return result.toString();
    }

    /**
     * A URL-encoded form body is built only when there are no streams or files. Any stream or file
     * makes the whole body multipart, with the strings added as plain fields.
     */
    HttpEntity toEntity(ResponseMessenger handler) throws IOException {
        if (streamParams.isEmpty() && fileParams.isEmpty()) {
            return createFormEntity();
        } else {
            return createMultipartEntity(handler);
        }
    }

    /**
     * Returns null if the charset is not supported.
     */
    private HttpEntity createFormEntity() {
        try {
            return new UrlEncodedFormEntity(toNameValuePairs(), charset);
        } catch (final UnsupportedEncodingException e) {
            Logger.logWithThrowable(TAG, "createFormEntity failed", e);
            return null;
        }
    }

    private HttpEntity createMultipartEntity(ResponseMessenger handler) throws IOException {
        MultipartEntity entity = new MultipartEntity(handler);
        
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            entity.addParam(entry.getKey(), entry.getValue());
        }
        
        for (Map.Entry<String, StreamPart> entry : streamParams.entrySet()) {
            StreamPart valuePart = entry.getValue();
            if (valuePart.stream != null) {
                entity.addStream(entry.getKey(),
                                 valuePart.fileName,
                                 valuePart.stream,
                                 valuePart.contentType);
            }
        }

        for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
            FilePart file = entry.getValue();
            entity.addFile(entry.getKey(), file.file, file.fileName, file.contentType);
        }

        return entity;
    }

    private List<BasicNameValuePair> toNameValuePairs() {
        List<BasicNameValuePair> nvps = new LinkedList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return nvps;
    }

    private static class StreamPart {
        InputStream stream;
        String fileName;
        String contentType;

        StreamPart(InputStream stream, String fileName, String contentType) {
            this.stream = stream;
            this.fileName = fileName;
            // An empty content type defaults to application/octet-stream.
            this.contentType = TextUtils.isEmpty(contentType) ? "application/octet-stream"
                                                              : contentType;
        }
    }
    
    private static class FilePart {
        File file;
        String fileName;
        String contentType;

        FilePart(File file, String fileName, String contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = TextUtils.isEmpty(contentType) ? "application/octet-stream"
                                                              : contentType;
        }
    }

}
