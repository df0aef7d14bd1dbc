/*
 * Builds a multipart/form-data request body. Text and stream parts are serialized at once into an
 * in-memory buffer, while file parts keep only a prebuilt header and the File, read from disk when
 * writeTo runs. writeTo emits the buffer, then each file part in the order added, then the closing
 * boundary, so buffered parts always come before file parts whatever order they were added in.
 * getContentLength sums the same pieces, giving the messenger a total that matches the running
 * byte count reported during the write.
 */
package com.zentero.framework.http;

import com.zentero.framework.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * multipart/form-data request entity made of text, stream and file parts.
 */
class MultipartEntity implements HttpEntity {

    private static final String LOG_TAG = "HttpMultipartEntity";

    private static final byte[] CRLF = "\r\n".getBytes();

    private static final byte[] TRANSFER_ENCODING_8BIT = "Content-Transfer-Encoding: 8bit\r\n"
            .getBytes();

    static final String OCTET_STREAM_TYPE = "application/octet-stream";

    private int writtenBytes;

    private int totalBytes;

    private List<FileParam> fileParams;

    private ByteArrayOutputStream paramBuffer;

    private byte[] boundaryLine;

    private String boundary;

    private byte[] closingBoundary;

    private ResponseMessenger listener;

    MultipartEntity(ResponseMessenger handler) {
        paramBuffer = new ByteArrayOutputStream();
        fileParams = new ArrayList<MultipartEntity.FileParam>();
        // One random boundary per entity; every part's opening line, the closing line and the
        // Content-Type header all derive from it.
        boundary = UUID.randomUUID().toString();
        boundaryLine = ("--" + boundary + "\r\n").getBytes();
        // The closing delimiter differs from a part opener only by the trailing "--", which ends
        // the whole body.
        closingBoundary = ("--" + boundary + "--\r\n").getBytes();
        this.listener = handler;
    }

    private byte[] buildContentTypeHeader(String contentType) {
        String header = "Content-Type: " + contentType + "\r\n";
        return header.getBytes();
    }

    private byte[] buildDispositionHeader(String name, String fileName) {
        String header = "Content-Disposition: form-data; name=\"" + name
                + "\"; filename=\"" + fileName + "\"\r\n";
        return header.getBytes();
    }

    void addParam(String key, String value) {
        addParam(key, value, "text/plain; charset=UTF-8");
    }

    /**
     * Part layout is boundary line, disposition, content type, blank line, value, CRLF. An
     * IOException here is only logged, so the call never fails to its caller.
     */
    void addParam(String name, String value, String contentType) {
        try {
            paramBuffer.write(boundaryLine);
            paramBuffer.write(buildParamHeader(name));
            paramBuffer.write(buildContentTypeHeader(contentType));
            paramBuffer.write(CRLF);
            paramBuffer.write(value.getBytes());
            paramBuffer.write(CRLF);
        } catch (IOException e) {
            Logger.log(LOG_TAG, "addParam to RequestParamBufferStream exception", e);
        }
    }

    /**
     * Nothing is read yet; the file's size and bytes are taken when the length is queried and when
     * the entity is written.
     */
    void addFile(String name, File file, String fileName, String contentType) {
        fileParams.add(new FileParam(name, file, fileName, contentType));
    }

    /**
     * The whole stream is copied into memory now and then closed, so its bytes count toward the
     * buffer size from this point on.
     */
    void addStream(String name, String fileName, InputStream stream,
                   String contentType) throws IOException {
        paramBuffer.write(boundaryLine);
        paramBuffer.write(buildDispositionHeader(name, fileName));
        paramBuffer.write(buildContentTypeHeader(contentType));
        paramBuffer.write(TRANSFER_ENCODING_8BIT);
        paramBuffer.write(CRLF);
        byte[] tmp = new byte[4096];
        int len = 0;
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        while ((len = stream.read(tmp)) != -1) {
            paramBuffer.write(tmp, 0, len);
        }
        paramBuffer.write(CRLF);
        paramBuffer.flush();
        try {
            stream.close();
        } catch (IOException e) {
            Logger.log(LOG_TAG, "Cannot close input stream", e);
        }
    }

