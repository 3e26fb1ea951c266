/*
 * Builds a multipart/form-data request body for Apache HttpClient. Text parameters and stream
 * parts are encoded into an in-memory buffer as soon as they are added, while file parts only keep
 * their header bytes and the File, and are read from disk during writing. writeTo sends the whole
 * buffer first, then each file part in the order added, then the closing boundary, so buffered
 * parts precede file parts on the wire whatever the order of add calls. getContentLength adds up
 * the same pieces, so it matches the written bytes as long as the files keep their size between
 * the two calls. Progress goes to the optional callback as a running byte count against that
 * total.
 */
package com.mintegral.msdk.network.http;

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

import com.mintegral.msdk.base.utils.Logger;

final class MultipartEntity implements HttpEntity {

    /**
     * 换行符
     */
    private final static byte[] lineBreak = "\r\n".getBytes();

    /**
     * Written after the Content-Type line of file and stream parts only; text parameters from
     * addParam do not get it.
     */
    private final static byte[] transferEncodingHeader = ("Content-Transfer-Encoding: 8bit" + "\r\n").getBytes();

    /**
     * Random per entity; the same value goes into every part delimiter and into the header from
     * getContentType, so the two always agree.
     */
    private String boundary;

    private byte[] boundaryBytes;

    private byte[] endBoundaryBytes;

    /**
     * Holds encoded text and stream parts in call order; writeTo sends it as one block and does
     * not clear it, so the body can be written again.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Each file's length and contents are read again on every getContentLength and writeTo call.
     */
    private List<FilePart> fileParts = new ArrayList<FilePart>();

    /**
     * Set from getContentLength at the start of each writeTo; -1 if a part length could not be
     * computed.
     */
    private int totalBytes;

    private int bytesWritten;

    private ResponseCallback listener;

    /**
     * The listener may be null; updateProgress checks it before each report.
     */
    MultipartEntity(ResponseCallback listener) {
        this.boundary = UUID.randomUUID().toString();
        // With a boundary of "abc" this is "--abc\r\n", and the end marker below is "--abc--\r\n";
        // the trailing dashes close the body.
        this.boundaryBytes = ("--" + boundary + "\r\n").getBytes();
        this.endBoundaryBytes = ("--" + boundary + "--\r\n").getBytes();
        this.listener = listener;
    }

    /**
     * 添加一个文件类型传输
     *
     * @param key      key
     * @param file     文件
     * @param fileName 文件名
     */
    final void addFile(String key, File file, String fileName, String contentType) {
        // Only the header is built here; the file must still exist and be readable when writeTo
        // runs.
        fileParts.add(new FilePart(key, file, fileName, contentType));
    }

