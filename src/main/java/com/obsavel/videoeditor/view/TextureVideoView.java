package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Video player on a TextureView (theme preview). The source is prepared as soon as both it and
 * the surface are there; the listener hears when it is prepared, has completed or failed.
 * stop() lets go of the player; a later start() prepares the same source again.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlaybackListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    private MediaPlayer player;
    private boolean prepared;
    private boolean looping;
    private String source;
    private Surface surface;
    private PlaybackListener listener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean hasDataSource() {
        return source != null;
    }

    public void setDataSource(String path) {
        source = path;
        openPlayer();
    }

    private void openPlayer() {
        if (source == null || surface == null) {
            return;
        }
        stop();
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                return true;
            }
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        } else if (player == null) {
            openPlayer();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stop();
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
