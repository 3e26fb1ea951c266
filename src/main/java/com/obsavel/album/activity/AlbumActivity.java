/*
 * Hosts the album screens and their startup work. A drawer menu picks a screen id and
 * switchFragment swaps that screen into the content container, recording what it left on a manual
 * back stack of ScanResult entries that popFragment and onBackPressed unwind. The image detail
 * screen is the exception: on Lollipop and later it goes through the framework fragment back stack
 * with a shared-element transition, and returnToStack decides which fragment becomes current when
 * it closes. Startup runs in two phases. onCreate wires the views, the menu and the first screen,
 * then initHandler runs 500 ms later to check storage, load or download the ffmpeg native library,
 * prepare directories and start the push and rewards services. Screen size and several flags are
 * shared with other classes through AppConfig and the static instance field.
 */
package com.obsavel.album.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mnt.MntLib;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.OutputTransitions;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.album.model.ScanResult;
import com.obsavel.album.folder.AlbumBaseFragment;
import com.obsavel.album.folder.FolderFragment;
import com.obsavel.album.folder.FragmentRouter;
import com.obsavel.album.folder.ImageDetailFragment;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.MomentCollage;
import com.obsavel.album.service.FileScanService;
import com.obsavel.album.service.FileScanServiceProtect;
import com.obsavel.album.service.ImageObserver;
import com.obsavel.album.service.ProcessUtil;
import com.obsavel.album.service.VideoObserver;
import com.obsavel.flickmomentlite.R;
import com.obsavel.iab.IabManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;
import com.obsavel.videoeditor.activity.FuncGuideActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.ads.AppPowerWallControl;
import com.obsavel.videoeditor.database.StorageUtil;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.policy.DialogPolicy;
import com.obsavel.videoeditor.service.LoginRewardsService;
import com.obsavel.videoeditor.tool.LanguageUtil;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.NumberProgressBar;
import com.obsavel.videoeditor.tool.RateUsDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.tool.WheelProgressDialog;
import com.obsavel.videoeditor.umengpush.MyPushIntentService;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.device.DeviceInfo;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.SdCardChecker;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.dradelor.videoeditor.database.ConfigServer;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.album_activity_album)
public class AlbumActivity extends BaseAppCompatActivity {
    /**
     * Set in onCreate to the most recently created activity, so other classes can reach it
     * statically; it is not cleared in onDestroy.
     */
    public static AlbumActivity instance;
    /**
     * Read by the download callbacks, which dismiss their dialog only while this activity is not
     * finishing.
     */
    private static Activity currentActivity;
    /**
     * The screen now shown. switchFragment sets it, and so do the detail-closing branches of
     * popFragment and onBackPressed, which read it back from the fragment manager.
     */
    public AlbumBaseFragment currentFragment;
    @ViewInject(R.id.toolbar) private Toolbar toolbar;
    @ViewInject(R.id.topSpaceView) private RelativeLayout topSpace;
    @ViewInject(R.id.drawer) private DrawerLayout drawer;
    @ViewInject(R.id.action_item_loading) private RelativeLayout loadingView;
    /**
     * True exactly when the manual back stack was empty at the last navigation; the toolbar
     * navigation button then opens the drawer instead of popping one screen.
     */
    private boolean drawerEnabled = true;
    /**
     * Parallel to menuIds and menuFragmentIds: entry i of each array describes the same drawer
     * row. Each row is expected to hold an ImageView at child 0 and a TextView at child 1.
     */
    private LinearLayout[] menuItems;
    private int[] menuIds = {R.id.folderView, R.id.momentsView, R.id.favouriteView, R.id.settingsView, R.id.rateUSView, R.id.aboutView, R.id.appwallView};
    /**
     * Only the first three rows have icons, which is why every highlight loop checks i < 3 before
     * touching menuIconsNormal or menuIconsFocus.
     */
    private int[] menuIconsNormal = {R.drawable.ic_folders, R.drawable.ic_moments, R.drawable.ic_favourite};
    private int[] menuIconsFocus = {R.drawable.ic_folders_e, R.drawable.ic_moments_e, R.drawable.ic_favourite_e};
    /**
     * Screen ids passed to FragmentRouter for each drawer row; for example the moments row, index
     * 1, maps to id 2, which is also the screen a moment launch returns to.
     */
    private int[] menuFragmentIds = {1, 2, 3, 4, 5, 6,21};
    /**
     * -1 means no screen has been shown yet, so the first switchFragment call can never hit its
     * same-id early return.
     */
    private int currentFragmentId = -1;
    private FragmentManager fragmentManager;
    /**
     * Arguments of the current screen. They are saved into a ScanResult when the screen is pushed,
     * so popping restores it with the same bundle.
     */
    private Bundle fragmentArgs;
    /**
     * Holds the screens left behind by switchFragment calls with push set to true, each as an id
     * plus its arguments; the top entry is the screen that back returns to.
     */
    private Stack<ScanResult> backStack = new Stack<>();
    private WheelProgressDialog loadingDialog;
    /**
     * Cleared whenever a back action leaves the image detail screen; other screens set and read it
     * through setPendingPop and isPendingPop.
     */
    private boolean pendingPop = false;
    private boolean momentMode = false;
    private boolean searchMode = false;
    public boolean imageSaved, videoSaved; // an edited photo/video preview was shown; the list screens toast where it was saved

    private VideoObserver scanObserverProtect;
    private ImageObserver scanObserver;
    private String sdcardPath;

    private String pendingPath = null;

    private FileObserver fileObserver;
    /**
     * Set in onCreate and cleared on the first window focus, so showAdDialog is scheduled once per
     * activity creation.
     */
    private boolean firstWindowFocus = false;
    private Context context;

    /**
     * Non-null when the launch intent carries a "moment" parcelable. In that case the first screen
     * is id 10, and the first back action goes to screen 2 and moves the drawer highlight there.
     */
    private MomentsInfo moment;

    /**
     * Created on the main thread in onCreate; the download thread and checkUpdate post UI work
     * through it.
     */
    private Handler handler;
    /**
     * Guards showAdDialog so the consent dialog is built at most once.
     */
    private boolean dialogShown;
    private Dialog keyDialog;
    /**
     * Deferred startup work. Each check that fails calls finish and returns, so later steps run
     * only when storage, the native library and free space are all usable. It is also handed to
     * AdsInitUtil.initAllAds, so any message sent there runs the same steps again.
     */
    private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The storage check comes first, because the library check and the storage preparation
            // below both read and write files.
            if (!checkSdPermission()) {
                finish();
                return;
            }

