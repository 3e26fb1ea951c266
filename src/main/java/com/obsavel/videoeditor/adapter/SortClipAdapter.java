/*
 * Binds a reorderable list of MediaClip entries. Each position's view is built once and kept in
 * viewCache until notifyDataSetChanged clears the cache. Building a view sets its sizes, delete
 * button visibility, selection marker, rotation for images or duration for videos, thumbnail and
 * index. moveClip reorders the list in place, flags the drop position so its next view starts
 * hidden, reports the move to ClipListener and refreshes.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.VideoEditData;

public class SortClipAdapter extends BaseAdapter {

    private Context context;

    private ThumbnailLoader thumbnailLoader;

    @Override
    public Object getItem(int position) {
        return getClip(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache makes getView rebuild every position, since it only builds views for
        // positions it has not cached.
        if (viewCache != null) viewCache.clear();
        super.notifyDataSetChanged();
    }

    /**
     * View shell class
     */
    private class ViewHolder {
        ImageView clipImage;
        ImageView deleteButton;
        ImageView selectMarker;
        LinearLayout videoLayout;
        TextView indexText;
        TextView durationText;
        RelativeLayout subscribeLayout;
    }

    public int getCount() {
        return clips == null ? 0 : clips.size();
    }

    public MediaClip getClip(int position) {
        // Returns null for a null list or any position outside 0 to size - 1; with three clips,
        // position 3 gives null.
        if (clips == null || position < 0
                || clips.size() <= 0 || clips.size() <= position) {
            return null;
        } else {
            return clips.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * -1 leaves the layout's own marker background in place.
     */
    private int selectedMarkerRes;

    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;

        // The cache is keyed by position, and convertView is ignored.
        if (!viewCache.containsKey(position)) {
            ViewHolder viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.sort_clip_item, null);

            viewHolder.subscribeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_subscribe);
            viewHolder.clipImage = (ImageView) itemView.findViewById(R.id.clip_src);
            viewHolder.selectMarker = (ImageView) itemView.findViewById(R.id.clip_select_marker);
            viewHolder.indexText = (TextView) itemView.findViewById(R.id.clip_index);
            viewHolder.deleteButton = (ImageView) itemView.findViewById(R.id.clip_del);
            viewHolder.durationText = (TextView) itemView.findViewById(R.id.clip_duration);
            viewHolder.videoLayout = (LinearLayout) itemView.findViewById(R.id.clip_ln_video);

            // The same LayoutParams objects are shared by every item.
            viewHolder.subscribeLayout.setLayoutParams(itemLayoutParams);
            viewHolder.clipImage.setLayoutParams(imageLayoutParams);
            viewHolder.selectMarker.setLayoutParams(imageLayoutParams);
            viewHolder.videoLayout.setLayoutParams(videoLayoutParams);

            if (selectedMarkerRes != -1) {
                viewHolder.selectMarker.setBackgroundResource(selectedMarkerRes);
            }

            if (showDelete) {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            // The marker shows as selected only if selection is shown and this is selectedIndex.
            if (showSelection && selectedIndex == position) {
                viewHolder.selectMarker.setSelected(true);
            } else {
                viewHolder.selectMarker.setSelected(false);
            }

            MediaClip clip = getClip(position);
            String path = clip.path;

            if (clip.mediaType == VideoEditData.IMAGE_TYPE) {
                // Images use their EXIF rotation unless rotate_changed is set, in which case
                // video_rotate is used.
                if (false == clip.rotate_changed) {
                    ImageSizeUtil.rotateView(ThumbnailUtil.getExifRotation(path), viewHolder.clipImage);
                } else {
                    ImageSizeUtil.rotateView(clip.video_rotate,viewHolder.clipImage);
                }
                viewHolder.videoLayout.setVisibility(View.GONE);
            } else if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                try {
                    viewHolder.videoLayout.setVisibility(View.VISIBLE);
                    // A NumberFormatException while formatting falls back to "00:00".
                    viewHolder.durationText.setText(SystemUtility.getTimeMinSecFormt(clip.duration));
                } catch (NumberFormatException e) {
                    viewHolder.durationText.setText("00:00");
                    e.printStackTrace();
                }
            }

            thumbnailLoader.displayImage(path, viewHolder.clipImage, "sortclip");
            // The index shown is the zero-based position.
            viewHolder.indexText.setText(String.valueOf(position));

            // The tag lets the delete listener tell which position was tapped.
            viewHolder.deleteButton.setTag(position);
            viewHolder.deleteButton.setOnClickListener(deleteClickListener);
            // After a move, the view at the drop position is built hidden once, unless selection
            // is enabled; resetting moved means only that first build is hidden.
            if (moved && (position == dropPosition) && !inSelection) {
                itemView.setVisibility(View.INVISIBLE);
                moved = false;
            }
            viewCache.put(position, itemView);
        } else {
            itemView = viewCache.get(position);
        }

        return itemView;
    }

    public void onItemClicked(int position) {
        // Only position 0 goes further, and only when a ClipListener is set; then the external
        // listener gets a null view after clickedIndex is stored, or else onDelete(0) is called.
        if (position != 0) return;
        if (listener != null) {
            if (externalClickListener != null) {
                clickedIndex = position;
                externalClickListener.onClick(null);
            } else if (listener != null) {
                listener.onDelete(position);
            }
        }
    }


    public boolean moved;
    private int dropPosition;

    /**
     * With from >= to, the clip is inserted at to and the old copy, now at from + 1, is removed:
     * [a,b,c,d,e] with 3 to 1 gives [a,d,b,c,e]. Otherwise the clip goes after to: 1 to 3 gives
     * [a,c,d,b,e]. A to of -1 puts it first: 2 to -1 gives [c,a,b,d,e].
     */
    public void moveClip(int from, int to) {
        dropPosition = to;
        MediaClip clip = getClip(from);
        if (to != -1 && from >= to) {
            clips.add(to, clip);
            if (from > -1 && from < clips.size()) {
                clips.remove(from + 1);
            }
        } else {
            clips.add(to + 1, clip);
            if (from > -1 && from < clips.size()) {
                clips.remove(to == -1 ? from + 1 : from);
            }
        }

        // moved is set before the refresh so the rebuilt view at dropPosition starts hidden; the
        // listener gets the original from and to.
        moved = true;
        if (listener != null)
            listener.onMove(this, from, to);
        notifyDataSetChanged();
    }

    /**
     * Public and changed in place by moveClip.
     */
    public List<MediaClip> clips;
    private boolean inSelection;

    private RelativeLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams videoLayoutParams;
    private FrameLayout.LayoutParams itemLayoutParams;

    /**
     * While enabled, the dropped item is not hidden after a move.
     */
    public void setSelectionEnabled(boolean flag) {
        this.inSelection = flag;
    }

    private Map<Integer, View> viewCache;

    private boolean showDelete;
    private boolean showSelection;


    private View.OnClickListener deleteClickListener;

    private int selectedIndex;

    /**
     * Set before externalClickListener is called, so that listener can tell which clip was
     * clicked.
     */
    int clickedIndex;

    /**
     * Package-private so FClosure can reach it along with externalClickListener and clickedIndex.
     */
    ClipListener listener;
    View.OnClickListener externalClickListener;

    public interface ClipListener {
        public void onDelete(int index);

        public void onMove(SortClipAdapter adapter, int from, int to);
    }
}
