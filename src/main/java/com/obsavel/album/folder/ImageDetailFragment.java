/*
 * Shows a list of album photos and videos in a ViewPager, with actions to favourite, share, edit,
 * delete, rename and set as wallpaper. The caller fills the static sPendingMedia list and passes
 * "type", "position", "image" and "transitionName" arguments; onResume takes the list, builds the
 * pager once, and on API 21+ first shows a transition image for 500 ms. Each action works on the
 * current pager item, or on singleItem once a bus event has switched the fragment into single
 * preview mode. Deletes and renames go through AlbumManager callbacks, and every view change they
 * cause is posted to the fragment's handler.
 */
package com.obsavel.album.folder;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.album.adapter.ImagePagerAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.activity.TrimActivity;
import com.obsavel.videoeditor.event.BusEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MessageListener;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.MarginDialog;
import com.obsavel.videoeditor.tool.PopupTipHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.ThumbnailUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows album items one by one in a pager, with favourite, share, edit, delete and rename actions.
 */
public class ImageDetailFragment extends AlbumBaseFragment {

	/**
	 * Pages through mediaList. It is hidden in single preview mode, and kept INVISIBLE during the
	 * opening transition on API 21+.
	 */
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;

	@ViewInject(R.id.favouriteView)
	private LinearLayout favouriteView;

	/**
	 * Swapped between the plain and the filled favourite drawable, depending on whether
	 * AlbumDbManager holds a record for the current item's path.
	 */
	@ViewInject(R.id.favouriteIconView)
	private ImageView favouriteIcon;

	@ViewInject(R.id.shareView)
	private LinearLayout shareView;

	@ViewInject(R.id.editcenter)
	private LinearLayout editCenter;

	@ViewInject(R.id.deleteView)
	private LinearLayout deleteView;

	/**
	 * Always shown or hidden together with the activity toolbar, by toggleToolbar and by the
	 * opening code in onResume.
	 */
	@ViewInject(R.id.bottomBtn)
	private LinearLayout bottomBar;

	/**
	 * On API 21+ this view holds the transition bitmap and the shared transition name while the
	 * pager is still invisible. On older versions it is hidden at once.
	 */
	@ViewInject(R.id.showDetailView)
	private ImageView detailView;
	
	/** The edit finish view. */
	@ViewInject(R.id.showEditFinishView)
	private ImageView editFinishView;
	
	/** Play button shown over a video preview. */
	@ViewInject(R.id.iv_preview_play)
	private ImageView playButton;

	/**
	 * Handoff list that the caller fills before the fragment resumes. onResume copies the
	 * reference into mediaList and then sets this field to null, so it must be filled again before
	 * each new opening.
	 */
	public static List<ImageDetail> sPendingMedia = new ArrayList<ImageDetail>();
	/**
	 * While true, onPageSelected skips the analytics events and the new-function tips. It is
	 * cleared by the delayed runnable in onResume, after the first page has been set up.
	 */
	private boolean firstShow = true;
	public static boolean sReady;
	/**
	 * Bitmap read from the "image" argument. It is passed to the pager adapter and shown in
	 * detailView for the opening transition.
	 */
	public Bitmap transitionBitmap;

	private ImagePagerAdapter pagerAdapter;
	private int position2;
	/**
	 * Value of the "type" argument. "favourite" and "moment" change how unfavouriting and deleting
	 * rebuild the pager; "folder" also loads the folder argument.
	 */
	private String listType;
	private ImageInfo folder;
	private List<ImageDetail> mediaList;
	private AlbumDbManager mediaManager;

	private String transitionName;
	
	/**
	 * Set by showPreview. While true, the favourite, share, edit, delete, details, wallpaper and
	 * rename actions use singleItem instead of the pager item. onResume clears it only when the
	 * activity has no pending pop.
	 */
	private boolean singleMode = false; 
	private ImageDetail singleItem;
	
	/**
	 * Kept as a field because the delete confirmation and the deleteItems callbacks run after the
	 * click handler has returned, and they read it then.
	 */
	private ImageDetail currentMedia = null;

	/** 从哪个界面进入的编辑界面默认为trim. */
	private String editorType = "trim";

	
	 /**
	  * Delay in milliseconds before a new-function tip is shown, read from a resource in
	  * createView.
	  */
	 private int animDuration = 0;
	    /**
	     * Vertical offset handed to PopupTipHelper.showTipBelow for both tips.
	     */
	    private int tipMargin = 0;

