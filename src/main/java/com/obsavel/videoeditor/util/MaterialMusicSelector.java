package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.ToastUtil;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Picks a downloaded store music as the slideshow's track: hands the listener an Intent whose "item"
 * is the SoundEntity of the whole file (as the music screens return it).
 */
public class MaterialMusicSelector {

    public interface OnSelectListener {
        void onSelected(Intent intent);
    }

    private Activity activity;
    private Material material;
    private OnSelectListener listener;

    public MaterialMusicSelector(Activity activity, Material material, OnSelectListener listener) {
        this.activity = activity;
        this.material = material;
        this.listener = listener;
    }

    public void select() {
        String path = material.getMusicPath();
        int duration;
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
            player.release();
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            e.printStackTrace();
            ToastUtil.showToastRes(R.string.unsupport_audio_format);
            return;
        }
        SoundEntity sound = new SoundEntity();
        sound.name = material.getMaterial_name();
        sound.path = path;
        sound.local_path = path;
        sound.start_time = 0;
        sound.end_time = duration;
        sound.duration = duration;
        Intent intent = new Intent();
        intent.putExtra("item", sound);
        listener.onSelected(intent);
    }
}
