package com.obsavel.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicCategory;
import com.obsavel.videoeditor.util.PathUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicHistoryDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MusicInfo music(String path, long lastTime) {
        MusicInfo m = new MusicInfo();
        m.name = path.substring(path.lastIndexOf('/') + 1);
        m.path = path;
        m.duration = 3000;
        m.type = true;
        m.last_time = lastTime;
        return m;
    }

    @Test
    public void playedMusicIsKeptOncePerSongNewestFirstAndDeletedByPath() {
        MusicHistoryDao dao = new MusicHistoryDao(context);
        dao.saveMusic(music("/m/a.aac", 10));
        dao.saveMusic(music("/m/b.aac", 20));
        dao.saveMusic(music("/m/a.aac", 30));

        List<MusicInfo> list = dao.getMusicHistoryList(0, 10);
        assertEquals(2, list.size());
        assertEquals("/m/a.aac", list.get(0).path);
        assertEquals(30, list.get(0).last_time);
        assertEquals(PathUtil.getSongIdByPath("/m/a.aac"), list.get(0).songId);
        assertEquals(true, list.get(0).type);
        assertEquals("/m/b.aac", dao.getMusicHistoryList(1, 1).get(0).path);

        dao.deleteMusicByPath("/m/a.aac");
        list = dao.getMusicHistoryList(0, 10);
        assertEquals(1, list.size());
        assertEquals("/m/b.aac", list.get(0).path);
    }

    @Test
    public void categoryAndMaterialSavesAnswerTheStoredValues() {
        MusicCategoryDao categories = new MusicCategoryDao(context);
        MusicCategory category = new MusicCategory();
        category.setId(7);
        category.setVer_code(3);
        assertEquals(0, categories.saveMusicCategory(category));
        category.setVer_code(4);
        assertEquals(3, categories.saveMusicCategory(category));
        assertEquals(4, categories.getMusicCategoryVerCode(7));
        assertEquals(0, categories.getMusicCategoryVerCode(8));

        MaterialMusicHistoryDao materials = new MaterialMusicHistoryDao(context);
        Material material = new Material();
        material.setId(42);
        assertNull(materials.getMaterial(42));
        assertEquals(0, materials.saveMaterial(material));
        assertEquals(42, materials.getMaterial(42).getId());
    }
}
