/*
 * Reads a whole file or stream into a UTF-8 string; readTextFile returns null for a null path, a
 * missing file or any read error.
 */
package com.obsavel.videoeditor.text;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextFileUtil {
    public static String readTextFile(String filepath) {
        if (filepath == null) {
            return null;
        }
        File file = new File(filepath);
        if (file.exists() == false) {
            return null;
        }
        try (InputStream inputStream = new FileInputStream(filepath)) {

            String result = TextFileUtil.readStream(inputStream);
            inputStream.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All bytes are collected before decoding, so a multi-byte character split across two
     * 1024-byte reads still decodes correctly. The given stream is closed here.
     */
    public static String readStream(InputStream bis) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int l = 0;
        while ((l = bis.read(buf)) != -1) {
            out.write(buf, 0, l);
        }
        out.close();
        bis.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
