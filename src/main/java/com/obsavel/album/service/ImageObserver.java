/*
 * Reacts to each change in the external image MediaStore by reading the most recently modified
 * jpg, jpeg, png or bmp entry into an ImageDetail. It broadcasts that entry only when it is newer
 * than AppConfig.lastUpdateTime and its path differs from the one stored in AppPrefs.
 * AppConfig.lastUpdateTime is a static shared with VideoObserver. Both constructors reset it, and
 * whichever observer broadcasts advances it, so a new image can hold back an older video and the
 * reverse.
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

public class ImageObserver extends ContentObserver {

    private Context context;

    private String dataColumn = MediaStore.Images.Media.DATA;

    /**
     * SQLite LIKE ignores ASCII case, so ".JPG" also matches; only the path suffix is checked, not
     * the content.
     */
    private String imageSelection = dataColumn + " LIKE  '%.jpg' or " + dataColumn
            + " LIKE  '%.jpeg' or " + dataColumn + " LIKE  '%.png' or " + dataColumn
            + " LIKE  '%.bmp'";

    private String dateModifiedColumn = MediaStore.Images.Media.DATE_MODIFIED;
    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private ThumbnailWidget thumbnailWidget;

    public ImageObserver(Context context,Handler handler) {
        super(handler);
        thumbnailWidget = new ThumbnailWidget(context);
        this.context = context;
        // Setting the shared watermark to now means media already present with older modification
        // times is never broadcast.
        AppConfig.lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // A null projection returns every column, and sorting by modification time descending puts
        // the newest file first.
        Cursor c = context.getContentResolver().query(imageUri, null, imageSelection,  null,
                dateModifiedColumn + " desc");
        if (c != null) {
            int idindex = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = c.getColumnIndexOrThrow(dataColumn);
            // Unlike the other lookups, this one returns -1 instead of throwing when the column is
            // absent.
            int bucket_display_nameIndex = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateModifiedIndex = c.getColumnIndexOrThrow(dateModifiedColumn);
            int dateAddedcolumnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int _sizeColumnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            // A single ImageDetail is filled from the first row only, because the loop always
            // breaks after one pass.
            ImageDetail image = new ImageDetail();

            String path =null;

            // 只取最新的一条记录
            while (c.moveToNext()) {

                path = c.getString(dataIndex);
                int imageId = c.getInt(idindex);
                String bucketDisplayName = c.getString(bucket_display_nameIndex);
                long date = c.getLong(dateModifiedIndex);
                long dateAdded = c.getLong(dateAddedcolumnIndex);

                long _size = c.getLong(_sizeColumnIndex);

                image.mediaType = 1;

                image.id = imageId;
                image.path = path;
                image.name = PathUtil.getFileName(path);
                // Images carry no duration, so time is 0; VideoObserver stores the duration here.
                image.time = 0;
                image.bucketName = bucketDisplayName == null ? "" : bucketDisplayName;
                image.size = _size;
                // MediaStore dates are in seconds and the watermark is in milliseconds: 1,500 s
                // becomes 1,500,000 ms.
                image.timeModified = date * 1000;
                // A zero added date falls back to the modification time, so addTime and the
                // formatted date always have a value.
                if (dateAdded > 0) {
                    image.addTime = dateAdded * 1000;
                } else {
                    image.addTime = image.timeModified;
                }

                image.date = FileDateUtils.formatDate(image.addTime);

                break;
            }

            // path stays null only when the cursor is empty; the strict comparison means a second
            // change with the same modification second is not sent again.
            if (path != null&&image.timeModified>AppConfig.lastUpdateTime) {
                String newImagePath = AppPrefs.getNewImagePath(context);
                // A match with the stored path sends nothing and leaves the watermark unchanged.
                if (newImagePath.equals(path)) {
                } else {
                    AppConfig.lastUpdateTime = image.timeModified;
                    Intent intent = new Intent();
                    // Receivers read the "bundle" extra, then the "imageDetailInfo" parcelable
                    // inside it; VideoObserver uses the same action, so mediaType is what tells
                    // the two apart.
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