    private byte[] buildParamHeader(String name) {
        String header = "Content-Disposition: form-data; name=\"" + name
                + "\"\r\n";
        return header.getBytes();
    }

    /**
     * 更新发送/接受信息的进度
     *
     * @param sizeOfTransfer 该次发送数据的大小
     */
    private void updateProgress(int sizeOfTransfer) {
        // writtenBytes is cumulative since the last writeTo reset, so each message carries bytes
        // sent so far against the full body length.
        writtenBytes += sizeOfTransfer;
        ResponseMessenger listener = this.listener;
        if (listener != null) {
            listener.sendRequestProgressMessage(writtenBytes, totalBytes);
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        return new ByteArrayInputStream(toString().getBytes());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public long getContentLength() {
        // Length is the buffer size, plus each file part's header, file bytes and CRLF, plus the
        // closing boundary. Example: buffer 200, one file with a 150-byte header and 1000 bytes,
        // CRLF 2, and a closing boundary of 2+36+2+2 = 42 bytes give 200+1152+42 = 1394.
        long contentLen = paramBuffer.size();
        for (FileParam f : fileParams) {
            long len = f.getLength();
            if (len < 0) {
                Logger.log(LOG_TAG, "get FileParam length failed.");
                // A negative length is the HttpEntity signal for an unknown length, so one failed
                // part makes the whole length unknown.
                return -1;
            }
            contentLen += len;
        }
        contentLen += closingBoundary.length;

        return contentLen;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type",
                "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        // Reports repeatable because the buffer is kept and files are reopened on every write.
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {

        // Counters reset so a repeated write reports progress from zero; the total is computed
        // before any bytes go out.
        writtenBytes = 0;
        totalBytes = (int) getContentLength();
        paramBuffer.writeTo(outstream);
        // The whole buffer is reported as one progress step, unlike file parts, which report per
        // chunk.
        updateProgress(paramBuffer.size());

        for (FileParam f : fileParams) {
            // File parts follow all buffered parts, in the order they were added.
            f.writeTo2(outstream);
        }
        outstream.write(closingBoundary);
        updateProgress(closingBoundary.length);
    }

    @Override
    public void consumeContent() throws IOException {
    }

    /**
     * A file part, read from disk when the entity is written.
     */
    private class FileParam {

        private File file;

        private byte[] header;

        public FileParam(String name, File file, String fileName,
                         String contentType) {
            // The header is built once here from the entity's boundary, so later writes and length
            // queries reuse the same bytes.
            this.header = createHeader(name, fileName, contentType);
            this.file = file;
        }

        private byte[] createHeader(String name, String fileName,
                                    String contentType) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                os.write(boundaryLine);
                os.write(buildDispositionHeader(name, fileName));
                os.write(buildContentTypeHeader(contentType));
                os.write(TRANSFER_ENCODING_8BIT);
                os.write(CRLF);
            } catch (IOException e) {
                Logger.log(LOG_TAG, "FileParam createHeader to RequestParamBufferStream exception", e);
            }
            return os.toByteArray();
        }

        public long getLength() {
            // Must stay equal to what writeTo2 emits: header, file contents, then CRLF.
            long contentLen = file.length();
            contentLen += CRLF.length;
            return header.length + contentLen;
        }

        public void writeTo2(OutputStream outSteam) throws IOException {

            outSteam.write(header);
            updateProgress(header.length);
            // The file is opened only now; if it cannot be opened, the exception leaves writeTo
            // after the earlier parts were already written.
            FileInputStream inputStream = new FileInputStream(file);
            byte[] tmp = new byte[4096];
            int len = 0;

            while ((len = inputStream.read(tmp)) != -1) {
                outSteam.write(tmp, 0, len);
                // Progress is reported per chunk, so a large file produces many updates.
                updateProgress(len);
            }

            outSteam.write(CRLF);
            updateProgress(CRLF.length);
            outSteam.flush();

            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.log(LOG_TAG, "Cannot close input stream", e);
            }
        }
    }
}
