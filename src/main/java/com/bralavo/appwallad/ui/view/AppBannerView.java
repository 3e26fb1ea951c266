/*
 * Binds one ad to a banner row. setAd fills the title and call-to-action text, styles the download
 * button from the config, and loads the icon and banner images asynchronously. It also wires
 * clicks on the whole view and on the button to a per-placement AdClickHandler, which also reports
 * an analytics event. Each constructor runs initView first, so the child views exist before any
 * bind. Image callbacks compare their URL with the tag set on the target view, so a late result
 * for an ad shown earlier is dropped; recycle() frees the bitmaps built here and releases the
 * click handler.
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
import com.ralnorio.common.core.SdkContext;
import com.ralnorio.common.entity.AdModel;
import com.ralnorio.common.jump.AdClickHandler;
import com.ralnorio.common.log.DeviceInfo;
import com.ralnorio.common.log.ResourceUtil;
import com.ralnorio.common.log.report.Analytics;

public class AppBannerView extends RelativeLayout{

	Context mContext;
	ImageView mIconView;
	ImageView mBannerView;
	ImageView mIconBgView;
	private TextView mTitleView;
	private Button mDownloadButton;
	AdClickHandler mAdHandler;
	private String mPlacementId;

	/**
	 * Bitmaps derived here from the loaded icon, kept so recycle() can free them.
	 */
	Bitmap mIconBitmap;
	Bitmap mIconBgBitmap;

	public AppBannerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AppBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}

	public AppBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		initView();
	}

	/**
	 * Inflates the banner layout into this view and finds the children by resource name through
	 * ResourceUtil. Any exception is printed and swallowed, so the views after the failing lookup
	 * stay null.
	 */
	private void initView() {

		int layoutResId;
		try {
			layoutResId = ResourceUtil.getResourceId(mContext, "bralavo_appwall_banner_item", "layout");
			LayoutInflater.from(getContext()).inflate(layoutResId, this);

            mIconView = (ImageView)findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_ivIcon", "id"));
            mIconBgView = (ImageView)findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_ivIconBg", "id"));
			mDownloadButton = (Button) findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_btnDownload", "id"));
			mTitleView = (TextView) findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_tvAppName", "id"));
			mBannerView = (ImageView)findViewById(ResourceUtil.getResourceId(mContext, "bralavo_appwall_ivBanner", "id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without change when ad is null or placementId is empty. Any exception ends binding
	 * silently at the step that failed. The listeners read extraIndex and typeIndex when a click
	 * happens, so clicks report the values stored by the latest bind.
	 */
	public void setAd(final AdModel ad, String placementId, AdListener l, AppwallConfig config, final int extraIndex, final int typeIndex){
		try {
			if (ad == null || TextUtils.isEmpty(placementId)) {
				return;
			}

			// The handler is reused while the placement stays the same. A new placement releases
			// the old handler before a new one is built on the application context.
			if (mAdHandler == null || !placementId.equals(mPlacementId)) {
				if (mAdHandler != null) {
					mAdHandler.release();
				}
				mAdHandler = new AdClickHandler(SdkContext.getInstance().getContext().getApplicationContext(), placementId);
			}
			// Set on every bind, so the latest listener replaces the earlier one even when the
			// handler is reused.
			mAdHandler.setAdListener(l);
			mPlacementId = placementId;

			mTitleView.setText(ad.getTitle());

			// The config value is used as a color resource id, and only positive ids apply;
			// otherwise the button keeps its layout background. A failing lookup is ignored and
			// also leaves that background.
			if (config != null && config.getmDownloadColor() > 0) {
				try {
					// Corner radius of 12dp, converted to pixels for this display.
					int r = ResourceUtil.dip2px(mContext, 12.0F);
					GradientDrawable downloadColorDrawable = new GradientDrawable();
					downloadColorDrawable.setColor(mContext.getResources().getColor(config.getmDownloadColor()));
					downloadColorDrawable.setCornerRadius(r);
					mDownloadButton.setBackgroundDrawable(downloadColorDrawable);
				} catch (Exception e) {}
			}
			mDownloadButton.setText(ad.getCta());
			// The tag records the URL the icon view now expects; the load callback compares
			// against it.
			mIconView.setTag(ad.getIconUrl());

			ImageLoadListener listener = new ImageLoadListener() {
				@Override
				public void onSuccessLoad(Bitmap bitmap, String url) {
					try {
						if (mIconView.getTag().equals(url)) {
							if (bitmap != null && !bitmap.isRecycled()) {
								// The icon is reshaped by ResourceUtil, and a white bitmap built
								// at 27dp is set behind it. Both bitmaps are kept for recycle().
								mIconBitmap = ResourceUtil.createIconBitmap(bitmap);
								mIconView.setImageBitmap(mIconBitmap);

								mIconBgBitmap = ResourceUtil.createColorBitmap(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_white", "color")), ResourceUtil.dip2px(mContext, 27.0F));
								mIconBgView.setImageBitmap(mIconBgBitmap);
							}
						}
					} catch (Exception e) {}
				}

				@Override
				public void onFailedLoad(String imageId, String reason) {
				}
			};
			ImageLoader.getInstance(mContext).loadImage(ad.getIconUrl(), listener);

			mBannerView.setTag(ad.getImageUrl());
			// Clears the previous ad's banner so it does not show while the new image loads.
			mBannerView.setImageDrawable(null);

			// image size is given as "<width>x<height>"; scale the banner to the screen width
			try {
				String[] mWH = ad.getImageSize().split("x");
				// Anything other than exactly two parts skips the resize. A non-numeric part
				// throws, and the catch below swallows it.
				if (mWH != null && mWH.length == 2) {
					int mImageSizeWidth = Integer.valueOf(mWH[0]);
					int mImageSizeHeight = Integer.valueOf(mWH[1]);

					int newWidth = DeviceInfo.getScreenWidth(mContext);
					// This reserves the banner height before the image arrives. For example,
					// "1200x628" on a 1080px-wide screen gives 1080*628/1200 = 565 with integer
					// division.
					int newHeight = newWidth * mImageSizeHeight/mImageSizeWidth;

					LayoutParams lp = (LayoutParams) mBannerView.getLayoutParams();
					if (lp != null) {
						lp.width = newWidth;
						lp.height = newHeight;
						mBannerView.setLayoutParams(lp);
					}
				}
			} catch (Exception e) {}
			
			// Placeholder background shown until the banner bitmap arrives.
			mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));

			ImageLoadListener bannerListener = new ImageLoadListener() {
				@Override
				public void onSuccessLoad(Bitmap bitmap, String url) {
					try {
						// A result for a URL other than the current tag belongs to an earlier ad
						// and is ignored.
						if (!mBannerView.getTag().equals(url)) {
							return;
						}
						if (bitmap != null && !bitmap.isRecycled()) {
							mBannerView.setImageBitmap(bitmap);

							// Resizes again from the real bitmap dimensions, which replace the
							// size declared in the ad, and then makes the placeholder background
							// transparent.
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();

							int newWidth = DeviceInfo.getScreenWidth(mContext);
							int newHeight = newWidth * h/w;

							LayoutParams lp = (LayoutParams) mBannerView.getLayoutParams();
							if (lp != null) {
								lp.width = newWidth;
								lp.height = newHeight;
								mBannerView.setLayoutParams(lp);
							}
							
							mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_transparent", "color")));
						}
						else {
							// A null or recycled bitmap keeps the placeholder background.
							mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));
						}
					} catch (Exception e) {}
				}

				@Override
				public void onFailedLoad(String banner, String reason) {
				}
			};
			ImageLoader.getInstance(mContext).loadImage(ad.getImageUrl(), bannerListener);

			// The whole view and the download button perform the same click: the handler acts on
			// ad and an event is reported.
			if (mAdHandler != null) {
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdHandler.handleClick(ad);

						// type and extra are reported one-based; for example, typeIndex 0 and
						// extraIndex 2 give type=1&extra=3.
						Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(AppBannerView.this.typeIndex+1)+"&extra="+String.valueOf(AppBannerView.this.extraIndex+1));
					}
				});

				mDownloadButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mAdHandler.handleClick(ad);

						Analytics.report(1004605, "pkg="+ad.getPackageName()+"&campaign_id="+ad.getId()+"&type="+String.valueOf(AppBannerView.this.typeIndex+1)+"&extra="+String.valueOf(AppBannerView.this.extraIndex+1));
					}
				});
			}
			this.extraIndex = extraIndex;
			this.typeIndex = typeIndex;
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the icon and banner the same way setAd does, but without a try block around the size
	 * parsing, so a malformed size throws to the caller.
	 */
	private void loadImages(final AdModel ad) {
		mIconView.setTag(ad.getIconUrl());
		ImageLoadListener listener = new ImageLoadListener() {
			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				try {
					if (mIconView.getTag().equals(url)) {
						if (bitmap != null && !bitmap.isRecycled()) {
							mIconBitmap = ResourceUtil.createIconBitmap(bitmap);
							mIconView.setImageBitmap(mIconBitmap);

							mIconBgBitmap = ResourceUtil.createColorBitmap(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_white", "color")), ResourceUtil.dip2px(mContext, 27.0F));
							mIconBgView.setImageBitmap(mIconBgBitmap);
						}
					}
				} catch (Exception e) {}
			}

			@Override
			public void onFailedLoad(String imageId, String reason) {
			}
		};
		ImageLoader.getInstance(mContext).loadImage(ad.getIconUrl(), listener);

		mBannerView.setTag(ad.getImageUrl());
		mBannerView.setImageDrawable(null);

		String[] mWH = ad.getImageSize().split("x");
		if (mWH != null && mWH.length == 2) {
			int mImageSizeWidth = Integer.valueOf(mWH[0]);
			int mImageSizeHeight = Integer.valueOf(mWH[1]);

			int newWidth = DeviceInfo.getScreenWidth(mContext);
			int newHeight = newWidth * mImageSizeHeight/mImageSizeWidth;

			LayoutParams lp = (LayoutParams) mBannerView.getLayoutParams();
			if (lp != null) {
				lp.width = newWidth;
				lp.height = newHeight;
				mBannerView.setLayoutParams(lp);
			}
		}

		mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));

		ImageLoadListener bannerListener = new ImageLoadListener() {
			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				try {
					if (bitmap != null && !bitmap.isRecycled()) {
						if (mBannerView.getTag().equals(url)) {
							mBannerView.setImageBitmap(bitmap);
						}

						int w = bitmap.getWidth();
						int h = bitmap.getHeight();

						int newWidth = DeviceInfo.getScreenWidth(mContext);
						int newHeight = newWidth * h/w;

						LayoutParams lp = (LayoutParams) mBannerView.getLayoutParams();
						if (lp != null) {
							lp.width = newWidth;
							lp.height = newHeight;
							mBannerView.setLayoutParams(lp);
						}

						mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_transparent", "color")));
					}
					else {
						mBannerView.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "bralavo_appwall_icon_bg", "color")));
					}
				} catch (Exception e) {}
			}

			@Override
			public void onFailedLoad(String banner, String reason) {
			}
		};
		ImageLoader.getInstance(mContext).loadImage(ad.getImageUrl(), bannerListener);
	}

	/**
	 * Attaches the same click behavior as setAd to the view and the download button, and does
	 * nothing while no handler exists.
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
	 * Forwards to the handler; it has no effect before the first bind that creates a handler, or
	 * after recycle().
	 */
	public void cancelClick() {
		if (mAdHandler != null) {
			mAdHandler.cancelClick();
		}
	}

	/**
	 * Frees the two bitmaps built from the icon and releases the click handler. The handler is set
	 * to null, so the next setAd builds a new one, and the context reference is dropped as well.
	 */
	public void recycle() {
		if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
			mIconBitmap.recycle();
		}

		if (mIconBgBitmap != null && !mIconBgBitmap.isRecycled()) {
			mIconBgBitmap.recycle();
		}
		
		if (mAdHandler != null) {
			mAdHandler.release();
			mAdHandler = null;
		}

		mContext = null;
	}

	/**
	 * Zero-based indexes, read by the click listeners when a click happens and reported one-based.
	 */
	int typeIndex;
	int extraIndex;

	/**
	 * Applies the same clickable state to the handler, the download button and this view, so both
	 * click targets are enabled or disabled together.
	 */
	@Override
	public void setClickable(boolean clickable) {
		if (mAdHandler != null) {
			mAdHandler.setClickable(clickable);
		}
		mDownloadButton.setClickable(clickable);
		super.setClickable(clickable);
	}

}
