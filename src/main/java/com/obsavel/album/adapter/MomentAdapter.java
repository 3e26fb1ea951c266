/*
 * Feeds a RecyclerView list of day moments; each row shows a weekday, a date, a cover and a play
 * button. The cover is a stored collage file when that file exists. Otherwise MomentCollage builds
 * one asynchronously, and the result is applied only if the row still shows that date. The play
 * button re-reads the moment from AlbumDbManager. A moment that is a draft resumes in the
 * highlight screen, after a background pass that measures flagged video clips; any other moment is
 * rebuilt from its date. Row click and long-click go to an optional OnItemClickListener.
 */
package com.obsavel.album.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.common.FileDateUtils;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.MomentsInfo;
import com.obsavel.album.folder.AlbumBaseFragment;
import com.obsavel.album.media.AlbumDbManager;
import com.obsavel.album.media.MomentCollage;
import com.obsavel.album.media.ScanCallback;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.AnalyticsHelper;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MomentAdapter
		extends RecyclerView.Adapter<MomentAdapter.MomentViewHolder>
		implements FastScrollRecyclerView.SectionedAdapter {

	/**
	 * Public and replaced wholesale by setMoments; null gives zero items, but bindMoment indexes
	 * it directly.
	 */
	public List<MomentsInfo> moments;
	private MomentAdapter.OnItemClickListener itemListener;

	/**
	 * Labels from R.array.album_weeks, indexed by FileDateUtils.getDayOfWeek, whose result must
	 * fall within this array.
	 */
	private String[] weekNames;
	public int selectedCount = 0;

	private AlbumBaseFragment selectConfig;
	private Activity activity;

	private MomentCollage thumbLoader;
	private ImageOptions imageOptions;
	private LayoutInflater inflater;
	/**
	 * Passed to AlbumDbManager when showing loading state or opening a moment.
	 */
	private Handler handler;

	public void setMoments(List<MomentsInfo> moments){
		this.moments = moments;
		notifyDataSetChanged();
	}

	public MomentAdapter(Activity activity, AlbumBaseFragment selectConfig, Handler handler){
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.selectConfig = selectConfig;
		thumbLoader = new MomentCollage(activity);

		weekNames = activity.getResources().getStringArray(R.array.album_weeks);

		// image loader options for the moment covers
		imageOptions = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setLoadingDrawableId(R.drawable.default_back)
				.setFailureDrawableId(R.drawable.default_back)
				.build();
		this.handler = handler;
	}

	@Override
	public MomentAdapter.MomentViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(MomentViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	static class MomentViewHolder extends RecyclerView.ViewHolder {

		ImageView picView;
		TextView weekView;
		TextView dateView;
		TextView playView;
		ImageView selectedView;
		LinearLayout selectBackView;

		public MomentViewHolder(View itemView) {
			super(itemView);

			picView = (ImageView)itemView.findViewById(R.id.picView);
			weekView = (TextView)itemView.findViewById(R.id.weekView);
			dateView = (TextView)itemView.findViewById(R.id.dateView);
			playView = (TextView)itemView.findViewById(R.id.playView);
			selectedView = (ImageView)itemView.findViewById(R.id.selectedView);
			selectBackView = (LinearLayout)itemView.findViewById(R.id.selectBackView);
			// They start hidden; bindMoment shows them only when selection is initialized.
			selectedView.setVisibility(View.INVISIBLE);
			selectBackView.setVisibility(View.GONE);
		}
	}

	public MomentViewHolder createHolder(ViewGroup parent, int position) {

		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.album_adapter_moment_item, parent, false);

		MomentViewHolder holder = new MomentViewHolder(itemView);

		return holder;
	}

	public void bindHolder(final MomentViewHolder holder, int position) {

		bindMoment(holder, position);

		if (itemListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Read at click time, because the bound position can be stale after the holder
					// is recycled or rows shift.
					int position = holder.getLayoutPosition();
					itemListener.onItemClick(holder.itemView, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					int position = holder.getLayoutPosition();
					itemListener.onItemLongClick(holder.itemView, position);
					return false;
				}
			});
		}
	}

	private void bindMoment(final MomentViewHolder holder, int position) {
		MomentsInfo info = moments.get(position);
		holder.weekView.setTag(info);
		holder.weekView.setText(weekNames[FileDateUtils.getDayOfWeek(info.dateStr)]);
		holder.dateView.setText(FileDateUtils.reformatDate(info.dateStr, "MMM.dd.yyyy"));

		// the date tag lets a late collage result check it still belongs to this view
		holder.picView.setTag(info.dateStr);
		// The placeholder is set first so a recycled row does not show the previous day's cover
		// while the new one loads.
		holder.picView.setImageResource(R.drawable.default_back);

		holder.playView.setTag(info);
		// One shared listener serves every row; it finds the moment through this tag.
		holder.playView.setOnClickListener(playClickListener);

		if (selectConfig.isInitialized) {
			holder.selectedView.setVisibility(View.VISIBLE);
			// index == 1 marks the moment as selected.
			if (info.index == 1){
				holder.selectedView.setImageResource(R.drawable.ic_check);
				holder.selectBackView.setVisibility(View.VISIBLE);
			}else{
				holder.selectedView.setImageResource(R.drawable.ic_unselected);
				holder.selectBackView.setVisibility(View.GONE);
			}
		}
		// A saved cover path is used only if the file still exists; a missing path or file falls
		// back to building a collage.
		if (info.imagePath != null){
			File f = new File(info.imagePath);
			if (f!=null && f.exists()){
				x.image().bind(holder.picView, info.imagePath, imageOptions);
			}else{
				loadThumb(info, holder.picView);
			}
		}else{
			loadThumb(info, holder.picView);
		}
	}

	private void loadThumb(MomentsInfo momentsInfo, final ImageView imageView){
		List<ImageDetail> list = AlbumDbManager.getInstance().getSortedImagesByDate(momentsInfo.dateStr, false);
		// The callback may arrive after the row is rebound to another day, so it checks the tag
		// rather than trusting the captured view.
		thumbLoader.createMomentAsync(list, momentsInfo, imageView, new ScanCallback() {
			@Override
			public void onStart() {

			}

			@Override
			public void onResult(Object result, Object param2) {
				// The result packs the view, the collage path and the moment; a null path leaves
				// the placeholder in place.
				Object[] arr = (Object[])result;
				ImageView imageView = (ImageView)arr[0];
				String path = (String)arr[1];
				MomentsInfo info = (MomentsInfo)arr[2];
				if (path != null){
					// Appending "" turns a null tag into "null" instead of failing. If the row now
					// shows another date, the strings differ and the stale collage is skipped.
					if (info.dateStr.equals(imageView.getTag()+"")){
						x.image().bind(imageView, path, imageOptions);
					}
				}
			}
		});
	}

	private View.OnClickListener playClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			if(v.getId() == R.id.playView){
				AnalyticsHelper.logEventData("使用moment视频集锦", new JSONObject());
				com.umeng.analytics.MobclickAgent.onEvent(activity, "Moment_highlight_play");
				MomentsInfo infoSrc = (MomentsInfo)v.getTag();
				// The fresh database row's isDraft and draftPath decide the branch; infoSrc
				// supplies only dbId and dateStr.
				MomentsInfo info = AlbumDbManager.getInstance().getMomentById(infoSrc.dbId);
				Logger.logInfo("AlbumDbManager", "Moment playView : "+infoSrc.dateStr+" | "+(info!=null?(info.isDraft+" | "+info.draftPath):""));
				if (info != null && info.isDraft == 1){
					final DraftListManager manager = VideoEditorApplication.getInstance().getDraftListManager();
					DraftBean draft = manager.getDraft(manager.getDraftIdByPath(info.draftPath));
					if (draft != null){
						final MediaDatabase database = draft.getMediaDatabase();
						if (database != null){
							// A positive isPrcVideoRel triggers the measuring pass; afterwards it
							// is set to 0 and the draft saved, so the next play goes straight to
							// the highlight screen.
							if(database.isPrcVideoRel>0){
								// Loading is shown before the thread starts, and hideLoading is
								// called once the clip pass is done.
								AlbumDbManager.getInstance().showLoading(activity);
								new Thread(new Runnable() {
									@Override
									public void run() {
										// measure unmeasured video clips and drop the too short ones
										ArrayList<MediaClip> mediaList = new ArrayList<MediaClip>();
										for (MediaClip mediaClip : database.getClipArray()) {
											// Only clips that are flagged isNotSoWh and are of
											// video type are measured; any other clip is kept
											// unchanged.
											if (mediaClip.isNotSoWh && mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
												try {
													int[] wh = Tools.getVideoRealWidthHeight(mediaClip.path);
													// A rotation of 0 or 180 keeps width and height; 90
													// or 270 swaps them. Example: {1920, 1080, 90, ...}
													// gives video_w 1080 and video_h 1920.
													if (wh[2] % 180 == 0) {
														mediaClip.video_w = wh[0];
														mediaClip.video_h = wh[1];
													} else {
														mediaClip.video_h = wh[0];
														mediaClip.video_w = wh[1];
													}
													mediaClip.video_w_real = wh[0];
													mediaClip.video_h_real = wh[1];
													mediaClip.video_rotate = wh[2];
													mediaClip.duration = wh[3];
													mediaClip.isNotSoWh = false;
													// Clips whose measured duration is below 200 are
													// dropped from the draft.
													if (mediaClip.duration >= 200) {
														mediaList.add(mediaClip);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												mediaList.add(mediaClip);
											}
										}
										database.setClipArray(mediaList);
										database.isPrcVideoRel = 0;
										AlbumDbManager.getInstance().hideLoading(activity,handler);
										AlbumDbManager.getInstance().startHighlightActivity(activity,database,AppConfig.modeList,true);
										// Saving the draft after the change keeps the measured
										// sizes and the cleared flag for later plays.
										VideoEditorApplication.getInstance().getDraftListManager().updateDraft(draft);
									}
								}).start();
								// Returns at once so the rebuild at the end of onClick does not
								// also run while the thread works.
								return;
							}else{
								AlbumDbManager.getInstance().startHighlightActivity(activity,database,AppConfig.modeList,true);
							}
						}else{
							AlbumDbManager.getInstance().openMomentByDate(activity,handler,infoSrc.dateStr,true,true);
						}
						return;
					}else{
						AlbumDbManager.getInstance().openMomentByDate(activity,handler,infoSrc.dateStr,true,true);
						return;
					}
				}else{
					// For a moment that is not a draft, any leftover draft file is deleted before
					// the moment is rebuilt from its date.
					if (info != null && info.isDraft == 0){
						if (!TextUtils.isEmpty(info.draftPath)){
							FileUtil.deleteFile(info.draftPath);
						}
					}
				}
				// Reached when the database has no row for this id, or after the non-draft
				// cleanup; either way the moment is rebuilt from its date.
				AlbumDbManager.getInstance().openMomentByDate(activity,handler,infoSrc.dateStr,true,true);
			}
		}
	};

	@Override
	public int getItemCount() {

		return this.moments != null ? this.moments.size() : 0;
	}

	public void setOnItemClickListener(MomentAdapter.OnItemClickListener listener) {
		itemListener = listener;
	}

	public interface OnItemClickListener {

		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	@NonNull
	@Override
	public String getSectionName(int i) {
		return "";
	}
}
