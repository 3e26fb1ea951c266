package org.dradelor.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SampleMedia;
import org.dradelor.videoeditor.database.VideoEditData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftListManagerTest {

    /** A folder's draft is written in the background, read back after a restart, and a new clip goes to its head on the next save. */
    @Test
    public void folderDraftSavedLoadedAndUpdated() throws Exception {
        SampleMedia.init();
        ImageDetail picture = new ImageDetail();
        picture.path = SampleMedia.jpeg("d1.jpg", 320, 240);
        ImageDetail video = new ImageDetail();
        video.path = SampleMedia.mp4("d2.mp4", 30);
        ImageInfo folder = new ImageInfo();
        folder.absPath = SampleMedia.dir().getPath();
        folder.images = new ArrayList<>();
        folder.images.add(picture);
        folder.images.add(video);

        DraftListManager manager = VideoEditorApplication.getInstance().getDraftListManager();
        File draftFile = new File(manager.getDraftPath(folder.absPath));
        AlbumDbManager.getInstance().saveVideoDrafts(RuntimeEnvironment.getApplication(), Collections.singletonList(folder));
        for (int i = 0; i < 200 && !draftFile.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);

        DraftListManager restarted = new DraftListManager();
        DraftBean bean = restarted.getDraft(restarted.getDraftId(folder.absPath));
        assertNotNull(bean);
        assertEquals(picture.path, bean.showPicPath);
        MediaDatabase db = bean.getMediaDatabase();
        ArrayList<MediaClip> clips = db.getClipArray();
        assertEquals(2, clips.size());
        assertEquals(picture.path, clips.get(0).path);
        assertEquals(PathUtil.getPathMd5(video.path), clips.get(1).md5Path);
        assertEquals(VideoEditData.VIDEO_TYPE, clips.get(1).mediaType);
        assertEquals(3000, clips.get(1).duration);
        assertTrue(clips.get(1).isNotSoWh);

        // FolderListFragment.startSlideshow: reload, put the new clip first, save
        MediaClip added = new MediaDatabase(folder.absPath, VideoEditorApplication.getTempDirPath()).createClip(SampleMedia.jpeg("d3.jpg", 100, 100));
        DraftBean reloaded = manager.reloadDraft(manager.getDraft(manager.getDraftId(folder.absPath)));
        reloaded.getMediaDatabase().getClipArray().add(0, added);
        assertTrue(manager.saveDraft(reloaded));
        DraftListManager again = new DraftListManager();
        ArrayList<MediaClip> updated = again.getDraft(again.getDraftId(folder.absPath)).getMediaDatabase().getClipArray();
        assertEquals(3, updated.size());
        assertEquals(added.path, updated.get(0).path);
        assertEquals(100, updated.get(0).video_w_real);
    }
}
