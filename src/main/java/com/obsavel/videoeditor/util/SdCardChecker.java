/*
 * Tests whether the export gallery directory is writable by creating an empty probe file there and
 * deleting it at once.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;

import java.io.File;
import java.util.ArrayList;

public class SdCardChecker {
    private static String lastPath = "";
    private static String lastName = "";
    
    public static boolean checkSdCardAvailable(ArrayList<String> errors) {
    	 // Locking on the class keeps concurrent checks from running at the same time.
    	 synchronized (SdCardChecker.class) {
            File testFile = null;
            String exportPath;
            boolean status = false;
            try {
                String outputPath = GalleryPaths.getGalleryDirForMode(3);
                Logger.logInfo("SdCardUtil", "detectSDCardAvailability outPutPath:" + outputPath);
                if (outputPath == null) {
                    return false;
                }
                FileUtil.makeDirs(outputPath);
                // The probe name, the current millisecond time plus .test, is appended directly to
                // outputPath, so outputPath must already end with a separator.
                exportPath = outputPath + TimeUtil.nowMillis() + ".test";
                testFile = new File(exportPath);
                // createNewFile returns false when a file of that name already exists, so the
                // check then reports false. Any exception also leaves status false and adds its
                // message to errors when a list is given.
                status = testFile.createNewFile();
                testFile.delete();
            } catch (Exception e) {
                if (errors != null) {
                    errors.add(e.getMessage());
                }
                e.printStackTrace();
                Logger.logInfoWithThrowable("SdCardUtil", "detectSDCardAvailability", e);
            }
            return status;
        }
    }
}
