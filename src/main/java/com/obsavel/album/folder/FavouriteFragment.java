/*
 * Shows the user's favourite photos and videos in a zoomable grid and lets them select items to
 * remove, share or play as a slideshow. onResume loads the favourites through AlbumDbManager and
 * posts the result to the fragment's handler. That step sets the adapter, sends message 1 to
 * switch between the grid and the empty layout, and then builds a fresh MediaDatabase. Selection
 * state lives in isInitialized, the mode flags, selectedItems and each item's rank field;
 * onCreateOptionsMenu reads them, so every mode change is followed by invalidateOptionsMenu. In
 * clip mode each selected item is also added as a clip to mediaDatabase, and refresh undoes all of
 * this.
 */
package com.obsavel.album.folder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.adapter.MediaGridAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.widget.CustomRecycleView.ZoomRecyclerView;
import com.obsavel.album.widget.CustomRecycleView.ZoomStatus;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements ScaleChangeListener so that the zoom gesture on the recycler view reports grid
 * density changes to onStatusChanged.
 */
public class FavouriteFragment extends AlbumBaseFragment implements ZoomRecyclerView.ScaleChangeListener{

	@ViewInject(R.id.favourite_empty_layout)
	private RelativeLayout emptyLayout;		
	@ViewInject(R.id.tv_favourite_empty_description)
	private TextView emptyDescription;	
	@ViewInject(R.id.recycler)
	private ZoomRecyclerView recyclerView;
	private MediaGridAdapter adapter;

