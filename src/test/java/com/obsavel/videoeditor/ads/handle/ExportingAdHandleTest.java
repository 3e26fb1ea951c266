package com.obsavel.videoeditor.ads.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obsavel.album.activity.AlbumActivity;
import com.obsavel.album.activity.MemoryClearActivity;
import com.obsavel.album.folder.FolderFragmentTest;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.FullScreenExportActivity;
import com.obsavel.videoeditor.activity.FullScreenExportActivityTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The export ads the server's first network loads at start fill the export screen and the photo compression dialog;
 *  a tap opens the ad's page. */
@RunWith(RobolectricTestRunner.class)
public class ExportingAdHandleTest {
    @Test
    public void exportScreenAndCompressDialogShowTheLoadedAdsThatOpenTheirPages() throws Exception {
        FolderFragmentTest.sixFolders();
        Robolectric.buildActivity(AlbumActivity.class).setup();
        for (int i = 0; i < 200 && !ExportingAdHandle.getInstance().isLoaded; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent in = new Intent(RuntimeEnvironment.getApplication(), FullScreenExportActivity.class);
        in.putExtra("serializableImgData", FullScreenExportActivityTest.project());
        in.putExtra("exportvideoquality", 2);
        in.putExtra("shareChannel", 1);
        in.putExtra("tag", 2);
        FullScreenExportActivity export = Robolectric.buildActivity(FullScreenExportActivity.class, in).setup().get();
        assertEquals(View.VISIBLE, export.findViewById(R.id.rl_ad_view).getVisibility());
        assertTrue(export.findViewById(R.id.rl_ad_view).findViewById(R.id.tv_ad_title) != null); // the card holds its views
        String title = ((TextView) export.findViewById(R.id.tv_ad_title)).getText().toString();
        assertTrue(title, title.contains("FlickMoment"));
        assertEquals("Open", ((TextView) export.findViewById(R.id.btn_install)).getText().toString());
        export.findViewById(R.id.btn_install).performClick();
        assertEquals("market://details?id=com.obsavel.flickmomentlite",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // the photo compression dialog takes the second ad of the same load; a tap on the ad opens its page
        Robolectric.buildActivity(MemoryClearActivity.class).setup().get().showCompressDialog();
        Dialog compress = ShadowDialog.getLatestDialog();
        String second = ((TextView) compress.findViewById(R.id.tv_ad_title)).getText().toString();
        assertTrue(second, second.contains("Photo Grid"));
        assertEquals("Install", ((TextView) compress.findViewById(R.id.btn_install)).getText().toString());
        compress.findViewById(R.id.rl_ad_view).performClick();
        assertEquals("market://details?id=com.example.photogrid",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
