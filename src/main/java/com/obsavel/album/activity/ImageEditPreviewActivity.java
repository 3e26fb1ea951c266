/*
 * Shows one photo or video after the photo editor has run on a file passed in by another app's
 * send or edit intent, then offers favourite, share, edit, delete, rename, details and set-as
 * actions on the result. onCreate wires the click handlers and calls handleIncomingIntent, which
 * resolves the file path and opens the multi-edit component. When that component finishes, its
 * delegate builds currentItem from the saved file and showCurrentItem displays it and sets
 * itemLoaded. The bottom-bar, details and set-as actions take currentItem only while itemLoaded is
 * true. onResume closes the screen when it comes back without a loaded item.
 */
package com.obsavel.album.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.MomentCollage;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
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

@ContentView(value = R.layout.activity_image_edit_preview)
public class ImageEditPreviewActivity extends AppCompatActivity{

    /**
     * Holds the activity itself, set in onCreate; the anonymous listeners use it for toasts,
     * dialogs, analytics and intents.
     */
    private Context context;
    /**
     * True only after showCurrentItem has displayed an edited item. onBackPressed and a finished
     * delete clear it, and onResume finishes the activity when it is false on a later resume.
     */
    private boolean itemLoaded = false;

    /**
     * Tapping this toggles the favourite record for the current item; favouriteIcon shows the
     * filled or outline drawable to match the database state.
     */
    @ViewInject(value = R.id.favouriteView)
    private LinearLayout favouriteLayout;
    @ViewInject(value = R.id.favouriteIconView)
    private ImageView favouriteIcon;
    @ViewInject(value = R.id.shareView)
    private LinearLayout shareLayout;
    /**
     * Opens the trim screen for videos (mediaType 0) or the photo editor again for anything else.
     */
    @ViewInject(value = R.id.editcenter)
    private LinearLayout editLayout;
    @ViewInject(value = R.id.deleteView)
    private LinearLayout deleteLayout;
    /**
     * Shown and hidden together with the toolbar by toggleBars, which checks only the toolbar's
     * visibility and assumes this layout matches it.
     */
    @ViewInject(value = R.id.bottomBtn)
    private LinearLayout bottomLayout;

    @ViewInject(value = R.id.toolbar)
    private Toolbar toolbar;
    /**
     * Hidden by showCurrentItem once the edited result is placed in editFinishView.
     */
    @ViewInject(value = R.id.showDetailView)
    private ImageView detailView;
    @ViewInject(value = R.id.action_item_loading)
    private RelativeLayout loadingLayout;
    /**
     * Displays the edited bitmap or video frame; a tap on it toggles the toolbar and bottom bar.
     */
    @ViewInject(value = R.id.showEditFinishView)
    private ImageView editFinishView;
    /**
     * Made visible by showCurrentItem for any item whose mediaType is not 1, and hidden for
     * photos.
     */
    @ViewInject(value = R.id.iv_preview_play)
    private ImageView playIcon;
    /**
     * Only its path is used: handleIncomingIntent fills it from the intent, and onCreate finishes
     * the activity if it is still null or empty.
     */
    private ImageDetail intentItem = new ImageDetail();
    /**
     * Built by an editor delegate from the saved file; it stays null until the first edit
     * completes.
     */
    private ImageDetail currentItem;
    /**
     * Set from currentItem when delete is tapped and kept as a field because the confirm dialog
     * and the delete callback read it later.
     */
    private ImageDetail deleteItem = null;
    /**
     * The item being renamed; its path is overwritten with the new path when the rename result
     * arrives.
     */
    private ImageDetail renameItem = null;
    /**
     * Keeps the path from before the rename, so the folder-cover check can compare it after
     * renameItem.path has changed.
     */
    private String renamePath = null;
    private AlbumDbManager favouriteDb;
    private Bitmap previewBitmap;
    /**
     * Counts onResume calls; the first comes from the launch, and any later one means the user
     * came back from another screen such as the editor.
     */
    private int resumeCount = 0;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it from the
     * delete and rename callbacks run their UI work on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Passed to the trim screen as the "editor_type" extra.
     */
    private String editorType="trim";
    private boolean fromExternalIntent = false;

