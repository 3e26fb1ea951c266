package com.obsavel.videoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.obsavel.videoeditor.clip.TimelineClip;
import com.obsavel.videoeditor.timeline.TimelineItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes an animated (gif) sticker into the frames of a TimelineItem on a thread of its own: children gets one
 * TimelineClip per frame (the gif drawn every FRAME_MS ms) and index the whole duration in ms. At least one frame is
 * always added (the still picture, or none when the file can't be read), since StickerFx waits for the first one.
 */
public class StickerLoader {
    private static final int FRAME_MS = 100;
    private final Context context;
    private final TimelineItem item;

    private interface Source {
        InputStream open() throws IOException;
    }

    public StickerLoader(Context context, TimelineItem item) {
        this.context = context;
        this.item = item;
    }

    public void load(final int resId) {
        start(() -> context.getResources().openRawResource(resId));
    }

    public void load(final String path) {
        start(() -> new FileInputStream(path));
    }

    private void start(final Source source) {
        new Thread(() -> {
            ArrayList<TimelineClip> frames = new ArrayList<TimelineClip>();
            int duration = 0;
            try (InputStream in = source.open()) {
                Movie movie = Movie.decodeStream(in);
                if (movie != null && movie.duration() > 0 && movie.width() > 0 && movie.height() > 0) {
                    duration = movie.duration();
                    for (int t = 0; t < duration; t += FRAME_MS) {
                        TimelineClip frame = new TimelineClip();
                        frame.bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                        movie.setTime(t);
                        movie.draw(new Canvas(frame.bitmap), 0, 0);
                        frame.delay = Math.min(FRAME_MS, duration - t);
                        frames.add(frame);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (frames.isEmpty()) {
                TimelineClip frame = new TimelineClip();
                try (InputStream in = source.open()) {
                    frame.bitmap = BitmapFactory.decodeStream(in);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                frames.add(frame);
            }
            item.index = duration;
            item.children.addAll(frames);
        }).start();
    }
}
