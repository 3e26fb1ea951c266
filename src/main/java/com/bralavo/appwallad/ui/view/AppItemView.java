/*
 * Binds one ad to a list row showing a title, body text, a five-star rating, an icon and a
 * download button. Clicks on the row and on the button go to a per-placement AdClickHandler, which
 * also reports an analytics event. initView inflates the layout and sets the row's selector
 * background. setAd then fills the views and starts an asynchronous icon load, whose result is
 * applied only if its URL still matches the icon's tag. If binding throws partway, the catch still
 * stores the indexes and wires the click listeners.
 */
package com.bralavo.appwallad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.core.api.AdListener;
import com.bralavo.imageloader.core.ImageLoadListener;
import com.bralavo.imageloader.core.ImageLoader;
import com.bralavo.imageloader.ui.AppRatingView;
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.entity.AdModel;
import com.ralnorio.common.jump.AdClickHandler;
import com.ralnorio.common.log.ResourceUtil;
import com.ralnorio.common.log.report.Analytics;

public class AppItemView extends RelativeLayout{

	Context mContext;
	ImageView mIconView;

	private TextView mTitleView;
	private TextView mDescView;
	private AppRatingView mRatingView;
	private Button mDownloadButton;

	AdClickHandler mAdHandler;
	private String mPlacementId;