	    /**
	     * Popups returned by PopupTipHelper, kept from the most recent video and image tips.
	     */
	    private PopupWindow videoTipPopup = null;
	    private PopupWindow imageTipPopup = null;
	    /** The media database. */
		private MediaDatabase mediaDatabase = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {

		// The layout must be inflated and injected before any of the annotated fields below are
		// touched, or they stay null.
		rootView = inflater.inflate(R.layout.album_fragment_image_detail, container, false);

		x.view().inject(this, rootView);

		 animDuration = getResources().getInteger(R.integer.slider_anim_duration);
	        tipMargin = getResources().getDimensionPixelSize(R.dimen.pop_tips_margin);
		mediaManager = AlbumDbManager.getInstance();
		firstShow = true;
		// The listener is also stored in pageChangeListener, so that the delete and unfavourite
		// paths can call onPageSelected(0) by hand after rebuilding the pager.
		viewPager.setOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

				System.out.println("onPageScrollStateChanged_" + state);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Called on every scroll callback, so a playing video stops as soon as the user
				// starts dragging, not only when the new page settles.
				pagerAdapter.stopPlayback();

			}

			@Override
			public void onPageSelected(int pos) {

				pagerAdapter.stopPlayback();
				System.out.println("onPageSelected_" + pos);

				ImageDetail media = pagerAdapter.items.get(pos);

				// During the first setup the delayed runnable in onResume schedules the tip
				// instead. A mediaType of 0 is handled as video here and in the other actions.
				if (!firstShow) {
					if (media.mediaType == 0) {
						 // 给出视频编辑新功能
	                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Video_click_detail");
	                    scheduleVideoEditTip();
					} else {
						// 给出图片编辑新功能
	                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Photo_click_detail");
	                    scheduleImageEditTip();
					}
				}

				// The presence of a database record for the path is the favourite flag, so the
				// icon is refreshed from the database on every page change.
				if (mediaManager.getImageByPath(media.path) == null) {
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
				} else {
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
				}
				File file = new File(media.path);
				// Strips the extension and shortens long names. This assumes the file name
				// contains a dot. For example, "IMG_0001_family.jpg" becomes "IMG_0001_family" (15
				// characters), which is cut to its first 12 and shown as "IMG_0001_fam...".
				String title =  file.getName().substring(0,file.getName().lastIndexOf("."));
				if (title.length() > 12) {
					title = title.substring(0, 12) + "...";
				}
				activity.getSupportActionBar().setTitle(title);
				// Makes onCreateOptionsMenu run again, so the video or image menu matches the
				// newly selected item.
				activity.invalidateOptionsMenu();
			}

		});

		favouriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.logEventData("点击使用收藏功能", new JSONObject());
				// The position is read even in single mode, but only the pager branch uses it. An
				// empty adapter list makes the click a no-op.
				int position = viewPager.getCurrentItem();
				System.out.println("onClick_" + position);

				ImageDetail media = null; 
				
				if(singleMode){
					media = singleItem;
				}else{
				if (pagerAdapter.items.size() == 0)
					return;
				 media = pagerAdapter.items.get(position);
				}
				if (media.mediaType == 0) {
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_video_click_favorite");
				} else {
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_photo_click_favorite");
				}

				// An existing record means the item is already a favourite, so the click removes
				// it. Otherwise a new record is inserted with the current time as favouriteTime.
				ImageDetail imageV = mediaManager.getImageByPath(media.path);

				if (imageV == null) {
					media.imageType = 2;
					media.favouriteTime = System.currentTimeMillis();
					mediaManager.insertImage(media);
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
				} else {
					mediaManager.deleteImage(imageV);
					favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);

					// In the favourites list, unfavouriting also removes the item from the pager.
					// Removing its only item pops the fragment.
					if ("favourite".equals(listType)) {
						viewPager.removeAllViews();
						if (pagerAdapter.items.size() == 1) {
							activity.popFragment(1);
						} else {
							// Only the last index steps back one place; every other index is kept,
							// so the following item slides into it. For example, with 5 items at
							// position 4, the pager lands on 3 of the remaining 4; at position 2
							// it stays on 2.
							if (position == 0) {

							} else if (position == pagerAdapter.items.size() - 1) {
								position--;
							} else if (position < pagerAdapter.items.size() - 1) {
							}

						}
						// Removes by object identity or equals. Resetting the adapter afterwards
						// makes the pager rebuild its pages from the shortened list.
						pagerAdapter.items.remove(media);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(position);
						if (position == 0 && !pagerAdapter.items.isEmpty()) pageChangeListener.onPageSelected(0); // the pager stays on 0 and tells no one
						if (imageV == null) {
							favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
						} else {
							favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
						}
					}
				}
			}
		});

		shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsHelper.logEventData("点击使用分享功能", new JSONObject());
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_click_share");
				int position = viewPager.getCurrentItem();

				ImageDetail media = null; 
				
				if(singleMode){
					media = singleItem;
				}else{
				if (pagerAdapter.items.size() == 0)
					return;
				 media = pagerAdapter.items.get(position);
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(media.path)));

				if (media.mediaType == 0) {
					sendIntent.setType("video/*");
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_video_click_share");
				} else {
					sendIntent.setType("image/*");
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_photo_click_share");
				}
				startActivity(Intent.createChooser(sendIntent, getText(R.string.share_to)));

			}
		});

		editCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject obj = new JSONObject();
				int position = viewPager.getCurrentItem();
				ImageDetail media = null; 
				if(singleMode){
					media = singleItem;
				}else{
				if (pagerAdapter.items.size() == 0)
					return;
				 media = pagerAdapter.items.get(position);
				}
				if (media.mediaType == 0) {
					AnalyticsHelper.logEventData("点击使用视频编辑", obj);
					com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_moment_click_edit");
					// The library is loaded before getVideoRealWidthHeight probes the file.
					Tools.loadFfmpegLibrary();
					int[] mVideoRealWidthHeight = Tools.getVideoRealWidthHeight(media.path);
					// A zero in entry 0, 1 or 4 of the probe result stops the edit with an
					// unrecognised-format toast. Then the same array is checked again by
					// isSupportVideoEnFormat.
					if (mVideoRealWidthHeight[0] == 0 || mVideoRealWidthHeight[1] == 0 || mVideoRealWidthHeight[4] == 0) {
						ToastUtil.showToastResGravityDuration(R.string.unregnizeformat, -1, 1);
						return;
					}
					if (!SystemUtility.isSupportVideoEnFormat(media.path, mVideoRealWidthHeight)) {
						ToastUtil.showToastGravityDuration(getResources().getString(R.string.unregnizeformat), -1, 1);
						return;
					}

					File file = new File(media.path);

					// TrimActivity receives a one-element playlist with the path, selected index
					// 0, the probe array as "video_size" and editorType as "editor_type".
					Intent intent = new Intent(getActivity(), TrimActivity.class);
					List<String> list = new ArrayList<String>();
					list.add(media.path);
					intent.putExtra("video_size", mVideoRealWidthHeight);
					intent.putExtra("editor_type", editorType);
					intent.putExtra("selected", 0);
					intent.putExtra("playlist", (Serializable) list);
					intent.putExtra("name", file.getName());
					intent.putExtra("path", media.path);
					startActivity(intent);
				} else {

					// Items whose mediaType is not 0 are never opened for editing; only a toast is
					// shown.
					ToastUtil.showToast(getString(R.string.string_photo_not_edit_text));
				}

			}
		});

		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stamps the shared last-update time before anything else, even if the delete is
				// later refused or cancelled.
				AppConfig.lastUpdateTime = System.currentTimeMillis();
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_click_delete");

				// Final so the nested confirmation and callback classes can read the position the
				// user saw when clicking.
				final int position = viewPager.getCurrentItem();
				System.out.println("onClick_" + position);
				if(singleMode){
					currentMedia = singleItem; 
					}else{
						if (pagerAdapter.items.size() == 0)
							return;
						currentMedia = pagerAdapter.items.get(position);
					}
				// On KitKat and later, only paths under the primary external storage directory are
				// deleted. Any other path, such as one on a removable card, gets a toast and the
				// method returns.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
					if (!currentMedia.path.startsWith(storagePath)) {
						Toast.makeText(AppConfig.application, R.string.info_alert1, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				float mediaSize = 0;
				// Bytes are converted to megabytes with one decimal by the "##0.0" pattern. For
				// example, 5242880 bytes gives "5.0", and 300000 bytes gives "0.3".
				mediaSize += (float) (currentMedia.size / 1024.0f / 1024.0f);
				DecimalFormat decimalFormat = new DecimalFormat("##0.0");// 构造方法的字符格式可以支持有效小数位。
				String fileSizeString = decimalFormat.format(mediaSize);
				int count = 1;
				String delInfo = String.format(getResources().getString(R.string.info_delete4), count, fileSizeString);
				// Only the confirm button's listener performs the deletion. Dismissing the dialog
				// leaves both the file and the pager untouched.
				DialogUtils.showTipsDialogWithButtonTexts(
						activity,
						"",
						delInfo,
						 getString(R.string.btn_delete),
						null, false, false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								final List<ImageDetail> list = new ArrayList<ImageDetail>();
								list.add(currentMedia);
								// deleteItems reports completion through onResult. All database
								// and pager updates wait for that callback.
								AlbumManager.getInstance().deleteItems(activity, list, new ScanCallback() {
									@Override
									public void onStart() {

									}

									@Override
									public void onResult(Object obj, Object result) {

										// Removes the database records for the path and resets the
										// cached image count, so album lists reload.
										AlbumDbManager.getInstance().deleteImagesByPath(list);
										AppConfig.isCached = false;
										AppConfig.imageCount = 0;
										// In single mode there is no pager entry to drop, so the
										// saved flags are cleared and the fragment pops, posted to
										// the handler.
										if(singleMode){
											activity.imageSaved = false;
											activity.videoSaved = false;
											AppConfig.videoCount = 3;
											handler.post(new Runnable() {
												@Override
												public void run() {
													activity.popFragment(1);
												}
											});
											return;
										}
										
										AlbumDbManager.getInstance().removeImages(list, true, activity);

										// Posted to the handler created with the fragment, so the
										// view changes run on that thread and not on the thread
										// the callback arrives on.
										handler.post(new Runnable() {
											@Override
											public void run() {
												viewPager.removeAllViews();
												// For favourite and moment lists the fragment closes
												// when the deleted item is the only one left. For
												// other types it closes only when the adapter list
												// is already empty at this point.
												int count = 0;
												if ("favourite".equals(listType)
														|| "moment".equals(listType)) {
													count = 1;
												}
												int newPosition = 0;
												if (pagerAdapter.items.size() == count) {
													activity.popFragment(1);
												} else {
													// Same repositioning as the unfavourite path. For
													// example, deleting index 3 of 4 items gives
													// newPosition 2, and deleting index 1 of 4 keeps 1.
													// Index 0 stays 0.
													if (position == 0) {

													} else if (position == pagerAdapter.items.size() - 1) {
														newPosition = position - 1;
													} else if (position < pagerAdapter.items.size() - 1) {
														newPosition = position;
													}

												}
												pagerAdapter.items.remove(currentMedia);
												viewPager.setAdapter(pagerAdapter);
												viewPager.setCurrentItem(newPosition);
												if (newPosition == 0 && !pagerAdapter.items.isEmpty()) {
													pageChangeListener.onPageSelected(0); // the pager stays on 0 and tells no one
												}
												AppConfig.videoCount = 3;

											}
										});

									}
								});
								
							}
						}, null, null, false);
			}
		});
		
		
		// A tap on the single preview image shows or hides the toolbar and the bottom bar.
		editFinishView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleToolbar(null);
				
			}
		});
		// Only reacts in single mode. It builds a fresh MediaDatabase holding the single file as
		// one clip and starts the highlight player with it.
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(singleMode){
   				    initMediaDatabase();
					mediaDatabase.addClip(singleItem.path, "image/video", true,
							false, false, true); 
					AlbumDbManager.getInstance().startHighlightJustShow(getActivity(), mediaDatabase, AppConfig.modeGrid, false);
				}
			}
		});

		return rootView;
	}

	/**
	 * Switches to single preview of singleItem. It hides the pager, shows a bitmap in
	 * editFinishView and retitles the action bar.
	 */
	private void showPreview(){
		Bitmap bitmap = null;
		File file = new File(singleItem.path);
		// A mediaType of 1 is decoded from the file as an image. Anything else takes the video
		// frame at 30 ms and shows the play button.
		if (singleItem.mediaType == 1) {
			playButton.setVisibility(View.GONE);
			bitmap = BitmapHelper.getBitmap(file);
			// These activity flags are set here and cleared again when a single-mode delete
			// succeeds.
			activity.imageSaved = true;
			
			} else {
				playButton.setVisibility(View.VISIBLE);
				bitmap = ThumbnailUtil.getVideoFrameAtMillis(singleItem.path, 30);
				activity.videoSaved = true;
				
			}
		
		detailView.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		editFinishView.setVisibility(View.VISIBLE);
		editFinishView.setImageBitmap(bitmap); 
		singleMode = true; 
		// Marks a pending pop on the activity, which stops the next onResume from switching back
		// to pager mode.
		activity.setPendingPop(true);
		
		if (mediaManager.getImageByPath(singleItem.path) == null) {
			favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
		} else {
			favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
		}
		// The same dot-based trimming as in onPageSelected, so a file name with no dot cannot be
		// titled here either.
		String title =  file.getName().substring(0,file.getName().lastIndexOf("."));
		if (title.length() > 12) {
			title = title.substring(0, 12) + "...";
		}
		activity.getSupportActionBar().setTitle(title);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Subscribes to bus events 15 and 16 on every resume. The matching unsubscription happens
		// in onDestroy.
		registerEventListeners();
		if(!activity.isPendingPop()){
			detailView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			editFinishView.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			singleMode = false; 
		}
		final Bundle bundle = getArguments();

		// getArguments() is used without a null check, so the fragment must always be created with
		// arguments.
		listType = bundle.getString("type");
		activity.setTopSpaceVisible(true);
		activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.toolbar_gray_back));

		if ("folder".equals(listType)) {
			folder = bundle.getParcelable("folder");
		} else if ("favourite".equals(listType)) {

		} else if ("moment".equals(listType)) {

		}

		// mediaList keeps the handed-over reference, and the static field is cleared so the next
		// opening cannot reuse a stale list.
		mediaList = sPendingMedia;
		sPendingMedia = null;

		// The default of -1 skips the setup. Since "position" is removed from the arguments after
		// the first setup, later resumes keep the existing adapter instead of rebuilding it.
		final int position = bundle.getInt("position", -1);
		if (position > -1) {
			position2 = position;
			viewPager.removeAllViews();
			transitionBitmap = bundle.getParcelable("image");
			// The adapter receives the start position and the transition bitmap, so that page can
			// stand in for the opening image until transitionDone is set.
			pagerAdapter = new ImagePagerAdapter(activity, this, mediaList, transitionBitmap, position);

			pagerAdapter.setItems(mediaList);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(position);

			// The start position must be a valid index into mediaList, or get() throws.
			final ImageDetail media = pagerAdapter.items.get(position);

			if (media.mediaType == 0) {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Video_click_detail");
			} else {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Photo_click_detail");
			}

			if (mediaManager.getImageByPath(media.path) == null) {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo);
			} else {
				favouriteIcon.setImageResource(R.drawable.ic_favourite_photo_e);
			}
			File file = new File(media.path);
			String title =  file.getName().substring(0,file.getName().lastIndexOf("."));
			if (title.length() > 12) {
				title = title.substring(0, 12) + "...";
			}
			activity.getSupportActionBar().setTitle(title);
			bundle.remove("position");

			// On API 21+, detailView carries the transition bitmap and name while the pager stays
			// INVISIBLE. Unlike GONE, that keeps it laid out.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				detailView.setImageBitmap(transitionBitmap);
				viewPager.setVisibility(View.INVISIBLE);
				activity.getToolbar().setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				transitionName = bundle.getString("transitionName");
				applyTransitionName(detailView, transitionName);

				// After 500 ms the pager is revealed and the bars slide in, since both were GONE.
				// Only then is firstShow cleared, so later page changes show tips.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						
						viewPager.setVisibility(View.VISIBLE);
						pagerAdapter.transitionDone = true;
						toggleToolbar(null);
						firstShow = false;

						if (media.mediaType == 0) {
							// 给出视频编辑新功能
		                    scheduleVideoEditTip();
						} else {
							// 给出图片编辑新功能
		                    scheduleImageEditTip();
						}
						

					}
				}, 500);
			} else {
				// Without shared transitions, the pager is shown at once, but the bars still
				// appear only after the same 500 ms delay.
				detailView.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				activity.getToolbar().setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						toggleToolbar(null);
						firstShow = false;
						if (media.mediaType == 0) {
							// 给出视频编辑新功能
		                    scheduleVideoEditTip();
						} else {
							// 给出图片编辑新功能
		                    scheduleImageEditTip();
						}
						

					}
				}, 500);
			}
		}
	}


	/**
	 * setTransitionName exists only from Lollipop, so callers gate this method on SDK 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void applyTransitionName(View view, String transitionName) {
		view.setTransitionName(transitionName);
	}

	/**
	 * Checks the field for null, so it can be called before the views are injected.
	 */
	public void hideViewPager() {
		if (viewPager != null)
			viewPager.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();

		// pagerAdapter is created only in onResume, so this relies on a resume with a position
		// argument having happened first.
		pagerAdapter.stopPlayback();
		if (android.os.Build.VERSION.SDK_INT >= 21) {

		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The menu follows the current pager item's type. It is skipped when the adapter is
		// missing or empty, and it reads the pager even in single mode.
		final int position = viewPager.getCurrentItem();
		if( pagerAdapter != null && pagerAdapter.items != null && pagerAdapter.items.size() > 0){
		if (pagerAdapter.items.get(position).mediaType == 0) {
			inflater.inflate(R.menu.album_menu_detail_video, menu);
		} else {
			inflater.inflate(R.menu.album_menu_detail_image, menu);
		}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens the details dialog for the current item. Its rename button comes back through
		// detailsClickListener.
		case R.id.action_details:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_click_details");
			final int position = viewPager.getCurrentItem();
			ImageDetail media = null; 
			
			if(singleMode){
				media = singleItem;
			}else{
			 media = pagerAdapter.items.get(position);
			}
			DialogUtils.showAlbumItemDetailDialog(getActivity(), media, detailsClickListener);
			return true;
		case R.id.action_set_wallpaper:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_click_setas");
			final int position0 = viewPager.getCurrentItem();
			ImageDetail media0 = null; 
			if(singleMode){
				media0 = singleItem;
			}else{
				media0 = pagerAdapter.items.get(position0);
			}
	    	Intent intent3 = new Intent();
			 List<Uri> list = new ArrayList<Uri>();
			 list.add(Uri.fromFile(new File(media0.path)));
	        intent3.setAction(Intent.ACTION_ATTACH_DATA);  
	        File mediaFile = new File(media0.path);
	        intent3.putExtra(Intent.ACTION_SET_WALLPAPER, Uri.fromFile(mediaFile));
	        intent3.setDataAndType(Uri.fromFile(mediaFile), "image/*");
	        startActivity(Intent.createChooser(intent3, getText(R.string.fm_set_as)));
	        
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 重命名
	 */
	private ImageDetail renameTarget = null;
	/**
	 * Set only in single mode, to the path before the rename. onResult compares it with the folder
	 * path.
	 */
	private String renamePath = null;

	/**
	 * Builds and shows the rename dialog for the current item. The rename itself happens only from
	 * the OK button.
	 */
	private void showRenameDialog() {
		int position = viewPager.getCurrentItem();
		if(singleMode){
			renameTarget = singleItem;
			renamePath = renameTarget.path; 
			}else{
		renameTarget = pagerAdapter.items.get(position);
			}

		// The same primary-storage restriction as delete, with its own toast message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!renameTarget.path.startsWith(storagePath)) {
				Toast.makeText(AppConfig.application, R.string.info_alert5, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		File file = new File(renameTarget.path);
		// The name without its extension is what the user edits. The extension is added back when
		// the target path is built.
		final String oldName = file.getName().substring(0,file.getName().lastIndexOf(".")); 

		View area = LayoutInflater.from(activity).inflate(R.layout.album_pop_rename_file, null);
		final Dialog dialog = new MarginDialog(activity, R.style.fade_dialog_style);
		dialog.setContentView(area);

		// Dialog title.
		TextView textView = (TextView) area.findViewById(R.id.dialog_title);
		textView.setText(R.string.rename);

		final EditText nameEdit = (EditText) area.findViewById(R.id.fileNameView);
		final Button button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		// OK starts disabled. The TextWatcher below enables it only for a non-empty name that
		// differs from the old one.
		button.setEnabled(false);
		button.setTextColor(activity.getResources().getColor(R.color.main_false_color));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String newName = nameEdit.getText().toString();
				// Submitting the unchanged name just closes the dialog, without touching the file
				// or the database.
				if (oldName.equals(newName)) {
					dialog.dismiss();
					return;
				}

				if (newName == null || newName.trim().length() == 0) {
					Toast.makeText(AppConfig.application, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
					return;
				}

				// Rejects any of the characters \ / : * ? " < > |. For example, "trip/day1" is
				// refused with a toast.
				Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
				Matcher matcher = pattern.matcher(newName);
				if (matcher.find()) {
					Toast.makeText(AppConfig.application, R.string.info_enter_alert1, Toast.LENGTH_SHORT).show();
					return;
				}

				File targetFile = new File(renameTarget.path);
				String folderPath = targetFile.getParent();
				String extension = FileDateUtils.getFileExtension(targetFile.getName());
				// For example, renaming /sdcard/DCIM/clip.mp4 to "trip" gives
				// /sdcard/DCIM/trip.mp4. An existing file at that path blocks the rename.
				final String targetPath = folderPath + File.separator + newName + "." + extension;

				// If exists, could't rename to this name.
				if (new File(targetPath).exists()) {
					Toast.makeText(AppConfig.application, R.string.info_enter_alert2, Toast.LENGTH_SHORT).show();
					return;
				}

				// renameItem reports the new path as the result in onResult. onStart only posts an
				// in-progress toast.
				AlbumManager.getInstance().renameItem(activity, renameTarget, targetPath, new ScanCallback() {
					@Override
					public void onStart() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AppConfig.application, R.string.info_enter_alert5, Toast.LENGTH_SHORT).show();
							}
						});

					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(Object obj, Object result) {
						// The path is updated before the database calls, since updateImagePaths
						// and updateLocalImagePaths read it from the record.
						renameTarget.path = (String) result;
						handler.post(new Runnable() {
							@Override
							public void run() {
								 List<ImageDetail> mediasTemp = new ArrayList<ImageDetail>();
								 mediasTemp.add(renameTarget);
								AlbumDbManager.getInstance().updateImagePaths(mediasTemp);
								AlbumDbManager.getInstance().updateLocalImagePaths(mediasTemp);
								// In single mode, the folder containing the new path is looked up.
								// If that folder's path equals the pre-rename path, its first
								// image and its own path move to the new name.
								if(singleMode){
									String parentTemp = renameTarget.path.substring(0, renameTarget.path.lastIndexOf("/"));
									ImageInfo f = AlbumManager.getInstance().getFolder(parentTemp);
									if(f.path.equals(renamePath)){
									f.images.get(0).path = renameTarget.path;
									f.path = renameTarget.path;
									AlbumDbManager.getInstance().updateVideo(f);
									}
								}
								AppConfig.videoCount = 3;
								String title =  newName;
								if (title.length() > 12) {
									title = title.substring(0, 12) + "...";
								}
								activity.getSupportActionBar().setTitle(title);
								Toast.makeText(AppConfig.application, R.string.info_enter_alert4, Toast.LENGTH_SHORT).show();
							}
						});

					}
				});
				// The dialog closes right after the rename starts; the result arrives later
				// through the callback.
				dialog.dismiss();
			}
		});
		Button cancelbButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancelbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		// The text is set before the watcher is added, so pre-filling does not enable OK. The
		// cursor is then moved to the end.
		nameEdit.setText(oldName);
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text, or text that equals the old name after trimming, keeps OK disabled.
				// For example, "clip " next to an old name of "clip" stays disabled.
				if (editable.length() == 0) {
					button.setEnabled(false);
					button.setTextColor(activity.getResources().getColor(R.color.main_false_color));
				} else if(nameEdit
						.getText().toString().trim().equals(oldName)){
					button.setEnabled(false);
					button.setTextColor(activity.getResources().getColor(R.color.main_false_color));
				} else {
					button.setEnabled(true);
					button.setTextColor(activity.getResources().getColor(R.color.main_color));
				}
			}
		});

		final int length = nameEdit.getText().length();
		nameEdit.setSelection(length);

		dialog.show();
	}

	/**
	 * "1" shows the bars, "0" hides them and null flips them. Showing only acts from GONE and
	 * hiding only from VISIBLE, so repeated calls do not replay the slide animations.
	 */
	public void toggleToolbar(final String visibility) {
		if (!isVisible()) {
			return;
		}
		Toolbar toolbar = activity.getToolbar();
		if (visibility != null) {
			if ("1".equals(visibility) && toolbar.getVisibility() == View.GONE) {
				toolbar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_top_down));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_up));
			} else if ("0".equals(visibility) && toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_top_up));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_down));
			}
		} else {
			if (toolbar.getVisibility() == View.VISIBLE) {
				toolbar.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_top_up));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_down));
			} else {
				toolbar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				toolbar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_top_down));
				bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_up));
			}
		}
	}

	/**
	 * 显示视频编辑的新功能提示
	 *
	 */
	private void scheduleVideoEditTip() {
		// Checks visibility and whether the activity is finishing when the delayed run fires, not
		// when it is scheduled. The preference check decides whether the tip appears.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isVisible() || getActivity().isFinishing()) {
					return;
				}
				if (VideoEditorPrefs.checkVideoEditNewFunction(getActivity())) {
					videoTipPopup = PopupTipHelper.showTipBelow(getActivity(), editCenter, R.string.tips_video_edit_new_function, 0, tipMargin, 3, null);
				}
					}
		}, animDuration);
	}

	/**
	 * 显示图片编辑的新功能提示
	 *
	 */
	private void scheduleImageEditTip() {
		// The same delayed, guarded flow as the video tip, using the image-edit preference and
		// text.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isVisible() || getActivity().isFinishing()) {
					return;
				}
				if (VideoEditorPrefs.checkImageEditNewFunction(getActivity())) {
					imageTipPopup = PopupTipHelper.showTipBelow(getActivity(), editCenter, R.string.tips_image_edit_new_function, 0, tipMargin, 3, null);
				}

			}
		}, animDuration);
	}
	
	 /**
	  * Handles buttons in the details dialog. Only the rename button has an action; it stamps the
	  * update time and opens the rename dialog.
	  */
	 private View.OnClickListener detailsClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            switch (view.getId()) {
	                case R.id.bt_dialog_rename:
	                    com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Detail_click_rename");
	                    AppConfig.lastUpdateTime = System.currentTimeMillis();
	                    showRenameDialog();
	                    break;
	            }
	        }
	    };
	    /**
	     * Created with the fragment, so posted runnables run on the looper of the thread that
	     * constructed it.
	     */
	    private Handler handler = new Handler();
	    private ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Routes bus events. Event 15 deletes the current pager item with no confirmation, and event
	 * 16 switches to single preview of an output file.
	 */
	private class EventHandler implements MessageListener {
		@Override
		public void onMessage(BusEvent event) {
			switch (event.getType()) {
			case 15:
				deleteOriginalVideo();
				break;
			case 16: {
				// The payload must be a String path. The new item gets mediaType 0, both
				// timestamps set to now and its size read from the file.
				String outputPath = (String) event.getPayload();
				singleItem = new ImageDetail();
				singleItem.path = outputPath;
				singleItem.addTime = System.currentTimeMillis(); 
				singleItem.timeModified = singleItem.addTime; 
				singleItem.mediaType = 0;
				singleItem.size = FileUtil.getFileSize(outputPath);
				showPreview(); 
				
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterEventListeners();
	}

	/**
	 * The same instance is passed to subscribe and unsubscribe, so the unsubscribe calls match the
	 * earlier subscriptions.
	 */
	private EventHandler eventHandler = new EventHandler();

	private void registerEventListeners() {
		EventBus.getInstance().subscribe(16, eventHandler);
		EventBus.getInstance().subscribe(15, eventHandler);

	}

	private void unregisterEventListeners() {
		EventBus.getInstance().unsubscribe(16, eventHandler);
		EventBus.getInstance().unsubscribe(15, eventHandler);

	}
	
	/**
	 * 删除原视频文件
	 */
	private void deleteOriginalVideo() {
		// Acts on the current pager item, with no dialog. It needs pagerAdapter to exist and the
		// pager to be non-empty.
		final int position = viewPager.getCurrentItem();
		System.out.println("onClick_" + position);

		final ImageDetail media = pagerAdapter.items.get(position);
		// Besides the toast, a refused path also logs a separate analytics event.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			if (!media.path.startsWith(storagePath)) {
				com.umeng.analytics.MobclickAgent.onEvent(activity, "VIDEO_ORIGINAL_DELETE_ERROR");
				Toast.makeText(AppConfig.application, R.string.info_alert1, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		final List<ImageDetail> list = new ArrayList<ImageDetail>();
		list.add(media);
		AlbumManager.getInstance().deleteItems(activity, list, new ScanCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResult(Object obj, Object result) {
				com.umeng.analytics.MobclickAgent.onEvent(activity, "VIDEO_ORIGINAL_DELETE_SUCCESS");
				// The same database cleanup and cache reset as the delete button, done before the
				// pager is rebuilt on the handler.
				AlbumDbManager.getInstance().deleteImagesByPath(list);
				AppConfig.isCached = false;
				AppConfig.imageCount = 0;
				AlbumDbManager.getInstance().removeImages(list, true, activity);

				handler.post(new Runnable() {
					@Override
					public void run() {
						viewPager.removeAllViews();
						int count = 0;
						if ("favourite".equals(listType) || "moment".equals(listType)) {
							count = 1;
						}
						int newPosition = 0;
						// Uses the same close threshold and repositioning rules as the delete
						// button's callback.
						if (pagerAdapter.items.size() == count) {
							activity.popFragment(1);
						} else if (position == 0) {
						} else if (position == pagerAdapter.items.size() - 1) {
							newPosition = position - 1;
						} else if (position < pagerAdapter.items.size() - 1) {
							newPosition = position;
						}
						pagerAdapter.items.remove(media);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(newPosition);
						if (newPosition == 0 && !pagerAdapter.items.isEmpty()) {
							pageChangeListener.onPageSelected(0); // the pager stays on 0 and tells no one
						}
					}
				});

				int count = 0;
				if ("favourite".equals(listType) || "moment".equals(listType)) {
					count = 1;
				}
				if (pagerAdapter.items.size() == count) {
				} else {
					if (position == 0) {

					} else if (position == pagerAdapter.items.size() - 1) {
						int newPosition = position;
					} else if (position < pagerAdapter.items.size() - 1) {
						int newPosition = position;
					}

				}

				AppConfig.videoCount = 3;
			}
		});
	}
	/**
	 * Each call replaces mediaDatabase with a new instance for the gallery directory of mode 3.
	 * Construction is synchronized on the fragment.
	 */
	private void initMediaDatabase() {
		String projectPath; 
		synchronized (this) {
			projectPath = GalleryPaths.getGalleryDirForMode(3);
			mediaDatabase = new MediaDatabase(projectPath, VideoEditorApplication.getTempDirPath());	
		}

	}

}
