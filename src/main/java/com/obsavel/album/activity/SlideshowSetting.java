/*
 * Lets the user pick a soundtrack and a per-image duration for a slideshow held in a
 * MediaDatabase, and then hands the edited data back to the caller. onCreate reads the database
 * and its first sound, and derives the current per-image duration. It then builds the music list
 * and wires the settings rows. Music is chosen in a picker launched for result 12, and durations
 * are set in a slider dialog. Every label change goes through the handler, which reads the shared
 * clipDuration and sound fields. Back navigation returns the sound, the database and the "use"
 * flag with result code 14.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FloatRounder;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

public class SlideshowSetting extends BaseAppCompatActivity implements View.OnClickListener{
    private Context context;

    private int pendingIndex = 0;
    private ArrayList<MusicInfo> musicList = new ArrayList<MusicInfo>();
    private Map<String, Map<String, String>> musicInfoMap;
    private SoundEntity sound = null;
    private MusicInfo selectedMusic = null;
    private MediaDatabase mediaDatabase = null;
    private String soundPath = null;
    private boolean isClickUseVideo = false;

    /**
     * All three values are in milliseconds except batchType. A batchType of 0 means the slider's
     * per-image value is applied; any other value makes the OK button fit the slideshow to 15
     * seconds.
     */
    private int clipDuration,transDuration,batchType;
    /**
     * Last slider position, kept at 1 or more, where each step is 100 ms.
     */
    private int seekProgress;

    private Toolbar toolbar;
    private RelativeLayout musicLayout, durationLayout, downloadLayout;
    private Button useButton, downloadButton;
    private TextView musicLabel,durationLabel;

    /**
     * Created on the UI thread, so messages run on the main looper after the current callback
     * returns. Labels therefore change on the next loop pass, once the views exist.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows clipDuration in seconds, e.g. 2000 ms is shown as "2.0".
                case 1:
                    durationLabel.setText(""+clipDuration/1000.0f);
                    break;
                case 2:
                    musicLabel.setText(""+msg.obj.toString());
                    break;
                // Unlike case 2, this clears every row's checked flag first, since a sound picked
                // elsewhere need not match any listed entry.
                case 3:
                    for(int i=0;i<musicList.size();i++){
                        musicList.get(i).isChecked = false;
                    }
                    musicLabel.setText(""+msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Handles clicks inside a music-choice dialog. Rows tagged with their list index select a
     * track, OK turns the selection into a sound, and the "more" button opens the full picker.
     */
    private View.OnClickListener musicDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Row clicks are tested first because rb_item is a shared id on every row, not a
            // single button.
            if (id != R.id.rb_item) {
                switch (id) {
                    case R.id.bt_dialog_more_music:
                        Intent intent = new Intent(context, MusicActivityNew.class);
                        intent.putExtra("REQUEST_CODE", 12);
                        intent.putExtra("RESULT_CODE", 12);
                        intent.putExtra("serializableImgData", mediaDatabase);
                        startActivityForResult(intent, 12);
                        break;
                    // Without a row selection, OK keeps whatever sound already exists and only
                    // refreshes the label.
                    case R.id.bt_dialog_ok:
                        if (selectedMusic != null) {
                            // The new sound covers the whole track, from 0 to its full duration,
                            // and starts at the start of the video.
                            sound = new SoundEntity();
                            sound.gVideoStartTime = 0;
                            sound.name = selectedMusic.name;
                            sound.path = selectedMusic.path;
                            sound.local_path = selectedMusic.path;
                            sound.start_time = 0;
                            sound.end_time = selectedMusic.duration;
                            sound.duration = selectedMusic.duration;
                        }
                        if (sound != null) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = sound.name;
                            handler.sendMessage(msg);
                        }
                        break;
                }
            } else {
                // The tag must be an Integer index into musicList. Exactly one entry ends up
                // checked.
                int index = (Integer) view.getTag();
                selectedMusic = musicList.get(index);
                for (int i = 0; i < musicList.size(); i++) {
                    MusicInfo info = musicList.get(i);
                    if (i == index) {
                        info.isChecked = true;
                    } else {
                        info.isChecked = false;
                    }
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_setting);
        context = this;
        // The caller must pass this extra; every later step dereferences mediaDatabase without a
        // null check.
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        // Only the first sound in the list is treated as the current soundtrack. With no sounds,
        // soundPath holds the "none" label, so loadMusicList checks its sentinel entry.
        if (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0) {
            sound = mediaDatabase.getSoundList().get(0);
            soundPath = sound.local_path;
        }else{
            soundPath = getString(R.string.fm_sound_none);
        }

        // Runs before initViews so that clipDuration is ready when the handler draws the duration
        // label.
        initDurationValues();
        // Needs soundPath set above, because it compares each track's path with it to mark the
        // current choice.
        musicList = loadMusicList();

        initViews();
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.video_slide_setting));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener((new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        }));

        musicLayout = (RelativeLayout) findViewById(R.id.setting_music);
        durationLayout = (RelativeLayout) findViewById(R.id.setting_duration);

        musicLabel = (TextView) findViewById(R.id.label_music);
        durationLabel = (TextView) findViewById(R.id.label_duration);

        musicLayout.setOnClickListener(this);
        durationLayout.setOnClickListener(this);

        downloadLayout = (RelativeLayout) findViewById(R.id.vd_download_layout);

        downloadButton = (Button) findViewById(R.id.bt_vs_download);
        downloadButton.setOnClickListener(this);

        useButton = (Button) findViewById(R.id.bt_vs_use);
        useButton.setOnClickListener(this);

        // The download area and the "use" button start hidden; nothing in this class shows them
        // again.
        downloadLayout.setVisibility(View.GONE);
        useButton.setVisibility(View.GONE);

        // Message 1 prints the clipDuration computed in onCreate.
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);

        // With no sound, the label falls back to the same "none" string used as the sentinel track
        // name.
        if (sound != null) {
            Message msg1 = new Message();
            msg1.what = 2;
            msg1.obj = sound.name;
            handler.sendMessage(msg1);
        }else{
            Message msg1 = new Message();
            msg1.what = 2;
            msg1.obj = getString(R.string.fm_sound_none);
            handler.sendMessage(msg1);
        }
    }

    @Override
    public void onClick(View view) {
        // The "use" button sets the flag returned on exit and writes the current sound into the
        // database right away.
        switch (view.getId()){
            case R.id.bt_vs_use:
                isClickUseVideo = true;
                applySelectedSound();
                break;
            case R.id.setting_music:
                // Request and result code 12 are both sent as extras. onActivityResult matches on
                // the result code 12 that the picker sends back.
                Intent intent12 = new Intent(context, MusicActivityNew.class);
                intent12.putExtra("REQUEST_CODE", 12);
                intent12.putExtra("RESULT_CODE", 12);
                intent12.putExtra("serializableImgData", mediaDatabase);
                startActivityForResult(intent12, 12);
                break;
            case R.id.setting_duration:
                showDurationDialog();
                break;
        }
    }

    /**
     * Replaces the database's soundtrack with the current sound. It does nothing when there is no
     * database or no sound.
     */
    private void applySelectedSound() {
        if (mediaDatabase == null || sound == null) {
            return;
        }

        // The sentinel path means "no music": existing sounds are removed and camera clip audio is
        // refreshed. Nothing is added.
        if (sound.path.equals(getString(R.string.fm_sound_none))) {
            if (mediaDatabase.getSoundList() != null){
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }
        } else {
            // Even for a real track, the old sounds are cleared first, so the list ends with
            // exactly this one sound.
            if (mediaDatabase.getSoundList() != null) {
                mediaDatabase.getSoundList().clear();
                mediaDatabase.upCameraClipAudio();
            }

            // Stretches the sound over the whole video, from 0 to the current total duration.
            sound.gVideoStartTime = 0;
            sound.gVideoEndTime = mediaDatabase.getTotalDuration();

            mediaDatabase.addSoundEntity(sound);
        }
    }

    //TODO 提取showDurationDialog方法中的公共内容
    private void initDurationValues(){
        // Mirrors the first half of showDurationDialog so that the label shows the per-image
        // duration before the dialog is opened. It needs a non-empty clip array.
        batchType = mediaDatabase.durationBatchType;
        transDuration = mediaDatabase.getTotalTransDuration();

        // Counts clips that can take a new duration. Append clips at either end and video clips
        // are taken out below.
        int clipCount = mediaDatabase.getClipArray().size();

        int appendStartTime = 0;
        int appendStartIdx = 0;
        MediaClip mediaClip = mediaDatabase
                .getClipArray().get(0);
        // An append clip at the start is skipped by the loop, through appendStartIdx, and its
        // length is set aside as fixed time.
        if (mediaClip.isAppendClip) {
            appendStartTime = mediaClip.duration;
            clipCount--;
            appendStartIdx = 1;
        }
        int appendEndTime = 0;

        // An append clip at the end is excluded by lowering clipCount, which shortens the loop's
        // upper bound.
        mediaClip = mediaDatabase
                .getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (mediaClip.isAppendClip) {
            appendEndTime = mediaClip.duration;
            clipCount--;
        }

        int videosDuration = 0;
        MediaClip clipVideo = null;
        int clipVideoDuration = 0;
        int videoCount = 0;
        // Walks the clips between the append clips and sums the video clips, whose length stays
        // fixed when image durations change.
        for (int i = appendStartIdx; i < clipCount + appendStartIdx; i++) {
            clipVideo = mediaDatabase.getClipArray().get(i);
            if (clipVideo.mediaType == 0) {
                clipVideoDuration = clipVideo.getTrimEndTime()
                        - clipVideo.getTrimStartTime();

                // The trimmed length is used only when it is positive and shorter than the full
                // clip. Otherwise the full duration counts.
                if (clipVideoDuration > 0 && clipVideoDuration < clipVideo.duration) {
                    videosDuration += clipVideoDuration;
                } else {
                    videosDuration += clipVideo.duration;
                }
                videoCount++;
            }
        }

        String commStr0 = context.getString(R.string.duration_batch_video_char)
                + ": ";
        String commStr1 = context.getString(R.string.duration_batch_clip_char);

        // Worked example: a total of 20000, transitions 2000, a 3000 start append, and one 5000
        // video among 6 middle clips gives (20000 − 2000 − 8000) / 5 = 2000 ms per image.
        clipDuration = Math.round(
                (mediaDatabase.getTotalDuration() - transDuration
                        - (appendStartTime + appendEndTime + videosDuration)) / (float) (clipCount - videoCount));
    }


    /**
     * Opens a dialog in which a slider previews a new per-image duration and the new total. OK
     * writes the result into the database.
     */
    private void showDurationDialog(){
        View dialogView;
        Dialog dlg;

        if (mediaDatabase == null) {
            return;
        }

        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_album_duration_setting, null);
        dlg = new MarginDialog(context,R.style.fade_dialog_style);
        dlg.setContentView(dialogView);

        // Recomputes from the database on each open, since clips or sounds may have changed since
        // onCreate.
        batchType = mediaDatabase.durationBatchType;
        transDuration = mediaDatabase.getTotalTransDuration();

        int clipCount = mediaDatabase.getClipArray().size();

        int appendStartTime = 0;
        int appendStartIdx = 0;
        MediaClip mediaClip = mediaDatabase
                .getClipArray().get(0);
        if (mediaClip.isAppendClip) {
            appendStartTime = mediaClip.duration;
            clipCount--;
            appendStartIdx = 1;
        }
        int appendEndTime = 0;

        mediaClip = mediaDatabase
                .getClipArray().get(mediaDatabase.getClipArray().size() - 1);
        if (mediaClip.isAppendClip) {
            appendEndTime = mediaClip.duration;
            clipCount--;
        }

        int videosDuration = 0;
        MediaClip clipVideo = null;
        int clipVideoDuration = 0;
        int videoCount = 0;
        for (int i = appendStartIdx; i < clipCount + appendStartIdx; i++) {
            clipVideo = mediaDatabase.getClipArray().get(i);
            if (clipVideo.mediaType == 0) {
                clipVideoDuration = clipVideo.getTrimEndTime()
                        - clipVideo.getTrimStartTime();

                if (clipVideoDuration > 0 && clipVideoDuration < clipVideo.duration) {
                    videosDuration += clipVideoDuration;
                } else {
                    videosDuration += clipVideo.duration;
                }
                videoCount++;
            }
        }

        String commStr0 = context.getString(R.string.duration_batch_video_char)
                + ": ";
        String commStr1 = context.getString(R.string.duration_batch_clip_char);

        clipDuration = Math.round(
                (mediaDatabase.getTotalDuration() - transDuration
                        - (appendStartTime + appendEndTime + videosDuration)) / (float) (clipCount - videoCount));

        Logger.logInfo(null, "BatchTimeTest appendStartTime:"+appendStartTime+" appendEndTime:"+appendEndTime+" videosDuration:"+videosDuration);
        Logger.logInfo(null, "BatchTimeTest clipSize:"+(clipCount - videoCount)+" durBathClip:"+clipDuration);

        // Copied into finals so the slider and button callbacks can use the image count and the
        // fixed time.
        final int finalTotalClipCound = clipCount - videoCount;
        final int finalTotalAppendDuration = appendStartTime + appendEndTime + videosDuration;
        final TextView tvTitle = (TextView)dlg.findViewById(R.id.tv_dialog_duration_title);
        tvTitle.setText(commStr0 + SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration())
                + " / " + FloatRounder.format(clipDuration/1000.0f) + "s "
                + commStr1);
        SeekBar sbDurBatch = (SeekBar)dlg.findViewById(R.id.seekbar_duration_batch);
        // A range of 0–100 in 100 ms steps covers up to 10 s per image. The start position is
        // clipDuration / 100, e.g. 2000 ms gives 20.
        sbDurBatch.setMax(100);
        sbDurBatch.setProgress((int)(clipDuration/1000.0f*10));
        sbDurBatch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Position 0 is treated as 1, so an image never gets a zero duration. The minimum
                // is 100 ms.
                progress = (progress == 0) ? 1 : progress;

                seekProgress = progress;
                // Writes the shared field, so the chosen value persists even if the dialog is
                // cancelled, and message 1 will show it later.
                clipDuration = ((seekProgress * 1000) / 10);
                // Preview total = images × per-image + transitions + fixed time, e.g. 5 × 2500 +
                // 2000 + 8000 = 22500 ms.
                int preTotalDuration = finalTotalClipCound * clipDuration + transDuration + finalTotalAppendDuration;

                tvTitle.setText(commStr0
                        + SystemUtility
                        .getTimeMinSecFormt(preTotalDuration)
                        + " / "
                        + FloatRounder.format(clipDuration/1000.0f)
                        + "s "
                        + commStr1);
            }
        });
        Button btDlgOk = (Button) dlg.findViewById(R.id.bt_dialog_ok);
        btDlgOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int totalDuration = 0;
                boolean soundCut = false;

                // In batch type 0 the slider value is kept, and the total follows from it.
                if (batchType == 0) {
                    totalDuration = finalTotalClipCound * clipDuration + transDuration + finalTotalAppendDuration;
                    com.umeng.analytics.MobclickAgent.onEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_DEFINED");
                } else {
                    // Any other batch type targets 15000 ms. Integer division spreads the time
                    // left after transitions and fixed clips over the images. With no images, the
                    // slider value is kept.
                    totalDuration = 15000;
                    clipDuration =
                            finalTotalClipCound > 0 ? (15000 - transDuration - finalTotalAppendDuration) / finalTotalClipCound : clipDuration;
                    // When transitions leave under 1 s per image, the 15 s is split evenly
                    // instead. For example, 10 images and 6000 ms of transitions gives 900, so the
                    // value becomes 1500 and soundCut is set.
                    if (finalTotalClipCound > 0 && transDuration > 0 && clipDuration < 1000) {
                        clipDuration =
                                15000 / finalTotalClipCound;
                        soundCut = true;
                    }
                    com.umeng.analytics.MobclickAgent.onEvent(context, "EDITOR_ACTIVITY_CLICK_TIME_BATCH_INSTAGRAM");
                }

                // The batch type is saved only after the durations are applied.
                applyBatchDuration(clipDuration, totalDuration,batchType,soundCut);
                mediaDatabase.durationBatchType = batchType;

                // Refreshes the main screen's duration label with the final clipDuration.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
                dlg.dismiss();
            }
        });
        Button btDlgCancel = (Button) dlg.findViewById(R.id.bt_dialog_cancel);
        btDlgCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Gives every image clip the same duration, and may extend a theme soundtrack to the new
     * total.
     */
    private void applyBatchDuration(int clipDur,int totalDur,int durationBatchType,boolean soundCut) {
        ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
        if (clipList != null) {
            for (MediaClip clip : clipList) {
                // Append clips and video clips keep their lengths. durationTmp is reset, and
                // isUpDurtion marks that durations have changed.
                if (!clip.isAppendClip
                        && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    clip.duration = clipDur;
                    clip.durationTmp = 0;
                    mediaDatabase.isUpDurtion = true;
                }
            }
        }
        // The sound's end is moved only when a theme with a positive id is set and there is
        // exactly one sound that is not camera audio.
        if(mediaDatabase.getFxThemeU3DEntity()!=null){
            if (mediaDatabase.getSoundList()!=null&&mediaDatabase.getSoundList().size()==1) {
                if ((mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) && !(mediaDatabase.getSoundList().get(0).isCamera)) {

                    mediaDatabase.getSoundList().get(0).gVideoEndTime = totalDur;
                }

            }
        }
    }

    /**
     * Builds the list shown for music choice. The "none" sentinel comes first, then the visible
     * preload tracks in the map's key order.
     */
    private ArrayList<MusicInfo> loadMusicList() {
        MusicInfo musicinfo;
        ArrayList<MusicInfo> musicList = new ArrayList<>();
        String localMusicPath;
        String fileName;
        String showMusicName;
        String artistName;
        boolean gotoDownloadPage = false;

        // The application's music map is fetched once and then reused from the field.
        if (musicInfoMap == null) {
            musicInfoMap = VideoEditorApplication.getMusicMap();
        }

        musicList.clear();
        // The sentinel uses the "none" string as both name and path, and applySelectedSound tests
        // the path for it.
        MusicInfo musicNone = new MusicInfo();
        musicNone.name = getString(R.string.fm_sound_none);
        musicNone.path = getString(R.string.fm_sound_none);
        if (soundPath.equals(musicNone.path)) {
            musicNone.isChecked = true;
        }
        musicList.add(musicNone);
        // Entries are skipped when they are empty, not marked isShow "1", or Chinese-only while
        // the app language does not start with "zh".
        for (String filePath : musicInfoMap.keySet()) {
            Map<String, String> musicInfo = musicInfoMap.get(filePath);
            if (musicInfo == null || musicInfo.size() == 0) {
                continue;
            }

            if (!musicInfo.get("isShow").equals("1")) {
                continue;
            }

            if (!VideoEditorApplication.language.startsWith("zh")
                    && musicInfo.get("lang").equals("zh")) {
                continue;
            }

            fileName = musicInfo.get("fileName");
            artistName = musicInfo.get("artist");
            String songId = musicInfo.get("songId");
            // Duration is parsed as milliseconds and also formatted as min:sec for display. songId
            // is parsed as a long.
            int durationTime = Integer.valueOf(musicInfo.get("duration"));
            showMusicName = musicInfo.get("musicName");

            // Tracks are listed at their expected preload path even if the file is not there yet.
            localMusicPath = GalleryPaths.getPreloadMusicDir() + fileName;
            // Only once per list: a missing bundled file triggers a fresh theme music download
            File localPath = new File(localMusicPath);
            if (!gotoDownloadPage && !localPath.exists()) {
                VideoEditorPrefs.setSaveMusicThemeRaw(context,
                        false, DeviceUtil.getVersionCode(context));
                ((VideoEditorApplication) this.context
                        .getApplicationContext()).restorePreloadFiles(true, false);
                gotoDownloadPage = true;
            }
            musicinfo = new MusicInfo();
            musicinfo.name = showMusicName;
            musicinfo.artist = artistName;
            musicinfo.time = SystemUtility.getTimeMinSecFormt(durationTime);
            musicinfo.albumArtist = "";
            musicinfo.express = showMusicName;
            musicinfo.musicName = fileName;
            musicinfo.musicUser = artistName;
            musicinfo.songId = Long.parseLong(songId);
            musicinfo.albumId = 0L;
            musicinfo.path = localMusicPath;
            musicinfo.type = false;
            musicinfo.isplay = false;
            musicinfo.duration = durationTime;
            // Marks the track that matches the current soundtrack's local path.
            if (soundPath != null && soundPath.equals(localMusicPath)) {
                musicinfo.isChecked = true;
            }
            musicList.add(musicinfo);
        }

        return musicList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code, not the request code. 12 means the picker returned a
        // choice.
        switch (resultCode) {
            case 12:
                if (data != null) {
                    boolean vcancleMusic = data.getBooleanExtra(
                            "cancelMusic", false);
                    // Cancelling music yields a sound that has only the "none" name set.
                    if (vcancleMusic) {
                        sound = new SoundEntity();
                        sound.name = getString(R.string.fm_sound_none);
                    } else {
                        sound = (SoundEntity) data
                                .getSerializableExtra("item");
                        // For a real pick, the picker's copy of the database replaces this one, so
                        // later edits apply to the returned object.
                        mediaDatabase = (MediaDatabase) data.getSerializableExtra("serializableImgData");
                    }

                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = sound.name;
                    handler.sendMessage(msg);
                }
                break;
            case RESULT_CANCELED:
                if (data == null) {
                    // A back-out with no data can still carry a choice through the picker's static
                    // field. That field is cleared so the choice is used once.
                    if (MusicActivityNew.selectedSound != null) {
                        sound = MusicActivityNew.selectedSound;
                        MusicActivityNew.selectedSound = null;

                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = sound.name;
                        handler.sendMessage(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Guards against a second result being set while the activity is already finishing.
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("sound", sound);
            intent.putExtra("serializableImgData",mediaDatabase);
            intent.putExtra("isClickUserVideoShow",isClickUseVideo);
            // Result 14 carries the sound, which may be null, the possibly replaced database, and
            // whether "use" was pressed.
            setResult(14,intent);
            finish();
        }
    }

}
