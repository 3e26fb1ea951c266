/*
 * Hosts the album screens: a drawer menu of six rows, an incoming "index" extra and back
 * navigation all pick a fragment by index through switchFragment, which swaps it into the content
 * view and can record the previous index and arguments on a stack of ScanResult entries. Half a
 * second after onCreate, startupHandler checks storage, the native library, the channel meta-data
 * and free space, and finishes the activity when a required check fails. After those checks pass,
 * it prepares folders and a blank audio file, checks for updates, reports the device and starts
 * push and the rewards service. Screen size and several flags are shared with other code through
 * static AppConfig fields.
 */
package com.obsavel.album.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.album.model.ScanResult;
import com.obsavel.album.folder.AlbumSelectFragment;
import com.obsavel.album.folder.FragmentFactory;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.service.ProcessUtil;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.database.StorageUtil;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.net.HttpRequestHelper;
import com.obsavel.videoeditor.service.LoginRewardsService;
import com.obsavel.videoeditor.tool.LanguageUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.umengpush.MyPushIntentService;
import com.obsavel.device.DeviceInfo;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SdCardChecker;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.album_activity_album)
public class AlbumSelectActivity extends AppCompatActivity {
    /**
     * True when the back stack was empty after the last switch; the toolbar navigation button then
     * finishes the activity instead of popping one entry.
     */
    private boolean atRootLevel = true;// 是否根目录层级
    /**
     * Drawer rows, matched by position with menuIndexes; only the first three rows have entries in
     * the two icon arrays, which is why every highlight loop guards icon changes with i < 3.
     */
    private int[] menuIds = new int[]{
            R.id.folderView,
            R.id.momentsView,
            R.id.favouriteView,
            R.id.settingsView,
            R.id.rateUSView,
            R.id.aboutView
    };
    private int[] menuIconIds = new int[]{
            R.drawable.ic_folders,
            R.drawable.ic_moments,
            R.drawable.ic_favourite
    };
    private int[] menuFocusIconIds = new int[]{
            R.drawable.ic_folders_e,
            R.drawable.ic_moments_e,
            R.drawable.ic_favourite_e
    };
    /**
     * Fragment index passed to switchFragment for the row at the same position; the "index" intent
     * extra is compared against these values.
     */
    private int[] menuIndexes = new int[]{
            1,
            2,
            3,
            4,
            5,
            6
    };
    /**
     * Starts at -1 so the first switchFragment call is never skipped by its index != currentIndex
     * test.
     */
    private int currentIndex = -1;
    /**
     * Arguments of the fragment on screen; copied into the back stack entry when the next switch
     * asks to be added to the back stack.
     */
    private Bundle currentArguments;
    /**
     * Each entry holds the index and arguments of a fragment that was left by a forward switch;
     * popping one restores that fragment.
     */
    private Stack<ScanResult> backStack = new Stack<>();
    private static Activity foregroundActivity;

