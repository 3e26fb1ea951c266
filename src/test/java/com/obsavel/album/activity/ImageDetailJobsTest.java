package com.obsavel.album.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.TrimActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dradelor.videoeditor.database.SampleMedia;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.common.AudioCodecMeta;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Rational;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delete, rename and edit of an item opened from a folder grid, and a photo another app sends to be edited. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailJobsTest {

    @Before
    public void setUp() throws Exception {
        SampleMedia.init();
        AppConfig.application = RuntimeEnvironment.getApplication(); // AlbumActivity sets it before any item is opened
    }

    private static String jpeg(String name) throws Exception {
        File f = new File(SampleMedia.dir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    private static ImageDetail item(String path, int mediaType) {
        ImageDetail item = new ImageDetail();
        item.path = path;
        item.name = new File(path).getName();
        item.mediaType = mediaType;
        item.imageType = 1;
        item.size = new File(path).length();
        return item;
    }

    /** As FolderFragment opens it. */
    private static ImageDetailActivity open(ImageDetail item) {
        ImageInfo folder = new ImageInfo();
        folder.displayName = "Camera";
        folder.absPath = SampleMedia.dir().getPath();
        folder.path = item.path;
        ImageDetailActivity.pendingImageList = new ArrayList<>(List.of(item));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("type", "folder").putExtra("folder", folder).putExtra("position", 0);
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Waits (bounded) for the album's worker threads, then runs what they posted. */
    private static void settle(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        idle();
    }

    @Test
    public void deleteRemovesTheFileAndItsFavouriteRow() throws Exception {
        String jpg = jpeg("IMG_DEL.jpg");
        CountDownLatch scanned = new CountDownLatch(1);
        AlbumManager.getInstance().loadFolders(RuntimeEnvironment.getApplication(), true, new ScanCallback() {
            public void onStart() {
            }

            public void onResult(Object result, Object extra) {
                scanned.countDown();
            }
        });
        assertTrue(scanned.await(10, TimeUnit.SECONDS));
        ImageDetailActivity activity = open(item(jpg, 1));
        activity.findViewById(R.id.favouriteView).performClick();
        assertNotNull(AlbumDbManager.getInstance().getImageByPath(jpg));

        activity.findViewById(R.id.deleteView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        settle(() -> AlbumDbManager.getInstance().getImageByPath(jpg) == null);
        assertFalse(new File(jpg).exists());
        assertNull(AlbumDbManager.getInstance().getImageByPath(jpg));
    }

    @Test
    public void renameFromTheDetailsDialogRenamesTheFile() throws Exception {
        String jpg = jpeg("IMG_OLD.jpg");
        ImageDetailActivity activity = open(item(jpg, 1));
        shadowOf(activity).clickMenuItem(R.id.action_details);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.fileNameView)).setText("Holiday");
        rename.findViewById(R.id.bt_dialog_ok).performClick();
        File renamed = new File(SampleMedia.dir(), "Holiday.jpg");
        settle(() -> "Holiday".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        assertTrue(renamed.exists());
        assertFalse(new File(jpg).exists());
        assertEquals("Holiday", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void editingAPhotoShowsTheSavedCopy() throws Exception {
        String jpg = jpeg("IMG_EDITME.jpg");
        ImageDetailActivity activity = open(item(jpg, 1));
        activity.findViewById(R.id.editcenter).performClick();
        idle();
        File[] copies = SampleMedia.dir().listFiles((d, n) -> n.startsWith("IMG_EDIT_"));
        assertEquals(1, copies.length);
        assertTrue(copies[0].length() > 0);
        assertTrue(new File(jpg).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showEditFinishView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
        // the favourite now applies to the saved copy
        activity.findViewById(R.id.favouriteView).performClick();
        assertEquals(2, AlbumDbManager.getInstance().getImageByPath(copies[0].getPath()).imageType);
    }

    /** A 1.5 s 320x240 MP4, with a silent PCM sound track when asked. */
    private static String mp4(String name, boolean sound) throws Exception {
        File f = new File(SampleMedia.dir(), name);
        SequenceEncoder encoder = new SequenceEncoder(NIOUtils.writableChannel(f), Rational.R(10, 1), Format.MOV, Codec.H264, Codec.PCM);
        for (int i = 0; i < 15; i++) {
            encoder.encodeNativeFrame(Picture.create(320, 240, ColorSpace.RGB));
        }
        if (sound) {
            Field sink = SequenceEncoder.class.getDeclaredField("sink");
            sink.setAccessible(true);
            ((SinkImpl) sink.get(encoder)).outputAudioPacket(Packet.createPacket(ByteBuffer.allocate(48000), 0, 16000, 24000, 0,
                    Packet.FrameType.KEY, null), AudioCodecMeta.fromAudioFormat(AudioFormat.MONO_S16_LE(16000)));
        }
        encoder.finish();
        return f.getPath();
    }

    /** The size probe passes a clip with sound to the trim screen and refuses a silent one (its fifth value). */
    @Test
    public void editingAVideoOpensTrimAfterTheSizeProbe() throws Exception {
        String mp4 = mp4("VID_1.mp4", true);
        ImageDetailActivity activity = open(item(mp4, 0));
        activity.findViewById(R.id.editcenter).performClick();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(mp4, trim.getStringExtra("path"));
        assertEquals(List.of(mp4), trim.getSerializableExtra("playlist"));
        assertEquals(320, trim.getIntArrayExtra("video_size")[0]);
        assertEquals(240, trim.getIntArrayExtra("video_size")[1]);

        ImageDetailActivity silent = open(item(mp4("VID_2.mp4", false), 0));
        silent.findViewById(R.id.editcenter).performClick();
        assertNull(shadowOf(silent).getNextStartedActivity());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content);
        assertEquals(activity.getString(R.string.unregnizeformat), toast.getText().toString());
    }

    /** The details of a video on the storage give the size of its file, which the device's decoder reads. */
    @Test
    public void aVideosDetailsGiveItsSize() throws Exception {
        ImageDetailActivity activity = open(item(mp4("VID_3.mp4", false), 0));
        shadowOf(activity).clickMenuItem(R.id.action_details);
        assertEquals(" 320*240", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.resolutionView)).getText().toString());
    }

    @Test
    public void aPhotoSentByAnotherAppIsEditedAndTheCopyShown() throws Exception {
        String jpg = jpeg("IMG_SENT.jpg");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(jpg)));
        send.setClass(RuntimeEnvironment.getApplication(), ImageEditPreviewActivity.class);
        ImageEditPreviewActivity activity = Robolectric.buildActivity(ImageEditPreviewActivity.class, send).setup().get();
        idle();
        File[] copies = SampleMedia.dir().listFiles((d, n) -> n.startsWith("IMG_EDIT_"));
        assertEquals(1, copies.length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showEditFinishView).getVisibility());
        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("IMG_EDIT_"));
        assertFalse(activity.isFinishing());

        // nothing to edit: the screen closes
        Intent empty = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        empty.setClass(RuntimeEnvironment.getApplication(), ImageEditPreviewActivity.class);
        assertTrue(Robolectric.buildActivity(ImageEditPreviewActivity.class, empty).setup().get().isFinishing());
    }
}