            // initFfmpeg returns false only for an unsupported CPU or a failed load on a device
            // that checkDeviceSupport rejects. It returns true even when it has only shown the
            // download prompt, so startup continues behind that dialog.
            if (!initFfmpeg()) {
                finish();
                return;
            }
            GalleryPaths.deleteImageCacheDir();
            LanguageUtil.applySavedLanguage(context);//设置配置语言
            AppConfig.isDebug= AlbumManager.getInstance().hasCameraMedia(context);
            checkUpdate();
            GalleryPaths.cleanTmpDirsAsync();
            String sdState = android.os.Environment.getExternalStorageState();
            // Anything other than MEDIA_MOUNTED, including a read-only mount, ends the activity.
            if (!sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                ToastUtil.showToastGravityDuration(AlbumActivity.this.getResources().getString(R.string.error_sd), -1,
                        1);
                finish();
                return;
            }
            // checkStorage is false when under 20 MB is free on the selected storage and no second
            // storage can take over.
            if (checkStorage() == false) {
                ToastUtil.showToastGravityDuration(
                        AlbumActivity.this.getResources().getString(
                                R.string.noenough_space_20m), -1,
                        6000);
                finish();
                return;
            }

            // Initialized before prepareStorage, which creates the gallery directory and the blank
            // audio file.
            StorageUtil.initStoragePath(context);
            prepareStorage();

            // AppConfig.isPlaying is a process-wide once flag, so later instances of this activity
            // skip device registration and push setup. Any exception from push setup is printed
            // and swallowed, so a push failure never stops startup.
            if (!AppConfig.isPlaying) { // 判断是否是初次加载
                AppConfig.isPlaying = true;
                VideoEditorApplication.checkDeviceSupport();
                VideoEditorApplication.registerActivity(AlbumActivity.this, "AlbumActivity_V4_FlickMomentlite");
                try {
                    // 友盟推送服务初始化
                    pushAgent = PushAgent.getInstance(context);
                    pushAgent.onAppStart();
                    pushAgent.enable();
                    pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
                    Logger.logError("initUmPush", "isEnabled: " + pushAgent.isEnabled() + " | getRegistrationId: " + UmengRegistrar.getRegistrationId(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //启动登录赠送积分服务
            if (!ProcessUtil.isProcessRunning(context, LoginRewardsService.class.getName())) {
                Intent intent_loginService = new Intent(context, LoginRewardsService.class);
                startService(intent_loginService);
                Logger.logInfo("AlbumActivity", "MainActivity LoginRewardsService starting！");
            } else {
                Logger.logInfo("AlbumActivity", "MainActivity LoginRewardsService has started！");
            }
            // One analytics event per deferred start, keyed by the device UUID and carrying the
            // current language.
            JSONObject event_param = new JSONObject();
            try {
                event_param.put("语言", VideoEditorApplication.language);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AnalyticsHelper.logEvent(DeviceInfo.getUuid(context), event_param);
            int index = msg.what;

        }
    };

    private boolean fromExternalIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // x.Ext.init must run before inject, and inject must run before any use of toolbar,
        // topSpace, drawer or loadingView below.
        super.onCreate(savedInstanceState);

        x.Ext.init(getApplication());
        x.view().inject(this);

        context = AlbumActivity.this;

        // Stored as the string "true"; it is set back to "false" in onDestroy and when back leaves
        // the app.
        VideoEditorPrefs.setAppRunningFlag(context, "true");//设置app运行标识
        Logger.logInfo("外部入口", "照片==========");
        instance = this;
        firstWindowFocus = true;
        handler=new Handler();
        loadingDialog = WheelProgressDialog.createProgress(context);
        sdcardPath = DeviceUtil.getLocaleName();
        VideoEditorApplication.getInstance().recordStart();


        AnalyticsHelper.onResume();
        initMntLib();

        checkRemoveAds();


        // "0" is the default returned when no date is stored yet, so the first-run date is written
        // once and never overwritten.
        if(VideoEditorPrefs.getFirstRunAppLoginDate(context, "0").equals("0")){
            String datenow= TimeUtil.formatNow("yyyy-MM-dd");
            VideoEditorPrefs.setFirstRunAppLoginDate(context, datenow);//设置首次运行应用日期
        }

        currentActivity = (Activity) context;
        // The checks in initHandler run 500 ms later, after onCreate has returned and the first
        // screen has been set up.
        initHandler.sendEmptyMessageDelayed(0, 500);


        AppConfig.application = getApplication();
        String packageName = getPackageName();
        AppConfig.sdcardPath = packageName;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // onConfigurationChanged refreshes these values, so readers of AppConfig see the size for
        // the current orientation.
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;

        // init menu items background & text color
        menuItems = new LinearLayout[menuIds.length];
        // Every id in menuIds must exist in the layout, otherwise findViewById returns null and
        // setOnClickListener throws.
        for (int i = 0; i < menuIds.length; i++) {
            menuItems[i] = (LinearLayout) findViewById(menuIds[i]);
            menuItems[i].setOnClickListener(menuClickListener);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // While the current screen reports isInitialized, the button refreshes that screen and
        // vibrates for 50 ms instead of navigating. Otherwise it opens the drawer when the back
        // stack is empty, or pops one screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentFragment!=null&&currentFragment.isInitialized){
                    currentFragment.refresh();
                    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                    return;
                }
                if (drawerEnabled) {
                    drawer.openDrawer(Gravity.START);
                } else {
                    popFragment(1);
                }
            }
        });
        loadingView.setVisibility(View.GONE);
        // Fetches the same drawer view that injection already assigned.
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.logError("AlbumActivity", "onDrawerOpened");
                MobclickAgent.onEvent(AlbumActivity.this.context, "Homepage_click_sidebar");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.logError("AlbumActivity", "onDrawerClosed");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        fragmentManager = getSupportFragmentManager();

        // Without an "index" extra the app starts on screen 1, the folders row
        // (menuFragmentIds[0]).
        int index = getIntent().getIntExtra("index", 1);

