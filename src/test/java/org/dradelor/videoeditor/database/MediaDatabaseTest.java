package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    private static ImageDetail item(String path) {
        ImageDetail d = new ImageDetail();
        d.path = path;
        return d;
    }

    /** The moment "play" path: pictures and videos in list order, long videos cut to 4 s, too short ones left out, music over the whole show. */
    @Test
    public void momentPlayBuildsClipsInOrderWithTrimAndThemeMusic() throws Exception {
        SampleMedia.init();
        VideoEditorApplication.getInstance().restorePreloadFiles(false, false);
        List<ImageDetail> list = new ArrayList<>();
        list.add(item(SampleMedia.jpeg("a.jpg", 320, 240)));
        list.add(item(SampleMedia.mp4("long.mp4", 60)));
        list.add(item(SampleMedia.mp4("tiny.mp4", 1)));
        list.add(item(SampleMedia.jpeg("b.jpg", 240, 320)));

        MediaDatabase db = AlbumDbManager.getInstance().buildMediaDatabase(
                RuntimeEnvironment.getApplication(), list, true, true, true, true, true);

        ArrayList<MediaClip> clips = db.getClipArray();
        assertEquals(3, clips.size());
        assertEquals(list.get(0).path, clips.get(0).path);
        assertEquals(list.get(1).path, clips.get(1).path);
        assertEquals(list.get(3).path, clips.get(2).path);
        assertEquals(VideoEditData.IMAGE_TYPE, clips.get(0).mediaType);
        assertEquals(2000, clips.get(0).duration);
        assertEquals(320, clips.get(0).video_w_real);
        assertEquals(320, clips.get(2).video_h_real);
        MediaClip video = clips.get(1);
        assertEquals(VideoEditData.VIDEO_TYPE, video.mediaType);
        assertEquals(6000, video.duration);
        assertEquals(64, video.video_w);
        assertEquals(4000, video.endTime);
        for (int i = 0; i < clips.size(); i++) {
            assertEquals(i, clips.get(i).index);
        }
        assertEquals(8000, db.getTotalDuration());

        ArrayList<SoundEntity> sounds = db.getSoundList();
        assertEquals(1, sounds.size());
        assertTrue(sounds.get(0).path.endsWith("music_soft_breeze.aac"));
        assertEquals(0, sounds.get(0).gVideoStartTime);
        assertEquals(8000, sounds.get(0).gVideoEndTime);
        assertEquals(2989, sounds.get(0).end_time);
        assertTrue(sounds.get(0).isLoop);
        assertEquals(0, sounds.get(0).musicset_video);
    }
}
