package com.obsavel.videoeditor.media;

import android.media.MediaMetadataRetriever;

/** Video facts read with MediaMetadataRetriever. */
public class MediaInfoUtil {

    /** {width, height, rotation, duration ms, has audio (1/0), frame rate}; width -1 when the file cannot be read. */
    public static int[] getVideoInfo(String path) {
        int[] info = new int[]{-1, -1, 0, 0, 0, 0};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info[1] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            info[2] = rotation == null ? 0 : Integer.parseInt(rotation);
            info[3] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info[4] = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
            String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            info[5] = rate == null ? 0 : (int) Float.parseFloat(rate);
        } catch (Exception e) {
            e.printStackTrace();
            info[0] = -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