        // Tag "1" marks the selected row and "0" the others. menuClickListener switches screens
        // only for rows tagged "0", so tapping the selected row does not switch again. Selecting a
        // row also empties the back stack.
        for (int i = 0; i < menuItems.length; i++) {
            if (menuFragmentIds[i] != index) {
                ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                menuItems[i].setTag("0");
                if (i < 3) {
                    ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsNormal[i]);
                }
            } else {
                menuItems[i].setTag("1");
                ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_focus));
                if (i < 3) {
                    ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsFocus[i]);
                }
                backStack.clear();
            }
        }

        // With a moment, the call pushes an entry for the screen being left. currentFragmentId is
        // still -1 here, so that entry holds -1; back then sees moment and goes to screen 2
        // instead of that entry.
        moment = getIntent().getParcelableExtra("moment");
        if (moment != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("moment", moment);
            switchFragment(10, bundle, true, 2);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // push is false, so the back stack stays empty and the toolbar shows the menu icon
            // with the drawer unlocked.
            switchFragment(index, null, false, 2);
        }

        startScanServices();

        AppConfig.isDebug= AlbumManager.getInstance().hasCameraMedia(this);
        // to show guide
        if (moment == null && AppPrefs.isFirstShowGuide(this)) {
            AppPrefs.setFirstShowGuide(this, false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            ActivityLauncher.startActivityWithExtras(this, FuncGuideActivity.class, bundle);
            overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
        }


        // AdsInitUtil.is_ads_init is a static once flag, so ad setup runs once per process even
        // when the activity is recreated.
        if(!AdsInitUtil.is_ads_init){
            AdsInitUtil.is_ads_init=true;
            AdsInitUtil.initAllAds(context,initHandler);
        }


        //加载应用商店
        AppPowerWallControl.getInstace().loadBralavoAd(context);

    }

    /**
     * Called from onNewIntent with the current screen id. When the intent has no action,
     * switchFragment gets the id already shown and returns at once, so nothing changes. SEND and
     * EDIT intents open the image in the editing component instead.
     */
    private void handleIntent(int fragmentId){
        PushAgent.getInstance(this).onAppStart();
        String action;
        String path;

        Intent intent = getIntent();

        if(intent==null)
            return;

        action = intent.getAction();

        if (action == null) {
            switchFragment(fragmentId, null, false, 2);
        }
        else {
            if (action.equals(Intent.ACTION_SEND)
                    || action.equals(Intent.ACTION_EDIT)) {
                if (action.equals(Intent.ACTION_SEND)) {
                    MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_SEND");
                    MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_SHARE");
                } else if (action.equals(Intent.ACTION_EDIT)) {
                    MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_EDIT");
                }
                path = null;

                // The path comes from EXTRA_STREAM when that key is present; only otherwise is the
                // intent data URI used. A path that cannot be resolved leaves path null and
                // nothing opens.
                Bundle extras = intent.getExtras();
                // 获取图片
                if (extras != null
                        && extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        path = FileUtil.getPathFromUri(this, uri);
                        fromExternalIntent = true;
                    }
                } else if (intent.getData() != null
                        && intent.getData().getPath() != null) {
                    path = FileUtil.getPathFromUri(this, intent.getData());
                    if (path != null) {
                        fromExternalIntent = true;
                    }
                }

                // The editing component gets the image path and its EXIF rotation. The delegate
                // ignores the result, and the sticker and skin modules are disabled after
                // showComponent is called.
                if (path != null) {
                    ImageDetail info = new ImageDetail();
                    info.path = path;
                    File file = new File(info.path);
                    TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
                        @Override
                        public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                        }
                    };
                    final ImageSqlInfo image = new ImageSqlInfo();
                    image.path = info.path;
                    image.orientation = MomentCollage.readExifRotation(info.path);
                    TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(this, delegate);
                    component.setImageSqlInfo(image);
                    component.setTempFilePath(null);
                    component.setImage(null);
                    component.setAutoDismissWhenCompleted(true);
                    component.showComponent();
                    component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSticker);
                    component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSkin);
                }


            }
        }
    }

    /**
     * GONE also removes the space from layout, so the content below moves up.
     */
    public void setTopSpaceVisible(boolean visible) {
        topSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The menu and search keys are consumed without action by returning true; back is routed to
     * onBackPressed, and any other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU) {
        } else if(keyCode == KeyEvent.KEYCODE_SEARCH) {
        } else if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Clears the cached folder list in AlbumManager and unregisters the content observers before
     * the activity goes away, and sets AppConfig.isRefreshing so other code sees a refresh
     * pending.
     */
    @Override
    protected void onDestroy() {
        AnalyticsHelper.onPause();
        if (fileObserver != null) {
            fileObserver.stopWatching();
        }
        VideoEditorPrefs.setAppRunningFlag(context, "false");//设置app运行标识
        if (AlbumManager.getInstance().getFolders() != null) {
            AlbumManager.getInstance().setFolders(null);
        }
        unregisterObservers();
        AppConfig.isRefreshing = true;
        super.onDestroy();
    }

    /**
     * Keeps AppConfig.screenWidth and screenHeight in step with rotation, because these values are
     * otherwise set only in onCreate.
     */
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

    /**
     * setIntent must come before handleIntent, because handleIntent and onResume read getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(currentFragmentId);
    }

    /**
     * An "index" extra, with -1 meaning none, switches to that screen and moves the highlight; the
     * extra is removed afterwards so later resumes do not switch again. For example, index 2 at
     * launch: onCreate already showed screen 2, so here switchFragment(2) returns at once and only
     * the highlight and back stack are reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Logger.logInfo("外部入口", "照片========onResume");
        VideoEditorApplication.getInstance().recordResume();
        // 外部入口带有 index 时，切换到对应界面
        int intent_index = getIntent().getIntExtra("index", -1);
        if (intent_index != -1) {
            for (int i = 0; i < menuItems.length; i++) {
                if (menuFragmentIds[i] != intent_index) {
                    ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                    menuItems[i].setTag("0");
                    if (i < 3) {
                        ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsNormal[i]);
                    }
                } else {
                    menuItems[i].setTag("1");
                    ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_focus));
                    if (i < 3) {
                        ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsFocus[i]);
                    }
                    backStack.clear();
                }
            }
            switchFragment(intent_index, null, false, 2);
            getIntent().removeExtra("index");
        }
    }

    /**
     * Synchronized on the activity. The call returns without effect when the fragment manager is
     * not set yet or when the id equals the current one. anim 0 slides from the left, anim 1 from
     * the right, and any other value, such as the 2 used throughout this class, uses no animation.
     */
    public void switchFragment(int fragmentId, Bundle bundle, boolean push, int anim) {

        synchronized (this) {
            if (fragmentManager == null) {
                return;
            }

            if (fragmentId == currentFragmentId) return;

            // Records whether the screen being left is 7, 10 or 3. When the detail screen later
            // closes, true makes the back handlers search the fragment list from the end for the
            // last non-detail fragment, while false takes entry 0.
            if (currentFragmentId == 7) {
                returnToStack = true;
            } else if (currentFragmentId == 10) {
                returnToStack = true;
            } else if (currentFragmentId == 3) {
                returnToStack = true;
            } else {
                returnToStack = false;
            }

            // Screen instances come from FragmentRouter; clearBackStack also clears its cache.
            AlbumBaseFragment fragment = FragmentRouter.getInstance().getFragment(fragmentId);
            // On Lollipop and later, the detail screen opens through showImageDetail with the
            // current screen's imageView as the shared element. It is not pushed onto the manual
            // stack, because the framework back stack handles its return. Any exception leaves
            // every field unchanged.
            if (fragment instanceof ImageDetailFragment) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {

                        showImageDetail(fragment, bundle, currentFragment.imageView);
                    } catch (Exception e) {
                        Logger.logError("============changeFragment==", "e:" + e);
                        return;
                    }

                    currentFragment = fragment;
                    currentFragmentId = fragmentId;
                    fragmentArgs = bundle;

                    drawerEnabled = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                    return;
                }
            }

            // Arguments are set only on a fragment that is not yet added. setArguments throws
            // IllegalStateException once the fragment's state is saved, and in that case the
            // bundle is merged into the existing arguments instead.
            if (bundle != null
                    &&fragment!=null&&!fragment.isAdded()&&!fragment.isVisible()) {
                try {
                    fragment.setArguments(bundle);
                }catch(IllegalStateException e){
                    if(fragment.getArguments()!=null)
                        fragment.getArguments().putAll(bundle);
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (anim == 0) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else if (anim == 1) {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                transaction.setCustomAnimations(0, 0);
            }
            transaction.replace(R.id.contentView, fragment);
            // commitAllowingStateLoss does not throw when called after onSaveInstanceState, at the
            // cost of the change being lost if the activity state is later restored.
            transaction.commitAllowingStateLoss();

            // Must run before the fields below are overwritten, so the entry records the screen
            // being left, not the new one.
            if (push) {
                ScanResult result = new ScanResult();
                result.setIndex(currentFragmentId);
                result.setExtras(fragmentArgs);
                backStack.push(result);
            }

            currentFragment = fragment;
            currentFragmentId = fragmentId;
            fragmentArgs = bundle;

            // The drawer is usable only at the root: any entry on the stack shows the back icon
            // and locks the drawer closed.
            if (backStack.size() > 0) {
                drawerEnabled = false;
                toolbar.setNavigationIcon(R.drawable.ic_back);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerEnabled = true;
                toolbar.setNavigationIcon(R.drawable.ic_menu);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    /**
     * Sets the shared-element transitions, passes the transition name and a thumbnail to the
     * detail fragment, and commits with addToBackStack so popBackStackImmediate can return. A
     * drawable that is not a BitmapDrawable, or a null bundle, throws here, and switchFragment
     * catches it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showImageDetail(AlbumBaseFragment fragment, Bundle bundle, ImageView view) {

        getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));
        getWindow().setExitTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));

        fragment.setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform));
        fragment.setEnterTransition(TransitionInflater.from(this).inflateTransition(android.R.transition.fade));

        bundle.putString("transitionName", view.getTransitionName());

        // 缩略图超过 100KB 时按比例缩小
        thumbnail = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Shrinks both sides by the square root of the byte ratio, so the byte count drops to
        // about 100 KB. For example, a 1000x1000 bitmap at 4 bytes per pixel holds 4,000,000
        // bytes; the ratio to 102,400 is about 39.06, its root is 6.25, and the result is 160x160,
        // or 102,400 bytes.
        if (thumbnail != null && (thumbnail.getByteCount() > 100 * 1024)) {
            double n = Math.sqrt(1.0f * thumbnail.getByteCount() / (100 * 1024));
            int width = (int) (thumbnail.getWidth() / n);
            int height = (int) (thumbnail.getHeight() / n);
            thumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, true);
        }
        bundle.putParcelable("image", thumbnail);
        fragment.setArguments(bundle);
        // Uses a plain commit, unlike switchFragment, so it throws if the activity state has
        // already been saved.
        fragmentManager.beginTransaction()
                .replace(R.id.contentView, fragment)
                .addToBackStack("imageDetail")
                .addSharedElement(view, view.getTransitionName())
                .commit();


    }

    /**
     * The last thumbnail handed to the detail screen, kept until the next one replaces it.
     */
    private Bitmap thumbnail = null;
    /**
     * Set by switchFragment from the screen it leaves and read only when the detail screen closes.
     */
    boolean returnToStack = false;

    /**
     * Empties the manual stack and FragmentRouter's cache, so later switches get fragments again
     * from the router.
     */
    public void clearBackStack() {
        backStack.clear();
        FragmentRouter.getInstance().clearCache();
    }

    public void setNavIcon(int id) {
        toolbar.setNavigationIcon(id);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public RelativeLayout getLoadingView() {
        return loadingView;
    }

    /**
     * Checked in checkUpdate before a new version is counted toward a prompt.
     */
    private boolean updateShown = false;

    /**
     * Handles every drawer row. Rate and featured rows act without changing the selection; any row
     * tagged "0" becomes selected and switches screens. The drawer closes in every case. When a
     * folder screen is current, event 13 is published on EventBus first.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (currentFragment instanceof FolderFragment) {
                EventBus.getInstance().publish(13, null);
            }

            if (v.getId() == R.id.rateUSView) {
                MobclickAgent.onEvent(context, "Sidebar_click_rate");
                // 显示评分Dialog
                RateUsDialog dialog = new RateUsDialog(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "Sidebar_click_rate");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        if (VideoEditorApplication.isGooglePlayAvailable()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        } else {
                            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                        }
                        // When no installed activity resolves the store intent, the component is
                        // cleared and the web URL is used, so startActivity does not fail with no
                        // handler.
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setComponent(null);
                            intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                        }
                        startActivity(intent);
                    }
                }, null);
                dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }else if(v.getId() ==  R.id.appwallView){
                MobclickAgent.onEvent(context, "SIDEBAR_CLICK_FEATURED");
                // Only status 1 shows the app wall; ad type 1 picks one provider and any other
                // value the second. Any other status shows the closed-store toast.
                if(VideoEditorApplication.appFeaturedStatus == 1){
                    if(VideoEditorApplication.appFeaturedAdType == 1){
                        MobclickAgent.onEvent(context, "ADS_APPWALL_MOBVISTA_SHOW");
                        AppPowerWallControl.getInstace().onShowMobvista(context);
                    }else{
                        // 显示应用墙
                        MobclickAgent.onEvent(context, "ADS_APPWALL_BRALAVO_SHOW");
                        AppPowerWallControl.getInstace().onShowBralavo(context);
                    }
                }else{
                    ToastUtil.showToast(getString(R.string.home_app_store_close_tips));
                }
            } else if ("0".equals(v.getTag())) {

                JSONObject event_param = new JSONObject();

                if (v.getId() == R.id.favouriteView) {
                    AnalyticsHelper.logEventData("进入收藏界面", event_param);
                }
                if (v.getId() == R.id.momentsView) {
                    AnalyticsHelper.logEventData("进入moment界面", event_param);
                }

                // The screen switch runs with push false and the stack is emptied afterwards, so a
                // drawer pick always starts a fresh history.
                for (int i = 0; i < menuItems.length; i++) {
                    if (!v.equals(menuItems[i])) {
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                        menuItems[i].setTag("0");
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsNormal[i]);
                        }
                    } else {
                        v.setTag("1");
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_focus));
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsFocus[i]);
                        }
                        switchFragment(menuFragmentIds[i], null, false, 2);
                        backStack.clear();
                    }
                }
            }
            drawer.closeDrawer(Gravity.START);
        }
    };

    Dialog pendingDialog = null;
    int unusedIndex = -1;
    int selectedPosition = -1;

    /**
     * Closes the detail screen through the framework back stack, or else pops count entries from
     * the manual stack and switches to the last one popped. For example, with screen 1 pushed and
     * then 7, count 2 pops 7 and then 1 and shows screen 1. When fewer than count entries exist,
     * nothing happens.
     */
    public void popFragment(int count) {
        toolbar.setVisibility(View.VISIBLE);
        // Leaving the detail screen always clears a pending pop request.
        if (currentFragment instanceof ImageDetailFragment) {
            if (pendingPop) {
                pendingPop = false;
            }
        }
        // count does not apply here; exactly one framework back-stack entry is popped.
        if (currentFragment instanceof ImageDetailFragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragmentManager.popBackStackImmediate();
                if (returnToStack) {
                    for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
                        currentFragment = (AlbumBaseFragment) fragmentManager.getFragments().get(i);
                        if (!(currentFragment instanceof ImageDetailFragment)) {
                            break;
                        }
                    }
                } else {
                    // Entry 0 is taken as the screen under the detail view when returnToStack is
                    // false.
                    currentFragment = (AlbumBaseFragment) fragmentManager.getFragments().get(0);
                }

                // Stops before reading position when the chosen entry is null.
                if (currentFragment == null) {
                    return;
                }

                // The fragment's own position field becomes the current id, so it must hold the
                // router id that showed it.
                currentFragmentId = currentFragment.position;

                if (backStack.size() > 0) {
                    drawerEnabled = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerEnabled = true;
                    toolbar.setNavigationIcon(R.drawable.ic_menu);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                return;
            }
        }

        if (backStack != null && backStack.size() > 0) {
            if (backStack.size() >= count) {
                ScanResult result = null;
                for (int i = 0; i < count; i++) {
                    result = backStack.pop();
                }
                // A moment launch returns to screen 2 with the popped entry's arguments, moves the
                // highlight to that row and empties the stack. moment is cleared first, so this
                // happens once.
                if (moment != null) {
                    moment = null;
                    switchFragment(2, result.getExtras(), false, 2);
                    for (int i = 0; i < menuItems.length; i++) {
                        if (menuFragmentIds[i] != 2) {
                            ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                            menuItems[i].setTag("0");
                            if (i < 3) {
                                ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsNormal[i]);
                            }
                        } else {
                            menuItems[i].setTag("1");
                            ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_focus));
                            if (i < 3) {
                                ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsFocus[i]);
                            }
                            backStack.clear();
                        }
                    }
                } else {
                    switchFragment(result.getIndex(), result.getExtras(), false, 2);
                }
            }
        }
    }

    /**
     * Same as popFragment(1) for the detail screen, except the view pager is hidden before the
     * pop. After that come two refresh cases that consume back without navigating. Only then is
     * the manual stack popped; when it is empty, the router cache is cleared and the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        toolbar.setVisibility(View.VISIBLE);
        if (currentFragment != null && currentFragment instanceof ImageDetailFragment) {
            if (pendingPop) {
                pendingPop = false;
            }
        }

        if (currentFragment != null && currentFragment instanceof ImageDetailFragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ((ImageDetailFragment) currentFragment).hideViewPager();


                fragmentManager.popBackStackImmediate();
                if (returnToStack) {
                    for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
                        currentFragment = (AlbumBaseFragment) fragmentManager.getFragments().get(i);
                        if (!(currentFragment instanceof ImageDetailFragment)) {
                            break;
                        }
                    }
                } else {
                    currentFragment = (AlbumBaseFragment) fragmentManager.getFragments().get(0);
                }

                if (currentFragment == null) {
                    return;
                }

                currentFragmentId = currentFragment.position;

                if (backStack.size() > 0) {
                    drawerEnabled = false;
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    drawerEnabled = true;
                    toolbar.setNavigationIcon(R.drawable.ic_menu);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                return;
            }
        }

        // While the current screen reports isInitialized, back refreshes it and vibrates, so back
        // does not navigate until that flag is cleared.
        if (currentFragment!=null&&currentFragment.isInitialized){
            currentFragment.refresh();
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            return;
        }else if(currentFragment!=null&&currentFragment instanceof FolderFragment&&!currentFragment.isReady){
             currentFragment.onShow();
            Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(50);
            return;
        }

        if (backStack != null && backStack.size() > 0) {
            ScanResult result = backStack.pop();
            if (moment != null) {
                moment = null;
                switchFragment(2, result.getExtras(), false, 2);
                for (int i = 0; i < menuItems.length; i++) {
                    if (menuFragmentIds[i] != 2) {
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(Color.BLACK);
                        menuItems[i].setTag("0");
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsNormal[i]);
                        }
                    } else {
                        menuItems[i].setTag("1");
                        ((TextView) menuItems[i].getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_focus));
                        if (i < 3) {
                            ((ImageView) menuItems[i].getChildAt(0)).setImageResource(menuIconsFocus[i]);
                        }
                        backStack.clear();
                    }
                }
            } else {
                switchFragment(result.getIndex(), result.getExtras(), false, 2);
            }
        } else {
            clearBackStack();
            VideoEditorPrefs.setAppRunningFlag(context, "false");//设置app运行标识
            super.onBackPressed();
        }
    }

    /**
     * 启动文件扫描service
     */
    private void startScanServices() {
        // The scan services are found by process name, the package name plus ":service1" or
        // ":service2", and are started only when that process is not already running.
        if (!ProcessUtil.isProcessRunning(this, getPackageName() + ":service1")) {
            Intent intent = new Intent(this, FileScanService.class);
            startService(intent);
            Logger.logInfo("obsavel", "FileScanService服务开启成功了！");
        } else {
            Logger.logInfo("obsavel", "FileScanService服务已经在运行！");
        }
        if (!ProcessUtil.isProcessRunning(this, getPackageName() + ":service2")) {
            Intent intent = new Intent(this, FileScanServiceProtect.class);
            startService(intent);
            Logger.logInfo("obsavel", "FileScanServiceProtect服务开启成功了！");
        } else {
            Logger.logInfo("obsavel", "FileScanServiceProtect服务已经在运行！");
        }
    }

    /**
     * Fetches the start configuration and caches the version data in the "update_info"
     * preferences. A missing key or an unknown package throws, is caught and printed, and nothing
     * is committed. On failure, need_update is set to false.
     */
    private void checkUpdate() {
        AppStartConfigLoader.fetchAppStartConfig(context, new AppStartConfigLoader.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String content = (String) result;
                Logger.logInfo("AlbumActivity", "initUpdateInfo:" + content);
                try {
                    JSONObject json = new JSONObject(content);
                    String versionName = json.getString("version_name");
                    String appDownUrl = json.getString("app_down_url");
                    String versionInfo = json.getString("version_info");
                    int versionCode = json.getInt("version_code");
                    PackageInfo pInfo = getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 16384);
                    SharedPreferences.Editor localEditor = context.getSharedPreferences("update_info", 0).edit();
                    localEditor.putString("version_name", versionName);
                    localEditor.putString("app_down_url", appDownUrl);
                    localEditor.putInt("version_code", versionCode);
                    // For example, installed code 40 and server code 42 store need_update true and
                    // record 42 as the latest version; equal or lower server codes store false.
                    if (pInfo.versionCode < versionCode) {
                        localEditor.putBoolean("need_update", true);
                        //设置当前最新版本
                        VideoEditorPrefs.isSettingUpdateVer(context, versionCode);
                        // A prompt is counted only when updateShown is false and the preference
                        // counter for this version allows another one.
                        if (!updateShown && VideoEditorPrefs.checkAndIncrementVersionCount(context, versionCode)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                            }
                            });

                        }
                    } else {
                        localEditor.putBoolean("need_update", false);
                    }
                    // commit writes synchronously on this callback's thread, so readers of
                    // "update_info" see the values as soon as it returns.
                    localEditor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailed(String error) {
                SharedPreferences.Editor localEditor = context.getSharedPreferences("update_info", 0).edit();
                localEditor.putBoolean("need_update", false);
                localEditor.commit();
            }
        });
    }

    /**
     * Runs only while VideoEditorApplication.ffmpegLoaded is false. ARM CPUs for which
     * Tools.getCpuArch returns 6 use a downloaded library, type 1; other ARM CPUs load the bundled
     * "ffmpeg"; x86 CPUs use a downloaded library, type 2. Any other CPU name shows a toast and
     * returns false.
     */
    private boolean initFfmpeg() {
        if (VideoEditorApplication.ffmpegLoaded == false) {
            try {
                String cpuName = DeviceUtil.getCpuArchi();
                Logger.logInfo("MainActivity", "MainActivity.initEnvironment cpuName:" + cpuName);
                if (cpuName != null
                        && (cpuName.toUpperCase().contains("ARM") || cpuName.toUpperCase().contains("X86"))) {
                    Boolean isDownload = context.getSharedPreferences("so_info", 0).getBoolean("is_download",
                            false);
                    if (cpuName.toUpperCase().contains("ARM")) {
                        int cpuArch = 0;
                        cpuArch = Tools.getCpuArch();
                        if (6 == cpuArch) {
                            Logger.logInfo("MainActivity", "loadLibrary ffmpegv6");
                            File fDownloadSo = new File(GalleryPaths.getFfmpegLibPath(1));
                            // The downloaded library is loaded only when the "so_info" flag and
                            // the file both exist and the stored MD5 matches the bundled
                            // libffmpeg.so. On a mismatch the new MD5 is stored and the download
                            // is offered again, so a changed bundled library forces a new
                            // download.
                            if (isDownload && fDownloadSo.exists()) {
                                //check md5
                                String libPath = getApplicationInfo().dataDir
                                        + "/lib/libffmpeg.so";
                                libPath = FileUtil.getFileMd5(libPath);
                                if (AppPrefs.getFfmpegMd5(context).equalsIgnoreCase(libPath)) {
                                    try {
                                        System.load(GalleryPaths.getFfmpegLibPath(1));
                                        AppConfig.isEnabled = true;
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                                        System.loadLibrary("ffmpeg");
                                        AppConfig.isEnabled = true;
                                    }
                                    Logger.logInfo("MainActivity", "is_download为" + isDownload);
                                } else {
                                    AppPrefs.setFfmpegMd5(context, libPath);
                                    //then tell user you need redownload lib
                                    promptSoDownload(1);
                                }
                                return true;
                            } else {
                                // First run on this CPU: stores the MD5 of the bundled library as
                                // the baseline for later launches and offers the download.
                                String libPath = getApplicationInfo().dataDir
                                        + "/lib/libffmpeg.so";
                                libPath = FileUtil.getFileMd5(libPath);
                                AppPrefs.setFfmpegMd5(context, libPath);
                                promptSoDownload(1);
                            }
                            return true;
                        } else {
                            Logger.logInfo("MainActivity", "loadLibrary ffmpeg");
                            System.loadLibrary("ffmpeg");
                            AppConfig.isEnabled = true;
                        }
                    } else {
                        File fDownloadSo = new File(GalleryPaths.getFfmpegLibPath(2));
                        if (isDownload && fDownloadSo.exists()) {
                            //check md5
                            String libPath = getApplicationInfo().dataDir
                                    + "/lib/libffmpeg.so";
                            libPath = FileUtil.getFileMd5(libPath);
                            if (AppPrefs.getFfmpegMd5(context).equalsIgnoreCase(libPath)) {
                                System.load(GalleryPaths.getFfmpegLibPath(2));
                                AppConfig.isEnabled = true;
                                Logger.logInfo("MainActivity", "is_download为" + isDownload);
                            } else {
                                AppPrefs.setFfmpegMd5(context, libPath);
                                //then tell user you need redownload lib
                                promptSoDownload(2);
                            }
                            return true;
                        } else {
                            String libPath = getApplicationInfo().dataDir
                                    + "/lib/libffmpeg.so";
                            libPath = FileUtil.getFileMd5(libPath);
                            AppPrefs.setFfmpegMd5(context, libPath);
                            //then tell user you need redownload lib
                            promptSoDownload(2);
                        }
                        return true;
                    }
                } else {
                    ToastUtil.showToastResGravityDuration(
                            R.string.cpunotcompatible, -1,
                            6000);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("device", DeviceUtil.getDeviceModel());
                    MobclickAgent.onEvent(context, "SO_NOT_MATCH_EXIT_APP", map.toString());
                    return false;
                }
            } catch (Throwable t) {
                Throwable e = t;
                e.printStackTrace();
                Logger.logInfo("initEnviroment", "The load problem");
                MobclickAgent.onEvent(context, "DEVICE_NOT_COMPATIBLE");
                if (VideoEditorApplication.checkDeviceSupport()) {
                    return true;
                } else {
                    ToastUtil.showToastResGravityDuration(R.string.cpunotcompatible2,
                            -1, 6000);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the selected storage. On failure it switches to the other storage and checks once
     * more, clearing the error list in between. When both fail, an EACCES first error gets the
     * permission message and any other error the generic SD message.
     */
    private boolean checkSdPermission() {
        ArrayList<String> sdCardPermissionError = new ArrayList<>();
        boolean isSuccess = SdCardChecker.checkSdCardAvailable(sdCardPermissionError);

        if (!isSuccess) {
            VideoEditorApplication.switchStorage(!VideoEditorApplication.isSecondStorageSelected());
            sdCardPermissionError.clear();
            isSuccess = SdCardChecker.checkSdCardAvailable(sdCardPermissionError);
        }

        if (!isSuccess) {
            if (sdCardPermissionError.size() > 0 && sdCardPermissionError.get(0).contains("EACCES")) {
                ToastUtil.showToastResGravityDuration(R.string.sd_permission_invalid, -1, 6000);
            } else {
                ToastUtil.showToastResGravityDuration(R.string.error_sd, -1, 6000);
            }
        }
        return isSuccess;
    }

    /**
     * 提示用户需要下载解码器so
     *
     * @param type 1对应v6, 其他对应x86
     */
    private void promptSoDownload(final int type) {

        // Reports the device model and library type with the event before asking the user.
        Map<String,String> map = new HashMap<>();
        map.put("device",DeviceUtil.getDeviceModel());
        map.put("type",type == 1 ? "v6" : "x86");
        if(type == 1)
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", map.toString());
        else
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP", map.toString());

        // Confirming starts the download only while the network is available, otherwise it toasts
        // and leaves the dialog to the user. Cancelling finishes the activity.
        DialogUtils.showConfirmDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.download_so_tips), true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定触发下载
                if (DeviceUtil.isNetworkAvailable(context)) {
                    downloadSo(type);
                } else {
                    ToastUtil.showToastGravityDuration(getResources().getString(R.string.network_bad), -1, 0);
                }

            }
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取消退出
                        finish();
                    }
                });
    }

    private NumberProgressBar progressBar;
    private int downloadProgress;

    /**
     * Shows a dimmed progress dialog and streams the library on a background thread into a private
     * app file named by type. Every UI change is posted to handler. Success loads the library and
     * sets the "so_info" flag; any exception dismisses the dialog, toasts and shows the download
     * prompt again.
     */
    private void downloadSo(final int type) {

        View item = LayoutInflater
                .from(AlbumActivity.this)
                .inflate(R.layout.dialog_download_so,
                        null);
        final Dialog dialog = new Dialog(
                context,
                R.style.Transparent
        );
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new BitmapDrawable());
        dialog.setContentView(item);
        setDialogDim(dialog, 0.7f);

        progressBar = (NumberProgressBar) dialog.findViewById(R.id.npb_download_so);

        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // Nothing is downloaded unless external storage is mounted.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String downloadUrl = ConfigServer.getSoDownloadUrl(type);
                        URL url = new URL(downloadUrl);
                        conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        int size = conn.getContentLength();
                        is = conn.getInputStream();
                        String fileName = type == 1 ? "libffmpegv6.so" : "libffmpegx86.so";
                        // MODE_PRIVATE makes the file readable only by this app and overwrites any
                        // earlier copy.
                        fos = VideoEditorApplication.getInstance().openFileOutput(fileName, MODE_PRIVATE);
                        int total = 0;
                        byte[] buf = new byte[1024];
                        while (true) {
                            int len = is.read(buf);
                            if (len == -1) {
                                break;
                            }
                            total += len;
                            // Percentage from the content length; for example, 1,024,000 of
                            // 2,048,000 bytes gives 50.
                            downloadProgress = (int) ((total / (float) size) * 100);
                            // Each 1 KB chunk posts one progress update, because the progress bar
                            // may only be touched on the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.incrementProgressBy(1);
                                    progressBar.setProgress(downloadProgress);
                                }
                            });
                            fos.write(buf, 0, len);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null
                                        && dialog.isShowing()
                                        && currentActivity != null
                                        && !currentActivity.isFinishing()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // 下载成功Toast
                                ToastUtil.showToastGravityDuration(getResources().getString(R.string.download_so_success),
                                        -1, 0);

                                // 下载成功后加载so
                                if (type == 1) {
                                    try {
                                        System.load(GalleryPaths.getFfmpegLibPath(type));
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                                        System.loadLibrary("ffmpeg");
                                    }
                                } else {
                                    System.load(GalleryPaths.getFfmpegLibPath(type));
                                }

                                // 将下载标记保存到SharedPreference中
                                SharedPreferences.Editor localEditor = context.getSharedPreferences("so_info", 0).edit();
                                // Read by initFfmpeg on the next launch to choose the downloaded
                                // library over a new prompt.
                                localEditor.putBoolean("is_download", true);
                                localEditor.commit();
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("device", DeviceUtil.getDeviceModel());
                                map.put("type", type == 1 ? "v6" : "x86");
                                if (type == 1) {
                                    MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", map.toString());
                                } else {
                                    MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP", map.toString());
                                }
                                AppConfig.isEnabled = true;
                            }
                        });

                        fos.flush();
                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()
                                    && currentActivity != null && !currentActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                            // 下载失败Toast并弹窗提示
                            ToastUtil.showToastGravityDuration(getResources().getString(R.string.download_fail_try_again),
                                    -1, 0);
                            promptSoDownload(type);
                        }
                    });
                } finally {
                    // Closes the streams and the connection on both success and failure; a failing
                    // close is only printed.
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();

    }

    /**
     * dimAmount ranges from 0, no dimming, to 1, full black behind the dialog; downloadSo uses
     * 0.7.
     */
    public static void setDialogDim(Dialog dialog, float dim) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dim;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Free space is measured in KB, so the 20 MB limit is 20 * 1024 = 20480. For example, 15,000
     * KB on the selected storage with 50,000 KB on the second applies the storage change and
     * returns true. With both below the limit, or only one storage present, it logs an event and
     * returns false.
     */
    private boolean checkStorage() {
        boolean isEnoughSpace = true;
        // 低于20M剩余空间,提示用户切换

        // 确定当前sd
        int curSdType = 1;
        // Type 1 is the primary storage and type 2 the second one, matching the values passed to
        // Tools.getSdCardFreeKb.
        if (VideoEditorApplication.isSecondStorageSelected()) {
            curSdType = 2;
        }
        long curFreeSdSpace = Tools.getSdCardFreeKb(curSdType);

        if (curFreeSdSpace < 20 * 1024) {
            // 判断是否是单sd卡手机
            if (VideoEditorApplication.hasSecondStorage) {
                // 双sd
                long otherFreeSdSpace = 0;
                int transTip = 0;
                int transState = 0;
                if (curSdType == 1) {
                    // 当前在sd中
                    otherFreeSdSpace = Tools.getSdCardFreeKb(2);
                    transTip = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    transState = 1;
                } else {
                    // 当前在udisk中
                    otherFreeSdSpace = Tools.getSdCardFreeKb(1);
                    transTip = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    transState = 0;
                }
                // transState is 1 when moving from type 1 to type 2 and 0 for the reverse; the
                // matching tip string goes with it to OutputTransitions.
                if (20 * 1024 < otherFreeSdSpace) {

                    OutputTransitions.applyOutputTransition(context, transTip, transState);

                } else {
                    String logTip = "Have two sd card~"
                            + getResources().getString(R.string.noenough_space_ex) + ","
                            + getResources().getString(R.string.noenough_space_ex_need) + " 20480 KB, "
                            + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherFreeSdSpace
                            + " KB ";
                    isEnoughSpace = false;

                    MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:"
                            + android.os.Build.MODEL + ":" + logTip);
                }
            } else {
                // 单sd
                isEnoughSpace = false;
                String logTip = "Only one sd card~"
                        + getResources().getString(R.string.noenough_space_ex) + ","
                        + getResources().getString(R.string.noenough_space_ex_need) + " 20480 KB, "
                        + getResources().getString(R.string.noenough_space_ex_cur) + " " + curFreeSdSpace
                        + " KB ";

                MobclickAgent.onEvent(context, "NOT_ENOUGHSPACE_BELOW_20M", " model:"
                        + android.os.Build.MODEL + ":" + logTip);
            }
        } else {
            // 高于20M不予处理

        }
        return isEnoughSpace;
    }

    /**
     * 准备存储目录和空白音频文件
     **/
    private void prepareStorage() {
        // Creates the gallery root and any missing parents; an existing directory is left as is.
        String mstrMediaPath = GalleryPaths.getGalleryRootDir();
        File mfstrMediaFile = new File(mstrMediaPath);
        if (!mfstrMediaFile.exists()) {
            mfstrMediaFile.mkdirs();
        }

        // The blank audio file is copied from a raw resource only when it is missing. A failed
        // copy deletes the partial file, so the next start tries again.
        String blankAudioPath = GalleryPaths.getBlankAacPath();
        File file = new File(blankAudioPath);
        if (!file.exists()) {
            try {
                copyRawAudio(blankAudioPath);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }

    /**
     * 拷贝音频
     **/
    private void copyRawAudio(String newAudio) throws IOException {
        // Copies the raw resource in 32 KB chunks. The nested finally closes the output even when
        // closing the input throws, and any read or write error propagates to prepareStorage.
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(newAudio));
            bis = new BufferedInputStream(getResources().openRawResource(R.raw.test_audio));
            int len = 0;
            byte[] bytes = new byte[32 * 1024];
            while ((len = bis.read(bytes)) > 0) {
                bos.write(bytes, 0, len);
            }

            bos.flush();
        } finally {
            try {
                if (bis != null) bis.close();
            } finally {
                if (bos != null) bos.close();
            }
        }
    }

    private void unregisterObservers() {
        // Each observer is unregistered only when it was set.
        if (scanObserver != null)
            getContentResolver().unregisterContentObserver(scanObserver);

        if (scanObserverProtect != null) {
            getContentResolver().unregisterContentObserver(scanObserverProtect);
        }
    }

    public void dismissLoading() {
        // Both loading methods do nothing once the activity is finishing, which avoids touching
        // the dialog's window during teardown.
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    public void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null)
                loadingDialog.show();
        }
    }

    public void setPendingPop(boolean pendingPop) {
        this.pendingPop = pendingPop;
    }

    public boolean isPendingPop() {
        return pendingPop;
    }

    public void setMomentMode(boolean momentMode) {
        this.momentMode = momentMode;
    }

    public boolean isMomentMode() {
        return momentMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    private PushAgent pushAgent;

    /**
     * 检测是否需要去除广告
     */
    private void checkRemoveAds() {
        // Runs the purchase lookup off the main thread. loadSku returning the ad-removal SKU means
        // it is owned and ads are disabled. Otherwise, when billing is enabled, setup runs with
        // adsHandler to check again later. Nothing happens when ads are already off or
        // IabManager.isProVersion is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!VideoEditorApplication.adsDisabled && IabManager.isProVersion()) {
                    if(IabManager.getInstance().loadSku(AlbumActivity.this, "gallery.remove.ads").equals("gallery.remove.ads")) {
                        VideoEditorApplication.adsDisabled = true;
                    } else if(VideoEditorApplication.iabEnabled) {
                        IabManager.getInstance().setup(AlbumActivity.this, adsHandler, 4);
                    }
                }
            }
        }).start();
    }

    /**
     * Created on the main thread with the activity, so the recheck runs there after billing setup
     * sends its message.
     */
    private Handler adsHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (IabManager.getInstance().loadSku(AlbumActivity.this, "gallery.remove.ads").equals("gallery.remove.ads")) {
                VideoEditorApplication.adsDisabled = true;
            }
        }
    };



    private void initMntLib(){
        MntLib.init(getApplicationContext(), "YOUR_MNT_APP_KEY");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after creation schedules the dialog, one second later on
        // windowHandler.
        if (firstWindowFocus && hasFocus) {
            firstWindowFocus = false;
            windowHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAdDialog();
                }
            }, 1000);
        }
    }

    /**
     * 首次获取到窗口焦点时，按需弹出提示框，返回键会退出应用
     */
    private void showAdDialog(){
        // Shows the consent dialog once, and only when DialogPolicy requires it and privacy has
        // not been accepted. The first back press, with repeat count 0, dismisses it and ends the
        // whole process through System.exit(0), not just this activity.
        if(dialogShown)
            return;
        else
            dialogShown=true;

        if(DialogPolicy.getInstance().isGdprRequired(this)&&!AppPrefs.isPrivacyAccepted(AlbumActivity.this)) {
            keyDialog=DialogUtils.showGdprDialog(this,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            },null);
            keyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK
                            &&event.getRepeatCount()==0){
                        dialog.dismiss();
                        System.exit(0);
                        return true;
                    }
                    return false;
                }
            });
        }
        return;
    }


    /**
     * Message 1 carries an ImageInfo folder and opens screen 7 with it as the "folder" argument,
     * pushing the current screen so back returns to it. This handler also runs the delayed
     * showAdDialog task.
     */
    private Handler windowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ImageInfo folder = (ImageInfo) msg.obj;
                Bundle bundle = new Bundle();
                bundle.putParcelable("folder", folder);
                switchFragment(7, bundle, true, 2);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

        }
    };



    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageInfo image = (ImageInfo) msg.obj;
        }
    };


}
