/*
 * Shows one campaign as a full-width banner row with an icon, title and call-to-action button, and
 * sends clicks to a click handler. setAd is the entry point: it keeps or replaces the
 * AdClickHandler by unit id, fills in the text, styles the button, starts the icon and banner
 * image loads, and installs the click listeners. Image loads finish asynchronously. Each load
 * checks the view tag, which holds the requested URL, so results meant for an earlier binding of a
 * reused view are dropped. recycle frees the bitmaps this view created and releases the handler.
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
import com.bralavo.api.AdListener;
import com.bralavo.common.click.AdClickHandler;
import com.bralavo.common.core.SdkManager;
import com.bralavo.common.model.Campaign;
import com.bralavo.common.util.DeviceUtil;
import com.bralavo.common.util.ResourceUtil;
import com.bralavo.common.util.report.EventReporter;

public class AppBannerView extends RelativeLayout {
    private Context context;
    private ImageView iconView;
    private ImageView iconBgView;
    private Button downloadButton;
    private TextView titleView;
    private ImageView bannerView;
    /**
     * These bitmaps are created here rather than taken from the image cache, and are kept so
     * recycle can free them.
     */
    private Bitmap iconBitmap;
    private Bitmap iconBgBitmap;
    /**
     * One handler per unit id; setAd replaces it only when the unit id changes.
     */
    private AdClickHandler adClickHandler;
    private String unitId;

    public AppBannerView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public AppBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the banner layout into this view and finds the children by resource name. If
     * inflation or a lookup throws, the error is printed and any field not yet assigned stays
     * null.
     */
    private void initViews() {
        try {
            int layoutId = ResourceUtil.getResId(context, "bralavo_appwall_banner_item", "layout");
            LayoutInflater.from(getContext()).inflate(layoutId, this);
            iconView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_ivIcon", "id"));
            iconBgView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_ivIconBg", "id"));
            downloadButton = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_btnDownload", "id"));
            titleView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_tvAppName", "id"));
            bannerView = findViewById(ResourceUtil.getResId(context, "bralavo_appwall_ivBanner", "id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listeners read these at click time, so assigning them after setClickListeners in
     * setAd still affects the next report.
     */
    private int adIndex;
    private int adType;

    /**
     * A null ad or an empty unit id returns at once and leaves the view showing its previous
     * binding.
     */
    public void setAd(final Campaign ad, final String unitId, AdListener listener, AppwallConfig config, int adIndex, int adType) {
        if (ad == null || TextUtils.isEmpty(unitId)) {
            return;
        }
        try {

            // The handler is reused while the unit id stays the same, which avoids rebuilding it
            // each time the list rebinds this row. A new unit id releases the old handler before a
            // new one is built from the application context.
            if (adClickHandler == null || !unitId.equals(this.unitId)) {
                if (adClickHandler != null) {
                    adClickHandler.release();
                }
                adClickHandler = new AdClickHandler(
                        SdkManager.getInstance().getContext().getApplicationContext(), unitId);
            }
            // The listener is replaced on every call, even when the handler itself is reused.
            adClickHandler.setAdListener(listener);
            this.unitId = unitId;
            titleView.setText(ad.getTitle());

            // A positive value is used as a color resource id, and the button gets a filled shape
            // with 12dp rounded corners. If this throws, the layout's own button background stays.
            if (null != config && config.getmDownloadColor() > 0) {
                try {
                    int corner = ResourceUtil.dip2px(context, 12.0F);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(context.getResources().getColor(config.getmDownloadColor()));//设置颜色
                    gradientDrawable.setCornerRadius(corner);//设置圆角
                    downloadButton.setBackgroundDrawable(gradientDrawable);//更改背景
                } catch (Exception e) {

                }
            }
            downloadButton.setText(ad.getCta());


            loadImages(ad);
            setClickListeners(ad);

            // If any step above throws, these keep the values from the previous binding.
            this.adIndex = adIndex;
            this.adType = adType;

        } catch (Exception e) {
        }
    }

    /**
     * Each image view is tagged with its URL before the request, so a callback for an older URL on
     * a recycled view is ignored.
     */
    private void loadImages(final Campaign ad) {
        iconView.setTag(ad.getIconUrl());
        ImageLoadListener iconCallback = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    if (((String) iconView.getTag()).equals(url)
                            && bitmap != null && !bitmap.isRecycled()) {
                        // The rounded copy and the background bitmap are owned by this view and
                        // freed in recycle; the loader's bitmap is not stored.
                        iconBitmap = ResourceUtil.toRoundedBitmap(bitmap);
                        iconView.setImageBitmap(iconBitmap);
                        // The background is a bitmap of the white color resource, sized from 27dp.
                        iconBgBitmap = ResourceUtil.createColorBitmap(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_white", "color")),
                                ResourceUtil.dip2px(context, 27.0F));
                        iconBgView.setImageBitmap(iconBgBitmap);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailedLoad(String message, String url) {

            }
        };
        ImageCacheManager.getInstance(context).loadImage(ad.getIconUrl(), iconCallback);

        bannerView.setTag(ad.getImageUrl());
        // Clearing the old image shows the placeholder background color while the new image loads.
        bannerView.setImageDrawable(null);
        // image size comes as "<width>x<height>"
        String[] values = ad.getImageSize().split("x");
        if (values != null && values.length == 2) {
            try {
                // Sizing from the declared size keeps the row height stable before the bitmap
                // arrives. Example: "1200x628" on a 1080px-wide screen gives 1080 * 628 / 1200 =
                // 565 after integer division.
                int width = Integer.valueOf(values[0]);
                int height = Integer.valueOf(values[1]);
                // A zero or negative width skips resizing, which also avoids a division by zero. A
                // non-numeric part is caught below and likewise leaves the current layout size.
                if (width > 0) {
                    int winWidth = DeviceUtil.getScreenWidth(context);
                    int winHeight = winWidth * height / width;

                    RelativeLayout.LayoutParams imagePameter = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                    if (imagePameter != null) {
                        imagePameter.width = winWidth;
                        imagePameter.height = winHeight;
                        bannerView.setLayoutParams(imagePameter);
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
        bannerView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));


        ImageLoadListener callback = new ImageLoadListener() {
            @Override
            public void onSuccessLoad(Bitmap bitmap, String url) {
                try {
                    // Drops results for a URL this view is no longer bound to.
                    if (!((String) bannerView.getTag()).equals(url)) {
                        return;
                    }
                    if (bitmap == null || bitmap.isRecycled()) {
                        bannerView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_icon_bg", "color")));
                    } else {
                        if (((String) bannerView.getTag()).equals(url)) {
                            bannerView.setImageBitmap(bitmap);
                        }

                        // Recomputes the height from the real bitmap, since its size may differ
                        // from the declared one.
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int winWidth = DeviceUtil.getScreenWidth(context);
                        int winHeight = winWidth * height / width;

                        RelativeLayout.LayoutParams imagePameter = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
                        if (imagePameter != null) {
                            imagePameter.width = winWidth;
                            imagePameter.height = winHeight;
                            bannerView.setLayoutParams(imagePameter);
                        }

                        // Once an image is shown, the background becomes transparent in place of
                        // the placeholder color.
                        bannerView.setBackgroundColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_transparent", "color")));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailedLoad(String message, String url) {

            }
        };
        ImageCacheManager.getInstance(context).loadImage(ad.getImageUrl(), callback);
    }

    /**
     * The whole row and the download button do the same thing: pass the ad to the handler and
     * report the click with the same event code. Nothing is installed without a handler. type and
     * extra are sent one-based, so adType 0 and adIndex 2 report type=1&extra=3.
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
     * Frees only the bitmaps created in the icon callback, then releases the handler. Because the
     * handler is set to null, the next setAd builds a new one, and cancelClick and setClickable
     * skip it.
     */
    public void recycle() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        if (iconBgBitmap != null && !iconBgBitmap.isRecycled()) {
            iconBgBitmap.recycle();
        }
        if (adClickHandler != null) {
            adClickHandler.release();
            adClickHandler = null;
        }
        context = null;
    }

    public void cancelClick() {
        if (adClickHandler != null) {
            adClickHandler.cancelClick();
        }
    }

    /**
     * Clickability is applied to the handler, the download button and the row itself, so both
     * click targets stay in step.
     */
    @Override
    public void setClickable(boolean clickable) {
        if (adClickHandler != null) {
            adClickHandler.setClickable(clickable);
        }
        downloadButton.setClickable(clickable);
        super.setClickable(clickable);
    }
}
