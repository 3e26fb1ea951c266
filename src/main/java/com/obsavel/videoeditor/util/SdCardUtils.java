package com.obsavel.videoeditor.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Storage locations: "sdCard" is the primary storage, "externalSdCard" a removable card when one is mounted. */
public class SdCardUtils {

    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static Map<String, File> getAllStorageLocations() {
        Map<String, File> map = new HashMap<String, File>();
        File primary = Environment.getExternalStorageDirectory();
        map.put("sdCard", primary);
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                String name = volume.getName();
                if (volume.isDirectory() && volume.canRead() && !name.equals("emulated") && !name.equals("self")
                        && !volume.getAbsolutePath().equals(primary.getAbsolutePath())) {
                    map.put("externalSdCard", volume);
                    break;
                }
            }
        }
        return map;
    }
}
