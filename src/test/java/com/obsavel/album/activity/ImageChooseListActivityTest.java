package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class ImageChooseListActivityTest {
    private File camera;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // each test has a new application and data folder: drop the album database opened in an earlier one
        Host.forgetDatabases(AlbumDbManager.class);
        x.Ext.init(RuntimeEnvironment.getApplication()); // as AlbumSelectActivity, which holds FolderFragment, does
        camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
    }

    /** A noisy w x h JPEG at quality 100, padded with trailing bytes up to padTo (if larger). */
    private File jpeg(String name, int w, int h, long padTo) throws Exception {
        int[] pixels = new int[w * h];
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File f = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (f.length() < padTo) {
            try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
                raf.setLength(padTo);
            }
        }
        return f;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void compressingAllPhotosRewritesThemSmallerAndDropsThemFromTheList() throws Exception {
        File a = jpeg("IMG_A.jpg", 900, 700, 0);
        File b = jpeg("IMG_B.jpg", 700, 600, 0);
        a.setLastModified(b.lastModified() - 60_000); // the newest photo comes first
        long sizeA = a.length(), sizeB = b.length();
        assertTrue(sizeA >= 500 * 1024 && sizeB >= 500 * 1024);

        // as FolderFragment's "clear" menu opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryClearActivity.class);
        try (ActivityController<MemoryClearActivity> controller =
                     Robolectric.buildActivity(MemoryClearActivity.class, intent).setup()) {
            MemoryClearActivity activity = controller.get();
            idleUntil(() -> activity.findViewById(R.id.tv_image_compress_count) != null); // the list has loaded
            TextView count = activity.findViewById(R.id.tv_image_compress_count);
            idleUntil(() -> count.getText().length() > 0);
            assertEquals("2", count.getText().toString());

            TextView button = activity.findViewById(R.id.btn_compress_now);
            ExpandableListView list = activity.findViewById(R.id.explistview);
            list.expandGroup(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewById(R.id.rl_left_item).performClick(); // photo b
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.image_compress_btn_text, estimate(sizeB)), button.getText().toString());

            shadowOf(activity).clickMenuItem(R.id.select_all);
            assertEquals(activity.getString(R.string.image_compress_btn_text, estimate(sizeA + sizeB)), button.getText().toString());

            ExportingAdHandle.getInstance().isLoaded = true; // an export ad has loaded: its dialog shows
            button.performClick();
            idleUntil(activity::isFinishing);
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageCompressResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(2, result.getIntExtra("success_count", -1));
            assertEquals(0, result.getIntExtra("fail_count", -1));
            assertEquals(sizeA + sizeB, result.getLongExtra("total_size", -1));
            assertEquals(a.length() + b.length(), result.getLongExtra("compress_export_total_size", -1));
            ImageCompressResultActivity shown = Robolectric.buildActivity(ImageCompressResultActivity.class, result).setup().get();
            TextView summary = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(shown.getString(R.string.memory_clear_tips) + "\nSize before: " + Formatter.formatFileSize(shown, sizeA + sizeB)
                    + ", after: " + Formatter.formatFileSize(shown, a.length() + b.length()) + "\nPhotos compressed: 2 of 2",
                    summary.getText().toString());
        }
        assertTrue(a.length() < sizeA && b.length() < sizeB);
        // each rewritten picture is scanned into the MediaStore
        idleUntil(() -> ShadowLog.getLogsForTag("MediaScannerConnection").size() == 2);
        for (ShadowLog.LogItem scan : ShadowLog.getLogsForTag("MediaScannerConnection")) {
            assertTrue(scan.msg, scan.msg.matches("Scanned .*/IMG_[AB]\\.jpg to content://media/external/images/media/\\d+"));
        }
        for (File f : new File[]{a, b}) {
            ImageDetail stored = AlbumDbManager.getInstance().getCloudImageByPath(f.getPath());
            assertNotNull(stored);
            assertEquals(4, stored.imageType);
        }
        assertTrue(listed().isEmpty());
    }

    @Test
    public void aMissingLastPhotoStillEndsTheRunOnTheResultScreen() throws Exception {
        File a = jpeg("IMG_A.jpg", 900, 700, 0);
        File b = jpeg("IMG_B.jpg", 700, 600, 0);
        a.setLastModified(b.lastModified() - 60_000); // the newest photo comes first: a is compressed last
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryClearActivity.class);
        try (ActivityController<MemoryClearActivity> controller =
                     Robolectric.buildActivity(MemoryClearActivity.class, intent).setup()) {
            MemoryClearActivity activity = controller.get();
            idleUntil(() -> activity.findViewById(R.id.tv_image_compress_count) != null); // the list has loaded
            shadowOf(activity).clickMenuItem(R.id.select_all);
            assertTrue(a.delete());

            activity.findViewById(R.id.btn_compress_now).performClick();
            idleUntil(activity::isFinishing);
            Intent result = shadowOf(activity).getNextStartedActivity();
            assertNotNull(result);
            assertEquals(ImageCompressResultActivity.class.getName(), result.getComponent().getClassName());
            assertEquals(1, result.getIntExtra("success_count", -1));
            assertEquals(1, result.getIntExtra("fail_count", -1));
        }
    }

    @Test
    public void onlyPhotosOfAtLeast500KbAreListed() throws Exception {
        File below = jpeg("IMG_BELOW.jpg", 64, 48, 500 * 1024 - 1);
        File at = jpeg("IMG_AT.jpg", 64, 48, 500 * 1024);
        List<ImageInfo> folders = listed();
        assertEquals(1, folders.size());
        assertEquals(1, folders.get(0).pictureCount);
        assertEquals(at.getPath(), folders.get(0).images.get(0).path);
        assertEquals(500 * 1024, folders.get(0).images.get(0).size);
        assertTrue(below.exists());
    }

    /** What the button shows: the selected size less the estimated 24 percent saving. */
    private static String estimate(long size) {
        return FileUtil.formatSize(size - (long) (size * 0.24), 1024L * 1024 * 1024);
    }

    private static List<ImageInfo> listed() throws InterruptedException {
        AtomicReference<List<ImageInfo>> result = new AtomicReference<>();
        AlbumManager.getInstance().loadSortedFolders(RuntimeEnvironment.getApplication(), new ScanCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object obj, Object userData) {
                result.set((List<ImageInfo>) obj);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }
}
