/*
 * Does for the external video MediaStore what ImageObserver does for images. On each change it
 * reads only the most recently modified mp4, 3gp or m4v entry into an ImageDetail, marked with
 * mediaType 0 and carrying its duration. It broadcasts that entry with the same action and extras
 * when it is newer than the shared AppConfig.lastUpdateTime and its path differs from the one
 * stored in AppPrefs. Sharing that static watermark with ImageObserver means each observer's
 * broadcast can stop the other's older media from being sent.
 */
package com.obsavel.album.service;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.widget.ThumbnailWidget;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.util.PathUtil;

public class VideoObserver extends ContentObserver {

    private Context context;

    private String dataColumn = MediaStore.Video.Media.DATA;

    /**
     * LIKE ignores ASCII case in SQLite, so ".MP4" matches too; the filter looks only at the path
     * suffix.
     */
    String videoSelection =
            dataColumn + " LIKE  '%.mp4' or " + dataColumn + " LIKE  '%.3gp' or " + dataColumn
                    + " LIKE  '%.m4v'";

    private String dateModifiedColumn = MediaStore.Video.Media.DATE_MODIFIED;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private ThumbnailWidget thumbnailWidget;

    public VideoObserver(Context context,Handler handler) {
        super(handler);
        this.context = context;
        thumbnailWidget = new ThumbnailWidget(context);
        // Resetting the shared watermark to now keeps existing videos, and images, with older
        // modification times from being broadcast.
        AppConfig.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // All columns are returned, sorted newest-modified first, so the first row is the
        // candidate.
        Cursor c = context.getContentResolver().query(videoUri, null, videoSelection,  null,
                dateModifiedColumn + " desc");
        if (c != null) {
            int idindex = c.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int dataIndex = c.getColumnIndexOrThrow(dataColumn);
            // Returns -1 rather than throwing if the column is missing, unlike the other lookups.
            int bucket_display_nameIndex = c.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateModifiedIndex = c.getColumnIndexOrThrow(dateModifiedColumn);
            int dateAddedcolumnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
            int _sizeColumnIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            // Filled from the first row only; the loop breaks after one pass.
            ImageDetail image = new ImageDetail();

            String path = null;
            // 只取最新的一条记录
            while (c.moveToNext()) {

                path = c.getString(dataIndex);
                int imageId = c.getInt(idindex);
                String bucketDisplayName = c.getString(bucket_display_nameIndex);
                long date = c.getLong(dateModifiedIndex);
                long dateAdded = c.getLong(dateAddedcolumnIndex);

                long _size = c.getLong(_sizeColumnIndex);
                // Looked up inside the loop, and with OrThrow, so a missing duration column throws
                // on the first row.
                int durationIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                long duration = c.getLong(durationIndex);

                image.mediaType = 0;

                image.id = imageId;
                image.path = path;
                image.name = PathUtil.getFileName(path);
                // MediaStore reports video duration in milliseconds, stored in the same field that
                // is 0 for images.
                image.time = duration;
                image.bucketName = bucketDisplayName == null ? "" : bucketDisplayName;
                image.size = _size;
                // Seconds to milliseconds to match the watermark: 2,000 s becomes 2,000,000 ms.
                image.timeModified = date * 1000;
                // A zero added date falls back to the modification time, so addTime is never left
                // at 0 by this branch.
                if (dateAdded > 0) {
                    image.addTime = dateAdded * 1000;
                } else {
                    image.addTime = image.timeModified;
                }

                image.date = FileDateUtils.formatDate(image.addTime);

                break;
            }

            // Skipped when the cursor is empty (path still null) or the newest video is not
            // strictly newer than the last broadcast of either observer.
            if (path != null&&image.timeModified>AppConfig.lastUpdateTime) {
                String newImagePath = AppPrefs.getNewImagePath(context);
                // Compared against the same stored path the image observer uses; a match sends
                // nothing and keeps the watermark.
                if (newImagePath.equals(path)) {
                } else {
                    // Advancing the shared watermark here also raises the bar for ImageObserver's
                    // next broadcast.
                    AppConfig.lastUpdateTime = image.timeModified;
                    Intent intent = new Intent();
                    // Same action and extra keys as ImageObserver, so the receiver must check
                    // mediaType (0 here, 1 for images).
                    intent.setAction("com.obsavel.album.receiver.NewImageBroadcastReceiverr");
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("imageDetailInfo", image);
                    intent.putExtra("bundle", bundle);
                    context.sendBroadcast(intent);
                }
            }
            c.close();
        }
    }
}
