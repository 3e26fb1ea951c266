package com.obsavel.videoeditor.export;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryPathsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theChosenStorageHoldsTheGalleryAndAnUnmountedPrimaryFallsBackToTheCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        File card = tmp.newFolder("sdcard1");
        // the host has no removable card: the storage scan is given one
        GalleryPaths.mapIndexSdCard = new HashMap<>();
        GalleryPaths.mapIndexSdCard.put("externalSdCard", card);
        try {
            assertEquals(primary, GalleryPaths.getStorageRootDir());
            assertEquals(primary + "/DCIM/1Gallery/", GalleryPaths.getGalleryDirForMode(3));

            VideoEditorApplication.switchStorage(true);
            assertEquals(2, VideoEditorPrefs.getOutputPathType(RuntimeEnvironment.getApplication(), 1));
            assertEquals(card.getPath(), GalleryPaths.getStorageRootDir());
            assertEquals(card.getPath() + "/1Gallery/", GalleryPaths.getGalleryRootDir());
            assertEquals(primary + "/DCIM/1Gallery/", GalleryPaths.getGalleryDirForMode(1));
            assertEquals(card.getPath() + "/1Gallery/FFVideo/", GalleryPaths.getFFVideoDir(3));

            VideoEditorApplication.switchStorage(false);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            assertEquals(card.getPath(), GalleryPaths.getStorageRootDir());
        } finally {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            VideoEditorApplication.switchStorage(false);
            GalleryPaths.mapIndexSdCard = null;
        }
    }
}