    /**
     * Reads the whole stream into memory at once and closes it in every case; a read error still
     * propagates after the close.
     */
    final void addStream(final String key, final String fileName, final InputStream stream, final String contentType)
            throws IOException {
        buffer.write(boundaryBytes);
        buffer.write(contentDispositionHeader(key, fileName));
        buffer.write(contentTypeHeader(contentType));
        buffer.write(transferEncodingHeader);
        // The blank line ends the part headers; the raw content follows directly.
        buffer.write(lineBreak);


        final byte[] tmp = new byte[4096];
        int len = 0;
        try {
            while ((len = stream.read(tmp)) != -1) {
                buffer.write(tmp, 0, len);
            }
            // CRLF between the content and the next boundary, matching the CRLF counted in
            // FilePart.getLength.
            buffer.write(lineBreak);
            buffer.flush();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.error("HttpMultipartEntity", "Cannot close input stream", e);
            }
        }


    }

    private static byte[] contentTypeHeader(String type) {
        return ("Content-Type: " + type + "\r\n").getBytes();
    }

    private static byte[] contentDispositionHeader(String key, String fileName) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"" + "\r\n").getBytes();
    }

    /**
     * Adds to the running total and reports it; with a 300-byte buffer and a total of 1,000 the
     * first report is 300 of 1,000.
     */
    private void updateProgress(int count) {
        this.bytesWritten += count;
        if (listener != null) {
            listener.onProgress(bytesWritten, totalBytes);
        }
    }

    /**
     * Buffer size plus each file part's header, contents and CRLF, plus the end boundary. Example:
     * 200 buffered bytes, a 150-byte header and a 1,000-byte file (1,152 with CRLF), and a 42-byte
     * end boundary (36-character UUID, four dashes, CRLF) give 1,394. A negative part length
     * yields -1, the HttpEntity convention for an unknown length.
     */
    @Override
    public final long getContentLength() {
        long length = buffer.size();
        for (FilePart fp : fileParts) {
            long len = fp.getLength();
            if (len < 0) {
                Logger.warn("HttpMultipartEntity", "get FileParam length failed.");
                return -1L;
            }
            length += len;
        }
        length += endBoundaryBytes.length;
        return length;
    }

    @Override
    public final Header getContentType() {
        // The boundary parameter must be the same value used in the delimiters written by writeTo.
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public final boolean isChunked() {
        return false;
    }

    @Override
    public final boolean isRepeatable() {
        // Repeatable because the buffer is not consumed, files are reopened, and writeTo resets
        // its counters.
        return true;
    }

    @Override
    public final boolean isStreaming() {
        return false;
    }

    @Override
    public final void writeTo(OutputStream stream) throws IOException {
        //initialization
        this.bytesWritten = 0;
        // Computed again on each write, so the total reflects the current file sizes.
        this.totalBytes = (int) this.getContentLength();

        buffer.writeTo(stream);
        // The whole buffered block is reported as a single progress step.
        updateProgress(buffer.size());

        for (FilePart part : fileParts) {
            part.writeTo2(stream);
        }

        // The closing boundary ends the body after the last part.
        stream.write(endBoundaryBytes);
        updateProgress(endBoundaryBytes.length);


    }

    @Override
    public final void consumeContent() throws IOException {
        // Do nothing.
    }

    @Override
    public final InputStream getContent() throws IOException {
        // The stream holds the bytes of this object's toString text, not the encoded body; the
        // body is produced only through writeTo.
        return new ByteArrayInputStream(this.toString().getBytes());
    }

    @Override
    public final Header getContentEncoding() {
        return null;
    }

    /**
     * 添加一个文本类型的参数
     *
     * @param key   key
     * @param value value
     */
    final void addParam(String key, String value) {
        // Text parts carry no filename and no transfer-encoding header. Write errors are logged
        // and swallowed, so the method never throws.
        try {
            buffer.write(boundaryBytes);
            buffer.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes());
            buffer.write(contentTypeHeader("text/plain; charset=UTF-8"));
            buffer.write(lineBreak);
            buffer.write(value.getBytes());
            buffer.write(lineBreak);
        } catch (IOException e) {
            Logger.error("HttpMultipartEntity", "addParam to RequestParamBufferStream exception", e);
        }
    }

    /**
     * Inner class, so it shares the outer boundary bytes and feeds the outer progress counter.
     */
    private final class FilePart {
        private File file;
        private byte[] headerBytes;

        public FilePart(String key, File file, String fileName, String contentType) {
            this.headerBytes = createHeader(key, fileName, contentType);
            this.file = file;
        }

        /**
         * Same header layout as addStream; if a write fails, only the bytes written so far are
         * returned.
         */
        private byte[] createHeader(String key, String filename, String contentType) {
            ByteArrayOutputStream headerBuffer = new ByteArrayOutputStream();
            try {
                headerBuffer.write(boundaryBytes);
                headerBuffer.write(contentDispositionHeader(key, filename));
                headerBuffer.write(contentTypeHeader(contentType));
                headerBuffer.write(transferEncodingHeader);
                headerBuffer.write(lineBreak);
            } catch (IOException e) {
                Logger.error("HttpMultipartEntity", "FileParam createHeader to RequestParamBufferStream exception", e);
            }
            return headerBuffer.toByteArray();
        }

        /**
         * Must mirror exactly what writeTo2 emits: header, file bytes, then one CRLF.
         */
        public final long getLength() {
            long contentLength = file.length() + lineBreak.length;
            return headerBytes.length + contentLength;
        }


        /**
         * Progress is reported per chunk of up to 4,096 bytes. Any Throwable while opening,
         * reading or writing is rethrown as an IOException with the original as its cause, and the
         * file is closed in all cases. A failure writing the header happens before the try and
         * propagates unwrapped.
         */
        public final void writeTo2(OutputStream stream) throws IOException {
            stream.write(headerBytes);
            updateProgress(headerBytes.length);

            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] tmp = new byte[4096];
                int l;
                while ((l = in.read(tmp)) != -1) {
                    stream.write(tmp, 0, l);
                    updateProgress(l);
                }
                stream.write(lineBreak);
                updateProgress(lineBreak.length);

                stream.flush();
            } catch (Throwable e) {
                e.printStackTrace();
                IOException ioe = new IOException("write file part failed");
                ioe.initCause(e);
                throw ioe;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger.error("HttpMultipartEntity", "Cannot close input stream", e);
                    }
                }
            }
        }
    }
}
