package com.obsavel.album.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obsavel.album.activity.ImageDetailActivity;
import com.obsavel.album.folder.ImageDetailFragment;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.flickmomentlite.R;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Pages of the detail screen: each page holds a {@link PhotoView} (R.id.picView) tagged with its
 * item; a video page has a play button that plays the video inline. A tap on the picture shows or
 * hides the toolbar and bottom bar of the fragment or activity.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public List<ImageDetail> items;
    /** Set once the shared-element transition has ended; until then the first page shows its bitmap. */
    public boolean transitionDone;
    private Activity activity;
    private ImageDetailFragment fragment;
    private Bitmap transitionBitmap;
    private int startPosition;
    private VideoView videoView;
    private ImageView hiddenPlayButton;

    public ImagePagerAdapter(Activity activity, ImageDetailFragment fragment, List<ImageDetail> items,
                             Bitmap transitionBitmap, int startPosition) {
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        this.transitionBitmap = transitionBitmap;
        this.startPosition = startPosition;
    }

    public void setItems(List<ImageDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageDetail item = items.get(position);
        final FrameLayout page = new FrameLayout(activity);
        PhotoView picView = new PhotoView(activity);
        picView.setId(R.id.picView);
        picView.setTag(item);
        page.addView(picView, new FrameLayout.LayoutParams(-1, -1));
        if (position == startPosition && transitionBitmap != null && !transitionDone) {
            picView.setImageBitmap(transitionBitmap);
        }
        if (item.mediaType == 0) {
            picView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Video.Thumbnails.MINI_KIND));
            final ImageView playButton = new ImageView(activity);
            playButton.setImageResource(R.drawable.btn_preview_play_select);
            page.addView(playButton, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(page, playButton, item.path);
                }
            });
        } else {
            x.image().bind(picView, item.path, new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                    .setFailureDrawableId(R.drawable.default_back)
                    .build());
        }
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    fragment.toggleToolbar(null);
                } else if (activity instanceof ImageDetailActivity) {
                    ((ImageDetailActivity) activity).setBarsVisible(null);
                }
            }
        });
        container.addView(page);
        return page;
    }

    private void play(FrameLayout page, ImageView playButton, String path) {
        stopPlayback();
        videoView = new VideoView(activity);
        page.addView(videoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        hiddenPlayButton = playButton;
        playButton.setVisibility(View.GONE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlayback();
            }
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    /** Stops the video playing inline, if any, and shows its play button again. */
    public void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
            hiddenPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
