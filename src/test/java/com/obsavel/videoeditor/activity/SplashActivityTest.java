package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.folder.FolderFragment;
import com.obsavel.flickmomentlite.Host;
import com.obsavel.flickmomentlite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The app's start as a person sees it: the launcher's splash asks for storage, then opens the album's folders. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SplashActivity splash;
    private PermissionsRequest request;

    @Before
    public void openTheApp() throws Exception {
        Host.setUp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        splash = (SplashActivity) Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // storage not granted: the tips dialog, whose OK asks the system for it
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));
        shadowOf(app).clearNextStartedActivities(); // the system's permission screen
    }

    private void answer(int result) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void picture(File dir, String name, int colour, String taken, long time) throws Exception {
        File jpg = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, taken);
        exif.saveAttributes();
        jpg.setLastModified(time); // taken long ago: not a capture of the last minutes, which the album shows apart
    }

    @Test
    public void grantedStorageOpensTheAlbumOnTheCameraFolder() throws Exception {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        picture(camera, "IMG_1.jpg", Color.BLUE, "2019:06:01 12:00:00", 1559390400000L);
        picture(camera, "IMG_2.jpg", Color.RED, "2019:06:02 12:00:00", 1559476800000L);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        answer(PackageManager.PERMISSION_GRANTED);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, next).setup().get();
        assertTrue(album.currentFragment instanceof FolderFragment);
        RecyclerView folders = album.findViewById(R.id.recycler);
        for (int i = 0; i < 100 && folders.getChildCount() == 0; i++) { // the scan runs on threads of its own
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.titleView)).getText().toString());
        assertEquals("2", ((TextView) folders.getChildAt(0).findViewById(R.id.countView)).getText().toString());
    }

    @Test
    public void refusedStorageClosesTheAppWithoutTheAlbum() {
        answer(PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
