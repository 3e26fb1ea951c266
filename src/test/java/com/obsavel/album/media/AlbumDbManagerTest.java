package com.obsavel.album.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class AlbumDbManagerTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        // each test has a new application and data folder: drop the database opened in an earlier one
        x.Ext.init(RuntimeEnvironment.getApplication());
        Host.forgetDatabases(AlbumDbManager.class);
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip's");
        dir.mkdirs();
    }

    private File file(String name) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        return f;
    }

    @SuppressWarnings("unchecked")
    private static <T> T await(java.util.function.Consumer<ScanCallback> call) throws Exception {
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        call.accept(new ScanCallback() {
            @Override
            public void onStart() {
                done.countDown();
            }

            @Override
            public void onResult(Object o, Object extra) {
                result[0] = o;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return (T) result[0];
    }

    private static ImageInfo folder(String name, File thumb, long modifyTime, int count) {
        ImageInfo info = new ImageInfo();
        info.displayName = name;
        info.path = thumb.getPath();
        info.absPath = thumb.getParent();
        info.pictureCount = count;
        info.modifyTime = modifyTime;
        return info;
    }

    @Test
    public void foldersAreStoredUpdatedAndDroppedWhenTheirFilesAreGone() throws Exception {
        AlbumDbManager db = AlbumDbManager.getInstance();
        ImageInfo older = folder("old", file("a.jpg"), 1000, 3);
        ImageInfo newer = folder("new", file("b.jpg"), 2000, 5);
        ImageInfo gone = folder("gone", new File(dir, "missing.jpg"), 3000, 1);
        db.insertVideo(older);
        db.insertVideo(newer);
        db.insertVideo(gone);
        assertTrue(older.dbId > 0 && newer.dbId > older.dbId);

        newer.pictureCount = 6;
        db.updateVideo(newer);
        List<ImageInfo> folders = await(db::loadVideos);
        assertEquals(2, folders.size());
        assertEquals("new", folders.get(0).displayName);
        assertEquals(6, folders.get(0).pictureCount);
        assertEquals(dir.getPath(), folders.get(0).absPath);
        assertEquals(older.dbId, folders.get(1).dbId);

        db.deleteVideo(folders.get(1));
        folders = await(db::loadVideos);
        assertEquals(1, folders.size());
        assertEquals(newer.dbId, folders.get(0).dbId);
    }

    @Test
    public void favouritesAreFoundByPathListedNewestFirstAndRemoved() throws Exception {
        AlbumDbManager db = AlbumDbManager.getInstance();
        String[] names = {"x.jpg", "y.jpg"};
        for (int i = 0; i < names.length; i++) {
            ImageDetail d = new ImageDetail();
            d.path = file(names[i]).getPath();
            d.imageType = 2;
            d.favouriteTime = 100 + i;
            db.insertImage(d);
        }
        ImageDetail other = new ImageDetail();
        other.path = new File(dir, "x.jpg").getPath();
        other.imageType = 1;
        db.insertImageIfAbsent(other);

        ImageDetail x = db.getImageByPath(new File(dir, "x.jpg").getPath());
        assertNotNull(x);
        assertEquals(2, x.imageType);
        List<ImageDetail> favourites = await(db::loadFavouriteImages);
        assertEquals(2, favourites.size());
        assertTrue(favourites.get(0).path.endsWith("y.jpg"));

        db.deleteImage(x);
        assertNull(db.getImageByPath(x.path));
        // a path with a quote in it (the folder "Trip's") is deleted by path too
        db.deleteImagesByPath(favourites.subList(0, 1));
        assertEquals(0, ((List<?>) await(db::loadFavouriteImages)).size());
    }

    @Test
    public void theMomentsScanKeepsTheFoldersOutsideDcimListed() throws Exception {
        Host.setUp();
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Saved");
        saved.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(saved, "IMG_1.jpg"))) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Context app = RuntimeEnvironment.getApplication();
        AlbumManager albums = AlbumManager.getInstance();
        List<ImageInfo> folders = await(callback -> albums.loadFolders(app, true, callback));
        assertEquals(1, folders.size());

        await(callback -> AlbumDbManager.getInstance().initMomentsImages2(app, false, callback, null));
        assertNotNull(albums.getFolderItems(saved.getPath()));
        assertEquals(1, albums.getFolderItems(saved.getPath()).size());
        assertEquals(folders, albums.prepareFolders());
    }
}
