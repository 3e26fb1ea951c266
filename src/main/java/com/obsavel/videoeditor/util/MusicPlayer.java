package com.obsavel.videoeditor.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/** The one preview player of the music store: plays a local file or streams a remote one and reports loading and progress. */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
    private static final int PROGRESS_PERIOD = 200;
    private static MusicPlayer instance;

    public interface OnPlayListener {
        void onPrepared(MediaPlayer mp);

        void onBufferingUpdate(MediaPlayer mp, int bufferPercent);

        /** percent: the played part, 0-1 */
        void onProgressUpdate(MediaPlayer mp, float percent);

        void onLoadStart(MediaPlayer mp);
    }

    private MediaPlayer player;
    private boolean prepared;
    private boolean remote;
    private OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && listener != null && player.getDuration() > 0) {
                listener.onProgressUpdate(player, (float) player.getCurrentPosition() / player.getDuration());
            }
            handler.postDelayed(this, PROGRESS_PERIOD);
        }
    };

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void playMusic(String path, boolean remote) {
        stop();
        this.remote = remote;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        try {
            player.setDataSource(path);
            if (listener != null) {
                listener.onLoadStart(player);
            }
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            if (!remote) {
                listener.onBufferingUpdate(mp, 100);
            }
            listener.onPrepared(mp);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
    }

    public void play() {
        if (prepared) {
            player.start();
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /** rate: the position as a part of the whole, 0-1; playing goes on from there. */
    public void seekTo(float rate) {
        if (prepared) {
            player.seekTo((int) (player.getDuration() * rate));
            play();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
