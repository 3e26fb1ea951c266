package com.obsavel.videoeditor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.media.MediaInfoUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

/** Picture size and simple bitmap effects. */
public class ImageSizeUtil {

    /** {width, height, rotation} of a picture (EXIF, read without decoding) or of a video. */
    public static int[] getImageSize(String path) {
        if (Tools.isVideoFile(path)) {
            return MediaInfoUtil.getVideoInfo(path);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return new int[]{opts.outWidth, opts.outHeight, ThumbnailUtil.getExifRotation(path)};
    }

    public static void rotateView(int degrees, View view) {
        view.setRotation(degrees);
    }

    /** Box blur of the given radius; the source is changed in place when canReuse, else copied. */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuse) {
        Bitmap bitmap = canReuse && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = Math.max(0, y - radius); dy <= Math.min(h - 1, y + radius); dy++) {
                    for (int dx = Math.max(0, x - radius); dx <= Math.min(w - 1, x + radius); dx++) {
                        int c = pix[dy * w + dx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Saturation, contrast and brightness as factors (1 = unchanged), hue in degrees. */
    public static Bitmap adjustColor(Bitmap src, float saturation, float contrast, float brightness, float hue, boolean recycleSource) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float t = 128 * (1 - contrast);
        matrix.postConcat(new ColorMatrix(new float[]{contrast, 0, 0, 0, t, 0, contrast, 0, 0, t, 0, 0, contrast, 0, t, 0, 0, 0, 1, 0}));
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(brightness, brightness, brightness, 1);
        matrix.postConcat(scale);
        if (hue != 0) {
            ColorMatrix rotate = new ColorMatrix();
            rotate.setRotate(0, hue);
            matrix.postConcat(rotate);
        }
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }
}
