package text.layout.util;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

// Pixel size {width, height} of a text drawn at the given size; fontType is a font file (null or missing = default font).
public class TextSizeUtil {
	public static int[] getTextSize(String text, float size, String fontType) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		if (fontType != null && new File(fontType).isFile()) {
			paint.setTypeface(Typeface.createFromFile(fontType));
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		String[] lines = text.split("\n");
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
		return new int[] { (int) Math.ceil(width), lineHeight * lines.length };
	}
}
