// Stand-in for the player library's default player: hands everything on to android.media.MediaPlayer.
package org.stagex.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public class DefMediaPlayer extends AbsMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnProgressUpdateListener progressListener;
    private OnErrorListener errorListener;
    private boolean openFailed;
    private boolean timerStop;

    /** Reports the position every second while playing, until setTimerStop(true). */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (timerStop) {
                return;
            }
            if (progressListener != null && player.isPlaying()) {
                progressListener.onProgressUpdate(DefMediaPlayer.this, player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                l.onBufferingUpdate(DefMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener l) {
        errorListener = l;
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener l) {
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(DefMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                l.onPrepared(DefMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnProgressUpdateListener(OnProgressUpdateListener l) {
        progressListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                l.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
            }
        });
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    /** A file that cannot be opened is reported through the error listener, as the player library does. */
    @Override
    public void setDataSource(String path) {
        openFailed = false;
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            openFailed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(DefMediaPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    @Override
    public void prepareAsync() {
        if (!openFailed) {
            player.prepareAsync();
        }
    }

    /** Frame grabbing is a feature of the library's own player; the system player has none. */
    @Override
    public void setFrameGrabMode(int mode) {
    }

    @Override
    public void start() {
        player.start();
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTick);
        player.release();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    public void setTimerStop(boolean stop) {
        timerStop = stop;
    }
}
