/*
 * Lets the user pick background music from three tabs (preloaded, local and history), each a
 * MusicConfigFragment built by MusicPagerAdapter around the single MediaPlayer this activity owns.
 * Fragments report back through onMusicResult: action 1 previews a track between startTime and
 * endTime, action 2 sets the result and closes, and action 3 only moves the trim points. While a
 * preview plays, a daemon Timer samples the player every 100 ms and posts the position through
 * progressHandler to the visible tab, seeking back to startTime at endTime. The radio-button bar
 * and the ViewPager drive each other. Public static fields carry the chosen sound and editor state
 * to other screens.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.fragment.MusicConfigFragment;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.ActivityResultHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 音乐主窗口 内含本地音乐、默认音乐、历史音乐的选择
 *
 */
public class MusicActivityNew extends BaseAppCompatActivity implements
        MediaPlayer.OnCompletionListener, ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ActivityResultHelper.OnMusicResultListener {

    private final String tag = "MusicActivityNew";

    private RadioGroup navBar;
    private ImageView navIndicator;
    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * Received in the launch intent under serializableImgData and put back into the result intents
     * sent with result code 12.
     */
    private static MediaDatabase mediaDatabase;
    private int requestCode = 1;
    /**
     * Both default to 1 when the intent lacks them; resultCode 12 makes onMusicResult return the
     * selection together with mediaDatabase.
     */
    private int resultCode = 1;
    /**
     * Left edge, in pixels, where the next indicator animation starts; onCheckedChanged updates it
     * after each tab change.
     */
    private int indicatorOffset = 0;
    private boolean isFirstLayout = true;
    private String[] tabTitles;
    /**
     * Never given a non-null value in this class; onResume hands it to the local tab and then
     * clears it.
     */
    static public MusicInfo pendingItem;
    static public boolean isSelectFileAudio;
    /**
     * Filled from the launch intent in onMusicResult when a selection is returned without result
     * code 12.
     */
    static public ArrayList<SoundEntity> soundList;
    static public SoundEntity selectedSound;
    static public float editorRenderTime;
    static public int editorClipIndex;

    private ViewGroup.MarginLayoutParams indicatorParams;

    private final int initialTab = 0;

    private MusicConfigFragment preloadFragment;
    private MusicConfigFragment localFragment;
    private MusicConfigFragment historyFragment;

    boolean wasPlaying = false; // onPause 时暂停了播放
    private MediaPlayer mediaPlayer; // 当前播放器
    /**
     * Not changed in this class, so reaching endTime seeks back to startTime instead of pausing.
     */
    boolean looping = true;

    /**
     * Trim range in milliseconds, the unit of MediaPlayer positions; an endTime of 0 is replaced
     * by the track duration once the player is prepared.
     */
    private int startTime, endTime;

    private Timer progressTimer = null;
    private PlaybackProgressTask progressTask = null;
    private final int progressPeriod = 100;
    private Handler progressHandler;
    /**
     * Static so cancelSelection can reach the running instance; onDestroy clears it only if it
     * still points to this one.
     */
    private static Context activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_new);
        Logger.logInfo(tag, "xxw onCreate===>");
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        requestCode = getIntent().getIntExtra("REQUEST_CODE", requestCode);
        resultCode = getIntent().getIntExtra("RESULT_CODE", resultCode);

        isFirstLayout = true;
        // Static results from an earlier instance are cleared so a new session does not return a
        // stale sound.
        selectedSound = null;
        soundList = null;

        // The player must exist before the pager adapter creates fragments, because each fragment
        // is handed this same instance.
        createMediaPlayer(); // 创建播放器实例
        activityContext = this;

        initViews();
        initHandler();

        Tools.loadFfmpegLibrary();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo(tag, "xxw onSaveInstanceState===>" + isSelectFileAudio);
        super.onSaveInstanceState(outState);
    }

    public void initViews() {

        // 定义返回按钮响 回调函数
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                finish();
            }
        };

        // 初始化 toolbar
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.toolbox_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(backListener);

        tabTitles = new String[]{
                getResources().getString(R.string.music_preload),
                getResources().getString(R.string.music_my_local),
                getResources().getString(R.string.music_history)
        };

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // A limit of 2 keeps all three tabs alive, so the fragment fields used by progressHandler
        // and onResume stay attached.
        viewPager.setOffscreenPageLimit(2);

        navIndicator = (ImageView)findViewById(R.id.music_nav_indicator);
        navBar = (RadioGroup)findViewById(R.id.music_nav_bar);
        navBar.setOnCheckedChangeListener(this);

        int scrnW = (int) Tools.getScreenInfo(this)[0];
        // The indicator spans one tab: a 1080 px wide screen gives 1080 / 3 = 360 px.
        int width = (int) (scrnW / tabTitles.length);

        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = width;

        FragmentPagerAdapter fpa = new MusicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fpa);

        // Both branches apply the indicator width and open tab 0, since initialTab is 0.
        if (requestCode == 12) {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(0);
        } else {
            navIndicator.setLayoutParams(indicatorParams);
            viewPager.setCurrentItem(initialTab);
        }
        // Registered after setCurrentItem, so the opening selection does not call onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Runs on the main thread from onCreate, so the handler created here processes progress posted
     * by the timer thread on the UI thread. Only the visible tab's helper gets the position
     * carried in arg1; a tab whose fragment or helper is not created yet is skipped.
     */
    protected void initHandler() {
        //update progress
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int time = 0;
                    switch (viewPager.getCurrentItem()){
                        case 0:
                            if (preloadFragment != null && preloadFragment.musicHelper != null){
                                time = msg.arg1;
                                preloadFragment.musicHelper.updateProgress(time);
                            }
                            break;
                        case 1:
                            if (localFragment != null && localFragment.musicHelper != null){
                                time = msg.arg1;
                                localFragment.musicHelper.updateProgress(time);
                            }
                            break;
                        case 2:
                            if (historyFragment != null && historyFragment.musicHelper != null){
                                time = msg.arg1;
                                historyFragment.musicHelper.updateProgress(time);
                            }
                            break;
                    }
                }
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /// handle navBar's event below
    @Override
    public void onPageSelected(int position) {
        // Checking the radio button triggers onCheckedChanged, which moves the indicator; its
        // setCurrentItem call then targets the page already shown.
        switch (position) {
            case 0:
                navBar.check(R.id.music_nav_preload);
                break;
            case 1:
                navBar.check(R.id.music_nav_local);
                break;
            case 2:
                navBar.check(R.id.music_nav_history);
            }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id falls back to tab 0.
        int currentItem = 0;
        switch (checkedId) {
            case R.id.music_nav_preload:
                currentItem = 0;
                MobclickAgent.onEvent(activityContext, "CLICK_MUCISCONFIG_PRELOAD");
                break;
            case R.id.music_nav_local:
                currentItem = 1;
                MobclickAgent.onEvent(activityContext, "CLICK_MUCISCONFIG_LOCAL");
                break;
            case R.id.music_nav_history:
                currentItem = 2;
                MobclickAgent.onEvent(activityContext, "CLICK_MUCISCONFIG_HISTORY");
                break;
        }
        viewPager.setCurrentItem(currentItem, true);

        // 选项卡指示器移动
        TranslateAnimation trans = new TranslateAnimation(indicatorOffset, navBar
                .getChildAt(currentItem).getLeft(), 0, 0);
        // The animation runs from the previous offset to the chosen button's left edge, e.g. from
        // 0 to 720 when the buttons begin at 0, 360 and 720 and the third tab is picked; fillAfter
        // keeps the indicator drawn there because the animation does not move its layout.
        trans.setInterpolator(new LinearInterpolator());
        trans.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        trans.setFillAfter(true);

        // Applies only on the first tab change and only when launched with request code 12,
        // resetting the layout margin to 0.
        if(isFirstLayout && requestCode == 12){
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        isFirstLayout = false;
        navIndicator.startAnimation(trans);

        indicatorOffset = navBar.getChildAt(currentItem).getLeft();
    }

    class MusicPagerAdapter extends FragmentPagerAdapter {
        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.logInfo(tag, "xxw Fragment getItem===>loc:" + position);
            switch (position) {
                case 0:
                    preloadFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 0);
                    return preloadFragment;
                case 1:
                    localFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 1);
                    return localFragment;
                case 2:
                    historyFragment = new MusicConfigFragment(MusicActivityNew.this, mediaPlayer, 2);
                    return historyFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    public void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    public void playMusic(String musicPath) {
        // Holds the activity lock, the same one PlaybackProgressTask and onDestroy use, so the
        // timer never queries the player while it is being reset or released.
        synchronized (this) {
        try {
            // stop and reset return the shared player to the idle state that setDataSource
            // requires, whatever it was doing before.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicPath);
            mediaPlayer.prepare();

            // Playback starts from this prepared callback, which also fills endTime with the track
            // duration when no end was given.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    if (endTime == 0) {
                        endTime = mediaPlayer.getDuration();
                    }
                }
            });

            if (progressTimer == null) {
                progressTimer = new Timer(true);
            }
            mediaPlayer.setLooping(looping);

            // 重置 TimerTask
            if (progressTimer != null) {
                // The previous task is cancelled so only one task reports progress; the timer
                // itself is created once and reused.
                progressTimer.purge();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask = null;
                }
            }

            progressTask = new PlaybackProgressTask();
            // First run is immediate, then every 100 ms.
            progressTimer.schedule(progressTask, 0, progressPeriod);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * 定时发送播放进度，到达结束时间时回到开始时间或暂停
     */
    private class PlaybackProgressTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MusicActivityNew.this) {
            try {
                // onDestroy sets the player to null under the same lock.
                if (mediaPlayer == null) return;

                if (mediaPlayer.isPlaying()) {
                    int time = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();

                    Logger.logInfo("MusicActivity", "time:" + time + "duration:" + duration);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = time;
                    msg.arg2 = duration;
                    progressHandler.sendMessage(msg);

                    // Checked every 100 ms, so playback can run past the end by up to one period:
                    // with startTime 5000 and endTime 20000, a sample at 20050 seeks back to 5000.
                    if (time >= endTime) {
                        Logger.logInfo("MusicActivity",
                                "reach end_time" + endTime + "seekto start_time" + startTime);
                        if (looping) {
                            mediaPlayer.seekTo(startTime);
                        } else {
                            mediaPlayer.pause();
                        }
                    }
                }
            } catch (Exception e) {

            }
            }
        }
    }

    /**
     * 按键响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        Logger.logInfo(tag, "xxw onActivityResult requestCode:" + arg0 + "  resultCode:" + arg1 + " isSelectFileAudio:" + isSelectFileAudio);
        super.onActivityResult(arg0, arg1, arg2);
        // A result without data is ignored.
        if (arg2 == null){
            return;
        }
        switch (arg0) {
            // Request 1003 returns its data with mediaDatabase attached under result code 12 and
            // closes.
            case 1003:
                arg2.putExtra("serializableImgData", mediaDatabase);
                setResult(12, arg2);
                finish();
            default:
                break;

        }

    }

    @Override
    protected void onPause() {
        try {
            // Only a player that was actually playing is marked, so onResume resumes only in that
            // case.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                wasPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            if (mediaPlayer != null && wasPlaying) {
                mediaPlayer.start();
                wasPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logInfo(tag, "xxw onResume===>" + isSelectFileAudio);
        super.onResume();

        // When pendingItem is set, a selection is waiting. If isSelectFileAudio is set and the
        // local tab fragment does not exist yet, the same intent is relaunched with request code
        // 12 and this instance closes.
        if (pendingItem != null && viewPager != null) {
            Logger.logInfo(tag, "xxw onResume2===>" + viewPager.getCurrentItem());
            if(isSelectFileAudio && localFragment == null){
                Logger.logInfo(tag, "xxw onResume3===>");
                getIntent().putExtra("REQUEST_CODE", 12);
                startActivityForResult(getIntent(), 1);

                isSelectFileAudio = false;
                finish();
            } else {
                // The 100 ms delay gives the pager time to attach fragments before the local tab
                // selects the item; the pending state is cleared either way.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (localFragment != null) {
                            localFragment.selectMusic(pendingItem);
                        }
                        pendingItem = null;
                        isSelectFileAudio = false;
                    }
                }, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer first ends progress ticks before the player is released.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        // Cleared only when it still refers to this instance, so a newer instance keeps its
        // reference.
        if (activityContext == this) {
            activityContext = null;
        }
        pendingItem = null;
        isSelectFileAudio = false;
        Logger.logInfo(tag, "xxw onDestroy===>");
        super.onDestroy();
    }

    @Override
    public void onStop(){
        Logger.logInfo(tag, "xxw onStop===>");
        super.onStop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            mp.stop();
        }
    }

    @Override
    public void onMusicResult(int idx, int action, Intent data) {
        // Action 1 plays a preview with the supplied trim range, 2 returns a selection and closes,
        // and 3 only updates the range, which the running task reads on its next tick.
        switch (action) {
            case 1:
                MusicInfo item = (MusicInfo)data.getSerializableExtra("item");
                startTime = data.getIntExtra("music_start", 0);
                endTime = data.getIntExtra("music_end", 0);

                playMusic(item.path);
                break;
            case 2:
                // With result code 12 the selection goes back with mediaDatabase. Otherwise the
                // editor time, clip index and sound list from the launch intent are stored in the
                // static fields, and the result code is the action value, 2.
                if(resultCode == 12){
                    data.putExtra("serializableImgData", mediaDatabase);

                    selectedSound = (SoundEntity) data.getSerializableExtra("item");
                    setResult(12, data);
                } else {
                    selectedSound = (SoundEntity) data.getSerializableExtra("item");
                    try {
                        editorRenderTime = getIntent().getFloatExtra("editorRenderTime", 0);
                        editorClipIndex = getIntent().getIntExtra("editorClipIndex", 0);
                        soundList = (ArrayList<SoundEntity>) getIntent().getSerializableExtra("soundList");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setResult(action, data);
                }
                finish();
                break;
            case 3:
                startTime = data.getIntExtra("music_start", 0);
                endTime = data.getIntExtra("music_end", 0);
                break;
        }
    }

    /**
     * Static entry for other classes: finishes the running instance with result code 12 and
     * cancelMusic set to true. It does nothing when no instance is registered.
     */
    public static void cancelSelection() {
        if (activityContext == null) return;
        Intent i = new Intent();
        i.putExtra("cancelMusic", true);
        ((Activity) activityContext).setResult(12, i);
        ((Activity) activityContext).finish();
    }
}