	public AppItemView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}

	public AppItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initView();
	}

	/**
	 * Children are looked up by resource name. An exception is printed and swallowed, leaving any
	 * view not yet found null and skipping the selector background.
	 */
	private void initView() {

		int layoutResId;
		try {
			layoutResId = ResourceUtil.getResourceId(mContext, "bralavo_appwall_app_item", "layout");
			LayoutInflater.from(getContext()).inflate(layoutResId, this);

            mIconView = (ImageView)findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_ivIcon", "id"));
			mDownloadButton = (Button) findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_btnDownload", "id"));
			mTitleView = (TextView) findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_tvAppName", "id"));
			mDescView = (TextView) findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_tvAppDesc", "id"));
			mRatingView = (AppRatingView)findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_ratingView", "id"));
			mRatingView.setStarNum(5);

			setBackgroundResource(ResourceUtil.getResourceId(mContext, "bralavo_appwall_item_selector", "drawable"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without change when ad is null or placementId is empty. No step is guarded on its
	 * own, so the first exception jumps to the catch. The catch still stores the indexes and
	 * attaches the click listeners.
	 */
	public void setAd(final AdModel ad, String placementId, AdListener l, AppwallConfig config, final int extraIndex, final int typeIndex){
		try {
			if (ad == null || TextUtils.isEmpty(placementId)) {
				return;
			}
			
			// a new handler is needed whenever the placement changes
			if (mAdHandler == null 
					|| !placementId.equals(mPlacementId)) {
				if (mAdHandler != null) {
					mAdHandler.release();
				}
				mAdHandler = new AdClickHandler(SdkContext.getInstance().getContext().getApplicationContext(), placementId);
				// The listener is attached only when a handler is created; later binds with the
				// same placement keep the earlier listener.
				mAdHandler.setAdListener(l);
			} 
			mPlacementId = placementId;

			mTitleView.setText(ad.getTitle());
			mDescView.setText(ad.getBody());
			// The cast drops the fraction, so a rating of 4.7 shows as 4.
			mRatingView.setRating((int) ad.getRating());

			// A positive config value is used as a color resource id for a rounded button
			// background with a 12dp radius; otherwise the layout's background stays.
			if (config != null && config.getmDownloadColor() > 0) {
				int r = ResourceUtil.dip2px(mContext, 12.0F);
				GradientDrawable downloadColorDrawable = new GradientDrawable();
				downloadColorDrawable.setColor(mContext.getResources().getColor(config.getmDownloadColor()));
				downloadColorDrawable.setCornerRadius(r);
				mDownloadButton.setBackgroundDrawable(downloadColorDrawable);
			}
			mDownloadButton.setText(ad.getCta());

			mIconView.setTag(ad.getIconUrl());
			// Clears the last ad's icon and shows the placeholder color until the new image
			// arrives.
			mIconView.setImageDrawable(null);

			mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));

			ImageLoadListener listener = new ImageLoadListener() {
				@Override
				public void onSuccessLoad(Bitmap bitmap, String url) {
					try {
						// A callback for a URL other than the current tag comes from an earlier
						// bind and is ignored. A loaded bitmap turns the background transparent,
						// while a null or recycled one keeps the placeholder.
						if (mIconView.getTag().equals(url)) {
							if (bitmap != null && !bitmap.isRecycled()) {
								mIconView.setImageBitmap(bitmap);
								mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_transparent", "color")));
							} else {
								mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));
							}
						}
						
					} catch (Exception e) {}
				}

				@Override
				public void onFailedLoad(String imageId, String reason) {
				}
			};
			ImageLoader.getInstance(mContext).loadImage(ad.getIconUrl(), listener);

			// The row and the download button share one click action. type and extra are sent
			// one-based; for example, typeIndex 1 gives type=2.
			if (mAdHandler != null) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdHandler.handleClick(ad);

						Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(AppItemView.this.typeIndex+1)+"&extra="+String.valueOf(AppItemView.this.extraIndex+1));
						
					}
				});

				mDownloadButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdHandler.handleClick(ad);
						
						Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(AppItemView.this.typeIndex+1)+"&extra="+String.valueOf(AppItemView.this.extraIndex+1));
					}
				});
			}
			this.extraIndex = extraIndex;
			this.typeIndex = typeIndex;
		} catch (Exception e) {
			// Stored here too, so the listeners wired below report this bind's indexes.
			this.extraIndex = extraIndex;
			this.typeIndex = typeIndex;
			// Listeners are attached only if the download button was found; setClickListeners
			// itself returns when no handler exists.
			if (mDownloadButton != null) {
				setClickListeners(ad);
			}
		}
	}

	private void loadImages(final AdModel ad) {
		mIconView.setTag(ad.getIconUrl());
		mIconView.setImageDrawable(null);
		mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));
		ImageLoadListener listener = new ImageLoadListener() {
			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				try {
					if (mIconView.getTag().equals(url)) {
						if (bitmap != null && !bitmap.isRecycled()) {
							mIconView.setImageBitmap(bitmap);
						} else {
							mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));
						}
					}
					
					mIconView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_transparent", "color")));
				} catch (Exception e) {}
			}

			@Override
			public void onFailedLoad(String imageId, String reason) {
			}
		};
		ImageLoader.getInstance(mContext).loadImage(ad.getIconUrl(), listener);
	}

	/**
	 * The same click wiring as setAd, called from its catch block. A null handler leaves any
	 * earlier listeners in place.
	 */
	private void setClickListeners(final AdModel ad) {
		if (mAdHandler == null) {
			return;
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdHandler.handleClick(ad);
				
				Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(typeIndex+1)+"&extra="+String.valueOf(extraIndex+1));
			}
		});

		mDownloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdHandler.handleClick(ad);
				
				Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(typeIndex+1)+"&extra="+String.valueOf(extraIndex+1));
			}
		});
	}

	/**
	 * Zero-based indexes, read by the click listeners when a click happens.
	 */
	int typeIndex;
	int extraIndex;

	/**
	 * Keeps the handler, the download button and the row in the same clickable state.
	 */
	@Override
	public void setClickable(boolean clickable) {
		if (mAdHandler != null) {
			mAdHandler.setClickable(clickable);
		}
		
		mDownloadButton.setClickable(clickable);
		super.setClickable(clickable);
	}

	/**
	 * Delegates to the handler, and does nothing before a handler exists or after recycle().
	 */
	public void cancelClick() {
		if (mAdHandler != null) {
			mAdHandler.cancelClick();
		}
	}

	/**
	 * Releases the click handler and sets it to null, so the next setAd builds a new one; the
	 * context reference is dropped as well.
	 */
	public void recycle() {
		if (mAdHandler != null) {
			mAdHandler.release();
			mAdHandler = null;
		}
		mContext = null;
	}

}
