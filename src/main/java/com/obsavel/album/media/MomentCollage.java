/*
 * Builds a collage from album items. One of five fixed grid layouts is chosen at random and items
 * are picked at random. Each item is loaded as a down-sampled, EXIF-rotated thumbnail or video
 * frame and cropped into its cell on a white canvas, and the result is saved as a JPEG in the
 * app's external files directory. createMomentAsync runs this on an AsyncTask, then on the main
 * thread stores the path on the MomentsInfo, inserts it through AlbumDbManager and notifies the
 * ScanCallback. Each layout catches errors per cell, so an unreadable item leaves its cell white
 * rather than aborting the collage.
 */
package com.obsavel.album.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.MomentsInfo;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class MomentCollage {
	/**
	 * Overwritten by every loadThumbnail call on a non-video item, so across all instances and
	 * threads it holds only the rotation of the most recent such decode.
	 */
	public static int lastOrientation = 0; // 上次读取 EXIF 得到的旋转（0/90/180/270）
	/**
	 * Kept only to pass to MobclickAgent.reportError when a step fails.
	 */
	private Context context;

	public MomentCollage(Context context) {
		this.context = context;
	}

	/**
	 * The four arguments travel through execute(...) and are cast back in the background step; the
	 * callback always fires on the main thread with {imageView, path, momentsInfo} and a null
	 * second argument, even when no file was written, in which case nothing is inserted.
	 */
	public void createMomentAsync(final List<ImageDetail> imageDetails,
			final MomentsInfo momentsInfo, final ImageView imageView,
			final ScanCallback scanCallback) {

		new AsyncTask() {

			// Filled in doInBackground and read in onPostExecute; AsyncTask orders those two
			// steps, so values written in the background are visible when the result is delivered.
			ImageView imageView1;
			MomentsInfo momentsInfo1;
			ScanCallback scanCallback1;

			@Override
			protected Object doInBackground(Object[] params) {

				String path = null;
				path = buildCollageFile(params);
				return path;
			}

			@Override
			protected void onPostExecute(Object o) {
				finishWithPath((String) o);
			}

			protected String buildCollageFile(Object... params) {

				// These casts rely on the argument order given to execute below: list, info, view,
				// callback; changing either side fails with a ClassCastException.
				List<ImageDetail> imageDetails1 = (List<ImageDetail>) params[0];
				momentsInfo1 = (MomentsInfo) params[1];
				imageView1 = (ImageView) params[2];
				scanCallback1 = (ScanCallback) params[3];
				// dateStr becomes part of the file name, so two moments with the same dateStr
				// write to the same JPEG.
				return createCollageFile(imageDetails1, momentsInfo1.dateStr);
			}

			protected void finishWithPath(String path) {
				Object[] result = { imageView1, path, momentsInfo1 };
				if (path != null) {
					momentsInfo1.imagePath = path;
					AlbumDbManager.getInstance().insertMoment(momentsInfo1);
				}
				scanCallback1.onResult(result, null);
			}

		}.execute(imageDetails, momentsInfo, imageView, scanCallback);
	}

	public String createCollageFile(List<ImageDetail> imageDetails,
			String dateStr) {
		String path = null;
		try {
			Random random = new Random();
			// nextInt(5) yields 0 to 4, giving each of the five layouts an equal chance; six-photo
			// layouts are chosen even when the list has fewer than six items, in which case
			// pickRandomIndices repeats one item.
			int index = random.nextInt(5);
			Bitmap bitmap = null;
			if (index == 0) {
				bitmap = buildSixPhotoLayout(imageDetails);
			} else if (index == 1) {
				bitmap = buildFivePhotoLayout(imageDetails);
			} else if (index == 2) {
				bitmap = buildSixPhotoLayoutAlt(imageDetails);
			} else if (index == 3) {
				bitmap = buildFivePhotoLayoutAlt(imageDetails);
			} else {
				bitmap = buildFivePhotoWideLayout(imageDetails);
			}
			
			if (bitmap != null) {
				// The target directory is <external
				// storage>/Android/data/<AppConfig.sdcardPath>/files/moment/, created with any
				// missing parents before writing.
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Android/data/"
						+ AppConfig.sdcardPath + "/files/moment/";
				File file = new File(filePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				filePath = filePath + "moment_" + dateStr + ".jpg";
				// FileOutputStream truncates an existing file of the same name, so a rebuilt
				// moment replaces its earlier image.
				OutputStream fileOutputStream = new FileOutputStream(filePath);
				boolean written;
				// The finally closes the stream even if compress throws; the exception then
				// reaches the catch below and the method returns null.
				try {
					written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);
				} finally {
					fileOutputStream.close();
				}
				// Only a successful compress sets path; otherwise null is returned although the
				// file, possibly partial, remains on disk.
				if (written) {
					path = filePath;
				}
			}
		} catch (Exception e) {
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
			// reported, a collection is requested and null is returned.
			MobclickAgent.reportError(context, e);
			e.printStackTrace();
			System.gc();
		}
		return path;
	}

	/**
	 * Returns count indices into a list of maxCount items: the first min(count, maxCount) are
	 * distinct, picked by rejection sampling, and any further ones repeat indices[0]. Example:
	 * count 5, maxCount 3 could give [2, 0, 1, 2, 2]. With maxCount 0 every entry is 0, so the
	 * caller's get(0) throws and each cell stays white.
	 */
	private int[] pickRandomIndices(int count, int maxCount) {
		int[] indices = new int[count];
		Random random = new Random();
		boolean[] used = new boolean[maxCount];
		for (int i = 0; i < count; i++) {
			int index = 0;
			if (i >= maxCount) {
				index = indices[0];
			} else {
				do {
					// The retry loop ends because i < maxCount guarantees at least one unused slot
					// remains.
					index = random.nextInt(maxCount);
				} while (used[index]);
				used[index] = true;
			}
			indices[i] = index;
		}
		return indices;
	}

	/**
	 * 根据目标宽高计算合适的采样率
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
		// Starts at 1, meaning no down-sampling, and is raised only when a side exceeds the
		// request.
		int inSampleSize = 1;
		if (width > reqWidth || height > reqHeight) {
			final int halfWidth = width;
			final int halfHeight = height;
			int round;
			// The ratio is taken on the shorter source side, so that side ends near its requested
			// size. Example: 4000x3000 with a 360x360 request is wider, so round = round(3000 /
			// 360) = round(8.33) = 8.
			if (halfWidth > halfHeight) {
				round = Math.round((float) halfHeight / (float) reqHeight);
			} else {
				round = Math.round((float) halfWidth / (float) reqWidth);
			}
			// round is 0 when the shorter side is under half the request, e.g. 150 / 360 rounds to
			// 0; keeping 1 avoids a zero sample size.
			if (round >= 1) {
				inSampleSize = round;
			}

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory of the device.
			final float totalPixels = width * height;
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Raises the sample size until the decoded pixel count is within twice the requested
			// area. Example: an 8000x1000 panorama with a 500x500 request starts at 2; 8,000,000 /
			// 4 exceeds the 500,000 cap, and so does / 9, so it reaches 4, where 8,000,000 / 16 =
			// 500,000 is no longer above it.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * 读取 EXIF 方向并转换为顺时针旋转角度（0/90/180/270）
	 * ExifInterface.ORIENTATION_ROTATE_90=6 => 顺时针90度；_270=8 => 顺时针270度
	 */
	public static int readExifRotation(String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three pure rotation values map to an angle; normal, undefined, mirrored and
			// transposed orientations all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: // 6 -> 顺时针90
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: // 3 -> 180
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: // 8 -> 顺时针270
				return 270;
			default:
				return 0;
			}
		} catch (Throwable e) {
			// A missing or unreadable file, or any other failure, is logged and treated as no
			// rotation.
			LogUtil.e(e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * 按顺时针角度旋转 Bitmap（如 90 => 顺时针90度）；recycleInput 为 true 时回收原图。
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees, boolean recycleInput) {
		Bitmap rotatedBitmap = null;
		// A zero angle skips the matrix work and returns the input as is.
		if (rotationDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationDegrees);
			try {
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			} catch (Throwable e) {
				// If the rotated copy cannot be created, for example when out of memory, the
				// original bitmap is returned unrotated and is not recycled.
				rotatedBitmap = null;
				LogUtil.e(e.getMessage(), e);
			}
		}
		if (rotatedBitmap != null) {
			// createBitmap may return its input, so the input is recycled only when a distinct
			// copy exists; callers must then use only the returned bitmap.
			if (recycleInput && rotatedBitmap != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotatedBitmap;
		}
		return bitmap;
	}

	/**
	 * 按指定宽度加载预览图（视频取缩略帧）
	 */
	public static Bitmap loadThumbnail(ImageDetail imageDetail, int itemWidth) {
		Bitmap bitmap = null;
		// The extension check is case-sensitive, so a name ending in ".MP4" goes to the image
		// branch.
		if (imageDetail.path.endsWith(".mp4") || imageDetail.path.endsWith(".3gp")
				|| imageDetail.path.endsWith(".m4v")) {
			bitmap = ThumbnailUtils.createVideoThumbnail(imageDetail.path,
					MediaStore.Images.Thumbnails.MINI_KIND);
			// If no frame can be extracted, this dereference throws; the layout methods catch that
			// per cell.
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Keeps the frame's aspect at itemWidth, e.g. a 320x240 frame with itemWidth 360 gives
			// 270, so extractThumbnail scales rather than crops; the recycle option frees the full
			// frame.
			int scaledHeight = (int) ((float) height / width * itemWidth);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, itemWidth, scaledHeight,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else {
			// BitmapFactory options to downsize the image
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels; the
			// flag is cleared afterwards so the later decode returns a bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageDetail.path, options);
			options.inJustDecodeBounds = false;

			// 按源图宽高比计算目标高度
			int srcWidth = options.outWidth;
			int srcHeight = options.outHeight;
			// Height at itemWidth with the source aspect, e.g. 4000x3000 with itemWidth 360 gives
			// 270. Sampling then uses the larger of the two, 360, as a square target;
			// calculateInSampleSize(4000, 3000, 360, 360) returns 8, so about 500x375 pixels are
			// decoded.
			int targetHeight = (int) ((float) srcHeight / srcWidth * itemWidth);

			// The rotation is read before decoding so sampling can use the dimensions the picture
			// will have once rotated.
			int orient = readExifRotation(imageDetail.path);
			lastOrientation = orient;

			// 计算用于采样的“有效宽高”（根据 orientation 是否横置交换）
			int scaleWidth = srcWidth, scaleHeight = srcHeight;
			// 90 and 270 give 1, so the sides swap; 0 and 180 give 0. A 4000x3000 file tagged 90
			// is sampled as 3000x4000.
			int rotationAngle = orient/90 % 2;
			if (rotationAngle == 1) {
				scaleWidth = options.outHeight;
				scaleHeight = options.outWidth;
			}

			// 期望的目标尺寸
			if(rotationAngle == 1){
				options.outWidth = targetHeight;
				options.outHeight = itemWidth;
			}else{
			   options.outWidth = itemWidth;
				options.outHeight = targetHeight;
			}

			// 采样目标边取目标宽、高中较大者
			int baseTarget = Math.max(itemWidth, targetHeight);

			// 计算采样率：用“有效宽高”与 baseTarget 比较
			options.inSampleSize = calculateInSampleSize(scaleWidth, scaleHeight, baseTarget, baseTarget);

			// 解码文件（不在 raw 阶段旋转）
			bitmap = BitmapFactory.decodeFile(imageDetail.path, options);

			// 解码后按 orientation 角度手工旋转
			if (orient != 0) {
				// The sampled decode is rotated afterwards and freed when a rotated copy is made;
				// if rotation fails the unrotated bitmap is returned.
				bitmap = rotateBitmap(bitmap, orient, true);
			}
		}
		return bitmap;
	}

	/**
	 * Decodes at full resolution with no sampling, then applies the EXIF rotation.
	 */
	public static Bitmap decodeRotated(String path) {
		// If decoding yields null and the file has a rotation tag, rotateBitmap catches the
		// resulting exception and null comes back.
		Bitmap b = BitmapFactory.decodeFile(path);
		int angle = readExifRotation(path); // 顺时针角度（0/90/180/270）
		if (angle != 0) {
			b = rotateBitmap(b, angle, true);
		}
		return b;
	}

	/**
	 * Two rows of three equal cells, each a third of the screen wide and 98dp high, on a
	 * screen-width by 196dp canvas; each cell after a row's first starts margin further right and
	 * second-row cells start margin lower, leaving white gaps.
	 */
	private Bitmap buildSixPhotoLayout(List<ImageDetail> imageDetails) {
		final int screenWidth = AppConfig.screenWidth;
		final int itemHeight = DensityUtil.dip2px(98f);
		final int margin = DensityUtil.dip2px(2f);
		Bitmap outBitmap = Bitmap.createBitmap(screenWidth, itemHeight * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);

		int[] indices = pickRandomIndices(6, imageDetails.size());

		canvas.drawColor(Color.WHITE);
		int startX = 0;
		int startY = 0;
		for (int i = 0; i < 6; i++) {
			try {
				ImageDetail imageDetail = imageDetails.get(indices[i]);
				int width1 = screenWidth / 3;

				Bitmap previewBitmap = loadThumbnail(imageDetail, width1);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;

				// Index 3 starts the second row: the x cursor returns to the left edge and y moves
				// down one cell height.
				if (i == 3) {
					startY = itemHeight;
					startX = 0;
				}
				RectF dst = new RectF();
				dst.left = (i == 0 || i == 3) ? startX : startX + margin;
				dst.top = i > 2 ? (startY + margin) : startY;
				dst.right = startX + screenWidth / 3;
				dst.bottom = startY + itemHeight;

				// Crops the thumbnail from its top-left corner to the nominal cell aspect, width1
				// by itemHeight, before scaling into dst. Example on a 1080-wide screen with
				// itemHeight 294: width1 is 360, and a 360x270 thumbnail (aspect 1.33) is wider
				// than the cell's 1.22, so src is the full height of 270 by 270 * 360 / 294 = 330
				// wide.
				float l1 = (dst.right - dst.left) / (dst.bottom - dst.top);
				float l2 = (float) previewBitmap.getWidth()
						/ (float) previewBitmap.getHeight();
				if (l1 < l2) {
					src.bottom = previewBitmap.getHeight();
					src.right = (int) (src.bottom * ((float) width1 / itemHeight));
				} else {
					src.right = previewBitmap.getWidth();
					src.bottom = (int) (src.right * ((float) itemHeight / width1));
				}
				canvas.drawBitmap(previewBitmap, src, dst, null);

				// The cursor moves to this cell's right edge; the next cell takes its margin out
				// of its own width.
				startX = (int) dst.right;
				// The thumbnail is freed right after drawing since its pixels are already on the
				// canvas, so only one thumbnail is held at a time.
				previewBitmap.recycle();
			} catch (Exception e) {
				// A failure skips only this cell, which stays white; the loop continues with the
				// next index.
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
				System.gc();
			}
		}
		return outBitmap;
	}

	/**
	 * A half-width cell spans the full 196dp height on the left; four quarter-width cells, two per
	 * row, fill the right half. imageWidth here is the 98dp row height.
	 */
	private Bitmap buildFivePhotoLayout(List<ImageDetail> imageDetails) {
		int itemWidth = AppConfig.screenWidth;
		int imageWidth = DensityUtil.dip2px(98.0f);
		final int margin = DensityUtil.dip2px(2.0f);
		Bitmap outBitmap = Bitmap.createBitmap(itemWidth, imageWidth * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outBitmap);

		int width = itemWidth / 2;
		int startX = 0;

		int itemHeight = imageWidth * 2;
		int imgWidth = itemWidth / 4;

		int[] indices = pickRandomIndices(5, imageDetails.size());

		canvas.drawColor(Color.WHITE);
		int length = indices.length;

		for (int i = 0; i < length; i++) {
			try {
				ImageDetail imageDetail = imageDetails.get(indices[i]);
				int width1 = i == 0 ? (width) : imgWidth;

				Bitmap previewBitmap = loadThumbnail(imageDetail, width1);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;
				RectF dst = new RectF();
				if (i == 0) {
					dst.left = 0;
					dst.top = 0;
					dst.right = dst.left + width;
					dst.bottom = dst.top + itemHeight;
				} else if (i == 1 || i == 2) {
					// Top-row cells are separated by one pixel, while bottom-row cells use margin.
					dst.left = startX + 1;
					dst.top = 0;
					dst.right = dst.left + imgWidth;
					dst.bottom = dst.top + imageWidth;
				} else if (i == 3 || i == 4) {
					if (i == 3) {
						// The bottom row restarts at the middle of the canvas, beside the large
						// left cell.
						startX = width;
					}
					dst.left = startX + margin;
					dst.top = imageWidth + margin;
					dst.right = dst.left + imgWidth;
					dst.bottom = dst.top + imageWidth;
				}

				// The large cell is cropped to the full 196dp height, the others to one row
				// height.
				int targetHeight = (i == 0 ? itemHeight : imageWidth);
				float l1 = (dst.right - dst.left) / (dst.bottom - dst.top);
				float l2 = (float) previewBitmap.getWidth()
						/ (float) previewBitmap.getHeight();
				if (l1 < l2) {
					src.bottom = previewBitmap.getHeight();
					src.right = (int) (src.bottom * ((float) width1 / targetHeight));
				} else {
					src.right = previewBitmap.getWidth();
					src.bottom = (int) (src.right * ((float) targetHeight / width1));
				}

				canvas.drawBitmap(previewBitmap, src, dst, null);
				startX = (int) dst.right;
				previewBitmap.recycle();
			} catch (Exception e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
				System.gc();
			}
		}
		return outBitmap;
	}

	/**
	 * The top row holds a half-width cell and two quarter-width cells; the bottom row holds three
	 * third-width cells; each thumbnail loads at its cell's width.
	 */
	private Bitmap buildSixPhotoLayoutAlt(List<ImageDetail> imageDetails) {
		int itemWidth = AppConfig.screenWidth;
		final int itemHeight = DensityUtil.dip2px(98f);
		final int margin = DensityUtil.dip2px(2f);
		Bitmap outBitmap = Bitmap.createBitmap(itemWidth, itemHeight * 2,
				Bitmap.Config.ARGB_8888);
		int[] indices = pickRandomIndices(6, imageDetails.size());
		Canvas canvas = new Canvas(outBitmap);
		canvas.drawColor(Color.WHITE);
		int startX = 0;
		for (int i = 0; i < 6; i++) {
			try {
				ImageDetail imageDetail = imageDetails.get(indices[i]);
				int width1 = itemWidth / 3;
				if (i == 0) {
					width1 = itemWidth / 2;
				} else if (i == 1 || i == 2) {
					width1 = itemWidth / 4;
				}

				Bitmap previewBitmap = loadThumbnail(imageDetail, width1);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;
				RectF dst = new RectF();
				if (i == 0) {
					dst.left = 0;
					dst.top = 0;
					dst.right = dst.left + itemWidth / 2;
					dst.bottom = dst.top + itemHeight;
				} else if (i == 1 || i == 2) {
					dst.left = startX;
					dst.top = 0;
					dst.right = dst.left + itemWidth / 4;
					dst.bottom = dst.top + itemHeight;
				} else if (i == 3 || i == 4 || i == 5) {
					if (i == 3) {
						startX = 0;
					}
					dst.left = startX;
					dst.top = itemHeight;
					dst.right = dst.left + itemWidth / 3;
					dst.bottom = dst.top + itemHeight;
				}
				// Margins are applied after positions are set: each cell except the first of its
				// row shifts right, and bottom-row cells shift down; right and bottom edges stay
				// fixed, so those cells shrink by margin.
				dst.left = (i == 0 || i == 3) ? dst.left : dst.left
						+ margin;
				dst.top = i > 2 ? dst.top + margin : dst.top;
				float l3 = dst.right - dst.left;
				float l4 = dst.bottom - dst.top;
				float l1 = l3 / l4;
				float l2 = (float) previewBitmap.getWidth()
						/ (float) previewBitmap.getHeight();
				if (l1 < l2) {
					src.bottom = previewBitmap.getHeight();
					// Cropping uses the nominal width1 by itemHeight, not the margin-reduced dst,
					// and drawBitmap scales away the difference.
					src.right = (int) (src.bottom * ((float) width1 / (float) itemHeight));
				} else {
					src.right = previewBitmap.getWidth();
					src.bottom = (int) (src.right * ((float) itemHeight / (float) width1));
				}
				canvas.drawBitmap(previewBitmap, src, dst, null);

				startX = (int) dst.right;
				previewBitmap.recycle();
			} catch (Exception e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
				System.gc();
			}
		}
		return outBitmap;
	}

	/**
	 * A quarter-width cell spans the full height on the left; the top row continues with a quarter
	 * then a half, the bottom row with a half then a quarter.
	 */
	private Bitmap buildFivePhotoLayoutAlt(List<ImageDetail> imageDetails) {
		int itemWidth = AppConfig.screenWidth;
		int icWidth = DensityUtil.dip2px(98.0f);
		final int margin = DensityUtil.dip2px(2.0f);
		Bitmap outBitmap = Bitmap.createBitmap(itemWidth, icWidth * 2,
				Bitmap.Config.ARGB_8888);
		int itemHeight = icWidth * 2;
		int[] indices = pickRandomIndices(5, imageDetails.size());

		Canvas canvas = new Canvas(outBitmap);
		canvas.drawColor(Color.WHITE);
		int length = indices.length;
		int startX = 0;
		for (int i = 0; i < length; i++) {
			try {
				ImageDetail imageDetail = imageDetails.get(indices[i]);
				// Indices 2 and 3 are the half-width cells, so their thumbnails load at half the
				// screen width; the others load at a quarter.
				int width1 = i == 2 || i == 3 ? (itemWidth / 2) : itemWidth / 4;
				Bitmap previewBitmap = loadThumbnail(imageDetail, width1);

				RectF dst = new RectF();
				if (i == 0) {
					dst.left = 0;
					dst.top = 0;
					dst.right = dst.left + itemWidth / 4;
					dst.bottom = dst.top + itemHeight;
				} else if (i == 1 || i == 2) {
					dst.left = startX + margin;
					dst.top = 0;
					dst.right = dst.left + (i == 1 ? itemWidth / 4
							: itemWidth / 2);
					dst.bottom = dst.top + icWidth;
				} else if (i == 3 || i == 4) {
					if (i == 3) {
						// The bottom row begins at the quarter mark, right of the tall first cell.
						startX = itemWidth / 4;
					}
					dst.left = startX + margin;
					dst.top = icWidth + margin;
					dst.right = dst.left
							+ (i == 4 ? itemWidth / 4 : itemWidth / 2);
					dst.bottom = dst.top + icWidth;
				}

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;
				// The tall first cell is cropped to the full height, the others to one row height.
				int targetHeight = (i == 0 ? itemHeight : icWidth);
				float l1 = (dst.right - dst.left) / (dst.bottom - dst.top);
				float l2 = (float) previewBitmap.getWidth()
						/ (float) previewBitmap.getHeight();
				if (l1 < l2) {
					src.bottom = previewBitmap.getHeight();
					src.right = (int) (src.bottom * ((float) width1 / targetHeight));
				} else {
					src.right = previewBitmap.getWidth();
					src.bottom = (int) (src.right * ((float) targetHeight / width1));
				}
				canvas.drawBitmap(previewBitmap, src, dst, null);

				startX = (int) dst.right;
				previewBitmap.recycle();
			} catch (Exception e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
				System.gc();
			}
		}
		return outBitmap;
	}

	/**
	 * A full-width band 98dp high on top, then four quarter-width cells across the bottom row
	 * separated by margin.
	 */
	private Bitmap buildFivePhotoWideLayout(List<ImageDetail> imageDetails) {
		int itemWidth = AppConfig.screenWidth;
		int icWidth = DensityUtil.dip2px(98.0f);
		final int margin = DensityUtil.dip2px(2.0f);
		Bitmap outBitmap = Bitmap.createBitmap(itemWidth, icWidth * 2,
				Bitmap.Config.ARGB_8888);
		int[] indices = pickRandomIndices(5, imageDetails.size());
		Canvas canvas = new Canvas(outBitmap);
		canvas.drawColor(Color.WHITE);
		int startX = 0;
		int length = indices.length;
		for (int i = 0; i < length; i++) {
			try {
				ImageDetail imageDetail = imageDetails.get(indices[i]);
				// The top band's thumbnail loads at the full screen width, so this item decodes
				// larger than the rest.
				int width1 = i == 0 ? itemWidth : itemWidth / 4;
				Bitmap previewBitmap = loadThumbnail(imageDetail, width1);

				Rect src = new Rect();
				src.left = 0;
				src.top = 0;
				RectF dst = new RectF();
				if (i == 0) {
					dst.left = 0;
					dst.top = 0;
					dst.right = dst.left + itemWidth;
					dst.bottom = dst.top + icWidth;
				} else {
					if (i == 1) {
						// The bottom row restarts at the left edge below the band.
						startX = 0;
					}
					dst.left = startX;
					dst.top = icWidth + margin;
					dst.right = dst.left + itemWidth / 4;
					dst.bottom = dst.top + icWidth;
				}
				// Only bottom-row cells after the first get a left margin; indices 0 and 1 keep
				// their computed left edge.
				dst.left = i > 1 ? dst.left + margin : dst.left;
				float width11 = dst.right - dst.left;
				float height1 = dst.bottom - dst.top;
				float l1 = width11 / height1;
				float l2 = (float) previewBitmap.getWidth()
						/ (float) previewBitmap.getHeight();
				if (l1 < l2) {
					src.bottom = previewBitmap.getHeight();
					src.right = (int) (src.bottom * ((float) width1 / (float) icWidth));
				} else {
					src.right = previewBitmap.getWidth();
					src.bottom = (int) (src.right * ((float) icWidth / (float) width1));
				}
				canvas.drawBitmap(previewBitmap, src, dst, null);
				startX = (int) dst.right;
				previewBitmap.recycle();
			} catch (Exception e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				MobclickAgent.reportError(context, e);
				e.printStackTrace();
				System.gc();
			}
		}
		return outBitmap;
	}
	
	/**
	 * Decodes at full size, applies the EXIF rotation, scales so both sides cover the target, then
	 * cuts a centred targetWidth by targetHeight window. Example: 4000x3000 to 300x300 uses
	 * max(0.1, 0.075) = 0.1, giving 400x300, then centerX = 50.
	 */
	public static Bitmap loadCenterCrop(String path, int targetWidth, int targetHeight) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int rotate = readExifRotation(path);
		if(rotate != 0){
			bitmap = rotateBitmap(bitmap, rotate, true);
		}
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();

		float widthScale = (float)targetWidth / bmpWidth;
		float heightScale = (float)targetHeight / bmpHeight;

		// The larger scale makes the image cover the target on both axes, so only one axis
		// overflows and needs cropping.
		float scale = Math.max(heightScale, widthScale);

		// create matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scale, scale);

		// recreate the new Bitmap and set it back
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
				matrix, true);

		// Intermediates are recycled only when a new bitmap was produced, since createBitmap can
		// return its input.
		if (bitmap != null && !bitmap.isRecycled() && bitmap != bm) {
			bitmap.recycle();
		}
		bmpWidth = bm.getWidth();
		bmpHeight = bm.getHeight();
		int centerX;
		int centerY;
		// A width that differs from the target is taken as the overflowing axis and cropped
		// centrally; otherwise the height is.
		if (bmpWidth != targetWidth) {
			centerX = (bmpWidth - targetWidth)/2;
			centerY = 0;

		} else {
			centerX = 0;
			centerY = (bmpHeight - targetHeight)/2;
		}

		Bitmap cutBitmap = Bitmap.createBitmap(bm, centerX, centerY,
				targetWidth, targetHeight);
		if (bm != null && !bm.isRecycled() && bm != cutBitmap) {
			bm.recycle();
		}
		return cutBitmap;
	}
}
