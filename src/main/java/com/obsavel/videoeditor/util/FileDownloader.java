package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a whole file (sound material zips). Returns 1 when saved, 0 on failure. */
public class FileDownloader {

    public static int download(String url, String savePath) {
        File file = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            FileUtil.makeDirs(file.getParent());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.logInfo("FileDownloader", url + " -> " + conn.getResponseCode());
                return 0;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            file.delete();
            return tmp.renameTo(file) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