	/**
	 * Last loaded favourites list; it stays null until the first load finishes, and the play
	 * action and the handler check it for null or empty.
	 */
	private ArrayList<ImageDetail> mediaList;
	private ZoomStatus currentStatus = ZoomStatus.STATUS_DAY; // 当前缩放状态
	private boolean loaded = false;
	private List<ImageDetail> selectedItems;
	/**
	 * Position of the item that was long-pressed; the next click at that same position only resets
	 * this to -1 and leaves the selection unchanged.
	 */
	private int selectedPosition = -1;
	private boolean removeMode;
	private boolean allSelected;
	private boolean shareMode;
	/**
	 * True while selection also builds the clip list in mediaDatabase; it is set by the long press
	 * and by the play menu item.
	 */
	private boolean clipMode;
	/**
	 * Set true when selection starts from a long press and false when it starts from the play menu
	 * item; it decides the menu and the empty-selection title.
	 */
	private boolean playFromMenu;
	/**
	 * Clip list for the slideshow; it is null until createDatabase runs after a load, and onResume
	 * nulls it again before reloading, so long press, play and addToDatabase do nothing in that
	 * window.
	 */
	private MediaDatabase mediaDatabase = null;
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.album_fragment_folders_list, container, false);
		x.view().inject(this, rootView);
		recyclerView.setVisibility(View.VISIBLE);
		MobclickAgent.onEvent(getActivity(), "Sidebar_click_favorites");
		selectedItems = new ArrayList<ImageDetail>();
		recyclerView.setCurrentStatus(currentStatus);
		recyclerView.setCustomScrollViewScaleChangeListener(this);
		recyclerView.setHasFixedSize(true);
		// Three columns match STATUS_DAY, the initial currentStatus, in updateSpanCount.
		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		recyclerView.setImageLoader(ImageLoader.getInstance(), false, true);
		adapter = new MediaGridAdapter(this);
		adapter.setItemListener(new MediaGridAdapter.ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				FavouriteFragment.this.onItemClick(view, position);
			}

			@Override
			public void onItemLongClick(View view, int position) {
				FavouriteFragment.this.startSelection(view, position);
			}
		});
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 // Menu precedence is play-from-menu clip mode first, then remove, share, and the default
		 // select menu. For example, a long press sets clipMode and playFromMenu, so it falls
		 // through to the default select menu. While selecting with nothing ticked, no menu is
		 // inflated.
		 if(isInitialized && selectedItems.size()>0){
   	    	if(!playFromMenu&&clipMode){//播放
   	    		inflater.inflate(allSelected?R.menu.album_menu_favourite_list_select_play1:R.menu.album_menu_favourite_list_select_play, menu);  	    	  			
   	    	}else if(removeMode){//删除
   	    		inflater.inflate(R.menu.album_menu_favourite_list_select_remove, menu);   
   	    	}else if(shareMode){//分享
   	    		inflater.inflate(R.menu.album_menu_favourite_list_select_share, menu);   
   	    	}else{//默认
   	    		inflater.inflate(R.menu.album_menu_favourite_list_select, menu);
   	    	}
   	    }else if(!isInitialized){
   	    	inflater.inflate(R.menu.album_menu_favourite_list, menu); 	        
   	    }
        super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			// Remove, share and play only switch into selection mode; the toolbar's cancel icon
			// and select background set here are put back by refresh.
			case R.id.action_remove:{
				isInitialized = true;
				removeMode = true;
				adapter.notifyDataSetChanged();
				activity.invalidateOptionsMenu();
				activity.setNavIcon(R.drawable.ic_cancel);
				activity.getSupportActionBar().setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.select_back));
				activity.getSupportActionBar().setTitle(R.string.info_select_files);
				return true;
			}
			case R.id.action_share:{
				isInitialized = true;
				shareMode = true;
				adapter.notifyDataSetChanged();
				activity.invalidateOptionsMenu();
				activity.setNavIcon(R.drawable.ic_cancel);
				activity.getSupportActionBar().setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.select_back));
				activity.getSupportActionBar().setTitle(R.string.info_select_files);
				return true;
			}
			case R.id.delete:{
				if (selectedItems.size() == 0) {
					Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT)
							.show();
					return true;
				}
				// Chooses the plural or singular message by count and inserts the number, e.g. 3
				// items gives the plural string with 3.
				String message = String.format(getResources().getString(selectedItems.size() > 1 ? R.string.info_delete9 : R.string.info_delete10), selectedItems.size());
				DialogUtils.showTipsDialogWithButtonTexts(activity, "", message,
						getString(R.string.btn_remove), null, false, false, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Order matters: delete from the store, drop the items from the
								// adapter list, leave selection mode, then send message 1 so the
								// empty layout appears if nothing is left.
								activity.showLoading();
								AlbumDbManager.getInstance().deleteImagesByPath(selectedItems);
								adapter.items.removeAll(selectedItems);
								refresh();
								handler.sendEmptyMessage(1);								
								activity.dismissLoading();
							}
						}, null, null, false);

				return true;
			}
			case R.id.play:{
				MobclickAgent.onEvent(getActivity(), "Favorite_click_play");
				// Ignored when there is nothing to play or selection is already active; returning
				// false while the database is still being built leaves the item unconsumed.
				if(mediaList == null || mediaList.size() <= 0||isInitialized){
					return true;
				}				
				if(mediaDatabase==null){
					return false;
				}		
				isInitialized = true;
				clipMode = true;
				playFromMenu = false;
				adapter.notifyDataSetChanged();
				activity.invalidateOptionsMenu();
				activity.setNavIcon(R.drawable.ic_cancel);
				activity.getSupportActionBar().setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.select_back));
				activity.getSupportActionBar().setTitle(R.string.info_select_play);		
				return true;
			}
			case R.id.select_play:{
				MobclickAgent.onEvent(getActivity(), "Favorite_play");
				if(selectedItems==null || selectedItems.size() <= 0 ||mediaDatabase==null||mediaList == null){
					ToastUtil.showToast(getString(R.string.info_select_play_uncheck));
				}else{
					// More than 120 selected items shows a warning first, and confirming that
					// dialog still plays.
					if(selectedItems.size()>120){
						MobclickAgent.onEvent(getActivity(), "Favorite_tips_120");
						showOverLimitWarning();
					}else{
						playSlideshow();
					}
				}
				return true;
			}
			case R.id.share:{
				if (selectedItems.size() == 0) {
					Toast.makeText(AppConfig.application, R.string.info_select2, Toast.LENGTH_SHORT).show();
					return true;
				}
				ArrayList<Uri> arrayList = new ArrayList<Uri>();
				Iterator<ImageDetail> iterator = selectedItems.iterator();
				while (iterator.hasNext()) {
					ImageDetail path = iterator.next();
					arrayList.add(Uri.fromFile(new File(path.path)));
				}

				Intent share = new Intent();
				share.setAction("android.intent.action.SEND_MULTIPLE");
				share.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
				share.setType("image/*");

				ImageDetail detail = selectedItems.get(0);
				if (selectedItems.size() == 1 && detail.mediaType == 0) {
					share.setAction("android.intent.action.SEND");
					share.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(detail.path)));
					share.setType("video/*");
				}
				startActivity(Intent.createChooser(share, activity.getText(R.string.share_to)));
				return true;
			}
			case R.id.deselect_all:{
				// Clears rank on every adapter item and, in clip mode, the clip list, so that
				// selectedItems, ranks and clips stay in step.
				selectedItems.clear();				
				for(ImageDetail image:adapter.items){
					image.rank = 0;
				}
				adapter.notifyDataSetChanged();				
				allSelected = false;
				activity.invalidateOptionsMenu();
				activity.getSupportActionBar().setTitle(R.string.info_select_files);
				if(clipMode){
					if(mediaDatabase!=null&&mediaDatabase.getClipArray()!=null){
						mediaDatabase.getClipArray().clear();
					}
				}
				return true;
			}
			case R.id.select_all:{ 	    	
				// Clears first so that a repeated select-all does not add items twice. In clip
				// mode the clip list is emptied and not refilled; playSlideshow then takes the
				// allSelected path, which uses selectedItems instead of mediaDatabase.
				selectedItems.clear();
				if(clipMode){
					if(mediaDatabase!=null&&mediaDatabase.getClipArray()!=null){
						mediaDatabase.getClipArray().clear();
					}  				
				}				
				for(ImageDetail image:adapter.items){
					image.rank = 1;
					selectedItems.add(image);
				}
				adapter.notifyDataSetChanged();			
				allSelected = true;
				activity.invalidateOptionsMenu();
				// The title shows the selected count, e.g. "12".
				activity.getSupportActionBar().setTitle(selectedItems.size()+"");
				return true;
			}
		}
		return super.onOptionsItemSelected(item); 
	}

	@Override
	public void onStatusChanged(ZoomStatus status) {
		// Rebuilds the grid only on a real status change, not on every scale callback.
		if (!status.equals(currentStatus)) {
			currentStatus = status;
			recyclerView.setCurrentStatus(status);
			updateSpanCount();
		}
	}

	@Override
	public void onZoomChanged(PointF focusPoint, MotionEvent e2) {
	}

	/**
	 * Handles only message 1, which shows the grid when mediaList has items and the empty layout
	 * with its description otherwise.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:					
					if (null != mediaList && mediaList.size() > 0) {
						recyclerView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					} else {
						recyclerView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyDescription.setText(getString(R.string.fm_favourite_empty_description));
					}
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Each saved flag is cleared as soon as its toast is shown, so each save is reported once.
		if (activity.imageSaved) {
			activity.imageSaved = false;
			ToastUtil.showToastGravityDuration(getResources().getString(R.string.image_save_camera_folder), -1, 1);
		}
		if (activity.videoSaved) {
			activity.videoSaved = false;
			ToastUtil.showToastGravityDuration(getResources().getString(R.string.video_save_1gallery_folder), -1, 1);
		}
		// With a list already shown, the reload is delayed 500 ms and mediaDatabase is dropped at
		// once. With no list, loading starts immediately. Both paths post the result back through
		// handler before touching views.
		if (mediaList != null && mediaList.size() > 0) {
			mediaDatabase=null;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AlbumDbManager.getInstance().loadFavouriteImages(new ScanCallback() {
						@Override
						public void onResult(Object res1, Object res2) {
							final ArrayList<ImageDetail> result = (ArrayList<ImageDetail>) res1;
							handler.post(new Runnable() {
								@Override
								public void run() {
									mediaList = result;
									adapter.setData(mediaList);
									recyclerView.setAdapter(adapter);
									handler.sendEmptyMessage(1);
									// A new database is built after every load, so clips from
									// earlier selections are discarded.
									createDatabase();
								}
							});
						}

						@Override
						public void onStart() {

						}
					});
				}
			}, 500);
		} else {
			AlbumDbManager.getInstance().loadFavouriteImages(new ScanCallback() {
				@Override
				public void onResult(Object res1, Object res2) {
					final ArrayList<ImageDetail> result = (ArrayList<ImageDetail>) res1;
					handler.post(new Runnable() {
						@Override
						public void run() {
							mediaList = result;
							adapter.setData(mediaList);
							recyclerView.setAdapter(adapter);
							handler.sendEmptyMessage(1);
							createDatabase();
						}
					});
				}

				@Override
				public void onStart() {

				}
			});
		}
		activity.getSupportActionBar().setTitle(R.string.album_Favourite);
		// Resuming always leaves any active selection mode.
		refresh();
	}

	/**
	 * Locks on the fragment while building a new, empty MediaDatabase over the gallery directory
	 * and the temp project path.
	 */
	private void createDatabase() {
		synchronized (this) {
			String parentPath = GalleryPaths.getGalleryDirForMode(3);
			String projPath = VideoEditorApplication.getTempDirPath();
			mediaDatabase = new MediaDatabase(parentPath, projPath);
		}
	}


	/**
	 * A long press enters clip-mode selection only when not already selecting and the database is
	 * ready. The item is added only if addToDatabase accepts it, so a rejected item still starts
	 * the mode with the title "0". The return value is not used by the listener.
	 */
	private boolean startSelection(View view, int position) {
		if (!isInitialized) {
			if(mediaDatabase==null){
				return true;
			}
			Vibrator vibrator = (Vibrator) activity.getSystemService(activity.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			isInitialized = true;
			playFromMenu = true;
			clipMode = true;
			selectedPosition = position;
			// The item is read from the tag on timeView, not from mediaList by position.
			ImageDetail item = (ImageDetail)view.findViewById(R.id.timeView).getTag();
			if(addToDatabase(item)){
				item.rank = 1;
				selectedItems.add(item);
			}
			adapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle(selectedItems.size() + "");
		}
		return false;
	}
	
	private void onItemClick(View view, int position) {
		if (isInitialized) {			
			// Consumes the click that follows the long press at the same position without toggling
			// that item.
			if(selectedPosition==position){
				selectedPosition = -1;				
			}else{
				ImageDetail item = (ImageDetail)view.findViewById(R.id.timeView).getTag();
				if(item.rank==1){
					((ImageView)(view.findViewById(R.id.selectedView))).setImageResource(R.drawable.ic_unselected);
					view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
					item.rank = 0;
					selectedItems.remove(item);
					// In clip mode, unticking also deletes the clip whose path matches, keeping
					// the clip list in step with selectedItems.
					if(clipMode){
						mediaDatabase.deleteClipEqu(item.path);					
					}
				}else{
		    		// Outside clip mode, selection needs no clip, so ticking always succeeds.
		    		boolean b = clipMode?addToDatabase(item):true;
		    		if(b){
		    			((ImageView)(view.findViewById(R.id.selectedView))).setImageResource(R.drawable.ic_check);
		    			view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
		    			item.rank = 1;
		    			selectedItems.add(item);
		    		}		    		
		    	}
				// The title shows the count while anything is selected; otherwise it shows the
				// files prompt for long-press or remove/share selection, or the play prompt for
				// menu-started clip mode.
				if(selectedItems.size()>0){
					activity.getSupportActionBar().setTitle(selectedItems.size()+"");
				}else if(playFromMenu||!clipMode){
					activity.getSupportActionBar().setTitle(R.string.info_select_files);
				}else{
					activity.getSupportActionBar().setTitle(R.string.info_select_play);
				}
				activity.invalidateOptionsMenu();
			}
		} else {
			// Outside selection a tap opens the detail view. The clip result is ignored, and the
			// whole list is copied to ImageDetailFragment.sPendingMedia so the detail view can
			// page through it from position.
			addToDatabase(mediaList.get(position));
			Bundle bundle = new Bundle();
			bundle.putString("type", "favourite");
			bundle.putInt("position", position);
			JSONObject jsonObject = new JSONObject();
			if(mediaList.get(position).mediaType == 0){
				AnalyticsHelper.logEventData("点击查看视频详情",jsonObject);
			}else{
				AnalyticsHelper.logEventData("点击查看图片详情",jsonObject);
			}
			ImageDetailFragment.sPendingMedia = new ArrayList<ImageDetail>();
			ImageDetailFragment.sPendingMedia.addAll(mediaList);
			imageView = (ImageView) view.findViewById(R.id.picView);

			activity.switchFragment(9, bundle, true, 2);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	/**
	 * Returns true only when addClip reports status 0 and the new clip is not a video shorter than
	 * 200. Statuses 1 to 5 show their own toast and return false; any other status or an exception
	 * also returns false. With more than 120 clips it warns but still tries to add.
	 */
	private boolean addToDatabase(ImageDetail item){
		if(mediaDatabase==null){
			return false;
		}
  	    int totalDuration = mediaDatabase.getClipArray().size();
  	    if(totalDuration > 120){
  	    	ToastUtil.showToastResGravityDuration(R.string.add_clip_memory_warn_tip,-1,1);
  	    }  	    
  	    int status = -1;
  	    try{
    	    status = mediaDatabase.addClip(item.path, "image/video", true, false, false, true);  			
  			switch (status) {
  				case 0:
  					// Takes the last clip in the array as the one just added. For example, status
  					// 0 with a video of duration 150 is deleted again by path, shows the
  					// unrecognised-format toast and returns false.
  					MediaClip clip = mediaDatabase.getClipArray().get(mediaDatabase.getClipArray().size() - 1);
  					if(clip.mediaType == VideoEditData.VIDEO_TYPE && clip.duration < 200){
  						mediaDatabase.deleteClip(clip.path);
  						ToastUtil.showToastRes(R.string.unregnizeformat);
  						return false;
  					}
 					return true;
  				case 1: ToastUtil.showToastRes(R.string.too_big_video); 
  					return false;
  				case 2: ToastUtil.showToastRes(R.string.unregnizeformat); 
  					return false;
  				case 3: ToastUtil.showToastRes(R.string.unregnizeformat); 
  					return false;
  				case 4: ToastUtil.showToastResGravityDuration(R.string.exceed_cliplimit,-1,1); 
  					return false;
  				case 5: ToastUtil.showToastResGravityDuration(R.string.add_video_format,-1,1); 
  					return false;				
  			}  	   	    	
  	    }catch(Exception e){
  	    	e.printStackTrace();
  	    }

		return false;
	}

	/**
	 * Shows the over-limit tip with its OK button relabelled; confirming still calls
	 * playSlideshow.
	 */
	private void showOverLimitWarning() {   
	    String text = getString(R.string.editor_text_dialog_title);
	    String text2 = getString(R.string.ok);	    
	    String text3 = getString(R.string.folder_add_clip_memory_warn_tip);
	    Dialog view = DialogUtils.showConfigurableTipsDialog(getActivity(), text, text3, true, true, new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					playSlideshow();					
				}
			}, null, null, true);
	    Button bt = (Button)view.findViewById(R.id.bt_dialog_ok);
	    bt.setText(text2);
	}

	private void playSlideshow() {
		JSONObject eventAttr = new JSONObject();
		AnalyticsHelper.logEventData("使用slideshow功能",eventAttr);
		// After select-all, selectedItems goes straight to openMomentImages. Otherwise the clips
		// built in mediaDatabase get theme music, and the highlight screen starts on a background
		// thread after the loading indicator is hidden.
		if(allSelected){
			AlbumDbManager.getInstance().openMomentImages(getActivity(),handler, selectedItems,false, false);
		}else{
			AlbumDbManager.getInstance().showLoading(getActivity());
			
		    new Thread(new Runnable() {
				
				@Override
				public void run() {
					AlbumDbManager.getInstance().applyThemeMusic(getActivity(),mediaDatabase, 60001, false);
					AlbumDbManager.getInstance().hideLoading(getActivity(),handler);
					AlbumDbManager.getInstance().startHighlightActivity(getActivity(), mediaDatabase, AppConfig.modeGrid, false);
				}
			}).start();
	    }
	}
	
	/**
	 * Does nothing unless selection mode is active. It resets rank on the selected items, clears
	 * the clip list in clip mode, clears every mode flag, rebinds the adapter and restores the
	 * normal toolbar.
	 */
	@Override
	public void refresh() {
		if(isInitialized){
			for(int i = 0 ;i<selectedItems.size();i++){
				selectedItems.get(i).rank=0;
			}
			selectedItems.clear();
			if(clipMode){
				if(mediaDatabase!=null&&mediaDatabase.getClipArray()!=null){
					mediaDatabase.getClipArray().clear();
				}
			}
			isInitialized = false;
			removeMode = false;
			allSelected = false;
			shareMode = false;
			playFromMenu = false;
			clipMode = false;
			adapter.notifyDataSetChanged();
			recyclerView.setAdapter(adapter);
			activity.setNavIcon(R.drawable.ic_menu);
			activity.invalidateOptionsMenu();
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.menu_focus));
			activity.getSupportActionBar().setTitle(R.string.album_Favourite);
		}
	}

	/**
	 * Maps zoom status to columns: DAY 3, WEEK 4, MONTH 6, YEAR 8. For example, zooming out to
	 * MONTH gives 6 columns. A status not listed keeps 3. The new column count and the screen
	 * width go to the adapter so it can resize the cells.
	 */
	private void updateSpanCount() {
		int spanCount = 3;
		JSONObject object = new JSONObject();

		try {
			switch (currentStatus) {
				case STATUS_DAY:
					spanCount = 3;
					break;

				case STATUS_WEEK:
					spanCount = 4;
					MobclickAgent.onEvent(getActivity(), "FOLDERS_BROWSE_PHOTO_4");
					object.put("缩放到几张缩略图","4");
					break;

				case STATUS_MONTH:
					spanCount = 6;
					MobclickAgent.onEvent(getActivity(), "FOLDERS_BROWSE_PHOTO_10");
					object.put("缩放到几张缩略图","6");
					break;
				case STATUS_YEAR:
					spanCount = 8;
					object.put("缩放到几张缩略图","8");
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		AnalyticsHelper.logEventData("使用缩放功能",object);

		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
		adapter.updateLayout(spanCount, AppConfig.screenWidth);
		adapter.notifyDataSetChanged();
	}
}
