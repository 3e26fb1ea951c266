// Stand-in for bither's native libjpeg compressor: writes the bitmap as a JPEG file at the given quality through Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    /** compressBitmap(bitmap, quality, fileName, optimize); optimize (Huffman tables) has no Bitmap.compress counterpart. */
    public static void a(Bitmap bitmap, int quality, String fileName, boolean optimize) {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
