/*
 * Shows the media items of one folder in a grid. Tapping an item returns its file URI to the
 * calling activity and finishes it. The options menu switches the grid into share, edit or play
 * selection modes, which are tracked by boolean flags and isInitialized, and refresh() clears
 * them. onResume loads the folder's items asynchronously through AlbumManager and posts the result
 * through handler; a MediaDatabase is built only after a non-empty load, and play needs it.
 * Playback fills the clip array on a worker thread and then starts the highlight screen through
 * AlbumDbManager.
 */
package com.obsavel.album.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.obsavel.album.adapter.FolderGridAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.AlbumManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 子文件夹浏览器3
 */
public class FolderFragment3 extends AlbumSelectFragment{

	/**
	 * This field and folderGrid are both injected from R.id.mGridView, so after injection they
	 * refer to the same GridView.
	 */
	@ViewInject(R.id.mGridView)
	private GridView hiddenGrid;
	@ViewInject(R.id.mGridView)
	private GridView folderGrid;

	/**
	 * allSelected picks the menu variants ending in 1 and makes select_play call startPlayback
	 * instead of appendClips.
	 */
	private boolean allSelected;
	private boolean editMode;
	private boolean shareMode;
	private boolean playMode;
	/**
	 * While true, onCreateOptionsMenu skips the play menu even in playMode.
	 */
	private boolean playing;
	/**
	 * This is the folder whose items are loaded; onResume compares its absPath with the argument
	 * to decide whether to reload.
	 */
	private ImageInfo currentFolder;
	
	/**
	 * Holds the list delivered by the scan, which is also handed to the adapter; play and
	 * select_play do nothing while it is null.
	 */
	private List<ImageDetail> folderItems;
	/**
	 * Created as an ArrayList in createView; the copy and move actions cast it to ArrayList when
	 * bundling it.
	 */
	private List<ImageDetail> selectedItems;
	private FolderGridAdapter adapter;
	/**
	 * Created once on the thread that runs createView; the scan, delete and playback callbacks
	 * post UI work through it.
	 */
	private Handler handler;
	
	/**
	 * Keyed by md5Path. While null, startPlayback hands the whole job to openMomentImages; a
	 * folder change resets it to null.
	 */
	private Map<String, MediaClip> clipMap = null;
	/**
	 * Built only after a non-empty folder load and cleared on a folder change; play returns false
	 * and select_play shows a toast while it is null.
	 */
	private MediaDatabase mediaDatabase = null;
	/**
	 * appendClips inserts these clips at the front of the folder's saved draft, then empties the
	 * list.
	 */
	private List<MediaClip> pendingClips = new ArrayList<MediaClip>();
	
