/*
 * Feeds a RecyclerView grid of photo folders in which some entries are ad slots rather than
 * folders. setFolders swaps the whole list and redraws. Every row inflates one layout that holds a
 * folder cell, a generic ad cell and a UnifiedNativeAdView. bindFolder then shows one of them,
 * chosen by the entry's sortOrder. Each ad source's ad is fetched on first bind and cached in a
 * field, so later binds reuse it. Click and long-click go to an optional OnItemClickListener, but
 * only rows bound after it is set get listeners.
 */
package com.obsavel.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.album.folder.AlbumBaseFragment;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForAlbum;
import com.obsavel.videoeditor.ads.BaiduNativeAdForAlbum;
import com.obsavel.videoeditor.ads.BatMobiForAlbum;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForAlbum;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FolderAdapter
		extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder>
		implements FastScrollRecyclerView.SectionedAdapter {

	/**
	 * Public and replaced wholesale by setFolders. A null list gives zero items through
	 * getItemCount, but bindFolder indexes into it directly, so it must be non-null whenever rows
	 * are bound.
	 */
	public ArrayList<ImageInfo> folders;
	/**
	 * Only read in the constructor to derive itemSize, so changing it alters the requested cover
	 * size, not how the grid lays out its columns.
	 */
	private int columnCount = 2;
	private int itemSize;

	private FolderAdapter.OnItemClickListener itemListener;

	private LayoutInflater inflater;
	private AlbumBaseFragment config;
	private ImageOptions imageOptions;
	/**
	 * Universal Image Loader options for the sortOrder 2 ad icon, loaded through
	 * VideoEditorApplication.displayImage; the sortOrder 3 slot builds its own options on each
	 * bind instead.
	 */
	private DisplayImageOptions adImageOptions;
	/**
	 * Stores the caller's list reference as is, so later changes to that list show up on the next
	 * bind. notifyDataSetChanged rebinds every row, so ad slots are re-evaluated too.
	 */
	public void setFolders(ArrayList<ImageInfo> folders){
		this.folders = folders;
		notifyDataSetChanged();
	}

	private Context context;

	/**
	 * Must run after AppConfig.screenWidth is set, since itemSize is computed from it once here
	 * and never recomputed.
	 */
	public FolderAdapter(Context context,AlbumBaseFragment config){
		this.context = context;
		this.config = config;
		inflater = LayoutInflater.from(context);
		// cover size for the given number of columns across the screen width
		itemSize = (AppConfig.screenWidth - DensityUtil.dip2px(2.0F)) / columnCount;
		// image loader options for the folder covers
		imageOptions = new ImageOptions.Builder()
				.setSize(
						DensityUtil.dip2px(itemSize),
						DensityUtil.dip2px(itemSize)
				)
				.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
				.setCrop(true)
				.setLoadingDrawableId(R.drawable.default_back)
				.setFailureDrawableId(R.drawable.default_back)
				.build();
		adImageOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.empty_photo,true,true,true);
	}

	@Override
	public FolderAdapter.FolderViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// viewType arrives in createHolder's position parameter, which it ignores, so every row
		// uses the same layout whatever its sortOrder.
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	/**
	 * Caches every child view of album_adapter_folder_item once, so binding avoids repeated
	 * lookups; folder and ad views share one item and are switched purely by visibility.
	 */
	static class FolderViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout itemRoot;
		ImageView picView;
		TextView titleView;
		TextView countView;
		ImageView selectedView;
		LinearLayout selectBackView;
		RelativeLayout adRoot;
		ImageView adImage;
		TextView adName;
		TextView adSponsor;
		LinearLayout adChoices;
		UnifiedNativeAdView admobAdView;
		MediaView admobMedia;
		TextView admobName;
		TextView admobSponsor;

		public FolderViewHolder(View itemView) {
			super(itemView);

			itemRoot = (RelativeLayout)itemView.findViewById(R.id.rl_item);
			picView = (ImageView)itemView.findViewById(R.id.picView);
			titleView = (TextView)itemView.findViewById(R.id.titleView);
			countView = (TextView)itemView.findViewById(R.id.countView);
			selectedView = (ImageView)itemView.findViewById(R.id.selectedView);
			selectBackView = (LinearLayout)itemView.findViewById(R.id.selectBackView);
			adRoot = (RelativeLayout)itemView.findViewById(R.id.rl_item_ad);
			adImage = (ImageView)itemView.findViewById(R.id.iv_ad_image);
			adName = (TextView)itemView.findViewById(R.id.tv_ad_name);
			adSponsor = (TextView)itemView.findViewById(R.id.tv_ad_sponser);
			adChoices = (LinearLayout)itemView.findViewById(R.id.ad_choices);
			admobAdView = (UnifiedNativeAdView) itemView.findViewById(R.id.native_app_install_ad_view);
			admobMedia = (MediaView)itemView.findViewById(R.id.iv_ad_image_admob);
			admobName = (TextView) itemView.findViewById(R.id.tv_ad_name_admob);
			admobSponsor = (TextView)itemView.findViewById(R.id.tv_ad_sponser_admob);
		}
	}

	public FolderAdapter.FolderViewHolder createHolder(ViewGroup parent, int position) {

		// attachToRoot is false because RecyclerView attaches the view itself; passing the parent
		// still lets the XML layout params apply.
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.album_adapter_folder_item, parent, false);

		FolderAdapter.FolderViewHolder holder = new FolderAdapter.FolderViewHolder(itemView);

		return holder;
	}

	/**
	 * One cached ad per source, shared by every row with that sortOrder. null means none fetched
	 * yet or none available, and a null fetch is simply retried on the next bind of that slot.
	 */
	private NativeAd facebookAd = null;
	private Ad batMobiAd = null;
	private com.duapps.ad.e_2 baiduAd = null;
	private UnifiedNativeAd admobAd = null;
	/**
	 * Listeners are set again on every bind, replacing those from the holder's previous row.
	 */
	public void bindHolder(final FolderAdapter.FolderViewHolder holder, int position) {

		bindFolder(holder, position);

		if (itemListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The position is read at click time because the holder may have been rebound
					// or shifted since this bind, which would make the bound position stale.
					int position = holder.getLayoutPosition();
					itemListener.onItemClick(holder.itemView, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					int position = holder.getLayoutPosition();
					itemListener.onItemLongClick(holder.itemView, position);
					// Returning false leaves the long press unconsumed by this listener.
					return false;
				}
			});
		}
	}

	private void bindFolder(
			final FolderAdapter.FolderViewHolder holder, int position) {
		// The selection overlay is reset first because holders are recycled; only the folder
		// branch with isInitialized turns it back on.
		holder.selectedView.setVisibility(View.INVISIBLE);
		holder.selectBackView.setVisibility(View.GONE);
		ImageInfo folderInfo = folders.get(position);
		int sortOrder = folderInfo.sortOrder;
		// 1..4 are ad slots (Facebook, BatMobi, Baidu, AdMob); anything else is a folder
		if (sortOrder == 1){
			if(facebookAd==null){
				facebookAd = FaceBookNativeAdForAlbum.getInstance().getNextNativeAd();
			}
			if(facebookAd==null){
				// With no ad available, both cells are hidden and the row shows nothing.
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.GONE);
			}else{
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.VISIBLE);
				holder.adName.setText(AdUtil.showAdNametitle(context,facebookAd.getAdTitle(),"facebook",FaceBookNativeAdForAlbum.getInstance().mPalcementId));
				NativeAd.downloadAndDisplayImage(facebookAd.getAdIcon(),holder.adImage);
				holder.adChoices.setVisibility(View.VISIBLE);
				// Cleared before adding so a recycled row does not pile up several AdChoicesView
				// instances.
				holder.adChoices.removeAllViews();
				AdChoicesView adChoicesView = new AdChoicesView(context,facebookAd, true);
				holder.adChoices.addView(adChoicesView);
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(holder.adChoices);
				clickableViews.add(holder.adRoot);
				// Both the ad root and the choices container are registered as clickable for this
				// ad.
				facebookAd.registerViewForInteraction(holder.adRoot,clickableViews);
			}
		}else if(sortOrder == 2){
			if(batMobiAd==null){
				batMobiAd = BatMobiForAlbum.getInstance().getNextNativeAd();
			}
			if(batMobiAd==null){
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.GONE);
			}else{
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.VISIBLE);
				VideoEditorApplication.getInstance().displayImage(batMobiAd.getIcon(),holder.adImage,adImageOptions);
				holder.adName.setText(AdUtil.showAdNametitle(context,batMobiAd.getName(),"BM",BatMobiForAlbum.getInstance().mBatMobiID));
				// Registration goes through the singleton's shared mBatNativeAd rather than the ad
				// object itself.
				BatMobiForAlbum.getInstance().mBatNativeAd.registerView(holder.adRoot,batMobiAd);
			}
		}else if(sortOrder ==3){
			if(baiduAd==null){
				baiduAd = BaiduNativeAdForAlbum.getInstance().getNativeAd();
			}
			if(baiduAd==null){
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.GONE);
			}else{
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.VISIBLE);
				// Built afresh on each bind. RGB_565 uses 2 bytes per pixel instead of 4 for
				// ARGB_8888, and resetViewBeforeLoading clears a recycled view's previous icon
				// while loading.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.cacheOnDisk(true)
						.cacheInMemory(true).build();
				VideoEditorApplication.getInstance().displayImage(baiduAd.g(),holder.adImage,options);
				holder.adName.setText(AdUtil.showAdNametitle(context,baiduAd.e(),"baidu",BaiduNativeAdForAlbum.getInstance().mBaiduID+""));
				baiduAd.a(holder.adRoot);
			}
		}else if(sortOrder == 4){
			if(admobAd==null){
				admobAd = AdmobAdvancedNAdForAlbum.getInstance().getNativeAppInstallAd();
			}
			if (admobAd==null){
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.GONE);
				// The UnifiedNativeAdView is hidden explicitly here and in the folder branch,
				// since it sits apart from adRoot.
				holder.admobAdView.setVisibility(View.GONE);
			}else{
				holder.itemRoot.setVisibility(View.GONE);
				holder.adRoot.setVisibility(View.GONE);
				holder.admobAdView.setVisibility(View.VISIBLE);
				// Headline and media views are assigned before setNativeAd below, which ties the
				// ad to the asset views registered at that point.
				holder.admobAdView.setHeadlineView(holder.admobName);
				holder.admobAdView.setMediaView(holder.admobMedia);
				// Debuggable builds show the placement id instead of the ad headline.
				if(Tools.isDebuggable(context)) {
					((TextView)holder.admobAdView.getHeadlineView()).setText("AdMob="+AdmobAdvancedNAdForAlbum.getInstance().mPalcementId);
				}else{
					((TextView)holder.admobAdView.getHeadlineView()).setText(admobAd.getHeadline());
				}
				holder.admobSponsor.setText("Ad");
				holder.admobAdView.setCallToActionView(holder.admobAdView.findViewById(R.id.iv_ad_btn_admob));
				holder.admobAdView.setNativeAd(admobAd);
			}
		}else{
			holder.itemRoot.setVisibility(View.VISIBLE);
			holder.adRoot.setVisibility(View.GONE);
			holder.admobAdView.setVisibility(View.GONE);
			// The tag carries the ImageInfo so code holding only the title view can reach the
			// folder.
			holder.titleView.setTag(folderInfo);
			holder.titleView.setText(folderInfo.displayName);
			// Appending "" makes a String; passing the int directly would make setText treat it as
			// a resource id.
			holder.countView.setText(folderInfo.pictureCount + "");

			// The check overlay appears only once selection is initialized; hidden == 1 shows the
			// check mark with its backing view, any other value shows the unselected icon.
			if (config.isInitialized) {
				holder.selectedView.setVisibility(View.VISIBLE);
				if (folderInfo.hidden == 1){
					holder.selectedView.setImageResource(R.drawable.ic_check);
					holder.selectBackView.setVisibility(View.VISIBLE);
				}else{
					holder.selectedView.setImageResource(R.drawable.ic_unselected);
					holder.selectBackView.setVisibility(View.GONE);
				}
			}

			// Loaded through xUtils with imageOptions, so default_back shows while loading and on
			// failure.
			x.image().bind(holder.picView, folderInfo.path, imageOptions);
		}


	}

	@Override
	public int getItemCount() {

		return this.folders != null ? this.folders.size() : 0;
	}

	public void setOnItemClickListener(FolderAdapter.OnItemClickListener listener) {
		itemListener = listener;
	}

	public interface OnItemClickListener {

		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}

	@NonNull
	@Override
	public String getSectionName(int i) {
		// An empty section name gives the fast scroller nothing to display as a label.
		return "";
	}
}
