// Stand-in for the player library's abstract player: its listener types and getMediaPlayer(useDefault); both kinds play through android.media.MediaPlayer (DefMediaPlayer).
package org.stagex.danmaku.player;

import android.view.SurfaceHolder;

public abstract class AbsMediaPlayer {
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbsMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(AbsMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(AbsMediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(AbsMediaPlayer mp);
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(AbsMediaPlayer mp, int time, int length);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
    }

    /** true: the system player; false: the library's own (VLC-based) player, stood in for by the system player too. */
    public static AbsMediaPlayer getMediaPlayer(boolean useDefMediaPlayer) {
        return useDefMediaPlayer ? new DefMediaPlayer() : new VlcMediaPlayer();
    }

    public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    public abstract void setOnCompletionListener(OnCompletionListener listener);

    public abstract void setOnErrorListener(OnErrorListener listener);

    public abstract void setOnInfoListener(OnInfoListener listener);

    public abstract void setOnPreparedListener(OnPreparedListener listener);

    public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

    public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setDataSource(String path);

    public abstract void prepareAsync();

    public abstract void setFrameGrabMode(int mode);

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setTimerStop(boolean stop);
}