	private long cutoffTime = 0;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.album_fragment_folders_list,
				container, false);
		x.view().inject(this, rootView);
		// Because both fields name one view, the VISIBLE call below must come last so the grid
		// ends up shown.
		hiddenGrid.setVisibility(View.GONE);
		folderGrid.setVisibility(View.VISIBLE);
		
		// The handler is kept across view recreations and is only made when none exists yet.
		if (handler == null) {
			handler = new Handler();
		}
		selectedItems = new ArrayList<ImageDetail>();
		adapter = new FolderGridAdapter(getActivity(), this);
			

		folderGrid.setAdapter(adapter);
		folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read from the tag on the row's timeView, not from position, so the
				// adapter must tag that view with its ImageDetail.
				ImageDetail detail = (ImageDetail) view.findViewById(
						R.id.timeView).getTag();
				// A mediaType of 0 is logged as a video select; any other value is logged as a
				// photo select.
				if (detail.mediaType == 0) {
					com.umeng.analytics.MobclickAgent.onEvent(activity, "VIEW_VIDEO_ACTIVITY_ACTION_SELECT");
				} else {
					com.umeng.analytics.MobclickAgent.onEvent(activity, "VIEW_PHOTO_ACTIVITY_ACTION_SELECT");
				}
				Bundle bundle = new Bundle();
				bundle.putString("results", "Thanks Thanks");
				Intent data=new Intent();
				data.putExtras(bundle);  
				data.setData(Uri.parse("file://"+detail.path));
		        activity.setResult(Activity.RESULT_OK,data);
		        activity.finish();
			}

		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment expects a parcelable "folder" argument and reads it on every resume.
		ImageInfo folder = (ImageInfo) getArguments().getParcelable("folder");
		// Items are reloaded only for the first folder or a different absPath. Returning to the
		// same folder keeps the list and only redraws it, and only on API 21 and above.
		if (currentFolder == null || !currentFolder.absPath.equals(folder.absPath)) {
			clipMap = null;
			mediaDatabase = null;
			pendingClips.clear();
			cutoffTime = 0;
			// Clearing the adapter first stops the previous folder's items from showing while the
			// scan runs.
			adapter.setItems(null);
			currentFolder = folder;
			AlbumManager.getInstance().loadFolderItems(folder.absPath,
					new ScanCallback() {

						@Override
						public void onStart() {

						}

						@SuppressWarnings("unchecked")
						@Override
						public void onResult(Object result, Object out) {
							// The adapter update goes through handler so that it runs on the
							// thread that created handler, not on the thread that delivers the
							// callback.
							folderItems = (List<ImageDetail>) result;
							handler.post(new Runnable() {

								@Override
								public void run() {
									adapter.setItems(folderItems);
									if (folderItems != null && folderItems.size() > 0) {
										// cutoffTime is the timeModified of the 120th item, or of
										// the last one for shorter lists: 300 items read index
										// 119, 50 items read index 49.
										if (folderItems.size() >= 120) {
											cutoffTime = folderItems.get(119).timeModified;
										} else {
											cutoffTime = folderItems.get(folderItems.size() - 1).timeModified;
										}
										// An empty folder never gets a MediaDatabase.
										mediaDatabase = new MediaDatabase(GalleryPaths.getGalleryDirForMode(3),
												VideoEditorApplication.getTempDirPath());
									}
								}
							});
						}
					});
		} else {
			if (Build.VERSION.SDK_INT >= 21) {
				adapter.notifyDataSetChanged();
			}
		}
		// The title is reset to the folder name on every resume, including a resume of the same
		// folder.
		activity.getSupportActionBar().setTitle(folder.displayName);

		// AppConfig.videoCount is a one-shot signal that is read here and then reset to 0. A value
		// of 1 does nothing else, 2 removes the selected items from the adapter list, and 3
		// schedules a redraw after 500 ms.
		if (AppConfig.videoCount == 1) {
			AppConfig.videoCount = 0;
		} else if (AppConfig.videoCount == 2) {
			adapter.items.removeAll(selectedItems);
			AppConfig.videoCount = 0;
		} else if (AppConfig.videoCount == 3) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			}, 500);
			AppConfig.videoCount = 0;
		}

		// If a selection mode is still active, refresh leaves it, so a resume always starts out of
		// selection.
		refresh();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// With a selection, the mode checks run in order: play (when not playing), then edit, then
		// share, then the plain select menu. While initialized with nothing selected no menu is
		// added here, and before initialization the entrance menu is used.
		if (isInitialized && selectedItems.size() > 0) {
			if (!playing && playMode)
				inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select_play1
						: R.menu.album_menu_folder_list_select_play, menu);
			else if (editMode)
				inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select_edit1
						: R.menu.album_menu_folder_list_select_edit, menu);
			else if (shareMode)
				inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select_share1
						: R.menu.album_menu_folder_list_select_share, menu);
			else
				inflater.inflate(allSelected ? R.menu.album_menu_folder_list_select1
						: R.menu.album_menu_folder_list_select, menu);
		} else if (!isInitialized)
			inflater.inflate(R.menu.album_menu_folder_entrance, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Entering a mode sets isInitialized, so the later invalidateOptionsMenu call rebuilds the
		// menu through onCreateOptionsMenu.
		case R.id.action_share:
			isInitialized = true;
			shareMode = true;
			adapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavigationIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle(R.string.info_select_files);
			return true;
		// A rank of 0 marks an item as unselected for the adapter; the clip array is emptied only
		// in edit or play mode.
		case R.id.deselect_all:
			selectedItems.clear();
			if (editMode && mediaDatabase != null
					&& mediaDatabase.getClipArray() != null) {
				mediaDatabase.getClipArray().clear();
			}
			for (ImageDetail detail : adapter.items) {
				detail.rank = 0;
			}
			adapter.notifyDataSetChanged();
			allSelected = false;
			activity.invalidateOptionsMenu();
			activity.getSupportActionBar().setTitle(R.string.info_select_files);
			if (playMode && mediaDatabase != null
					&& mediaDatabase.getClipArray() != null) {
				mediaDatabase.getClipArray().clear();
			}
			return true;
		case R.id.action_edit:
			isInitialized = true;
			editMode = true;
			adapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavigationIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle(R.string.info_select_files);
			return true;
		case R.id.action_copy:
			// Copy and move both open fragment 8, which FragmentRouter maps to
			// SelectFolderFragment, and the "type" string tells it which action to run.
			if (selectedItems.size() == 0) {
				Toast.makeText(AppConfig.application,
						R.string.info_select2, Toast.LENGTH_SHORT).show();
				return true;
			}
			Bundle bundle = new Bundle();
			bundle.putString("type", "copy");
			bundle.putParcelableArrayList("images",
					(ArrayList<ImageDetail>) selectedItems);
			activity.switchFragment(8, bundle, true, 2);
			return true;
		case R.id.action_move:
			if (selectedItems.size() == 0) {
				Toast.makeText(AppConfig.application,
						R.string.info_select2, Toast.LENGTH_SHORT).show();
				return true;
			}
			// On API 19 and above, move is refused with a toast for any folder whose path does not
			// start with the primary external storage root.
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				String rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				if (!currentFolder.absPath.startsWith(rootPath)) {
					Toast.makeText(AppConfig.application,
							R.string.info_alert2, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			Bundle bundle1 = new Bundle();
			bundle1.putString("type", "move");
			bundle1.putParcelableArrayList("images",
					(ArrayList<ImageDetail>) selectedItems);
			activity.switchFragment(8, bundle1, true, 2);
			return true;
		case R.id.share:
			if (selectedItems.size() == 0) {
				Toast.makeText(AppConfig.application,
						R.string.info_select2, Toast.LENGTH_SHORT).show();
				return true;
			}
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (ImageDetail detail : selectedItems) {
				uris.add(Uri.fromFile(new File(detail.path)));
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.setType("image/*");
			startActivity(Intent.createChooser(intent, activity.getText(R.string.share_to)));
			return true;
		case R.id.delete:
			if (selectedItems.size() == 0) {
				Toast.makeText(AppConfig.application,
						R.string.info_select2, Toast.LENGTH_SHORT).show();
				return true;
			}
			// Delete applies the same external-storage root check as move, but shows info_alert1.
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				String rootPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				if (!currentFolder.absPath.startsWith(rootPath)) {
					Toast.makeText(AppConfig.application,
							R.string.info_alert1, Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			String info_del = "";
			// A count above 1 uses the plural string and a count of 1 uses the singular one; both
			// are formatted with the count.
			if (selectedItems.size() > 1) {
				info_del = String.format(getResources().getString(
						R.string.info_delete3), selectedItems.size());
			} else {
				info_del = String.format(getResources().getString(
						R.string.info_delete4), selectedItems.size());
			}
			DialogUtils.showTipsDialogWithButtonTexts(activity, "", info_del,
					getString(R.string.btn_delete), null,false, false,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After confirmation the files are deleted first, then the database
							// rows; the refresh is posted through handler and leaves selection
							// mode.
							AlbumManager.getInstance().deleteItems(activity,
									selectedItems, new ScanCallback() {
										@Override
										public void onStart() {

										}

										@Override
										public void onResult(Object result,
												Object out) {
											AlbumDbManager
													.getInstance()
													.deleteImagesByPath(
															selectedItems);
											AlbumDbManager.getInstance()
													.removeImages(
															selectedItems,
															true, activity);
											handler.post(new Runnable() {

												@Override
												public void run() {
													refresh();
													AppConfig.imageCount = 1;
												}
											});

										}
									});
						}
				}, null, null, false);
			return true;
		case R.id.action_sort:
			showSortMenu(activity.findViewById(R.id.menuView));
			return true;
		case R.id.play:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Folders_click_play");
			// Play is ignored when the folder is empty or a mode is already active; returning
			// false when the database is missing reports the item as unhandled.
			if (folderItems == null || folderItems.size() <= 0 || isInitialized) {
				return true;
			}

			if (mediaDatabase == null) {
				return false;
			}
			isInitialized = true;
			playMode = true;
			playing = false;
			adapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavigationIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(
					activity.getResources().getDrawable(
							R.drawable.select_back));
			activity.getSupportActionBar().setTitle(R.string.info_select_play);
			return true;
		case R.id.select_all:
			// The selection is cleared before every adapter item is added again, so no item is
			// listed twice; the title then shows the count, for example "37".
			selectedItems.clear();
			if (playMode && mediaDatabase != null
					&& mediaDatabase.getClipArray() != null) {
				mediaDatabase.getClipArray().clear();
			}
			for (ImageDetail detail : adapter.items) {
				detail.rank = 1;
				selectedItems.add(detail);
				if (editMode && mediaDatabase != null
						&& mediaDatabase.getClipArray() != null) {
					mediaDatabase.getClipArray().clear();
				}
			}
			adapter.notifyDataSetChanged();
			allSelected = true;
			activity.invalidateOptionsMenu();
			activity.getSupportActionBar().setTitle(selectedItems.size() + "");
			return true;
		case R.id.select_play:
			com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Folders_play");
			if (folderItems == null || mediaDatabase == null
					|| selectedItems == null || selectedItems.size() <= 0) {
				ToastUtil
						.showToast(getString(R.string.info_select_play_uncheck));
				return true;
			}
			// More than 120 selected items, for example 121, first shows a warning whose OK button
			// goes on the same way; 120 or fewer go on at once.
			if (selectedItems.size() > 120) {
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Flolders_tips_120");
				showClipLimitDialog();
			} else {
				// With every item selected, playback is rebuilt from the selection in order;
				// otherwise appendClips uses mediaDatabase as it stands.
				if (allSelected) {
					startPlayback(selectedItems, false);
				} else {
					appendClips();
				}
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The dialog's OK button runs the same branch as select_play and is relabelled with the ok
	 * string after the dialog is built.
	 */
	private void showClipLimitDialog() {
		String dialogTitle = getString(R.string.editor_text_dialog_title);
		String dialogOkNote = getString(R.string.ok);
		String dialogNote = getString(R.string.folder_add_clip_memory_warn_tip);
		Button okBtn = (Button) DialogUtils.showConfigurableTipsDialog(getActivity(),
				dialogTitle, dialogNote, true, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (allSelected) {
							startPlayback(selectedItems, false);
						} else {
							appendClips();
						}
					}
				}, null, null, true).findViewById(R.id.bt_dialog_ok);
		okBtn.setText(dialogOkNote);
	}
	
	/**
	 * On a worker thread this applies the theme music, hides the loading view through handler and
	 * opens the highlight screen. It then merges pendingClips into the folder's saved draft, if
	 * that draft has a MediaDatabase.
	 */
	private void appendClips() {
		AlbumDbManager.getInstance().showLoading(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				AlbumDbManager.getInstance().applyThemeMusic(getActivity(),
						mediaDatabase, 60001, false);
				AlbumDbManager.getInstance().hideLoading(getActivity(),
						handler);
				AlbumDbManager.getInstance().startHighlightActivity(
						getActivity(), mediaDatabase, AppConfig.modeGrid,
						false);

				if (pendingClips.size() > 0) {
					DraftListManager draftListManager = VideoEditorApplication
							.getInstance().getDraftListManager();
					DraftBean draftBean = draftListManager
							.reloadDraft(draftListManager
									.getDraft(draftListManager
											.getDraftId(currentFolder.absPath)));
					if (draftBean != null
							&& draftBean.getMediaDatabase() != null) {
						ArrayList<MediaClip> clipArray = draftBean
								.getMediaDatabase().getClipArray();
						for (MediaClip clip : pendingClips) {
							// Each clip is inserted at index 0, so pending clips A then B end up
							// in the draft as B, A, followed by the older clips.
							clipArray.add(0, clip);
							if (clipMap != null)
								clipMap.put(clip.md5Path, clip);
						}
						// At most one clip is trimmed from the end per pending clip, and trimming
						// stops at 120. For example, 119 + 3 = 122 drops two clips and leaves 120.
						for (int i = 0; i < pendingClips.size()
								&& clipArray.size() > 120; i++) {
							clipArray.remove(clipArray.size() - 1);
						}
						draftListManager.saveDraft(draftBean);
					}
					pendingClips.clear();
				}
			}
		}).start();
	}

	/**
	 * With no clipMap, the job goes to openMomentImages with selectedItems. Otherwise the clip
	 * array is rebuilt on a worker thread, in reverse order when isLimite is set.
	 */
	private void startPlayback(final List<ImageDetail> items,
			final boolean isLimite) {
		if (clipMap == null) {
			AlbumDbManager.getInstance().openMomentImages(getActivity(), handler,
					selectedItems, isLimite, false);
		} else {
			AlbumDbManager.getInstance().showLoading(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					mediaDatabase.getClipArray().clear();
					int i = 0;
					int count = items.size();
					for (int j = 0; j < count; j++) {
						ImageDetail detail;
						if (isLimite) {
							detail = items.get(count - 1 - j);
						} else {
							detail = items.get(j);
						}
						// A cached clip is reused and renumbered. Otherwise addClip is tried, and
						// only a return of 0 counts. For example, with a cached, b added and c
						// failing, a gets index 0 and i ends at 2.
						MediaClip clip = clipMap.get(detail.md5Path);
						if (clip != null) {
							clip.index = i;
							mediaDatabase.getClipArray().add(clip);
							i++;
						} else {
							try {
								int ret = mediaDatabase.addClip(detail.path,
										"image/video", true, false);
								if (ret == 0)
									i++;
							} catch (Exception e) {
								// A failing item is printed and skipped, and the loop goes on with
								// the next one.
								e.printStackTrace();
							}
						}
					}
					AlbumDbManager.getInstance().applyThemeMusic(
							getActivity(), mediaDatabase, 60001, false);
					AlbumDbManager.getInstance().hideLoading(getActivity(),
							handler);
					AlbumDbManager.getInstance().startHighlightActivity(
							getActivity(), mediaDatabase, AppConfig.modeGrid,
							false);
				}
			}).start();
		}
	}

	@Override
	public void refresh() {
		// This only acts inside a selection mode. It resets the rank of each selected item, clears
		// the selection, every mode flag and the play clip array, and restores the back icon,
		// background and folder title.
		if (isInitialized) {
			for (ImageDetail detail : selectedItems) {
				detail.rank = 0;
			}
			selectedItems.clear();
			if (playMode && mediaDatabase != null
					&& mediaDatabase.getClipArray() != null) {
				mediaDatabase.getClipArray().clear();
			}
			isInitialized = false;
			allSelected = false;
			editMode = false;
			shareMode = false;
			playing = false;
			playMode = false;
			adapter.notifyDataSetChanged();
			activity.setNavigationIcon(R.drawable.ic_back);
			activity.invalidateOptionsMenu();
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_focus));
			activity.getSupportActionBar().setTitle(currentFolder.displayName);
		}
	}

	/**
	 * Any menu id other than the three listed sorts by name, and returning false leaves the click
	 * unconsumed.
	 */
	public void showSortMenu(View view) {
		PopupMenu popup = new PopupMenu(activity, view);
		popup.getMenuInflater().inflate(R.menu.album_menu_folder_list_sort,
				popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String key = "name";
				if (item.getItemId() == R.id.action_by_name) {
					key = "name";
				} else if (item.getItemId() == R.id.action_by_date) {
					key = "date";
				} else if (item.getItemId() == R.id.action_by_size) {
					key = "size";
				}
				sortBy(key);
				return false;
			}
		});
		popup.show();
	}

	/**
	 * sortKey and ascending let a repeated tap on the same key flip the order.
	 */
	private String sortKey = "";
	private boolean ascending = true;

	/**
	 * A new key starts ascending and a repeated key reverses the order. For example, the first tap
	 * on "date" sorts oldest first and the second sorts newest first.
	 */
	public void sortBy(final String key) {
		Comparator<ImageDetail> comparator = new Comparator<ImageDetail>() {
			@Override
			public int compare(ImageDetail lhs, ImageDetail rhs) {
				return comparatoe(lhs, rhs);
			}

			public int comparatoe(ImageDetail currentItem,
					ImageDetail previousItem) {
				// Unknown keys always sort smallest first.
				if ("name".equals(key) && ascending) {
					return currentItem.path.compareTo(previousItem.path);
				} else if ("name".equals(key) && !ascending) {
					return previousItem.path.compareTo(currentItem.path);
				} else if ("date".equals(key) && !ascending) {
					// Wrapping addTime in Date compares the same millisecond values as comparing
					// the longs directly.
					return new Date(previousItem.addTime)
							.compareTo(new Date(currentItem.addTime));
				} else if ("date".equals(key) && ascending) {
					Date current = new Date(previousItem.addTime);
					return new Date(currentItem.addTime).compareTo(current);
				} else if ("size".equals(key) && !ascending) {
					return Long.compare(previousItem.size, currentItem.size);
				}
				return Long.compare(currentItem.size, previousItem.size);
			}
		};
		// copy is the adapter's own list, not a copy, so the sort reorders adapter.items in place.
		List<ImageDetail> copy = adapter.items;
		if (!sortKey.equals(key)) {
			ascending = true;
		}
		Collections.sort(copy, comparator);
		sortKey = key;
		ascending = !ascending;
		// Each item's addTime is printed to standard output in yyyy:MM:dd HH:mm:ss form.
		for (ImageDetail t : copy) {
			System.out.println("t_"
					+ FileDateUtils.formatWithPattern(t.addTime,
							"yyyy:MM:dd HH:mm:ss"));
		}
		adapter.notifyDataSetChanged();
	}
}
