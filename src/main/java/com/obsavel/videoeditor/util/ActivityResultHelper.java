package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.database.MusicHistoryDao;
import com.obsavel.videoeditor.entity.MusicInfo;

import org.dradelor.videoeditor.database.SoundEntity;
import org.stagex.danmaku.helper.SystemUtility;

/**
 * Preview of the music picked in a music list (MusicConfigFragment): the screen has loaded it into its
 * player (action 1); playMusic sets the play range to the whole file (action 3), starts it and shows its
 * progress with Select / Cancel. Select keeps it in the music history (stamped with the time, newest first) and returns its SoundEntity as
 * "item" (action 2).
 */
public class ActivityResultHelper {

    public interface OnMusicResultListener {
        /** action 1: play data's "item" (MusicInfo); 2: "item" (SoundEntity) is chosen; 3: play range "music_start"/"music_end" (ms) */
        void onMusicResult(int idx, int action, Intent data);
    }

    private Activity activity;
    private MediaPlayer mediaPlayer;
    private OnMusicResultListener listener;
    private MusicHistoryDao musicDataSource;
    private MusicInfo musicItem;
    private int duration;
    private AlertDialog dialog;

    public ActivityResultHelper(Activity activity, MediaPlayer mediaPlayer, OnMusicResultListener listener,
            MusicHistoryDao musicDataSource) {
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        this.musicDataSource = musicDataSource;
    }

    public void setMusicItem(MusicInfo musicItem) {
        this.musicItem = musicItem;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void playMusic() {
        try {
            duration = mediaPlayer.getDuration();
            Intent range = new Intent();
            range.putExtra("music_start", 0);
            range.putExtra("music_end", duration);
            listener.onMusicResult(0, 3, range);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity).setMessage("")
                    .setPositiveButton(R.string.flickmoment_select_str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            useMusic();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            mediaPlayer.pause();
                        }
                    }).create();
        }
        dialog.setTitle(musicItem.name);
        updateProgress(0);
        dialog.show();
    }

    /** time: the player's position in ms */
    public void updateProgress(int time) {
        if (dialog != null) {
            dialog.setMessage(SystemUtility.formatMsecToMinuteAndMsec(time) + " / "
                    + SystemUtility.formatMsecToMinuteAndMsec(duration));
        }
    }

    private void useMusic() {
        musicItem.last_time = System.currentTimeMillis();
        musicDataSource.saveMusic(musicItem);
        SoundEntity sound = new SoundEntity();
        sound.name = musicItem.name;
        sound.path = musicItem.path;
        sound.local_path = musicItem.path;
        sound.start_time = 0;
        sound.end_time = duration;
        sound.duration = duration;
        Intent intent = new Intent();
        intent.putExtra("item", sound);
        listener.onMusicResult(0, 2, intent);
    }
}
