/*
 * Opens a RandomAccessFile for read-write, seeks it to a given offset, and lets callers write byte
 * ranges from there, with each write serialized on the instance lock.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

public class FileAccess implements Serializable {
    private RandomAccessFile oSavedFile;

    private long nPos;

    public FileAccess() throws IOException {
        this("", 0);
    }

    public FileAccess(String sName, long nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        this.nPos = nPos;
        oSavedFile.seek(nPos);
    }

    /**
     * Returns nLen unchanged, since RandomAccessFile.write either writes all the bytes or throws.
     */
    public int write(byte[] b, int nStart, int nLen) throws IOException {
        synchronized (this) {
            oSavedFile.write(b, nStart, nLen);
        }
        return nLen;
    }
}
