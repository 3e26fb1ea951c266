/*
 * Plays one Material's audio through a MediaPlayer and mirrors the playback state onto an animated
 * icon and an optional text label. The constructor builds and prepares the player right away, and
 * doInBackground does no work, so the AsyncTask side only marks the material as playing and shows
 * the icon in onPreExecute. Completion, player errors and task cancellation all lead into
 * stopPlayback, which releases the player and restores the views. Each bound view is tagged with
 * this task, and every view update first checks that tag, so a view since bound to another task is
 * left alone.
 */
package com.obsavel.videoeditor.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.gsonentity.Material;

import java.io.IOException;

public class AudioPlayTask extends AsyncTask<String, Void, Boolean>
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private ImageView icon;
    private TextView label;
    private Material material;
    private View view;
    private MediaPlayer player;
    private AnimationDrawable animation;
    private Context context;

    /**
     * Rebinds this task to a new icon and optional label, then shows the view that matches the
     * current player state: the animated icon while playing, the label otherwise. The icon is
     * required, and its drawable must be an AnimationDrawable or the cast throws.
     */
    public void bindViews(ImageView icon, TextView label) {
        this.label = label;
        if (this.label != null) {
            this.label.setTag(this);
        }

        this.icon = icon;
        this.icon.setTag(this);
        this.animation = (AnimationDrawable) icon.getDrawable();
        AnimationDrawable anim = (AnimationDrawable) this.icon.getDrawable();
        if (this.isPlaying()) {
            this.icon.setVisibility(View.VISIBLE);
            anim.start();
            if (this.label != null) {
                this.label.setVisibility(View.GONE);
            }
        } else {
            this.icon.setVisibility(View.GONE);
            anim.stop();
            if (this.label != null) {
                this.label.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

    }

    @Override
    protected void onCancelled() {
        this.stopPlayback();
    }

    @Override
    protected void onCancelled(Boolean output) {
        this.stopPlayback();
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
    }

    @Override
    protected void onPreExecute() {
        // A null player means setup failed or playback already ended, so state is reset again
        // instead of marking the material as playing.
        if (this.player == null) {
            this.stopPlayback();
            return;
        }
        this.material.setPlaying(true);
        if (this.icon.getTag() == this) {
            this.icon.setVisibility(View.VISIBLE);
        }
        if (this.label != null && this.label.getTag() == this) {
            this.label.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Can run more than once, for example from onError and then onCompletion; the second call
     * finds the player null and only resets the material and views again. It needs material and
     * icon to be set.
     */
    public void stopPlayback() {
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        this.material.setPlaying(false);
        if (this.view != null) {
            this.view.setEnabled(true);
        }

        if (this.icon.getTag() == this) {
            animation.stop();
            this.icon.setVisibility(View.GONE);
        }
        if (this.label != null && this.label.getTag() == this) {
            this.label.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The icon must be non-null: it supplies the context and is tagged before the player is built,
     * so the catch blocks can call stopPlayback, which reads the icon.
     */
    public AudioPlayTask(Material material, View view, ImageView icon) {
        this.material = material;
        this.context = icon.getContext();

        this.view = view;
        this.icon = icon;
        this.icon.setTag(this);
        this.animation = (AnimationDrawable) this.icon.getDrawable();

        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(material.getAudioPath());
            player.setLooping(false);
            player.setVolume(1, 1);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnPreparedListener(this);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            this.stopPlayback();
        } catch (SecurityException e) {
            e.printStackTrace();
            this.stopPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            this.stopPlayback();
        } catch (IOException e) {
            e.printStackTrace();
            this.stopPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.player.start();
        if (this.icon.getTag() == this) {
            this.animation.start();
        }
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion, so stopPlayback runs twice after
     * an error.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.stopPlayback();

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.stopPlayback();
    }
}
