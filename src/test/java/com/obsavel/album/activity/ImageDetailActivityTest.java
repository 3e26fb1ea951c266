package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {

    @Test
    public void theInjectedFavouriteButtonStoresAndRemovesTheFavourite() throws Exception {
        Host.setUp();
        // each test has a new application and data folder: drop the album database opened in an earlier one
        Host.forgetDatabases(AlbumDbManager.class);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File jpg = new File(camera, "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageDetail item = new ImageDetail();
        item.path = jpg.getPath();
        item.name = jpg.getName();
        item.mediaType = 1;
        item.imageType = 1;
        ImageInfo folder = new ImageInfo();
        folder.displayName = "Camera";
        folder.absPath = camera.getPath();
        folder.path = jpg.getPath();

        // as FolderFragment opens it
        ImageDetailActivity.pendingImageList = new ArrayList<>(java.util.List.of(item));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("type", "folder").putExtra("folder", folder).putExtra("position", 0);
        try (ActivityController<ImageDetailActivity> controller =
                     Robolectric.buildActivity(ImageDetailActivity.class, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            AlbumDbManager db = AlbumDbManager.getInstance();
            assertNull(db.getImageByPath(jpg.getPath()));

            controller.get().findViewById(R.id.favouriteView).performClick();
            ImageDetail favourite = db.getImageByPath(jpg.getPath());
            assertNotNull(favourite);
            assertEquals(2, favourite.imageType);
            assertTrue(favourite.favouriteTime > 1_000_000);

            controller.get().findViewById(R.id.favouriteView).performClick();
            assertNull(db.getImageByPath(jpg.getPath()));
        }
    }
}
