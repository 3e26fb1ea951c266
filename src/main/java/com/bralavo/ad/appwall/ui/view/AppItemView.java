/*
 * Shows one campaign as a list row with an icon, title, description, star rating and
 * call-to-action button. setAd binds the data, keeps or replaces the AdClickHandler depending on
 * the unit id, starts an asynchronous icon load and installs the click listeners. The icon view's
 * tag holds the requested URL, so late callbacks for an earlier binding of a reused row are
 * dropped. recycle releases the handler and clears the context.
 */
package com.bralavo.ad.appwall.ui.view;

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
import com.bralavo.ad.common.image.ImageCacheManager;
import com.bralavo.ad.common.image.ImageLoadListener;
import com.bralavo.ad.common.ui.AppRatingView;
import com.bralavo.api.AdListener;
import com.bralavo.common.click.AdClickHandler;
import com.bralavo.common.core.SdkManager;
import com.bralavo.common.model.Campaign;
import com.bralavo.common.util.ResourceUtil;
import com.bralavo.common.util.report.EventReporter;

public class AppItemView extends RelativeLayout {
    private Context context;
    private ImageView iconView;
    private Button downloadButton;
    private TextView titleView;
    private TextView descView;
    private AppRatingView ratingView;
    private AdClickHandler adClickHandler;
    private String unitId;

    public AppItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the row layout by resource name and fixes the rating view at five stars. A failure
     * is printed, and any child not yet assigned stays null.
     */
    private void initViews() {
        try {
            int layoutId = ResourceUtil.getResId(context, "bralavo_appwall_app_item", "layout");
            LayoutInflater.from(getContext()).inflate(layoutId, this);
            iconView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_ivIcon", "id"));
            downloadButton = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_btnDownload", "id"));
            titleView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_tvAppName", "id"));
            descView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_tvAppDesc", "id"));
            ratingView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_ratingView", "id"));
            ratingView.setStarNum(5);
            setBackgroundResource(ResourceUtil.getResId(context, "bralavo_appwall_item_selector", "drawable"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listeners read these at click time, so they take effect even though they are
     * assigned after the listeners are installed.
     */
    private int adIndex;
    private int adType;


    /**
     * A null ad or an empty unit id keeps the previous binding.
     */
    public void setAd(final Campaign ad, final String unitId, AdListener listener, AppwallConfig config, int adIndex, int adType) {
        if (ad == null || TextUtils.isEmpty(unitId)) {
            return;
        }
        try {
            // The handler is kept while the unit id stays the same. The listener is attached only
            // when a new handler is built, so a reused handler keeps the listener from its first
            // binding.
            if (adClickHandler == null || !unitId.equals(this.unitId)) {
                if (adClickHandler != null) {
                    adClickHandler.release();
                }
                adClickHandler = new AdClickHandler(
                        SdkManager.getInstance().getContext().getApplicationContext(), unitId);
                adClickHandler.setAdListener(listener);
            }
            this.unitId = unitId;
            titleView.setText(ad.getTitle());
            descView.setText(ad.getBody());
            // The int cast drops any fractional part, so 4.7 shows as 4 stars.
            ratingView.setRating((int) ad.getRating());
            // A positive value is used as a color resource id. A failure here reaches the outer
            // catch and skips the text, icon and listener steps that follow.
            if (null != config && config.getmDownloadColor() > 0) {
                int corner = ResourceUtil.dip2px(context, 12.0F);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(context.getResources().getColor(config.getmDownloadColor()));//设置颜色
                gradientDrawable.setCornerRadius(corner);//设置圆角
                downloadButton.setBackgroundDrawable(gradientDrawable);//更改背景
            }
            downloadButton.setText(ad.getCta());
            loadIcon(ad);
            setClickListeners(ad);

            this.adIndex = adIndex;
            this.adType = adType;

        } catch (Exception e) {
            e.printStackTrace();
            this.adIndex = adIndex;
            this.adType = adType;
            if (downloadButton != null) {
                setClickListeners(ad);
            }
        }
    }

    /**
     * Clears the old icon and shows the placeholder color until the load returns. A usable bitmap
     * turns the background transparent; a null or recycled one keeps the placeholder.
     */
    private void loadIcon(Campaign ad) {
        iconView.setTag(ad.getIconUrl());
        iconView.setImageDrawable(null);
        iconView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
        ImageLoadListener callback = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    String cacheImageUrl = (String) iconView.getTag();
                    // Ignores callbacks for a URL the row is no longer bound to.
                    if (cacheImageUrl.equals(url)) {
                        if (bitmap == null || bitmap.isRecycled()) {
                            iconView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
                        } else {
                            iconView.setImageBitmap(bitmap);
                            iconView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_transparent", "color")));
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {

            }
        };
        ImageCacheManager.getInstance(context).loadImage(ad.getIconUrl(), callback);
    }

    /**
     * The row and the button both pass the ad to the handler and report the click with one-based
     * type and index values. Nothing is installed without a handler.
     */
    private void setClickListeners(final Campaign ad) {
        if (adClickHandler != null) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleClick(ad);
                    EventReporter.report(1004605, "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + String.valueOf(adType + 1) + "&extra=" + String.valueOf(adIndex + 1));
                }
            });
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickHandler.handleClick(ad);
                    EventReporter.report(1004605, "pkg=" + ad.getPackageName() + "&campaign_id=" + ad.getId() + "&type=" + String.valueOf(adType + 1) + "&extra=" + String.valueOf(adIndex + 1));
                }
            });
        }
    }

    /**
     * Applied to the handler, the button and the row together.
     */
    @Override
    public void setClickable(boolean clickable) {
        if (adClickHandler != null) {
            adClickHandler.setClickable(clickable);
        }
        downloadButton.setClickable(clickable);
        super.setClickable(clickable);
    }

    public void cancelClick() {
        if (adClickHandler != null) {
            adClickHandler.cancelClick();
        }
    }

    /**
     * Releases and drops the handler so a later setAd creates a fresh one. No bitmaps are freed
     * here, since the icon bitmap comes straight from the loader.
     */
    public void recycle() {
        if (adClickHandler != null) {
            adClickHandler.release();
            adClickHandler = null;
        }
        context = null;
    }
}