    /**
     * Given to the details dialog; it reacts only to the rename button, stamping
     * AppConfig.lastUpdateTime with the current time before opening the rename dialog.
     */
    private View.OnClickListener renameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_dialog_rename) {
                MobclickAgent.onEvent(context, "Detail_click_rename");
                AppConfig.lastUpdateTime = System.currentTimeMillis();
                ImageEditPreviewActivity.this.showRenameDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The library is initialised before inject is called on the next line, so the view
        // injector has an initialised library to work with.
        x.Ext.init(this.getApplication());

        // Fills the @ViewInject fields from the layout; every view access below depends on this
        // having run first.
        x.view().inject(this);

        this.context = this;

        itemLoaded = false;

        toolbar.setTitle("");
        // The toolbar becomes the action bar with an up arrow and an empty title until a file name
        // is known.
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The navigation arrow calls finish directly, so the saved-location toast that
        // onBackPressed shows is skipped here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        favouriteDb = AlbumDbManager.getInstance();
        // Looks the item up by path: with no record it stores one with imageType 2 and
        // favouriteTime set to now and shows the filled icon; with a record it deletes that stored
        // record and shows the outline icon.
        favouriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("点击使用收藏功能", new JSONObject());

                ImageDetail detail = null;
                if (itemLoaded) {
                    detail = currentItem;
                }
                if (detail != null) {
                    // The lookup result, not currentItem, is what gets deleted, so the stored row
                    // is removed even when currentItem holds different field values.
                    ImageDetail tmp = favouriteDb.getImageByPath(detail.path);
                    if (tmp == null) {
                        detail.imageType = 2;
                        detail.favouriteTime = System.currentTimeMillis();
                        favouriteDb.insertImage(detail);
                        favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
                    } else {
                        favouriteDb.deleteImage(tmp);
                        favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
                    }
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEventData("点击使用分享功能", new JSONObject());

                ImageDetail detail = null;
                if (itemLoaded) {
                    detail = currentItem;
                }
                if (detail != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    File file = new File(detail.path);
                    Uri uri = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    if (detail.mediaType == 0) {
                        shareIntent.setType("video/*");
                        MobclickAgent.onEvent(context, "Detail_video_click_share");
                    } else {
                        shareIntent.setType("image/*");
                        MobclickAgent.onEvent(context, "Detail_photo_click_share");
                    }

                    startActivity(Intent.createChooser(shareIntent, getText(R.string.share_to)));
                }
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject jsonObject = new JSONObject();

                    ImageDetail detail = null;
                    if (itemLoaded) {
                        detail = currentItem;
                    }
                    if (detail != null) {
                        if (detail.mediaType == 0) {
                            AnalyticsHelper.logEventData("点击使用视频编辑", jsonObject);
                            MobclickAgent.onEvent(context, "Detail_moment_click_edit");

                            // The library is loaded before the probe below reads the video.
                            Tools.loadFfmpegLibrary();

                            // The returned array is checked at indexes 0, 1 and 4, and the whole
                            // array is passed on to the trim screen as "video_size".
                            int[] videoRealWidthHeight = Tools.getVideoRealWidthHeight(detail.path);
                            // A zero in any of the three checked slots shows the
                            // unrecognised-format toast and the trim screen is not opened.
                            if (videoRealWidthHeight[0] == 0 || videoRealWidthHeight[1] == 0 || videoRealWidthHeight[4] == 0) {
                                ToastUtil.showToastResGravityDuration(R.string.unregnizeformat, -1, 1);

                            } else {
                                // Only a file that also passes this format check opens the trim
                                // screen; otherwise the same unrecognised-format toast is shown.
                                if (SystemUtility.isSupportVideoEnFormat(detail.path, videoRealWidthHeight)) {
                                    File vFile = new File(detail.path);
                                    Intent intent = new Intent(context, TrimActivity.class);
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(detail.path);
                                    // The trim screen receives a one-entry playlist with selected
                                    // index 0, the probed size array, the file name, the path and
                                    // a flag for coming from this detail screen.
                                    intent.putExtra("video_size", videoRealWidthHeight);
                                    intent.putExtra("editor_type", editorType);
                                    intent.putExtra("selected",0);
                                    intent.putExtra("playlist",list);
                                    intent.putExtra("name", vFile.getName());
                                    intent.putExtra("path", detail.path);
                                    intent.putExtra("isFromDetaiActivity",true);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showToastGravityDuration(getResources().getString(R.string.unregnizeformat), -1, 1);
                                }
                            }
                        } else {
                            AnalyticsHelper.logEventData("点击使用照片编辑", jsonObject);
                            MobclickAgent.onEvent(context, "Detail_photo_click_edit");

                            // When the editor finishes, currentItem is replaced by a fresh item
                            // for the saved file with mediaType 1, both times set to now and the
                            // size read from disk, so fields such as favouriteTime from the
                            // previous item are not carried over.
                            TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
                                @Override
                                public void onComponentFinished(TuSdkResult result, Error error,
                                                                TuFragment lastFragment) {
                                    String savePath = result.imageSqlInfo.path;
                                    currentItem = new ImageDetail();
                                    currentItem.path = savePath;
                                    currentItem.addTime = System.currentTimeMillis();
                                    currentItem.timeModified = currentItem.addTime;
                                    currentItem.mediaType = 1;
                                    currentItem.size = FileUtil.getFileSize(savePath);
                                    showCurrentItem();
                                }
                            };

                            // The editor is given the file path together with the rotation read
                            // from the file's EXIF data.
                            ImageSqlInfo imageSqlInfo = new ImageSqlInfo();
                            imageSqlInfo.path = detail.path;
                            imageSqlInfo.orientation = MomentCollage.readExifRotation(detail.path);
                            TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(ImageEditPreviewActivity.this, delegate);
                            component.setImageSqlInfo(imageSqlInfo);
                            // With no temp path and no bitmap set, the path info is the only image
                            // source handed to the component.
                            component.setTempFilePath(null);
                            component.setImage(null);
                            component.setAutoDismissWhenCompleted(true);
                            component.showComponent();
                            // The sticker and skin modules are disabled on the component's options
                            // after showComponent has been called.
                            component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSticker);
                            component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSkin);
                        }
                    }
                }
            }
        );

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp is recorded as soon as delete is tapped, before the storage check
                // or confirmation.
                AppConfig.lastUpdateTime = System.currentTimeMillis();

                if (itemLoaded) {
                    deleteItem = currentItem;
                }

                if (deleteItem != null) {
                    // From SDK 19 on, only files under the external storage root can be deleted
                    // here; any other path shows a toast and returns before the dialog.
                    if (Build.VERSION.SDK_INT >= 19) {
                        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (!deleteItem.path.startsWith(root)) {
                            Toast.makeText(context, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Converts bytes to megabytes for the message: 3,670,016 bytes gives 3.5 and
                    // prints "3.5", while 500 bytes gives about 0.0005 and prints "0.0".
                    float size = deleteItem.size / 1024.0f / 1024.0f + 0.0f;
                    DecimalFormat df = new DecimalFormat("##0.0");
                    String fileSize = df.format(size);

                    // The message gets a count of 1 and the formatted size string.
                    String deleteFileInfo = String.format(getResources().getString(R.string.info_delete4), 1, fileSize);
                    // Only the delete button's listener does any work; the other dialog arguments
                    // are null or false.
                    DialogUtils.showTipsDialogWithButtonTexts(context, "", deleteFileInfo, getString(R.string.btn_delete), null, false, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final List<ImageDetail> selected = new ArrayList<ImageDetail>();
                            selected.add(deleteItem);
                            // The single item is passed as a one-element list and the rest of the
                            // work waits for the result callback.
                            AlbumManager.getInstance().deleteItems(context, selected, new ScanCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onResult(Object result, Object arg) {
                                    // After the file is removed, its database rows are dropped by
                                    // path and the cached counters are reset so other screens
                                    // reload.
                                    AlbumDbManager.getInstance().deleteImagesByPath(selected);
                                    AppConfig.isCached = false;
                                    AppConfig.imageCount = 0;
                                    // Posted through mainHandler so the UI steps run on the main
                                    // thread whatever thread delivers onResult.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing itemLoaded before onBackPressed makes that
                                            // method skip its saved-location toast and simply
                                            // finish; the check also stops a second result from
                                            // repeating this.
                                            if (itemLoaded) {
                                                itemLoaded = false;
                                                // AppConfig.videoCount is set to 3 here and again
                                                // after a rename.
                                                AppConfig.videoCount = 3;
                                                onBackPressed();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }, null, null, false);
                }
            }
        });

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_gray_back));
        loadingLayout.setVisibility(View.GONE);

        // Must run before the check below, because it is what fills intentItem.path; with no
        // usable path the activity finishes and returns before anything reads the path.
        handleIncomingIntent();
        if (intentItem == null || intentItem.path == null || "".equals(intentItem.path)) {
            finish();
            return;
        }

        // The title drops the extension and is capped at 12 characters: "holiday_photo_2.jpg"
        // becomes "holiday_photo_2", which is 15 characters, so it shows as "holiday_phot...".
        File file = new File(intentItem.path);
        String title = file.getName();
        if (title.lastIndexOf(".") >= 0) {
            title = title.substring(0 , title.lastIndexOf("."));
        }
        if(title.length() > 12) {
            title = title.substring(0 , 12) + "...";
        }
        getSupportActionBar().setTitle(title);
        // The favourite icon starts out matching whether the incoming path already has a database
        // record.
        ImageDetail detail = favouriteDb.getImageByPath(intentItem.path);
        if(detail == null){
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
        }else{
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
        }

        // Both bars start hidden; after 1000 ms toggleBars(null) sees the toolbar GONE and slides
        // both bars in.
        toolbar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toggleBars(null);
            }
        }, 1000);
        // A tap on the result image toggles both bars.
        editFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBars(null);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The saved-location toast is shown only while an item is loaded, and the flag is cleared
        // first; mediaType 1 gets the photo message, any other value the video message.
        if (itemLoaded) {
            itemLoaded = false;
            if(currentItem.mediaType == 1){
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.image_save_camera_folder), -1, 1);
            }else {
                ToastUtil.showToastGravityDuration(getResources().getString(R.string.video_save_1gallery_folder), -1, 1);
            }
        }
        finish();
    }

    /**
     * Displays currentItem: a full bitmap for mediaType 1, or the frame at 30 ms with the play
     * icon for anything else.
     */
    private void showCurrentItem(){
        Bitmap map = null;
        File file = new File(currentItem.path);
        if(currentItem.mediaType == 1){
            playIcon.setVisibility(View.GONE);
            map = BitmapHelper.getBitmap(file);
        }else {
            playIcon.setVisibility(View.VISIBLE);
            map = ThumbnailUtil.getVideoFrameAtMillis(currentItem.path, 30);
        }
        // The result view replaces the original detail view.
        detailView.setVisibility(View.GONE);
        editFinishView.setVisibility(View.VISIBLE);
        editFinishView.setImageBitmap(map);

        // Set only after the bitmap is on screen, which is what opens the action handlers to this
        // item.
        itemLoaded = true;
        // The favourite icon and title are refreshed for the new path, since the edited file is
        // saved under its own name.
        ImageDetail detail = favouriteDb.getImageByPath(currentItem.path);
        if(detail == null){
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
        }else{
            favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
        }
        // Same title rule as onCreate: name without extension, capped at 12 characters plus "...".
        String title = file.getName().substring(0 , file.getName().lastIndexOf("."));
        if(title.length() > 12) {
            title = title.substring(0 , 12) + "...";
        }
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launch resume makes the count 1. The editor opened from handleIncomingIntent brings
        // the activity back with 2; if no edited item was loaded by then, the activity closes, and
        // while one is loaded later resumes (say 3 after the share chooser) keep it open.
        resumeCount ++;
        // Close when coming back from the editor without an edited item
        if (resumeCount > 1 && !itemLoaded) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the bitmap's pixel memory if one is held.
        if (previewBitmap != null) previewBitmap.recycle();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so repeated preparation does not add duplicate
        // items.
        menu.clear();
        getMenuInflater().inflate(R.menu.album_menu_detail_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ImageDetail detail = null;

        switch (item.getItemId()) {
            // Opens the item detail dialog, which carries the rename listener; returns true
            // without calling super.
            case R.id.action_details:
                MobclickAgent.onEvent(this, "Detail_click_details");
                if (itemLoaded) {
                    detail = currentItem;
                }

                if(detail != null){
                    DialogUtils.showAlbumItemDetailDialog(this, detail, this.renameClickListener);
                }
                return true;
            case R.id.action_set_wallpaper:
                MobclickAgent.onEvent(this, "Detail_click_setas");
                if (itemLoaded) {
                    detail = currentItem;
                }
                if (detail != null) {
                    Intent intent = new Intent();
                    List<Uri> selectedItemUris = new ArrayList<Uri>();
                    selectedItemUris.add(Uri.fromFile(new File(detail.path)));
                    intent.setAction(Intent.ACTION_ATTACH_DATA);

                    File file = new File(detail.path);
                    // The file Uri is also put as an extra keyed by the set-wallpaper action
                    // string.
                    intent.putExtra("android.intent.action.SET_WALLPAPER", Uri.fromFile(file));
                    String type = "image/*";
                    intent.setDataAndType(Uri.fromFile(file), type);

                    Intent chooser = Intent.createChooser(intent, getText(R.string.fm_set_as));
                    startActivity(chooser);
                }
                // This case breaks out, so its result comes from the superclass call below.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRenameDialog() {
        // With no edited item there is nothing to rename.
        if (currentItem == null) return;

        // renamePath records the path before any rename so the cover check after the rename can
        // compare against it.
        if (itemLoaded) {
            renameItem = currentItem;
            renamePath = renameItem.path;
        }

        // Same storage rule as delete: from SDK 19 on, a path outside the external storage root
        // gets a toast and no dialog.
        if (Build.VERSION.SDK_INT >= 19) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!renameItem.path.startsWith(root)) {
                Toast.makeText(AppConfig.application, R.string.info_alert5, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        File file = new File(renameItem.path);
        // The name without its extension: "IMG_01.jpg" gives "IMG_01", and a name with no dot such
        // as "README" is used whole.
        final String oldName = file.getName().lastIndexOf(".") >= 0 ? file.getName().substring(0, file.getName().lastIndexOf(".")) : file.getName();

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.album_pop_rename_file, null);
        // The dialog is built from the inflated rename layout and given the rename title.
        final Dialog dialog = new MarginDialog(context, R.style.fade_dialog_style);
        dialog.setContentView(dialogView);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(R.string.rename);

        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.fileNameView);
        final Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // The OK button starts disabled and greyed; only the text watcher below can enable it.
        button.setEnabled(false);
        button.setTextColor(context.getResources().getColor(R.color.main_false_color));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK: an unchanged name just closes the dialog, and a blank one shows a toast
                // and keeps the dialog open.
                final String newName = nameEdit.getText().toString();
                if (oldName.equals(newName)) {
                    dialog.dismiss();
                } else {
                    if(newName == null || newName.trim().length() == 0){
                        Toast.makeText(AppConfig.application, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Rejects names containing backslash, slash, colon, asterisk, question mark,
                    // double quote, angle brackets or a vertical bar.
                    Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
                    Matcher matcher = pattern.matcher(newName);
                    if (matcher.find()) {
                        Toast.makeText(AppConfig.application, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final File fil = new File(renameItem.path);
                    String parentPath = fil.getParent();
                    String ext = FileDateUtils.getFileExtension(fil.getName());
                    // Keeps the folder and the old extension: "/sdcard/DCIM/IMG_01.jpg" renamed to
                    // "beach" gives "/sdcard/DCIM/beach.jpg".
                    final String newPath = parentPath + File.separator + newName + "." + ext;
                    File newFile = new File(newPath);
                    // An existing file at the target path shows a toast and leaves the dialog
                    // open.
                    if (newFile.exists()) {
                        Toast.makeText(AppConfig.application, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The rename runs through the album manager; onStart posts a toast to the main
                    // thread, and onResult receives the new path in arg.
                    AlbumManager.getInstance().renameItem(context, renameItem, newPath, new ScanCallback() {
                        @Override
                        public void onStart() {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AppConfig.application, R.string.info_enter_alert5, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResult(Object result, Object arg) {
                            // The path is updated before the posted runnable, so the database
                            // updates and cover check below see the new path.
                            renameItem.path = (String) arg;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<ImageDetail> list = new ArrayList<ImageDetail>();
                                    list.add(renameItem);
                                    // Both path tables are updated with the renamed item.
                                    AlbumDbManager.getInstance().updateImagePaths(list);
                                    AlbumDbManager.getInstance().updateLocalImagePaths(list);

                                    if (itemLoaded) {
                                        // Keep the folder cover in sync when the renamed file was its cover
                                        String folderPath = renameItem.path.substring(0, renameItem.path.lastIndexOf("/"));
                                        // The folder is found from the new path:
                                        // "/sdcard/DCIM/beach.jpg" gives "/sdcard/DCIM"; its cover
                                        // path is then compared with the old path kept in
                                        // renamePath.
                                        ImageInfo dir = AlbumManager.getInstance().getFolder(folderPath);
                                        if (dir.path.equals(renamePath)) {
                                            // The folder's first image and its own path both take
                                            // the new path before the folder record is written
                                            // back.
                                            dir.images.get(0).path = renameItem.path;
                                            dir.path = renameItem.path;

                                            AlbumDbManager.getInstance().updateVideo(dir);
                                        }
                                    }

                                    AppConfig.videoCount = 3;
                                    // The title uses the typed name, capped at 12 characters plus
                                    // "...".
                                    String title = newName;
                                    if(title.length() > 12) {
                                        title = title.substring(0 , 12) + "...";
                                    }
                                    getSupportActionBar().setTitle(title);
                                    Toast.makeText(AppConfig.application, R.string.info_enter_alert4, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });

                    // The dialog closes as soon as the rename has been started, before its
                    // callbacks arrive.
                    dialog.dismiss();
                }
            }
        });

        // Cancel only closes the dialog.
        Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The old name is set before the watcher is attached, so filling the field does not enable
        // OK.
        nameEdit.setText(oldName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // OK is enabled only when the field is not empty and its trimmed text differs from
                // the old name.
                if (s.length() == 0) {
                    button.setEnabled(false);
                    button.setTextColor(context.getResources().getColor(R.color.main_false_color));
                } else {
                    String text = nameEdit.getText().toString().trim();
                    if (text.equals(oldName)) {
                        button.setEnabled(false);
                        button.setTextColor(context.getResources().getColor(R.color.main_false_color));
                    } else {
                        button.setEnabled(true);
                        button.setTextColor(context.getResources().getColor(R.color.main_color));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The cursor is placed at the end of the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
        dialog.show();
    }

    /**
     * @param visibility "1" shows the bars, "0" hides them, null toggles them.
     */
    public void toggleBars(String visibility) {
        // "1" shows and "0" hides, each only when the toolbar is in the other state, so repeated
        // calls do not restart the animations; any other non-null value does nothing.
        if (visibility != null) {
            // Showing slides the toolbar down from the top and the bottom bar up from the bottom.
            if ("1".equals(visibility) && toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                Animation top_down = AnimationUtils.loadAnimation(this, R.anim.slide_top_down);
                toolbar.startAnimation(top_down);
                Animation bootom_down = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up);
                bottomLayout.startAnimation(bootom_down);
            } else if ("0".equals(visibility) && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                Animation top_up = AnimationUtils.loadAnimation(this, R.anim.slide_top_up);
                toolbar.startAnimation(top_up);
                Animation bootom_up = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down);
                bottomLayout.startAnimation(bootom_up);
            }
        } else {
            // With null, the toolbar's current visibility alone decides which way both bars go.
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                Animation top_up = AnimationUtils.loadAnimation(this, R.anim.slide_top_up);
                toolbar.startAnimation(top_up);
                Animation bootom_up = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down);
                bottomLayout.startAnimation(bootom_up);
            } else {
                toolbar.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                Animation top_down = AnimationUtils.loadAnimation(this, R.anim.slide_top_down);
                toolbar.startAnimation(top_down);
                Animation bootom_down = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_up);
                bottomLayout.startAnimation(bootom_down);
            }
        }
    }

    /**
     * Reads the launching intent and, when it yields a file path, stores it in intentItem and
     * opens the photo editor on it.
     */
    private void handleIncomingIntent() {
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        // Returning early leaves intentItem.path null, so onCreate finishes the activity.
        if (intent == null) return;

        String action = intent.getAction();
        // Only send and edit actions are handled; any other action leaves the path unset and the
        // activity closes.
        if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_EDIT))) {
            if (action.equals(Intent.ACTION_SEND)) {
                MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_SEND");
                MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_SHARE");
            } else if (action.equals(Intent.ACTION_EDIT)) {
                MobclickAgent.onEvent(this, "EDITOR_PHOTO_ACTIVITY_ACTION_EDIT");
            }

            Bundle extras = intent.getExtras();
            String imagePath = null;
            // When the extras contain EXTRA_STREAM, the path comes from that Uri and the intent's
            // data is not consulted, even if the stream Uri turns out to be null.
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    // Converts the content or file Uri into a file system path.
                    imagePath = FileUtil.getPathFromUri(this, uri);
                    fromExternalIntent = true;
                }
            } else {
                // Without a stream extra, the intent's data Uri is used if it has a path.
                if (intent.getData() != null && intent.getData().getPath() != null) {
                    imagePath = FileUtil.getPathFromUri(this, intent.getData());
                    if (imagePath != null) {
                        fromExternalIntent = true;
                    }
                }
            }

            // The editor opens only when a path was resolved; otherwise onCreate finishes the
            // activity after this returns.
            if (imagePath != null) {
                intentItem.path = imagePath;
                File file = new File(intentItem.path);

                // Builds the edited item just as the edit button's delegate does, with mediaType
                // 1, times set to now and the size read from the saved file.
                TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                        // With no result, currentItem and itemLoaded stay unset, so the next
                        // onResume closes the activity.
                        if(result == null) return;

                        String savePath = result.imageSqlInfo.path;
                        currentItem = new ImageDetail();
                        currentItem.path = savePath;
                        currentItem.addTime = System.currentTimeMillis();
                        currentItem.timeModified = currentItem.addTime;
                        currentItem.mediaType = 1;
                        currentItem.size = FileUtil.getFileSize(savePath);
                        showCurrentItem();
                    }
                };

                // The editor receives the path and the EXIF rotation, and returns here through the
                // delegate above.
                ImageSqlInfo imageSqlInfo = new ImageSqlInfo();
                imageSqlInfo.path = intentItem.path;
                imageSqlInfo.orientation = MomentCollage.readExifRotation(intentItem.path);
                TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(ImageEditPreviewActivity.this, delegate);
                component.setImageSqlInfo(imageSqlInfo);
                component.setTempFilePath(null);
                component.setImage(null);
                component.setAutoDismissWhenCompleted(true);
                // The sticker and skin modules are disabled after the component is shown, in the
                // same order as the edit button.
                component.showComponent();
                component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSticker);
                component.componentOption().editMultipleOption().disableModule(TuEditActionType.TypeSkin);
            }
        }
    }
}
