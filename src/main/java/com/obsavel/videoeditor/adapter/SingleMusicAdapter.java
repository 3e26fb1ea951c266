/*
 * Binds a list of MusicInfo entries to item views and reuses recycled views through a ViewHolder
 * kept in each view's tag. Each row fills two text groups, one with name and time and another with
 * name plus artist and time, and both are set on every bind. The play marker button is hidden when
 * a view is first created.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.entity.MusicInfo;

import java.util.ArrayList;

public class SingleMusicAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<MusicInfo> musicItems;

    /**
     * Taken from the constructor's mode argument and stored.
     */
    private int displayMode;

    public SingleMusicAdapter(Context context, ArrayList<MusicInfo> musicItems, int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.musicItems = musicItems;
        this.displayMode = mode;
    }

    /**
     * Swaps the list reference and redraws; the list is not copied.
     */
    public void setMusicItems(ArrayList<MusicInfo> musicItems) {
        this.musicItems = musicItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicItems != null ? musicItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; otherwise List.get throws for an out-of-range position.
        if (musicItems != null) {
            return musicItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Views are inflated and their children looked up only when there is no recycled view; a
        // recycled view gets its holder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_single_music, null);

            viewHolder.playMarker = (Button) convertView.findViewById(R.id.bt_music_item_play_marker);
            viewHolder.preloadLayout = (LinearLayout) convertView.findViewById(R.id.preload_lay);
            viewHolder.preloadNameText = (TextView) convertView.findViewById(R.id.tx_music_item_preload_name);
            viewHolder.preloadTimeText = (TextView) convertView.findViewById(R.id.tx_music_item_preload_time);
            viewHolder.localLayout = (LinearLayout) convertView.findViewById(R.id.local_lay);
            viewHolder.localNameText = (TextView) convertView.findViewById(R.id.tx_music_item_local_name);
            viewHolder.localArtistTimeText = (TextView) convertView.findViewById(R.id.tx_music_item_local_artist_time);

            // Hidden only at creation, but recycled views keep this state, so the marker stays
            // hidden on reuse.
            viewHolder.playMarker.setVisibility(View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this does not check for a null list.
        final MusicInfo musicInfo = musicItems.get(i);
        viewHolder.preloadNameText.setText(musicInfo.name);
        viewHolder.preloadTimeText.setText(musicInfo.time);

        viewHolder.localNameText.setText(musicInfo.name);
        // Two spaces separate the fields, so artist "A" and time "3:20" give "A  3:20".
        viewHolder.localArtistTimeText.setText(String.format("%s  %s", musicInfo.artist, musicInfo.time));

        // 播放标记
        viewHolder.playMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        Button playMarker;
        LinearLayout  preloadLayout;
        TextView preloadNameText;
        TextView preloadTimeText;

        LinearLayout localLayout;
        TextView localNameText;
        TextView localArtistTimeText;
    }
}
