/*
 * Produces bitmaps from videos and images. getVideoFrameAtMicros extracts one frame with
 * MediaMetadataRetriever and is reused by the millisecond-based helpers. decodeSampledBitmap runs
 * a bounds-only decode, picks a sample size with calculateInSampleSize, and can rotate the image
 * by the EXIF orientation from getExifRotation. createCachedVideoThumbnail builds a cache file
 * name from the requested size and frame and decodes that file when it exists; otherwise it
 * extracts and scales a new thumbnail and returns it while a background thread saves it under the
 * shared thumbnailLock.
 */
package com.obsavel.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;

import java.io.IOException;

public class ThumbnailUtil {
    /**
     * Shared monitor that makes the background writes of cached thumbnails run one at a time.
     */
    private static Boolean thumbnailLock = false;


    public static Bitmap getVideoFrameAtMicros(String videoPath, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            // Any failure while setting the source or extracting the frame returns null, and the
            // finally block still releases the retriever.
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(timeUs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The result is the smaller rounded ratio of actual to requested size, at least 1, and not
     * limited to powers of two. A 1000x2000 image requested at 500x500 gives ratios of 2 and 4, so
     * the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(String filePath,
                                             int reqWidth, int reqHeight, boolean fixOrientation) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, so the sample size can be chosen
        // before any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (fixOrientation) {
            int rotate = getExifRotation(filePath);
            // A rotation of 0 returns the decoded bitmap as is; any other rotation makes a rotated
            // copy and recycles the original.
            if (rotate % 360 == 0) {
                return bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return rotateBitmap;
            }
        } else {
            return bitmap;
        }
    }

    public static int getExifRotation(String path) {
        ExifInterface oldExif = null;
        try {
            oldExif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotation = 0;
        if (oldExif != null) {
            // Only the three rotate orientations map to degrees. A missing tag, an unreadable file
            // or any other orientation value gives 0.
            int n = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (n != -1) {
                if (n == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (n == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (n == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            }
        }
        return rotation;
    }

    public static Bitmap createVideoThumbnail(String filePath, int outputWidth, int outputHeight) {
        // Frame position 0 selects the platform's default video thumbnail instead of a specific
        // frame.
        return createCachedVideoThumbnail(filePath, 0, outputWidth, outputHeight);
    }

    public static Bitmap createCachedVideoThumbnail(String filePath, int framePosition, int outputWidth, int outputHeight) {
        Logger.logInfo(null, "Optimize imgcache createVideoThumbnail filePath:" + filePath);
        String selectCacheImgPath = GalleryPaths.getCachedImagePath(filePath);
        Logger.logInfo(null, "Optimize imgcache createVideoThumbnail selectCacheImgPath:" + selectCacheImgPath);
        // The cache name adds the output width, height and frame position before the extensions,
        // so each requested size and frame gets its own file.
        final String thumbnailImgPath = FileUtil.getNameWithoutExtension(selectCacheImgPath) + "_" + outputWidth + "_" + outputHeight + "_" + framePosition + "." + FileUtil.getExtension(selectCacheImgPath) + ".jpg";
        Logger.logInfo(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
        Bitmap bitmap = null;
        if (!FileUtil.fileExists(thumbnailImgPath)) {
            if (framePosition > 0) {
                // framePosition is in milliseconds and is multiplied by 1000 to give microseconds
                // for the retriever.
                bitmap = getVideoFrameAtMicros(filePath, (long) framePosition * 1000);
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            if (bitmap == null) {
                return bitmap;
            }
            int size = outputWidth;
            // Height keeps the aspect ratio at the requested width, and outputHeight is not used
            // here. For example, a 640x360 frame at outputWidth 200 gives 360*200/640 = 112.
            int heigthSize = bitmap.getHeight() * size / bitmap.getWidth();
            bitmap = ThumbnailUtils.extractThumbnail(
                    bitmap, size, heigthSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            // The caller gets the same bitmap object that is being saved, so a caller that
            // recycles it early makes the save skip through the isRecycled check.
            final Bitmap thumbnailToSave = bitmap;
            // Save the thumbnail to the cache in the background
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        synchronized (thumbnailLock) {
                            if (thumbnailToSave != null && !thumbnailToSave.isRecycled()) {
                                String extName = FileUtil.getExtension(thumbnailImgPath);
                                // Names built above always end in .jpg, so they take the JPEG
                                // branch.
                                if (extName.equalsIgnoreCase("png")) {
                                    FileUtil.saveBitmapAsPng(thumbnailToSave, thumbnailImgPath, 95, 0);
                                } else {
                                    FileUtil.saveBitmapAsJpeg(thumbnailToSave, thumbnailImgPath, 95, 0);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            Logger.logInfo(null, "Optimize imgcache createVideoThumbnail thumbnailImgPath:" + thumbnailImgPath);
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(thumbnailImgPath, op);
            // A cache hit is downsampled to roughly the requested size rather than rescaled
            // exactly.
            op.inSampleSize = calculateInSampleSize(op, outputWidth, outputHeight);

            Logger.logInfo(null, "Optimize imgcache createVideoThumbnail inSampleSize:" + op.inSampleSize + " outputWidth:" + outputWidth + " outputHeight:" + outputHeight + " options.outWidth:" + op.outWidth + " options.outHeight:" + op.outHeight);
            op.inJustDecodeBounds = false;
            long beforeTime = TimeUtil.nowMillis();
            bitmap = BitmapFactory.decodeFile(thumbnailImgPath, op);
            long afterTime = TimeUtil.nowMillis();
            long timeGap = afterTime - beforeTime;
            if (bitmap != null) {
                Logger.logInfo(null, "Optimize imgcache createVideoThumbnail  timeGap:" + timeGap + " width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());
            }
        }
        return bitmap;
    }

    public static Bitmap createScaledFrameThumbnail(String filePath, int framePosition, int outputWidth) {
        Bitmap bitmap = null;
        // Without a positive frame position no frame is extracted, and null is returned.
        if (framePosition > 0) {
            bitmap = getVideoFrameAtMicros(filePath, (long) framePosition * 1000);
        }
        if (bitmap == null) {
            return bitmap;
        }
        int size = outputWidth;
        int heigthSize = bitmap.getHeight() * size / bitmap.getWidth();
        bitmap = ThumbnailUtils.extractThumbnail(
                bitmap, size, heigthSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static Bitmap getVideoFrameAtMillis(String videoPath, int timeMillis) {
        Bitmap bitmap = null;
        // A time of zero or less returns null.
        if (timeMillis > 0) {
            bitmap = getVideoFrameAtMicros(videoPath, (long) timeMillis * 1000);
        }
        return bitmap;
    }

}