    @ViewInject(R.id.topSpaceView)
    private RelativeLayout topSpaceView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.drawer)
    private DrawerLayout drawerLayout;
    @ViewInject(R.id.action_item_loading)
    private RelativeLayout loadingView;

    private AlbumSelectFragment currentFragment;

    private Context context;

    private LinearLayout[] menuItems;
    private FragmentManager fragmentManager;

    public static AlbumSelectActivity instance = null;

    private PushAgent pushAgent;

    private boolean updatePrompted = false;
    private Handler handler;

    Dialog dialog = null;
    int startCount = -1;
    int lastCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The library must be initialised before inject, which inflates the @ContentView layout
        // and fills the @ViewInject fields; toolbar, drawerLayout and loadingView are null until
        // then.
        x.Ext.init(this.getApplication());

        x.view().inject(this);
        context = this;
        // Set to "true" while the activity lives; set back to "false" in onDestroy and when back
        // leaves the activity.
        VideoEditorPrefs.setAppRunningFlag(context, "true");
        instance = this;
        handler = new Handler();
        MobclickAgent.onEvent(context, "Flickmoment_activity_click");

        // The stored date is written only while it still has the default "0", so later launches
        // keep the date of the first run.
        if (VideoEditorPrefs.getFirstRunAppLoginDate(context, "0").equals("0")) {
            String loginDate = TimeUtil.formatNow("yyyy-MM-dd");
            VideoEditorPrefs.setFirstRunAppLoginDate(context, loginDate);
        }
        foregroundActivity = this;

        // The startup checks run from startupHandler after onCreate returns, so the first fragment
        // is already shown when a failed check finishes the activity.
        startupHandler.sendEmptyMessageDelayed(0, 500);

        // 初始化全局变量
        AppConfig.application = getApplication();
        AppConfig.sdcardPath = getPackageName();
        // Screen size in pixels is published for other code and refreshed in
        // onConfigurationChanged.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
        // Each row gets the shared click listener; its tag is set below to "1" for the active row
        // and "0" for the others.
        menuItems = new LinearLayout[menuIds.length];
        for (int i = 0; i < menuIds.length; i++) {
            menuItems[i] = findViewById(menuIds[i]);
            menuItems[i].setOnClickListener(menuClickListener);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Navigation button closes the activity at root level, otherwise returns to the most
        // recent back stack entry.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (atRootLevel) {
                    finish();
                } else {
                    popBackStack(1);
                }
            }
        });
        loadingView.setVisibility(View.GONE);
		/* 隐藏DrawerLayout左侧滑出菜单 */
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout = findViewById(R.id.drawer);
        // The listener only logs and sends an analytics event when the drawer opens; the drawer is
        // locked closed just above.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.logError("AlbumSelectActivity", "onDrawerOpened");
                MobclickAgent.onEvent(context, "Homepage_click_sidebar");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.logError("AlbumSelectActivity", "onDrawerClosed");
            }
        });
        fragmentManager = getSupportFragmentManager();
        // Defaults to 1, the index of the first menu row, when the intent carries no "index"
        // extra.
        int index = this.getIntent().getIntExtra("index", 1);
        // Highlights the row whose index matches: tag "1", focus colour and focus icon; all other
        // rows get tag "0", black text and the normal icon. The "1" tag makes menuClickListener
        // ignore taps on the active row.
        for (int i = 0; i < menuItems.length; i++) {
            if (menuIndexes[i] != index) {
                TextView textView = (TextView) menuItems[i].getChildAt(1);
                textView.setTextColor(Color.BLACK);
                menuItems[i].setTag("0");
                if (i < 3) {
                    ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconIds[i]);
                }
            } else {
                menuItems[i].setTag("1");
                TextView textView = (TextView) menuItems[i].getChildAt(1);
                textView.setTextColor(getResources().getColor(R.color.menu_focus));
                if (i < 3) {
                    ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuFocusIconIds[i]);
                }
                backStack.clear();
            }
        }
        // Animation code 2 selects no animation, since switchFragment only animates for 0 and 1.
        switchFragment(index, null, false, 2);
        AppConfig.isDebug = AlbumManager.getInstance().hasCameraMedia(this);
    }

    public void setTopSpaceVisible(boolean visible) {
        topSpaceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        VideoEditorPrefs.setAppRunningFlag(context, "false");
        // Drops the folder list cached by AlbumManager so a later launch does not start from it.
        if (AlbumManager.getInstance().getFolders() != null) {
            AlbumManager.getInstance().setFolders(null);
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume see an "index" extra delivered to an already running
        // activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Default -1 means no switch. Example: launched with index 2, onCreate already shows 2;
        // here the rows are re-highlighted, switchFragment skips because 2 equals currentIndex,
        // and the extra is removed so later resumes do nothing.
        int index = this.getIntent().getIntExtra("index", -1);
        if (index != -1) {
            for (int i = 0; i < menuItems.length; i++) {
                if (menuIndexes[i] != index) {
                    TextView textView = (TextView) menuItems[i].getChildAt(1);
                    textView.setTextColor(Color.BLACK);
                    menuItems[i].setTag("0");
                    if (i < 3) {
                        ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconIds[i]);
                    }
                } else {
                    menuItems[i].setTag("1");
                    TextView textView = (TextView) menuItems[i].getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.menu_focus));
                    if (i < 3) {
                        ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuFocusIconIds[i]);
                    }
                    backStack.clear();
                }
            }
            switchFragment(index, null, false, 2);
            // Removing the extra keeps every later onResume from switching back to this index.
            getIntent().removeExtra("index");
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 切换fragment
     *
     * @param index
     * @param arguments
     */
    public void switchFragment(int index, Bundle arguments, boolean addToBackStack, int anim) {
        // Serialises switches on the activity so currentIndex, currentArguments and the back stack
        // are updated together.
        synchronized (this) {
            // Switching to the index already shown is ignored even when new arguments are passed;
            // a back stack entry with the current index therefore changes nothing on screen.
            if (fragmentManager != null && index != currentIndex) {
                AlbumSelectFragment fragment = FragmentFactory.getInstance().loadFragment(index);
                // An index the factory cannot provide leaves the screen, the back stack and
                // currentIndex unchanged.
                if (fragment == null) {
                    return;
                }
                if (arguments != null) {
                    fragment.setArguments(arguments);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // 0 pushes in from the left, 1 from the right, any other value switches without
                // animation.
                if (anim == 0) {
                    transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
                } else if (anim == 1) {
                    transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    transaction.setCustomAnimations(0, 0);
                }
                transaction.replace(R.id.contentView, fragment);
                // Allows the commit even after the activity's state has been saved, when a plain
                // commit would throw.
                transaction.commitAllowingStateLoss();
                // The push happens before currentIndex and currentArguments are overwritten, so
                // the entry describes the fragment being left.
                if (addToBackStack) {
                    ScanResult scanResult = new ScanResult();
                    scanResult.setIndex(currentIndex);
                    scanResult.setExtras(currentArguments);
                    backStack.push(scanResult);
                }
                currentFragment = fragment;
                currentIndex = index;
                currentArguments = arguments;
                // Root level is recomputed after every switch; the back icon is set only when
                // entries remain, so at root the icon is whatever was last set.
                if (backStack.size() > 0) {
                    atRootLevel = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                } else {
                    atRootLevel = true;
                }
            }
        }
    }

    /**
     * Also clears the fragment factory, so fragments are loaded again by later switches.
     */
    public void clearBackStack() {
        backStack.clear();
        FragmentFactory.getInstance().clear();
    }

    public void setNavigationIcon(int iconId) {
        toolbar.setNavigationIcon(iconId);
    }

    public RelativeLayout getLoadingView() {
        return loadingView;
    }

    /**
     * Pops popNums entries and shows the last one popped. Example: stack A, B, C with C on top and
     * popNums 2 removes C then B and shows B. Nothing happens when popNums exceeds the stack size.
     * The switch does not push, so popping never grows the stack.
     */
    public void popBackStack(int popNums) {
        toolbar.setVisibility(View.VISIBLE);
        if (backStack != null && backStack.size() > 0 && backStack.size() >= popNums) {
            ScanResult scanResult = null;
            for (int i = 0; i < popNums; i++) {
                scanResult = backStack.pop();
            }
            switchFragment(scanResult.getIndex(), scanResult.getExtras(), false, 2);
        }
    }

    @Override
    public void onBackPressed() {
        toolbar.setVisibility(View.VISIBLE);

        // While the current fragment reports isInitialized, back only refreshes it and vibrates
        // for 50 ms; the back stack and leaving the activity are reached only otherwise.
        if (currentFragment.isInitialized) {
            // 先交给当前 fragment 处理返回
            currentFragment.refresh();
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            return;
        }

        // With entries left, the top one is restored without pushing; with none, the stack and
        // factory are cleared, the running flag is reset and the default back handling finishes
        // the activity.
        if (backStack != null && backStack.size() > 0) {
            ScanResult scanResult = backStack.pop();
            switchFragment(scanResult.getIndex(), scanResult.getExtras(), false, 2);
        } else {
            clearBackStack();
            VideoEditorPrefs.setAppRunningFlag(context, "false");

            super.onBackPressed();
        }
    }

    // MENU的点击事件
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rows tagged "0" switch; taps on the active row just close the drawer. The back
            // stack is emptied because menu rows are top-level destinations.
            if ("0".equals(v.getTag())) {
                for (int i = 0; i < menuItems.length; i++) {
                    if (!v.equals(menuItems[i])) {
                        TextView textView = (TextView) menuItems[i].getChildAt(1);
                        textView.setTextColor(Color.BLACK);
                        menuItems[i].setTag("0");
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconIds[i]);
                        }
                    } else {
                        v.setTag("1");
                        TextView textView = (TextView) menuItems[i].getChildAt(1);
                        textView.setTextColor(getResources().getColor(R.color.menu_focus));
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuFocusIconIds[i]);
                        }
                        switchFragment(menuIndexes[i], null, false, 2);
                        backStack.clear();
                    }
                }
            }
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    // 检查app版本信息
    private void checkUpdate() {

        // Fetches the start config, stores version name, download address and version code in the
        // "update_info" preferences, and sets need_update by comparing codes. Example: installed
        // code 30 and remote code 32 give need_update true; 32 and 32 give false. A missing key
        // throws JSONException and nothing is committed.
        AppStartConfigLoader.fetchAppStartConfig(context, new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String updateInfo = (String) data;
                Logger.logInfo("AlbumSelectActivity", "initUpdateInfo:" + updateInfo);

                try {
                    JSONObject json = new JSONObject(updateInfo);
                    String verName = json.getString("version_name");
                    String upgradeURL = json.getString("app_down_url");
                    json.getString("version_info");
                    int verCode = json.getInt("version_code");

                    PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                    SharedPreferences updateInfoSp = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = updateInfoSp.edit();
                    editor.putString("version_name", verName);
                    editor.putString("app_down_url", upgradeURL);
                    editor.putInt("version_code", verCode);
                    if (packageInfo.versionCode < verCode) {
                        editor.putBoolean("need_update", true);
                        VideoEditorPrefs.isSettingUpdateVer(context, verCode);
                        // Reaching the inner branch also requires
                        // VideoEditorPrefs.checkAndIncrementVersionCount to return true for this
                        // version code.
                        if (updatePrompted == false && VideoEditorPrefs.checkAndIncrementVersionCount(context, verCode)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    } else {
                        editor.putBoolean("need_update", false);
                    }
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // A failed fetch always records need_update false.
                SharedPreferences updateInfoSp = context.getSharedPreferences("update_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = updateInfoSp.edit();
                editor.putBoolean("need_update", false);
                editor.commit();
            }
        });
    }








    @SuppressLint("HandlerLeak")
    private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!checkStoragePermission()) {
                finish();
                return;
            }

            if (!loadFfmpeg()) {
                finish();
                return;
            }
            if (!checkUmengChannel()) {

                return;
            }

            LanguageUtil.applySavedLanguage(context);
            AppConfig.isDebug = AlbumManager.getInstance().hasCameraMedia(context);
            checkUpdate();
            GalleryPaths.cleanTmpDirsAsync();
            // 检查手机环境（检查sdcard)
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                //必须要 sd card 安装布，则提示，且返回
                String topMsg = getResources().getString(R.string.error_sd);
                ToastUtil.showToastGravityDuration(topMsg, -1, 1);
                finish();
                return;
            }

            if (!checkFreeSpace()) {
                String topMsg = getResources().getString(R.string.noenough_space_20m);
                ToastUtil.showToastGravityDuration(topMsg, -1, 6000);
                finish();
                return;
            }
            // Storage paths are set only after the mount and free space checks, and the media
            // folders are prepared from them.
            StorageUtil.initStoragePath(context);
            prepareMediaFiles();

            // AppConfig.isPlaying is static and set before the work, so device reporting and push
            // setup run at most once while the flag stays true, even when the activity is
            // recreated.
            if (!AppConfig.isPlaying) {
                AppConfig.isPlaying = true;

                if (VideoEditorApplication.shouldReportDevice()) {
                    // 上报设备信息、运行信息 数据
                    reportDevice();
                    checkArmCompatibility();
                }

                //配置 友盟 推送
                try {
                    // Push setup failures are caught and printed so they cannot stop the rewards
                    // service step below.
                    pushAgent = PushAgent.getInstance(context);
                    pushAgent.onAppStart();
                    pushAgent.enable();
                    pushAgent.setMessageChannel(OutputTransitions.flickMomentTag);
                    pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            //后台奖励服务
            if (!ProcessUtil.isProcessRunning(context, LoginRewardsService.class.getName())) {
                Intent serviceIntent = new Intent(context, LoginRewardsService.class);
                startService(serviceIntent);
                Logger.logInfo("AlbumSelectActivity", "MainActivity LoginRewardsService starting！");
            } else {
                Logger.logInfo("AlbumSelectActivity", "MainActivity LoginRewardsService has started！");
            }
        }

    };

    /**
     * Checks the selected storage and, on failure, flips to the other storage and checks once
     * more. If both fail, a first message containing "EACCES" shows the permission toast, any
     * other message the generic SD card toast.
     */
    private boolean checkStoragePermission() {
        ArrayList<String> messageList = new ArrayList<>();
        boolean checkSDCardAvailable = SdCardChecker.checkSdCardAvailable(messageList);
        if (!checkSDCardAvailable) {
            //尝试将外置 sd card , 初始化成功失败，取反
            VideoEditorApplication.switchStorage(!VideoEditorApplication.isSecondStorageSelected());
            // Cleared so the retry's messages are not mixed with the first attempt's.
            messageList.clear();
            checkSDCardAvailable = SdCardChecker.checkSdCardAvailable(messageList);
        }

        if (!checkSDCardAvailable) {
            if (messageList.size() > 0 && messageList.get(0).contains("EACCES")) {
                ToastUtil.showToastResGravityDuration(R.string.sd_permission_invalid, -1, 6000);
            } else {
                ToastUtil.showToastResGravityDuration(R.string.error_sd, -1, 6000);
            }
        }
        return checkSDCardAvailable;
    }

    /**
     * Throwable is caught so that an UnsatisfiedLinkError from a missing or unloadable native
     * library turns into false instead of a crash.
     */
    private boolean loadFfmpeg() {
        // 加载ffmpeg
        boolean result = true;
        try {
            System.loadLibrary("ffmpeg");
            AppConfig.isScanning = true;
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * Reads the UMENG_CHANNEL meta-data with the expected tag as default and accepts it only when
     * it matches that tag, ignoring case; a mismatch shows a toast and returns false.
     */
    private boolean checkUmengChannel() {
        String channel = FileUtil.getMetaData(context, "UMENG_CHANNEL", OutputTransitions.flickMomentTag);
        if (channel != null && channel.equalsIgnoreCase(OutputTransitions.flickMomentTag)) {
            return true;
        } else {
            ToastUtil.showToast("Umeng_channel is wrong,please check it!");
            return false;
        }
    }

    /**
     * Requires 20480 KB, that is 20 MB, on the selected storage: type 1 for the primary, 2 for the
     * second. Below that, with no second storage the result is false; otherwise the other storage
     * is measured and, if it has more than 20480 KB, an output transition is applied and the
     * result stays true.
     */
    private boolean checkFreeSpace() {
        //检检sd 卡是否有足够的空间
        boolean checkFreeSpace = true;
        int sdcardType = 1;
        if (VideoEditorApplication.isSecondStorageSelected()) {
            sdcardType = 2;
        }

        long free_space_kb = Tools.getSdCardFreeKb(sdcardType);
        long need_space_kb = 20480L;
        if (free_space_kb < need_space_kb) {

            if (!VideoEditorApplication.hasSecondStorage) {
                //没有 第二个 sd card,则提示空间不足，且返回
                checkFreeSpace = false;
                String topMsg = "Only one sd card~" + getResources().getString(R.string.noenough_space_ex) +
                        "," + getResources().getString(R.string.noenough_space_ex_need) + " " +
                        need_space_kb + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " +
                        free_space_kb + " KB ";

                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + android.os.Build.MODEL + ":" + topMsg);
            } else {
                //有 第二个 sd card,则提示，空间不足，切换

                long new_sdcard_free_space_kb = 0;
                int new_sdcard_type = 1;

                int message_res_id = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                int new_sdcard_type_value = 1;
                // Switching from type 1 to 2 uses value 1 and the sd-to-udisk message; switching
                // from 2 to 1 uses value 0 and the udisk-to-sd message. Example: 10000 KB free on
                // type 1 and 50000 KB on type 2 apply value 1 and return true.
                if (sdcardType == 1) {
                    new_sdcard_type = 2;
                    message_res_id = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    new_sdcard_type_value = 1;
                } else {
                    new_sdcard_type = 1;
                    message_res_id = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    new_sdcard_type_value = 0;
                }
                //获取另外一个 空间的大小
                new_sdcard_free_space_kb = Tools.getSdCardFreeKb(new_sdcard_type);
                // Strictly greater here, while the first test passes at exactly 20480 KB; the
                // other storage with exactly 20480 KB free returns false.
                if (need_space_kb < new_sdcard_free_space_kb) {
                    OutputTransitions.applyOutputTransition(context, message_res_id, new_sdcard_type_value);
                } else {
                    checkFreeSpace = false;
                    String topMsg = "Have two sd card~" + getResources().getString(R.string.noenough_space_ex) +
                            "," + getResources().getString(R.string.noenough_space_ex_need) + " " +
                            need_space_kb + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " +
                            new_sdcard_free_space_kb + " KB ";
                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:" + android.os.Build.MODEL + ":" + topMsg);
                }
            }
        }
        return checkFreeSpace;
    }

    /**
     * Creates the gallery root folder and, only when missing, writes the blank audio file from a
     * raw resource; a failed copy deletes the partial file so the next launch tries again.
     */
    private void prepareMediaFiles() {
        // 创建目录结构
        String videoFolder = GalleryPaths
                .getGalleryRootDir();
        File folder = new File(videoFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // 创建空白音频
        String blankAudio = GalleryPaths
                .getBlankAacPath();
        File audioFile = new File(blankAudio);
        if (!audioFile.exists()) {
            try {
                copyTestAudio(blankAudio);
            } catch (IOException e) {
                e.printStackTrace();
                audioFile.delete();
            }
        }
    }

    /**
     * Copies the raw audio resource in 32 KB chunks; the nested finally blocks close the input
     * first and the output always, even when reading or writing throws.
     */
    private void copyTestAudio(String audioPath) throws IOException {
        // 创建测试声音文件
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(audioPath));
        try {
            BufferedInputStream bis = new BufferedInputStream(getResources()
                    .openRawResource(R.raw.test_audio));
            try {
                byte[] data = new byte[32 * 1024];
                int read_num = 0;
                // read returns -1 at end of stream, which ends the loop; a zero-length read also
                // stops it.
                while ((read_num = bis.read(data)) > 0) {
                    bos.write(data, 0, read_num);
                }
                bos.flush();
            } finally {
                bis.close();
            }
        } finally {
            bos.close();
        }
    }

    private void reportDevice() {
        // Runs on its own thread so building the device info and sending it stay off the main
        // thread; both callbacks only log.
        new Thread (new Runnable() {
            @Override
            public void run() {
                try{
                    String deviceInfo = AlbumSelectActivity.buildDeviceInfo(context);
                    HttpRequestHelper.reportDevice(deviceInfo, new AppStartConfigLoader.ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            Logger.logInfo("cxs", "initReportDevice=" + data);
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            Logger.logInfo("cxs", "resReportDevice=" + errMsg);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the device description as a JSON string, with osType fixed at 1 and clientTime as a
     * 17-digit local timestamp down to milliseconds. Any exception is printed and null is
     * returned.
     */
    public static String buildDeviceInfo(Context context) {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("osVersion", DeviceUtil.getSdkVersion());
            deviceInfo.put("phoneModel", DeviceUtil.getDeviceModel());
            deviceInfo.put("appVersion", DeviceUtil.getVersionName(context));
            deviceInfo.put("appVerCode", DeviceUtil.getVersionCode(context));
            deviceInfo.put("osId", DeviceUtil.getAndroidId(context));
            deviceInfo.put("imei", DeviceUtil.getDeviceId2(context));
            deviceInfo.put("uuId", DeviceInfo.getUuid(context));
            deviceInfo.put("osLang", DeviceUtil.getLocale(context));
            deviceInfo.put("osType", 1);
            deviceInfo.put("clientTime", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            return deviceInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检测设备兼容性，若不在列表中，上报数据：
     * 系统版本、CPU架构、机型号、CPU信息
     */
    private void checkArmCompatibility(){
        // Runs once per install: checkflag is stored as "true" before any check, so later launches
        // skip everything even if this run stops midway.
        SharedPreferences armcheckSharedPrefs = getSharedPreferences("armcheck", Context.MODE_PRIVATE);
        String checkflag = armcheckSharedPrefs.getString("checkflag", "false");
        if(checkflag.equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = armcheckSharedPrefs.edit();
            editor.putString("checkflag", "true");
            editor.commit();
            boolean isInList = false;
            int osVersion = DeviceUtil.getSdkInt();
            int armArch = DeviceUtil.getCpuArchNumber();
            // Below SDK 14, architecture 6 counts as in the list; from SDK 14 on, any architecture
            // other than 6 does. Example: SDK 10 with architecture 7 sends the 13_7 event and then
            // the hardware details; SDK 21 with architecture 8 sends only the 14_7 event.
            if (osVersion < 14) {
                if (armArch != 6) {
                    MobclickAgent.onEvent(context, "DEVICE_COMPATIBLE_13_7");
                }else{
                    MobclickAgent.onEvent(context, "DEVICE_COMPATIBLE_13_6");
                    isInList = true;
                }
            } else {
                if (armArch == 6) {
                    MobclickAgent.onEvent(context, "DEVICE_COMPATIBLE_14_6");
                } else {
                    MobclickAgent.onEvent(context, "DEVICE_COMPATIBLE_14_7");
                    isInList = true;
                }
            }
            //上报数据：系统版本、CPU架构、机型号、CPU名称、CPU指令集、手机制造商
            if(!isInList){
                String hardwareInfo = "osVersion:" + osVersion + " armArch:" + armArch + " model:" + DeviceUtil.getDeviceModel() + " cpuName:" + DeviceUtil.getCpuName() + " cpuCommand:" + DeviceUtil.getCpuAbi() + " phoneProductor:" + DeviceUtil.getProduct();
                MobclickAgent.onEvent(context, "DEVICE_NOT_COMPATIBLE_INFO", hardwareInfo);
            }
        }
    }

}
