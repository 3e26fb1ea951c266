/*
 * Shows the album's moments as a one-column list and lets the user open one, or select several to
 * share or delete them. onResume reads moments from AlbumDbManager. When none are cached it shows
 * a progress dialog and starts a full scan once per created view; otherwise it shows the cached
 * list and starts a background scan. Scan results and progress reach the UI through
 * messageHandler, whose what codes 1, 2 and 4 update the dialog percentage, switch between the
 * list and the empty layout, and show the make-video tip. Selection state lives in isInitialized,
 * editMode, shareMode, selectedPosition and selectedMoments, and refresh() clears it.
 */
package com.obsavel.album.folder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.album.adapter.MomentAdapter;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.album.widget.CustomRecycleView.NotZoomRecycleView;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.PopupTipHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtils;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MomentsFragment extends AlbumBaseFragment {

	private ProgressDialog progressDialog;
	private Handler handler;

	/**
	 * Last scan percentage shown in the progress dialog. Message 1 caps it at 100, and it goes
	 * back to 0 when createView runs or the first scan result arrives.
	 */
	private float loadProgress = 0;
	/**
	 * Makes onResume start the first full scan only once per created view. createView resets it,
	 * so a recreated view can scan again while moments is still null.
	 */
	private boolean loadStarted;

	@ViewInject(R.id.momentsListView)
	private NotZoomRecycleView momentsList;
	private MomentAdapter momentsAdapter;
	/**
	 * Set by the edit and share menu actions. Once a moment is selected, these flags decide which
	 * selection menu onCreateOptionsMenu inflates, and edit wins over share.
	 */
	private boolean shareMode;
	private boolean editMode;
	/**
	 * Position whose long press started selection mode. The next click on that same position is
	 * swallowed once and this goes back to -1, so the moment picked by the long press stays
	 * selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Moments picked in selection mode; each has index set to 1 while it is in here. onResume
	 * replaces this with an empty list.
	 */
	private List<MomentsInfo> selectedMoments;
    /**
     * 当没有图片时 初始化界面
     */
    @ViewInject(R.id.empty_layout)
    private RelativeLayout emptyLayout;
    /**
     * 没有图片时 提示语的TextView
     */
    @ViewInject(R.id.tv_empty_description)
    private TextView emptyDescription;
    /**
     * 弹出提示框
     */
    @ViewInject(R.id.rl_show_popup_window)
    private RelativeLayout popupLayout;
	/**
	 * 點擊⬆️按鈕來製作視頻
	 */
	@ViewInject(R.id.playView)
	private TextView tipView;

	/**
	 * Handler() binds to the looper of the thread that constructed the fragment. The scan
	 * callbacks below reach the views only through it.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) { // a scan that ends after onDetach
				return;
			}
			switch (msg.what) {
			case 1:
				// obj carries the percentage as text. For example, "104.5" parses to 104.5, is
				// capped to 100 and shows as 100%, while 37.9 shows as 37% after the int cast.
				loadProgress = Float.valueOf(msg.obj.toString());
				if (loadProgress > 100) {
					loadProgress = 100;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMessage(getString(R.string.fm_moment_loading) + (int) loadProgress + "%");
				}
				break;
			//显示列表的信息
			case 2:
                // Reads the moments field, so it must run after a callback has reassigned it. A
                // null or empty list shows the empty layout and hides the popup tip area.
                if (moments == null || moments.size() <= 0) {
                    momentsList.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    popupLayout.setVisibility(View.GONE);
                    emptyDescription.setText(getString(R.string.fm_moment_empty_description));

                } else {
                    momentsList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    popupLayout.setVisibility(View.VISIBLE);
                    // Only a non-empty list schedules the make-video tip, which arrives later as a
                    // delayed what=4 message.
                    scheduleTip();
                }
				break;
			case 4:
					// The delayed tip may land after the activity began finishing. It also shows
					// only when VideoEditorPrefs.checkMakeVideoHighlight agrees.
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (VideoEditorPrefs.checkMakeVideoHighlight(getActivity())) {
							PopupTipHelper.showTipAbove(getActivity(), tipView,
									R.string.tips_make_video, 0, 0, 3, null);
						}
					}
			default:
				break;
			}
		}
	};
	private List<MomentsInfo> moments = null;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		Logger.logDebug("MomentsFragment", "initView()");

		loadStarted = false;
		loadProgress = 0;

		rootView = inflater.inflate(R.layout.album_fragment_moments, container, false);

		// Fills the @ViewInject fields from rootView; every view field used below is null until
		// this runs.
		x.view().inject(this, rootView);

		// Passed to the adapter; it is created once and kept when the view is recreated.
		if (handler == null) {
			handler = new Handler();
		}

		MobclickAgent.onEvent(getActivity(), "Sidebar_click_moment");
		momentsList.setVisibility(View.VISIBLE);
		momentsList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		momentsList.setHasFixedSize(true);
		momentsAdapter = new MomentAdapter(getActivity(), this, handler);
		momentsList.setHasFixedSize(true);
		momentsAdapter.setOnItemClickListener(new MomentAdapter.OnItemClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
				enterSelectMode(view, position);
			}

			@Override
			public void onItemClick(View view, int position) {
				handleItemClick(view, position);
			}
		});

		return rootView;
	}

	/**
	 * A long press enters selection mode with the pressed moment already selected; it does nothing
	 * if selection mode is already on. The moment comes from the tag on the row's weekView, and
	 * index 1 marks it as selected. The action bar then switches to the cancel icon, the selection
	 * background and a count title, here "1".
	 */
	private void enterSelectMode(View view, int position) {
		if (!isInitialized) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);

			isInitialized = true;
			selectedPosition = position;

			MomentsInfo moment = (MomentsInfo) view.findViewById(R.id.weekView).getTag();
			moment.index = 1;
			selectedMoments.add(moment);

			momentsAdapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle("" + selectedMoments.size());
		}
	}

	/**
	 * In selection mode a click toggles the tapped moment: index flips between 1 and 0, the check
	 * icon and selectBackView change in place without refreshing the adapter, and selectedMoments
	 * gains or loses the moment. Outside selection mode it opens the moment by passing it as the
	 * "moment" parcelable to activity.switchFragment.
	 */
	private void handleItemClick(View view, int position) {
		if (isInitialized) {
			if (selectedPosition == position) {
				selectedPosition = -1;
				return;
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.selectedView);
			MomentsInfo moment = (MomentsInfo) view.findViewById(R.id.weekView).getTag();

			if (moment.index == 1) {
				imageView.setImageResource(R.drawable.ic_unselected);
				view.findViewById(R.id.selectBackView).setVisibility(View.GONE);
				moment.index = 0;
				selectedMoments.remove(moment);
			} else {
				imageView.setImageResource(R.drawable.ic_check);
				view.findViewById(R.id.selectBackView).setVisibility(View.VISIBLE);
				moment.index = 1;
				selectedMoments.add(moment);
			}

			// The title shows the count, e.g. "2" after picking two moments, and falls back to a
			// prompt at zero. Rebuilding the menu lets onCreateOptionsMenu drop the action items
			// when nothing is selected.
			if (selectedMoments.size() > 0) {
				activity.getSupportActionBar().setTitle("" + selectedMoments.size());
			} else {
				activity.getSupportActionBar().setTitle(R.string.info_select_moments);
			}
			activity.invalidateOptionsMenu();
		} else {
			MomentsInfo moment = (MomentsInfo) view.findViewById(R.id.weekView).getTag();
			Bundle extras = new Bundle();
			extras.putParcelable("moment", moment);
			activity.switchFragment(10, extras, true, 2);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Logger.logDebug("MomentsFragment", "onResume()");

		activity.getSupportActionBar().setTitle(R.string.album_Moments);

		// Each visit starts with an empty selection.
		selectedMoments = new ArrayList<MomentsInfo>();
		
		// A null result drives the full-scan branch. A non-null list, even an empty one, is shown
		// at once.
		moments = AlbumDbManager.getInstance().getAllMoments();
		if (moments == null) {
			// A dialog left from an earlier resume is dismissed and replaced, so only one progress
			// dialog is showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(activity, "", getString(R.string.fm_moment_loading)
						+ (int) loadProgress + "%");
			}
			//只在第一次时开始加载专辑
			if (!loadStarted) {
				loadStarted = true;
				// Unlike the else branch, this passes false rather than true and hands
				// messageHandler over as the last argument instead of null.
				AlbumDbManager.getInstance().initMomentsImages2(activity, false, new ScanCallback() {
					@Override
					public void onStart() {
						// onStart only closes the loading dialog, posted so the dismissal runs on
						// messageHandler's thread.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
					}

					@Override
					public void onResult(Object source, Object result) {
						// The field is reloaded before posting. The posted Runnable binds the
						// adapter first, and message 2, queued behind it on the same handler, then
						// picks the list or the empty layout from the same field.
						moments = AlbumDbManager.getInstance().getAllMoments();
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									loadProgress = 0;
									progressDialog.dismiss();
								}								
								momentsAdapter.setMoments(moments);
								momentsList.setAdapter(momentsAdapter);
							}
						});
						messageHandler.sendEmptyMessage(2);
						
						// Drafts are saved straight from the callback, without waiting for the
						// posted UI work.
						AlbumDbManager.getInstance().saveMomentDrafts(activity);

					}
				}, messageHandler);
			}
		} else {
			// Cached moments are shown immediately while a second scan, started with true, runs.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			momentsAdapter.setMoments(moments);
			momentsList.setAdapter(momentsAdapter);

			AlbumDbManager.getInstance().initMomentsImages2(activity, true, new ScanCallback() {
				@Override
				public void onStart() {

				}

				@Override
				public void onResult(Object source, final Object result) {
					// source is read as a number through its text form. Only source 3 reloads,
					// rebinds and saves drafts, but every result sends message 2 to update the
					// empty state.
					if (Integer.parseInt("" + source) == 3) {
						moments = AlbumDbManager.getInstance().getAllMoments();
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								momentsAdapter.setMoments(moments);
								momentsList.setAdapter(momentsAdapter);
							}
						});
						AlbumDbManager.getInstance().saveMomentDrafts(activity);
					}
					messageHandler.sendEmptyMessage(2);
				}
			}, null);
		}

		// Leaves any selection mode still active from before and restores the normal action bar.
		refresh();
	}

	//fragment分离时，移掉所有得信息
	@Override
	public void onDetach() {
		super.onDetach();

		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
		messageHandler.removeMessages(4);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In selection mode with nothing picked, no menu is inflated at all, so share and delete
		// appear only after the first pick.
		if (isInitialized && selectedMoments.size() > 0) {
			if (editMode) {
				inflater.inflate(R.menu.album_menu_moments_select_edit, menu);
			} else if (shareMode) {
				inflater.inflate(R.menu.album_menu_moments_select_share, menu);
			} else {
				inflater.inflate(R.menu.album_menu_moments_select, menu);
			}
		} else if (!isInitialized) {
			inflater.inflate(R.menu.album_menu_moments, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Enters selection mode with nothing selected yet; the flag set here picks which selection
		// menu appears once a moment is chosen.
		case R.id.action_edit:
			isInitialized = true;
			editMode = true;

			momentsAdapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle(R.string.info_select_files);
			break;
		case R.id.action_share:
			isInitialized = true;
			shareMode = true;

			momentsAdapter.notifyDataSetChanged();
			activity.invalidateOptionsMenu();
			activity.setNavIcon(R.drawable.ic_cancel);
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.select_back));
			activity.getSupportActionBar().setTitle(R.string.info_select_files);
			break;
		case R.id.share:
			if (selectedMoments.size() == 0) {
				Toast.makeText(AppConfig.application, R.string.info_select3, Toast.LENGTH_SHORT).show();
				return true;
			}
			// Sorts the selection by dateStr parsed as yyyy-MM-dd, oldest first, so the shared
			// files come date by date. A dateStr that fails to parse logs the exception and
			// compares as equal (0).
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Collections.sort(selectedMoments, new Comparator() {
				public int compare(Object a, Object b) {
					MomentsInfo mA = (MomentsInfo) a;
					MomentsInfo mB = (MomentsInfo) b;
					return compareByDate(mA, mB);
				}

				public int compareByDate(MomentsInfo moment1, MomentsInfo moment2) {
					int result = 0;
					try {
						Date date1 = format.parse(moment1.dateStr);
						Date date2 = format.parse(moment2.dateStr);
						result = date1.compareTo(date2);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return result;
				}
			});

			// Gathers a file Uri for every image of each selected date, so two dates with 3 and 5
			// images give 8 Uris. They go out as one multi-image share through a chooser.
			List<Uri> files = new ArrayList<Uri>();
			for (MomentsInfo moment : selectedMoments) {
				List<ImageDetail> details = AlbumDbManager.getInstance().getImagesByDate(moment.dateStr);
				for (ImageDetail detail : details) {
					Uri uri = Uri.fromFile(new File(detail.path));
					files.add(uri);
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			// The cast holds because files is created as an ArrayList.
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) files);
			intent.setType("image/*");
			startActivity(Intent.createChooser(intent, activity.getText(R.string.share_to)));
			break;
		case R.id.delete:
			if (selectedMoments.size() == 0) {
				Toast.makeText(AppConfig.application, R.string.info_select3, Toast.LENGTH_SHORT).show();
				return true;
			}

			// More than one moment picks the plural message, and the count is formatted into it.
			String message = String.format(getResources().getString(selectedMoments.size() > 1 ? R.string.info_delete7 : R.string.info_delete8), selectedMoments
					.size());
			DialogUtils.showTipsDialogWithButtonTexts(activity, "", message, getString(R.string.btn_remove), null, false, false,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delete is soft. Each moment gets isDeleted = 1, leaves the
							// adapter's list and is written back through insertMoment; message 2
							// and refresh() then redraw and leave selection mode.
							for (MomentsInfo moment : selectedMoments) {
								moment.isDeleted = 1;
								momentsAdapter.moments.remove(moment);
								AlbumDbManager.getInstance().insertMoment(moment);
							}
							messageHandler.sendEmptyMessage(2);
							refresh();
						}
					}, null, null, false);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void refresh() {
		// Does nothing outside selection mode. Otherwise it clears each selected moment's index
		// and the list, turns off both modes, and sets the adapter again so rows redraw
		// unselected. It also restores the menu icon, background and title.
		if (isInitialized) {
			for (MomentsInfo moment : selectedMoments) {
				moment.index = 0;
			}

			selectedMoments.clear();
			isInitialized = false;
			editMode = false;
			shareMode = false;
			momentsAdapter.notifyDataSetChanged();
			momentsList.setAdapter(momentsAdapter);

			activity.setNavIcon(R.drawable.ic_menu);
			activity.invalidateOptionsMenu();
			activity.getSupportActionBar().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_focus));
			activity.getSupportActionBar().setTitle(R.string.album_Moments);
		}
	}
	/**
	 * 初始化提示信息
	 * */
	private void scheduleTip() {
		if ((getActivity() == null) || getActivity().isFinishing()) {
			return;
		}
		// The tip waits as long as the slider animation resource says, then arrives as what=4.
		int delay = getResources().getInteger(R.integer.slider_anim_duration);
		messageHandler.sendEmptyMessageDelayed(4, delay);
	}

}
