package com.obsavel.videoeditor.materialdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obsavel.flickmomentlite.Host;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.database.UserDatabase;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SiteFileFetchTest {

    @Test
    public void aPartlyDownloadedMaterialIsResumedAndUnpacked() throws Exception {
        Host.setUp();
        // the tables the first start makes (UserDatabase.DB_PATH is fixed at the first test of the JVM, so make them here)
        UserDatabase userDatabase = new UserDatabase(RuntimeEnvironment.getApplication());
        userDatabase.createTables(userDatabase.getWritableDatabase());
        byte[] zip = Files.readAllBytes(new File("stubs/server-data/zip/301.zip").toPath());
        SiteInfoBean bean = new SiteInfoBean();
        bean.zipUrl = ConfigServer.getZoneUrl() + "/soundClient/downloadMaterial.htm?lang=en&osType=1&materialId=301";
        bean.sFilePath = GalleryPaths.getMaterialDir();
        bean.sFileName = "Click";
        bean.materialID = 301;
        bean.materialType = 4;
        bean.fileSize = zip.length;
        bean.logId = "";
        // an earlier, interrupted download left the first 100 bytes and the size file
        File part = new File(bean.sFilePath, bean.sFileName);
        Files.write(part.toPath(), Arrays.copyOf(zip, 100));
        try (DataOutputStream size = new DataOutputStream(new FileOutputStream(part.getPath() + ".size"))) {
            size.writeInt(zip.length);
        }

        SiteFileFetch fetch = new SiteFileFetch(bean);
        assertEquals(100, bean.downloadLength);
        fetch.run();

        assertEquals(3, bean.state);
        assertFalse(part.exists());
        File unpacked = new File(part.getPath() + "material", "audio.mp3");
        try (ZipFile original = new ZipFile("stubs/server-data/zip/301.zip")) {
            assertArrayEquals(original.getInputStream(original.getEntry("audio.mp3")).readAllBytes(),
                    Files.readAllBytes(unpacked.toPath()));
        }
        assertEquals(3, VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(301).state);
    }
}
