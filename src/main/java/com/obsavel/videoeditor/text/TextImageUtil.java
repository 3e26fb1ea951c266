/*
 * Renders an effect's title text into a transparent PNG and records the image path on the entity.
 * The file name is a hash of the effect path, the device info and the title, so an existing file
 * for the same combination is reused without drawing.
 */
package com.obsavel.videoeditor.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ThemeU3DEffectEntity;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.PathUtil;

import text.layout.util.TextSizeUtil;

import java.io.File;
import java.io.FileOutputStream;

public class TextImageUtil {
    public static boolean createTextImage(String mtTextureCachePath, ThemeU3DEffectEntity itemData) {
        try {

            String textPicPath = mtTextureCachePath + "textPic" + File.separator;
            FileUtil.makeDirs(textPicPath);
            String textPath = textPicPath
                    + PathUtil.getPathMd5(itemData.u3dEffectPath + DeviceUtil.getDeviceInfo(VideoEditorApplication.appContext) + itemData.textTitle) + ".png";

            if(! FileUtil.fileExists(textPath)) {
                // Height is element 1 of TextSizeUtil's result for the title at size 50, and width
                // follows textWhRatio: a height of 60 with a ratio of 0.5 gives a width of 120.
                // The paint below also uses size 50 and must stay in step with this measurement.
                int[] picWH = TextSizeUtil.getTextSize(itemData.textTitle, 50f, null);
                int width = Math.round(picWH[1]/itemData.textWhRatio);
                int height = picWH[1];

                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas cans = new Canvas(b);
                cans.drawColor(Color.TRANSPARENT);

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(itemData.textColor);

                paint.setTextSize(50);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setAntiAlias(true);
                // Centre alignment makes x the middle of the text, and the baseline sits 15 pixels
                // below the vertical centre.
                cans.drawText(itemData.textTitle, width/2, (height/2)+15, paint);

                FileOutputStream fileOutputStream = new FileOutputStream(textPath);
                try {
                    b.compress(Bitmap.CompressFormat.PNG,100, fileOutputStream);
                } finally {
                    fileOutputStream.close();
                }
                Logger.logInfo("TextImage","ok");

            }
            // Set for both cached and newly drawn images; on an exception, false is returned and
            // textPath is left unchanged.
            itemData.textPath = textPath;
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
