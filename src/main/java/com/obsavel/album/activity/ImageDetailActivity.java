/*
 * Full-screen viewer that pages through a list of album photos and videos and offers favourite,
 * share, edit, delete, rename, details and set-as actions on the shown item. The list arrives
 * through the static pendingImageList, or through an intent extra on camera launches. It is paged
 * by an ImagePagerAdapter whose items list is edited in place after removals. When an edit
 * finishes, either through the photo editor callback or through a bus event carrying a video path,
 * isShowingEditResult switches every action from the current pager item to editedItem. Database
 * changes go through AlbumDbManager, and file work goes through AlbumManager callbacks whose view
 * updates are posted to mainHandler.
 */
package com.obsavel.album.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.adapter.ImagePagerAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.MomentCollage;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.widget.photoview.PhotoView;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;

@ContentView(R.layout.album_activity_image_detail)
public class ImageDetailActivity extends AppCompatActivity {
    private Context appContext;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.favouriteView)
    private LinearLayout favouriteLayout;
    @ViewInject(R.id.favouriteIconView)
    private ImageView favouriteIcon;
    @ViewInject(R.id.shareView)
    private LinearLayout shareLayout;
    @ViewInject(R.id.editcenter)
    private LinearLayout editLayout;
    @ViewInject(R.id.deleteView)
    private LinearLayout deleteLayout;
    @ViewInject(R.id.bottomBtn)
    private LinearLayout bottomBar;
    @ViewInject(com.facebook.ads.R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.showDetailView)
    private ImageView detailImageView;
    @ViewInject(R.id.action_item_loading)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.showEditFinishView)
    private ImageView editFinishImageView;
    @ViewInject(R.id.iv_preview_play)
    private ImageView playImageView;

    /**
     * Rebuilt by initMediaDatabase each time the play button is pressed on an edit result; it
     * holds the single clip handed to the highlight player.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Created in onCreate only when a start position is supplied. Its public items list decides
     * which item each page shows, and it is changed directly when an item is deleted or
     * unfavourited.
     */
    private ImagePagerAdapter pagerAdapter;
    /**
     * Start page taken from the intent's position extra; later code reads the page from
     * viewPager.getCurrentItem() instead.
     */
    private int currentPosition;
    /**
     * Used only for the t1 and t2 timing printouts; createTime is reset to resumeTime at the end
     * of onCreate, so t2 measures the gap from there to onResume.
     */
    private long createTime, resumeTime;
    /**
     * Value of the intent's type extra: "folder" makes onCreate read the folder parcelable, and
     * "favourite" makes an unfavourite also drop the item from the pager.
     */
    private String openType;
    /**
     * Set only when openType is "folder"; otherwise it stays null.
     */
    private ImageInfo folder;
    private List<ImageDetail> imageList;
    /**
     * True for camera launches; then the list comes from the intent extra, and leaving returns
     * RESULT_OK and also finishes AlbumActivity.instance.
     */
    private boolean isFromCamera = false;
    /**
     * When true, the favourite, share, edit, delete, details, set-as and rename actions and the
     * options menu use editedItem instead of the current pager item; set by showEditResult and
     * cleared on back or when the edit result is deleted.
     */
    private boolean isShowingEditResult = false;
    /**
     * Describes the file produced by the last edit: rebuilt from the photo editor callback with
     * mediaType 1, or from bus event 18 with mediaType 0.
     */
    private ImageDetail editedItem;
    /**
     * Kept in a field rather than a local because the confirm-dialog listener and the delete
     * callbacks read it after onClick has returned.
     */
    private ImageDetail deleteItem = null;
    /**
     * Read later by the rename callbacks, like deleteItem. renameOriginalPath is filled only when
     * renaming an edit result and is used to find a folder entry that still points at the old
     * path.
     */
    private ImageDetail renameItem = null;
    private String renameOriginalPath = null;
    /**
     * Passed as the editor_type extra when TrimActivity is opened.
     */
    private String editorType = "trim";
    private Bitmap cachedBitmap;
    private Handler mainHandler;
    /**
     * Favourites store; throughout this class a null from getImageByPath is treated as not
     * favourited and a row as favourited.
     */
    private AlbumDbManager mediaManager;
    public static boolean sharedIsShowing;
    /**
     * One-shot hand-off from the launching screen: onCreate shows it in detailImageView as a
     * placeholder and then sets this static back to null, so it is not reused or held after the
     * launch.
     */
    public static Drawable pendingPreviewDrawable;

    /**
     * One-shot hand-off of the list to page through. onCreate copies it into imageList and clears
     * the static, so it must be set again before every launch that does not come from the camera.
     */
    public static List<ImageDetail> pendingImageList;
    private int pendingFlagF = 0;
    private int pendingFlagG = 0;
    /**
     * Subscribed in onCreate and unsubscribed in onDestroy; the same instance goes to both calls
     * so the bus can match it.
     */
    private BusEventListener busListener = new BusEventListener();
    private View.OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the t1 printout covers the whole of onCreate.
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        // The xUtils extension must be initialised before inject, which sets the content view and
        // fills the annotated fields used from here on.
        x.Ext.init(getApplication());
        x.view().inject(this);
        appContext = this;
        isShowingEditResult = false;

        //初始化toolbar
        toolbar.setTitle("");
        // Installs the toolbar as the action bar; getSupportActionBar() returns null until this
        // call, so every later use of it depends on this order.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera launches close both this screen and the album list beneath it; other
                // launches run the shared-element return transition.
                if (isFromCamera) {
                    ImageDetailActivity.this.setResult(Activity.RESULT_OK);
                    ImageDetailActivity.this.finish();
                    if (AlbumActivity.instance != null) {
                        AlbumActivity.instance.finish();
                    }
                } else {
                    supportFinishAfterTransition();
                }
            }
        });

        mediaManager = AlbumDbManager.getInstance();
        //图片轮换切换监听
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Stops any video playing on the page being left before the new page's favourite
                // state is read.
                pagerAdapter.stopPlayback();
                System.out.println("onPageSelected_" + arg0);
                ImageDetail item = pagerAdapter.items.get(arg0);
                // A row for the path means the item is already a favourite, so the filled icon is
                // shown; onCreate, showEditResult and the favourite click repeat this check.
                ImageDetail imageByPath = mediaManager.getImageByPath(item.path);
                if (imageByPath == null) {
                    favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
                } else {
                    favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
                }
                if (viewPager.getChildCount() > 0) {
                    for (int i = 0; i < viewPager.getChildCount(); i++) {
                        PhotoView child = (PhotoView) viewPager.getChildAt(i).findViewById(R.id.picView);
                        ImageDetail tag = (ImageDetail) child.getTag();
                        if (tag.equals(item)) {
                            break;
                        }
                    }
                }
                // Forces onPrepareOptionsMenu to rebuild the menu, because photos and videos use
                // different menu resources.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Called repeatedly while swiping, so playback stops as soon as a drag begins
                // rather than only when a new page settles.
                pagerAdapter.stopPlayback();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                System.out.println("onPageScrollStateChanged_" + arg0);
            }
        });

        favouriteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("点击使用收藏功能", new JSONObject());
                int pos = viewPager.getCurrentItem();
                ImageDetail imageDetail = null;
                if (isShowingEditResult) {
                    imageDetail = editedItem;
                } else {
                    imageDetail = pagerAdapter.items.get(pos);
                }
                ImageDetail imageByPath = mediaManager.getImageByPath(imageDetail.path);
                // Toggles the item: a missing row is inserted with imageType 2 and the current
                // time as favouriteTime, and an existing row is deleted.
                if (imageByPath == null) {
                    imageDetail.imageType = 2;
                    imageDetail.favouriteTime = System.currentTimeMillis();
                    mediaManager.insertImage(imageDetail);
                    favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
                } else {
                    mediaManager.deleteImage(imageByPath);
                    favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
                    // In the favourites view an unfavourited item no longer belongs on screen, so
                    // it is removed and the adapter reattached. With 5 items, removing index 0
                    // keeps 0, removing the last one (4) moves to 3, and removing index 2 stays at
                    // 2, which then shows the following item.
                    if ("favourite".equals(openType)) {
                        viewPager.removeAllViews();
                        int newPos = 0;
                        int size = pagerAdapter.items.size();
                        // With a single item left, the screen is closed instead of showing an
                        // empty pager.
                        if (size == 1) {
                            onBackPressed();
                        } else {
                            if (pos == 0) {     //删除的item是第一个
                                newPos = 0;
                            } else if (pos == pagerAdapter.items.size() - 1) {
                                newPos = pos - 1;
                            } else if (pos < pagerAdapter.items.size() - 1) {
                                newPos = pos;
                            }
                        }
                        pagerAdapter.items.remove(imageDetail);
                        // The adapter is set again after items.remove so the pager rebuilds its
                        // pages from the shortened list.
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(newPos);
                    }
                }
            }
        });
        shareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("点击使用分享功能", new JSONObject());

                int pos = viewPager.getCurrentItem();
                ImageDetail item = null;
                if (isShowingEditResult) {
                    item = editedItem;
                } else {
                    item = pagerAdapter.items.get(pos);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.path)));
                if (item.mediaType == 0) {
                    intent.setType("video/*");
                    MobclickAgent.onEvent(ImageDetailActivity.this, "Detail_video_click_share");
                } else {
                    intent.setType("image/*");
                    MobclickAgent.onEvent(ImageDetailActivity.this, "Detail_photo_click_share");

                }
                startActivity(Intent.createChooser(intent, getText(R.string.share_to)));
            }
        });

        editLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject eventJSon = new JSONObject();

                int pos = viewPager.getCurrentItem();
                ImageDetail item = null;
                if (isShowingEditResult) {
                    item = editedItem;
                } else {
                    item = pagerAdapter.items.get(pos);
                }
                // mediaType 0 goes to the video trimmer; any other value goes to the photo editor.
                if (item.mediaType == 0) {
                    AnalyticsHelper.logEventData("点击使用视频编辑", eventJSon);
                    MobclickAgent.onEvent(appContext, "Detail_moment_click_edit");
                    Tools.loadFfmpegLibrary();
                    int[] videoWidthHeight = Tools.getVideoRealWidthHeight(item.path);
                    // The file is refused as an unrecognised format when the probe reports zero at
                    // index 0, 1 or 4, or when SystemUtility rejects it; in both cases nothing is
                    // opened.
                    if (videoWidthHeight[0] == 0 || videoWidthHeight[1] == 0 || videoWidthHeight[4] == 0) {
                        ToastUtil.showToastResGravityDuration(R.string.unregnizeformat, -1, Toast.LENGTH_LONG);
                        return;
                    }
                    if (!SystemUtility.isSupportVideoEnFormat(item.path, videoWidthHeight)) {
                        ToastUtil.showToastGravityDuration(getResources().getString(R.string.unregnizeformat), -1, Toast.LENGTH_LONG);
                        return;
                    }
                    File file = new File(item.path);
                    // TrimActivity receives the probed sizes, a one-entry playlist with selected
                    // index 0, the file name and path, and a flag marking a start from this
                    // screen; it is started with startActivity, so nothing returns here through
                    // onActivityResult.
                    Intent intent = new Intent(appContext, TrimActivity.class);
                    ArrayList<String> playlist = new ArrayList<String>();
                    playlist.add(item.path);
                    intent.putExtra("video_size", videoWidthHeight);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", playlist);
                    intent.putExtra("name", file.getName());
                    intent.putExtra("path", item.path);
                    intent.putExtra("isFromDetaiActivity", true);
                    startActivity(intent);
                } else {
                    AnalyticsHelper.logEventData("点击使用照片编辑", eventJSon);
                    MobclickAgent.onEvent(appContext, "Detail_photo_click_edit");
                    // Called by the photo editor on completion. The saved file's path becomes
                    // editedItem with mediaType 1, the current time as both add time and modified
                    // time, and its size from FileUtil; the screen then switches to showing it.
                    TuSdkComponent.TuSdkComponentDelegate componentDelegate = new TuSdkComponent.TuSdkComponentDelegate() {
                        @Override
                        public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                            String path = result.imageSqlInfo.path;
                            editedItem = new ImageDetail();
                            editedItem.path = path;
                            editedItem.addTime = System.currentTimeMillis();
                            editedItem.timeModified = editedItem.addTime;
                            editedItem.mediaType = 1;
                            editedItem.size = FileUtil.getFileSize(path);
                            showEditResult();
                        }
                    };
                    // The editor is fed by path, with the EXIF rotation read beforehand;
                    // setImage(null) leaves the path as the only source.
                    ImageSqlInfo imageSqlInfo = new ImageSqlInfo();
                    imageSqlInfo.path = item.path;
                    imageSqlInfo.orientation = MomentCollage.readExifRotation(item.path);

                    // 组件方式启动编辑
                    TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(ImageDetailActivity.this, componentDelegate);
                    component.setImageSqlInfo(imageSqlInfo);
                    component.setTempFilePath(null);
                    component.setImage(null);           // 图片或者路径二选一
                    component.setAutoDismissWhenCompleted(true);
                    component.showComponent();
                    component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSticker);
                    component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSkin);
                }
            }
        });
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.lastUpdateTime = System.currentTimeMillis();

                // The position is captured now and reused by the posted runnable after the
                // asynchronous delete, rather than being read from the pager again at that point.
                final int position = viewPager.getCurrentItem();
                System.out.println("onClick_" + position);
                if (isShowingEditResult) {
                    deleteItem = editedItem;
                } else {
                    deleteItem = pagerAdapter.items.get(position);
                }

                // On KitKat and later, only files under the primary external storage root are
                // deleted here; any other path shows info_alert1 and stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String appDirectoryName = Environment.getExternalStorageDirectory().getAbsolutePath();
                    if (!deleteItem.path.startsWith(appDirectoryName)) {
                        Toast.makeText(ImageDetailActivity.this, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Converts bytes to megabytes with one decimal: 1572864 bytes gives 1.5 and
                // formats as "1.5", while 51200 bytes gives about 0.049 and formats as "0.0".
                float sizeMb = deleteItem.size / 1024.0f / 1024.0f + 0.000f;
                DecimalFormat df = new DecimalFormat("##0.0");// 格式化小数
                String dd = df.format(sizeMb);

                // The confirmation text is filled with the count 1 and the formatted size.
                String format = String.format(getResources().getString(R.string.info_delete4), 1, dd);

                DialogUtils.showTipsDialogWithButtonTexts(ImageDetailActivity.this, "", format, getString(R.string.btn_delete), null, false, false, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final List<ImageDetail> list = new ArrayList<ImageDetail>();
                        list.add(deleteItem);
                        // The delete runs through AlbumManager; all follow-up work happens in
                        // onResult, and onStart is left empty.
                        AlbumManager.getInstance().deleteItems(ImageDetailActivity.this, list, new ScanCallback() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onResult(Object result, Object data) {
                                // Removes the database rows and clears AppConfig.isCached and
                                // imageCount before branching; the pager branch later sets
                                // imageCount to 1.
                                AlbumDbManager.getInstance().deleteImagesByPath(list);
                                AppConfig.isCached = false;
                                AppConfig.imageCount = 0;
                                // An edit result is not part of the pager, so deleting it just
                                // leaves the screen.
                                if (isShowingEditResult) {
                                    isShowingEditResult = false;
                                    AppConfig.videoCount = 3;
                                    onBackPressed();
                                } else {
                                    // For pager items, the file is also deleted directly if it
                                    // still exists after deleteItems. The pager is then rebuilt in
                                    // a runnable posted to mainHandler, which runs on the UI
                                    // thread because the Handler was created in onCreate.
                                    AlbumDbManager.getInstance().removeImages(list, true, ImageDetailActivity.this);
                                    File file = new File(deleteItem.path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    AppConfig.imageCount = 1;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the same next-position rule as the favourite
                                            // removal: with 3 items, deleting index 2 moves to 1,
                                            // and deleting index 1 stays at 1.
                                            viewPager.removeAllViews();
                                            int newPos = 0;
                                            int size = pagerAdapter.items.size();
                                            if (size == 1) {
                                                onBackPressed();
                                            } else {
                                                if (position == 0) {     //删除的item是第一个
                                                    newPos = 0;
                                                } else if (position == pagerAdapter.items.size() - 1) {
                                                    newPos = position - 1;
                                                } else if (position < pagerAdapter.items.size() - 1) {
                                                    newPos = position;
                                                }
                                            }
                                            pagerAdapter.items.remove(deleteItem);
                                            viewPager.setAdapter(pagerAdapter);
                                            viewPager.setCurrentItem(newPos);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, null, null, false);
            }
        });
        Bundle bundle = getIntent().getExtras();
        // getExtras is used directly, so this screen must be started with an extras bundle.
        isFromCamera = bundle.getBoolean("isFromCamera", false);
        openType = bundle.getString("type");
        // The default -1 means no start position; the adapter, first title and favourite icon are
        // set up only for positions 0 and above.
        int startPosition = bundle.getInt("position", -1);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gray_back));
        //隐藏进度条
        loadingLayout.setVisibility(View.GONE);
        if ("folder".equals(openType)) {
            folder = (ImageInfo) bundle.getParcelable("folder");
        }

        // Reads the static hand-off and clears it at once; a camera launch then replaces it with
        // the list from the intent.
        imageList = pendingImageList;
        pendingImageList = null;
        if (isFromCamera) {
            List<ImageDetail> list = this.getIntent().getParcelableArrayListExtra("imageList");
            imageList = list;
        }
        if (startPosition > -1) {
            currentPosition = startPosition;
            viewPager.removeAllViews();
            // The pager is emptied first, then given an adapter over imageList that starts at
            // currentPosition.
            pagerAdapter = new ImagePagerAdapter(this, null, imageList, null, currentPosition);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            ImageDetail item = pagerAdapter.items.get(currentPosition);
            File file = new File(item.path);
            String name = file.getName();
            // The title is the file name without its extension, cut to 12 characters plus "...":
            // holiday_beach_sunset.jpg becomes holiday_beac... The name must contain a dot,
            // because lastIndexOf returns -1 otherwise.
            String value = name.substring(0, name.lastIndexOf("."));
            if (value.length() > 12) {
                value = value.substring(0, 12) + "...";
            }
            getSupportActionBar().setTitle(value);
            ImageDetail imageByPath = mediaManager.getImageByPath(item.path);
            if (imageByPath == null) {
                favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
            } else {
                favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
            }
            bundle.remove("position");

        }
        // The pager and bars stay hidden while detailImageView shows the preview drawable. After
        // 1000 ms the pager appears and setBarsVisible(null) toggles the bars, which are GONE at
        // that point and so slide in.
        viewPager.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        detailImageView.setImageDrawable(pendingPreviewDrawable);
        pendingPreviewDrawable = null;


        // Created on the UI thread here, so every runnable posted to it, including those from the
        // delete and rename callbacks, runs on the UI thread.
        mainHandler = new Handler();
        //延时显示页面和工具栏
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setVisibility(View.VISIBLE);
                setBarsVisible(null);
            }
        }, 1000);

        resumeTime = System.currentTimeMillis();
        System.out.println("t1_" + (resumeTime - createTime));
        createTime = resumeTime;

        // Tapping the edit result toggles the bars the same way the delayed start does.
        editFinishImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setBarsVisible(null);
            }
        });
        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on an edit result: a fresh MediaDatabase gets the edited file as its
                // single clip and is passed to startHighlightJustShow with the grid mode from
                // AppConfig.
                if (isShowingEditResult) {
                    initMediaDatabase();
                    mediaDatabase.addClip(editedItem.path, "image/video", true, false, false, true);
                    AlbumDbManager.getInstance().startHighlightJustShow(appContext, mediaDatabase, AppConfig.modeGrid, false);
                }
            }
        });

        // 注册消息通知
        registerEventListener();
    }

    @Override
    public void onBackPressed() {
        // Leaving an edit result first shows where the file was saved, using mediaType 1 for
        // photos and anything else for videos; the same exit rules as the toolbar's up button then
        // apply.
        if (isShowingEditResult) {
            isShowingEditResult = false;
            if (editedItem.mediaType == 1) {
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.image_save_camera_folder), -1, Toast.LENGTH_LONG);
            } else {
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.video_save_1gallery_folder), -1, Toast.LENGTH_LONG);
            }
        }
        if (isFromCamera) {
            ImageDetailActivity.this.setResult(Activity.RESULT_OK);
            ImageDetailActivity.this.finish();
            if (AlbumActivity.instance != null) {
                AlbumActivity.instance.finish();
            }
        } else {
            supportFinishAfterTransition();
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the pager with a still of editedItem: photos (mediaType 1) are decoded from the
     * file, and videos show an early frame plus the play button. It then sets isShowingEditResult,
     * refreshes the favourite icon for the new path and applies the same 12-character title rule
     * as onCreate.
     */
    private void showEditResult() {
        File outFile = new File(editedItem.path);
        Bitmap targetBmp;
        if (editedItem.mediaType == 1) {
            playImageView.setVisibility(View.GONE);
            targetBmp = BitmapHelper.getBitmap(outFile);
        } else {
            playImageView.setVisibility(View.VISIBLE);
            // ThumbnailUtil is asked for the frame at 30 ms into the video.
            targetBmp = ThumbnailUtil.getVideoFrameAtMillis(editedItem.path, 30);
        }
        detailImageView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        editFinishImageView.setVisibility(View.VISIBLE);
        editFinishImageView.setImageBitmap(targetBmp);
        isShowingEditResult = true;
        ImageDetail imageByPath = mediaManager.getImageByPath(editedItem.path);
        if (imageByPath == null) {
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
        } else {
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
        }
        String name = outFile.getName();
        String value = name.substring(0, name.lastIndexOf("."));
        if (value.length() > 12) {
            value = value.substring(0, 12) + "...";
        }
        getSupportActionBar().setTitle(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        System.out.println("t2_" + (resumeTime - createTime));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any video the pager is playing when the screen leaves the foreground.
        pagerAdapter.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles cachedBitmap only if one is set, then unsubscribes from the bus.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        // 取消消息注册
        unregisterEventListener();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated each time it is prepared, choosing the video or
        // image menu from the shown item's mediaType; this runs again after every
        // invalidateOptionsMenu.
        menu.clear();
        ImageDetail imageDetail;
        if (isShowingEditResult) {
            imageDetail = editedItem;
        } else {
            int itemPos = viewPager.getCurrentItem();
            imageDetail = pagerAdapter.items.get(itemPos);
        }
        if (imageDetail.mediaType == 0) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.album_menu_detail_video, menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.album_menu_detail_image, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Details returns true at once; the dialog receives menuClickListener, so its rename
            // button opens showRenameDialog.
            case R.id.action_details: {
                MobclickAgent.onEvent(this, "Detail_click_details");
                int pos = viewPager.getCurrentItem();
                ImageDetail item1 = null;
                if (isShowingEditResult) {
                    item1 = editedItem;
                } else {
                    item1 = pagerAdapter.items.get(pos);
                }
                DialogUtils.showAlbumItemDetailDialog(this, item1, menuClickListener);
                return true;
            }
            case R.id.action_set_wallpaper: {
                MobclickAgent.onEvent(this, "Detail_click_setas");
                int pos = viewPager.getCurrentItem();
                ImageDetail item1 = null;
                if (isShowingEditResult) {
                    item1 = editedItem;
                } else {
                    item1 = pagerAdapter.items.get(pos);
                }
                Intent intent = new Intent();
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                imageUris.add(Uri.fromFile(new File(item1.path)));
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                File file = new File(item1.path);
                intent.putExtra("android.intent.action.SET_WALLPAPER", Uri.fromFile(file));
                String type = "image/*";
                intent.setDataAndType(Uri.fromFile(file), type);
                startActivity(Intent.createChooser(intent, getText(R.string.fm_set_as)));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the details dialog's rename button is handled; any other view id is ignored.
     */
    private View.OnClickListener menuClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_dialog_rename) {
                MobclickAgent.onEvent(ImageDetailActivity.this, "Detail_click_rename");
                AppConfig.lastUpdateTime = System.currentTimeMillis();
                showRenameDialog();
            }
        }
    };

    /**
     * Opens a rename dialog for the shown item, validates the new name and renames the file
     * through AlbumManager. On the UI thread it then updates the database paths, the folder entry
     * for edit results, and the title.
     */
    private void showRenameDialog() {
        final int pos = viewPager.getCurrentItem();
        if (isShowingEditResult) {
            renameItem = editedItem;
            // The original path is kept only for edit results, so the folder entry that points at
            // it can be updated after the rename.
            renameOriginalPath = renameItem.path;
        } else {
            renameItem = pagerAdapter.items.get(pos);
        }

        // Applies the same storage rule as delete: outside the external storage root the rename is
        // refused with info_alert5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String appDirectoryName = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!renameItem.path.startsWith(appDirectoryName)) {
                Toast.makeText(AppConfig.application, R.string.info_alert5, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        File file = new File(renameItem.path);
        final String str = file.getName();
        // The editable name excludes the extension, which is added back on save; the file name
        // must contain a dot.
        final String value = str.substring(0, str.lastIndexOf("."));
        LayoutInflater factory = LayoutInflater.from(this);
        final View layout = factory.inflate(R.layout.album_pop_rename_file, null);
        final Dialog dialog = new MarginDialog(this, R.style.fade_dialog_style);
        dialog.setContentView(layout);
        TextView tv = (TextView) layout.findViewById(R.id.dialog_title);
        tv.setText(R.string.rename);
        final EditText nameInput = (EditText) layout.findViewById(R.id.fileNameView);

        final Button okBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // OK starts disabled because the field is prefilled with the current name; the TextWatcher
        // below enables it once the text differs.
        okBtn.setEnabled(false);
        okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
        okBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // mShowing is set false while validating and set back to true on every exit path;
                // an invalid name returns without dismissing, so the dialog stays open for
                // correction.
                setDialogShowing(dialog, false);
                final String inputName = nameInput.getText().toString();
                // This comparison is untrimmed, while the watcher compares trimmed text, so "photo
                // " for an original "photo" keeps OK disabled. An all-space entry such as "   "
                // enables OK but is rejected here with info_enter_name.
                if (value.equals(inputName)) {

                    setDialogShowing(dialog, true);
                    return;
                } else if (inputName == null || inputName.trim().length() == 0) {
                    Toast.makeText(AppConfig.application, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
                    setDialogShowing(dialog, true);
                    return;
                }
                // Rejects any of the characters backslash, slash, colon, asterisk, question mark,
                // double quote, less-than, greater-than and bar anywhere in the name, so "trip:1"
                // shows info_enter_alert1.
                String str = "[\\\\/:*?\"<>|]";
                Pattern pattern = Pattern.compile(str);
                Matcher matcher = pattern.matcher(inputName);
                if (matcher.find()) {
                    Toast.makeText(AppConfig.application, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
                    setDialogShowing(dialog, true);
                    return;
                }

                File file = new File(renameItem.path);
                String parent = file.getParent();
                final String extension = FileDateUtils.getFileExtension(file.getName());
                // The new path keeps the old folder and the extension FileDateUtils extracts from
                // the old name: /sdcard/DCIM/a.jpg renamed to b gives /sdcard/DCIM/b.jpg when the
                // extension comes back as jpg.
                final String newPath = parent + File.separator + inputName + "." + extension;
                File newFile = new File(newPath);
                // If a file already exists at the target path, the rename stops with
                // info_enter_alert2 instead of replacing it.
                if (newFile.exists()) {
                    Toast.makeText(AppConfig.application, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
                    setDialogShowing(dialog, true);
                    return;
                }

                AlbumManager.getInstance().renameItem(ImageDetailActivity.this, renameItem, newPath, new ScanCallback() {

                    @Override
                    public void onStart() {
                        // The toast is posted to mainHandler so it shows on the UI thread
                        // whichever thread calls back.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppConfig.application, R.string.info_enter_alert5, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResult(Object result, Object data) {
                        // data carries the new path; it is written into renameItem before the
                        // posted runnable reads it.
                        renameItem.path = (String) data;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ImageDetail> list = new ArrayList<ImageDetail>();
                                list.add(renameItem);
                                // Both the album image paths and the local image paths are updated
                                // for the one renamed item.
                                AlbumDbManager.getInstance().updateImagePaths(list);
                                AlbumDbManager.getInstance().updateLocalImagePaths(list);
                                // For an edit result, the folder for the new parent directory is
                                // looked up. If its path equals the pre-rename path, its path and
                                // its first image's path are moved to the new one and saved with
                                // updateVideo.
                                if (isShowingEditResult) {
                                    String folderPath = renameItem.path.substring(0, renameItem.path.lastIndexOf("/"));
                                    ImageInfo folder = AlbumManager.getInstance().getFolder(folderPath);
                                    if (folder.path.equals(renameOriginalPath)) {
                                        folder.images.get(0).path = renameItem.path;
                                        folder.path = renameItem.path;
                                        AlbumDbManager.getInstance().updateVideo(folder);
                                    }
                                }
                                AppConfig.videoCount = 3;
                                // The title uses the typed name, cut to 12 characters plus "..."
                                // like the other titles.
                                String value = inputName;
                                if (value.length() > 12) {
                                    value = value.substring(0, 12) + "...";
                                }
                                getSupportActionBar().setTitle(value);
                                Toast.makeText(AppConfig.application, R.string.info_enter_alert4, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });

                // Restores mShowing before dismissing; the rename itself continues in the
                // callbacks after the dialog is gone.
                setDialogShowing(dialog, true);
                dialog.dismiss();
            }
        });

        final Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nameInput.setText(value);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled only for non-empty text whose trimmed form differs from the
                // current name, and its text colour follows the enabled state.
                if (s.length() == 0) {
                    okBtn.setEnabled(false);
                    okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
                } else {
                    String newStr = nameInput.getText().toString();
                    if (newStr.trim().equals(value)) {
                        okBtn.setEnabled(false);
                        okBtn.setTextColor(getResources().getColor(R.color.main_false_color));
                    } else {
                        okBtn.setEnabled(true);
                        okBtn.setTextColor(getResources().getColor(R.color.main_color));
                    }
                }
            }
        });

        // Moves the cursor to the end of the prefilled name.
        nameInput.setSelection(nameInput.getText().length());
        dialog.show();
    }

    /**
     * Uses reflection to find a field named mShowing on the superclass of the dialog's runtime
     * class and sets it to isOpen; any failure, such as the field being absent there, is printed
     * and otherwise ignored.
     */
    private void setDialogShowing(DialogInterface dialog, boolean isOpen) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 通过设置mShowing变量控制对话框是否随按钮点击关闭
            field.set(dialog, isOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the toolbar and bottom bar together with slide animations. "1" shows them
     * only if hidden, "0" hides them only if shown, any other non-null string does nothing, and
     * null toggles them based on the toolbar's current visibility alone.
     */
    public void setBarsVisible(String synResult) {
        if (synResult != null) {
            if ("1".equals(synResult)) {
                if (toolbar.getVisibility() == View.GONE) {
                    toolbar.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_down));
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up));
                }
            } else if ("0".equals(synResult)) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                    toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_up));
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
                }
            }
            return;
        }
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_up));
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down));
        } else {
            toolbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            toolbar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_down));
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up));
        }
    }

    /**
     * @Title: registerEventListener
     * @Description: 注册消息通知
     */
    private void registerEventListener() {
        // Listens for bus types 18 and 17, which BusEventListener handles; these subscriptions
        // must stay paired with unregisterEventListener in onDestroy.
        EventBus.getInstance().subscribe(18, busListener);
        EventBus.getInstance().subscribe(17, busListener);
    }

    /**
     * @Title: unregisterEventListener
     * @Description: 取消消息注册
     */
    private void unregisterEventListener() {
        EventBus.getInstance().unsubscribe(18, busListener);
        EventBus.getInstance().unsubscribe(17, busListener);
    }

    /**
     * Deletes the pager's current item, not editedItem, in response to bus event 17. It applies
     * the same external-storage rule as the delete button and logs success or error analytics
     * events.
     */
    private void deleteCurrentOriginal() {
        final int position = viewPager.getCurrentItem();
        System.out.println("onClick_" + position);
        final ImageDetail item = pagerAdapter.items.get(position);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String appDirectoryName = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!item.path.startsWith(appDirectoryName)) {
                MobclickAgent.onEvent(appContext, "VIDEO_ORIGINAL_DELETE_ERROR");
                Toast.makeText(AppConfig.application, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        final List<ImageDetail> list = new ArrayList<ImageDetail>();
        list.add(item);
        AlbumManager.getInstance().deleteItems(appContext, list, new ScanCallback() {

            @Override
            public void onResult(Object result, Object data) {
                MobclickAgent.onEvent(appContext, "VIDEO_ORIGINAL_DELETE_SUCCESS");

                // Does the same follow-up as the delete button: database rows removed, AppConfig
                // cache flags reset, the file deleted directly if still present, and the pager's
                // views cleared in a runnable posted to the UI thread.
                AlbumDbManager.getInstance().deleteImagesByPath(list);
                AppConfig.isCached = false;
                AppConfig.imageCount = 0;
                AlbumDbManager.getInstance().removeImages(list, true, ImageDetailActivity.this);
                File file = new File(item.path);
                if (file.exists()) {
                    file.delete();
                }
                AppConfig.imageCount = 1;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.removeAllViews();
                    }
                });
                int newPos = 0;
                if (position == 0) {     //删除的item是第一个
                    newPos = 0;
                } else if (position == pagerAdapter.items.size() - 1) {
                    newPos = position - 1;
                } else if (position < pagerAdapter.items.size() - 1) {
                    newPos = position + 1;
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Builds a new MediaDatabase from the gallery directory for mode 3 and the app temp directory,
     * replacing any earlier one; the block is synchronized on the activity.
     */
    private void initMediaDatabase() {
        synchronized (this) {
            String path = GalleryPaths.getGalleryDirForMode(3);
            String voicePath = VideoEditorApplication.getTempDirPath();
            mediaDatabase = new MediaDatabase(path, voicePath);
        }
    }

    /**
     * 处理编辑完成和删除原视频的消息
     */
    private class BusEventListener implements MessageListener {
        /**
         * Type 18 carries the output video path as payload; it becomes editedItem with mediaType
         * 0, the current time and the file's size, and is then shown. Type 17 deletes the current
         * original through deleteCurrentOriginal, and other types are ignored. Views are touched
         * directly here, so delivery is expected on the UI thread.
         */
        @Override
        public void onMessage(BusEvent busEvent) {
            switch (busEvent.getType()) {
                case 18:   //视频编辑完成
                {
                    String path = (String) busEvent.getPayload();
                    editedItem = new ImageDetail();
                    editedItem.path = path;
                    editedItem.addTime = System.currentTimeMillis();
                    editedItem.timeModified = editedItem.addTime;
                    editedItem.mediaType = 0;
                    editedItem.size = FileUtil.getFileSize(path);
                    showEditResult();
                    break;
                }
                case 17:  //编辑原视频删除标记
                {
                    deleteCurrentOriginal();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
