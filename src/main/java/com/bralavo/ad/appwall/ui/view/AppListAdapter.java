/*
 * Lays out a list of campaigns as a wall with an optional banner row, section headers and plain
 * app rows, and maps list positions to campaign indexes. setData decides whether the first
 * campaign becomes the banner and stores the placement id, listener and config that are passed on
 * to each row. getCount, getItemViewType, getItem and createItemView all rely on the same position
 * layout. With a banner, headers sit at positions 1 and 5; without one, at 0 and 4. Campaigns fill
 * the other positions, each shifted by the number of headers before it.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralavo.ad.appwall.api.AppwallConfig;
import com.bralavo.api.AdListener;
import com.bralavo.common.model.Campaign;
import com.bralavo.common.util.LocaleUtil;
import com.bralavo.common.util.ResourceUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * These must stay within 0 to 2, because getViewTypeCount reports 3 and ListView expects every
     * item view type to be below that count.
     */
    private static final int bannerType = 0;
    private static final int titleType = 1;
    private static final int itemType = 2;
    List<Campaign> ads = null;
    private boolean hasBanner = false;
    private Context context;
    private AppwallConfig config;
    private String placementId;
    private AdListener listener;
    private int displayType;

    public AppListAdapter(Context context, int displayType) {
        this.context = context;
        this.displayType = displayType;
    }

    /**
     * A banner is used only when the first campaign has a non-empty image URL; a null or empty
     * list leaves hasBanner false. The list is stored by reference.
     */
    public void setData(List<Campaign> curAds, String placementId, AdListener listener, AppwallConfig config) {
        this.ads = curAds;
        hasBanner = false;
        if (this.ads != null && this.ads.size() > 0) {
            if (!TextUtils.isEmpty(this.ads.get(0).getImageUrl())) {
                hasBanner = true;
            }
        }
        this.placementId = placementId;
        this.listener = listener;
        this.config = config;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (hasBanner) {
            if (position == 0) {
                return bannerType;
            } else if (position == 1 || position == 5) {
                return titleType;
            } else {
                return itemType;
            }
        } else {
            if (position == 0 || position == 4) {
                return titleType;
            } else {
                return itemType;
            }
        }
    }

    @Override
    public int getCount() {
        // The second header appears only when campaigns follow it. With a banner, 5 campaigns give
        // 7 rows (banner, header, three items, header, one item), while 4 give 5 rows with one
        // header. Without a banner the threshold is 3, because the first header takes position 0.
        if (ads == null || ads.size() == 0) {
            return 0;
        } else {
            if (hasBanner) {
                if (ads.size() > 4) {
                    return ads.size() + 2;
                } else {
                    return ads.size() + 1;
                }
            } else {
                if (ads.size() > 3) {
                    return ads.size() + 2;
                } else {
                    return ads.size() + 1;
                }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        // Header positions return null. The banner position returns the first campaign.
        if (hasBanner) {
            if (position == 0) {
                return ads.get(position);
            } else if (position == 1) {
                return null;
            } else {
                if (position < 5) {
                    return ads.get(position - 1);
                } else if (position == 5) {
                    return null;
                } else {
                    return ads.get(position - 2);
                }
            }
        } else {
            if (position == 0) {
                return null;
            } else {
                if (position < 4) {
                    return ads.get(position - 1);
                } else if (position == 4) {
                    return null;
                } else {
                    return ads.get(position - 2);
                }
            }
        }

    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // When context is null, no row is built and null is returned.
        if (context != null) {
            switch (getItemViewType(position)) {
                case bannerType:
                    view = createBannerView(position, convertView, parent);
                    break;
                case titleType:
                    view = createTitleView(position, convertView, parent);
                    break;
                case itemType:
                    view = createItemView(position, convertView, parent);
                    break;
            }
        }
        return view;
    }

    /**
     * A recycled AppBannerView is rebound rather than built again. The banner always shows the
     * first campaign, with index 0.
     */
    private View createBannerView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null && (convertView instanceof AppBannerView)) {
            view = (AppBannerView) convertView;
            ((AppBannerView) view).setAd(ads.get(0), placementId, listener, config, 0, displayType);
        } else {
            view = new AppBannerView(context);
            ((AppBannerView) view).setAd(ads.get(0), placementId, listener, config, 0, displayType);
        }
        return view;
    }

    /**
     * Headers are built fresh on every call and convertView is ignored. The first header uses
     * bralavo_appwall_other_downloading and the later one bralavo_appwall_guess_you_like. Padding
     * sits on the start side: the right in RTL locales, the left otherwise.
     */
    private View createTitleView(int position, View convertView, ViewGroup parent) {
        RelativeLayout titleRootView = new RelativeLayout(context);

        TextView titleView = new TextView(context);
        titleView.setHeight((int) context.getResources().getDimension(ResourceUtil.getResId(context, "bralavo_appwall_list_title_height", "dimen")));
        if (LocaleUtil.isRtl()) {
            titleView.setPadding(0, 0, ResourceUtil.dip2px(context, 15.0F), 0);
        } else {
            titleView.setPadding(ResourceUtil.dip2px(context, 15.0F), 0, 0, 0);
        }
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(context.getResources().getColor(ResourceUtil.getResId(context, "bralavo_appwall_title_color", "color")));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(ResourceUtil.getResId(context, "bralavo_appwall_list_title_size", "dimen")));
        if (hasBanner) {
            if (position == 1) {
                titleView.setText(context.getText(ResourceUtil.getResId(context, "bralavo_appwall_other_downloading", "string")));
            } else {
                titleView.setText(context.getText(ResourceUtil.getResId(context, "bralavo_appwall_guess_you_like", "string")));
            }
        } else {
            if (position == 0) {
                titleView.setText(context.getText(ResourceUtil.getResId(context, "bralavo_appwall_other_downloading", "string")));
            } else {
                titleView.setText(context.getText(ResourceUtil.getResId(context, "bralavo_appwall_guess_you_like", "string")));
            }
        }
        titleRootView.addView(titleView);

        // A full-width 5dp shadow strip is added with no layout rules, so the RelativeLayout
        // places it at the top of the header.
        View shadowView = new View(context);
        shadowView.setBackgroundResource(ResourceUtil.getResId(context, "bralavo_appwall_shadow", "drawable"));
        RelativeLayout.LayoutParams shadowLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourceUtil.dip2px(context, 5.0F));
        shadowView.setLayoutParams(shadowLayout);
        titleRootView.addView(shadowView);
        return titleRootView;
    }

    /**
     * Turns the list position back into a campaign index, matching getItem. With a banner,
     * position 2 is campaign 1 and position 6 is campaign 4, past the second header; without one,
     * position 1 is campaign 0. The same index is passed as adIndex, so the banner and the items
     * share one numbering in click reports.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        View view;
        int itemIndex;
        if (hasBanner) {
            if (position < 5) {
                itemIndex = position - 1;
            } else {
                itemIndex = position - 2;
            }
        } else {
            if (position < 4) {
                itemIndex = position - 1;
            } else {
                itemIndex = position - 2;
            }
        }
        Campaign ad = ads.get(itemIndex);
        if (convertView != null && (convertView instanceof AppItemView)) {
            view = (AppItemView) convertView;
            ((AppItemView) view).setAd(ad, placementId, this.listener, this.config, itemIndex, displayType);
        } else {
            view = new AppItemView(context);
            ((AppItemView) view).setAd(ad, placementId, this.listener, this.config, itemIndex, displayType);
        }
        return view;
    }
}
