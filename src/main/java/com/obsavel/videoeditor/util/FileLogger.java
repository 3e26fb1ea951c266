package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;

import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Debug log lines appended to a file in the app's write-files folder (only when Logger.debug is on). */
public class FileLogger {
    private static final FileLogger instance = new FileLogger();

    public static FileLogger getInstance() {
        return instance;
    }

    public synchronized void writeLog(String fileName, String msg) {
        if (!Logger.debug) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer out = new FileWriter(GalleryPaths.getWriteFilesDir() + fileName, true)) {
            out.write(time + " " + msg + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
