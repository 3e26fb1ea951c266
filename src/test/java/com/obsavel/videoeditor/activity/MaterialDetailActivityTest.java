package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MaterialMusicActivityTest.runDownloadService;
import static com.obsavel.videoeditor.activity.MaterialMusicActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A material's page: download, pause, resume from the partial file, apply; pro materials gated. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        MaterialMusicActivityTest.device();
    }

    static Activity open(int id, int isPro) {
        Material material = new Material();
        material.setId(id);
        material.setMaterial_type(7);
        material.setVer_code(1);
        material.setMaterial_name("Evening Rain");
        material.setIs_pro(isPro);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialDetailActivity.class).putExtra("material", material);
        return Robolectric.buildActivity(MaterialDetailActivity.class, intent).setup().get();
    }

    @Test
    public void downloadPausedResumesFromPartialFileThenApplies() throws Exception {
        Activity detail = open(202, 0);
        Button button = detail.findViewById(R.id.btn_emoji_download_materail_detail);
        TextView progress = detail.findViewById(R.id.tv_process_material_materail_detail);
        button.performClick();
        // the service has fetched the first 100 bytes (what FileDownloaderService/SiteFileFetch leave on disk)
        waitFor("download asked", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        SiteInfoBean bean = (SiteInfoBean) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getSerializableExtra("download_bean");
        byte[] zip = Files.readAllBytes(new File("stubs/server-data/zip/202.zip").toPath());
        Files.write(new File(bean.sFilePath, bean.sFileName).toPath(), Arrays.copyOf(zip, 100));
        try (DataOutputStream size = new DataOutputStream(new FileOutputStream(new File(bean.sFilePath, bean.sFileName + ".size")))) {
            size.writeInt(zip.length);
        }
        bean.fileSize = zip.length;
        bean.downloadLength = 100;
        VideoEditorApplication.getInstance().getTaskList().put(202, bean);
        VideoEditorApplication.getInstance().getDownloadTaskManager().database.saveDownload(bean);

        button.performClick(); // pause
        assertEquals(detail.getString(R.string.material_pause_state), progress.getText().toString());
        assertEquals(1, VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(202).state);

        button.performClick(); // resume: SiteFileFetch asks the rest with Range and appends it
        runDownloadService();
        waitFor("apply shown", () -> detail.getString(R.string.material_apply).equals(button.getText().toString()));
        File music = new File(bean.sFilePath, "202material/music.mp3");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-data/zonefile/music_package/202/music_202.mp3").toPath()),
                Files.readAllBytes(music.toPath()));
        assertEquals(3, VideoEditorApplication.getInstance().getDownloadTaskManager().database.getDownload(202).state);
        // counted: the 100 bytes on disk + bytes 90.. (the fetch re-asks the last 10); the whole file again would give 244
        assertEquals(zip.length + 10, VideoEditorApplication.getInstance().getTaskList().get(202).downloadLength);

        button.performClick(); // apply
        assertEquals(6, shadowOf(detail).getResultCode());
        assertEquals(202, shadowOf(detail).getResultIntent().getIntExtra("apply_new_sticker_id", 0));
    }

    @Test
    public void proMaterialAsksToBuyWhenUnpaid() {
        Activity detail = open(203, 1);
        detail.findViewById(R.id.btn_emoji_download_materail_detail).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(detail.getString(R.string.setting_purchase),
                ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok)).getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }
}
